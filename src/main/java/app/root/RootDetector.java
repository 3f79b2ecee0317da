/*
 * Runs a numbered series of device checks and returns a map from each check's key string to a
 * two-element evidence array, holding only the checks that found something. scanAll rebuilds the
 * shared static searchPaths set from the PATH environment variable and extraPaths, then reads the
 * optional SessionConfig for extra paths and for a comma list of check keys to skip. It then calls
 * each enabled check in a fixed order. Each check builds its result through appendEvidence and
 * copies its growing evidence text into LocationClientBase.sharedMetadata under its own key; all
 * but checkSkipped first add that key to LocationClientBase.pendingKeys. The file-based checks
 * read searchPaths, so they depend on scanAll having run initPaths first.
 */
package app.root;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.text.TextUtils;

import app.geo.client.LocationClientBase;
import app.geo.client.SessionConfig;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class RootDetector {
    
    /**
     * File name appended to every search path by checks 7 and 8; it is used both as the file to
     * test for and as the text matched in command output.
     */
    private static final String binaryName =  DeviceInfo.decode(new byte[] {});
    /**
     * Comma-separated names that check 1 uses only when scanAll is given a null SessionConfig.
     */
    public static final String defaultNames = DeviceInfo.decode(new byte[] {});
    
    /**
     * Added to searchPaths after the PATH entries on every initPaths call, so these paths are
     * searched after PATH's.
     */
    private static String[] extraPaths = {};
    
    /**
     * Starting set of file names for check 9; names from the configuration are added after these,
     * and the set drops duplicates.
     */
    private static final String[] defaultProcesses = {}; 

    static {
        // decoded once at class load, the result is not used
        DeviceInfo.decode(new byte[] {});
    }

    /**
     * Insertion order is kept and duplicates are dropped after addPath's normalisation. The order
     * is PATH entries, then extraPaths, then configured paths. For example, "/system/bin" and
     * "/system/bin/" are both stored once, as "/system/bin/". The set is static and cleared at the
     * start of each scan, so it holds the paths of the most recent scanAll call.
     */
    private static Set<String> searchPaths = new LinkedHashSet<String>();
    
    
    //- Public API Method -//
    public static Map<String, String[]> scanAll(SessionConfig sessionConfig) {
        // Must come before the configuration step, because initPaths clears searchPaths and would
        // drop any configured paths added earlier.
        initPaths();
        
        // Check keys to skip
        Set<String> skippedSessionKeys = new HashSet<String>();
        String[] sessionKeyArray;
        String [] alternativeMethorString;
        
        // Extend the search paths from the configuration.
        if( null != sessionConfig){
            
            // The value from getLocale is treated as a comma-separated list of extra search paths,
            // added after the PATH and extraPaths entries.
            String stringBetweenMethodString = sessionConfig.getLocale();
            // An exception while splitting or adding is logged, and the scan goes on with the
            // paths already collected.
            try {
              if (stringBetweenMethodString != null && !stringBetweenMethodString.trim().isEmpty()) {
                alternativeMethorString = stringBetweenMethodString.split(",");
                addPaths(alternativeMethorString);
                }
            } catch (Exception e) {
              e.printStackTrace();
              Logger.warning("Can not extend the path from Configuration Service. Details: " + e.toString());
            }
            
            // convert ",1,2,3," to Set:{1,2,3}
            String localeString = sessionConfig.getSessionToken();
            if (null != localeString) {
                // The value from getSessionToken lists the check keys to skip. For example, ",1,
                // 3,," splits to "", "1", " 3" (split drops trailing empty pieces); trimming and
                // dropping empty pieces gives {"1","3"}.
                sessionKeyArray = localeString.trim().split(",");
                for(String eachSessionKey: sessionKeyArray) {
                    if ( null != eachSessionKey) {
                        eachSessionKey = eachSessionKey.trim();
                        if (!eachSessionKey.isEmpty()) {
                            skippedSessionKeys.add(eachSessionKey);
                        }
                    }
                }
            }
        }

        
        
        // start scanning
        Map<String, String[]> scanResultMap = new LinkedHashMap<String, String[]>();
        
        // Reused by every check. Element 0 holds the matched names joined by ":" and element 1
        // holds the paths or output joined by "/". A check is added to the map only when element 0
        // is not empty.
        String[] checkEvidence;
        
        // 1. Known names check
        if (!skippedSessionKeys.contains("1")) {
            checkEvidence = checkNamedMatch(sessionConfig);
            if (!TextUtils.isEmpty(checkEvidence[0])) {
                scanResultMap.put("1", checkEvidence);
            }
        }
        
        // 2. Installed packages check
        if (!skippedSessionKeys.contains("2")) {
            checkEvidence = checkInstalledPackages();
            if (!TextUtils.isEmpty(checkEvidence[0])) {
                scanResultMap.put("2", checkEvidence);
            }
        }
        
        // 3. Disabled check (always false)
        if (!skippedSessionKeys.contains("3") && checkSkipped()) {
            checkEvidence = new String[] {"", ""};
            scanResultMap.put("3", checkEvidence);
        }
        
        // 4. Build brand check
        if (!skippedSessionKeys.contains("4")) {
            checkEvidence = checkBrand();
            if (!TextUtils.isEmpty(checkEvidence[0])) {
                scanResultMap.put("4", checkEvidence);
            }
        }
        
        // 5. Build product, fingerprint and hardware check
        if (!skippedSessionKeys.contains("5")) {
            checkEvidence = checkBuildProduct();
            if (!TextUtils.isEmpty(checkEvidence[0])) {
                scanResultMap.put("5", checkEvidence);
            }
        }
        
        // 7. Binary in search paths check
        if (!skippedSessionKeys.contains("7")) {
            checkEvidence = checkSearchPaths();
            if (!TextUtils.isEmpty(checkEvidence[0])) {
                scanResultMap.put("7", checkEvidence);
            }
        }
        
        // 8. Command output check
        if (!skippedSessionKeys.contains("8")) {
            checkEvidence = checkCommandOutput();
            if (!TextUtils.isEmpty(checkEvidence[0])) {
                scanResultMap.put("8", checkEvidence);
            }
        }
        
        // 9. Processes check
        if (!skippedSessionKeys.contains("9")) {
            checkEvidence = checkProcesses(sessionConfig);
            if (!TextUtils.isEmpty(checkEvidence[0])) {
                scanResultMap.put("9", checkEvidence);
            }
        }
        
        // 10. Stack trace and memory map check
        if (!skippedSessionKeys.contains("10")) {
            checkEvidence = checkStackTrace();
            if (!TextUtils.isEmpty(checkEvidence[0])) {
                scanResultMap.put("10", checkEvidence);
            }
        }
        
        // 11. Configured names check
        if (!skippedSessionKeys.contains("11")) {
            checkEvidence = checkConfiguredNames(sessionConfig);
            if (!TextUtils.isEmpty(checkEvidence[0])) {
                scanResultMap.put("11", checkEvidence);
            }
        }
        
        // The LinkedHashMap keeps run order, so the keys appear as 1, 2, 3, 4, 5, 7, 8, 9, 10, 11
        // for whichever checks matched; there is no key 6.
        return scanResultMap;
    }
    
    //- Helper Method -//
    private static void addPath(String path) {
        // Ensures a trailing separator, so callers can append a file name directly; path must not
        // be null. An empty string becomes File.separator alone.
        if (!path.endsWith(File.separator)) {
            path = path + File.separator;
        }
        searchPaths.add(path);
    }
    
    private static void addPaths(String[] arrayOfPaths) {
        // Each non-null entry is trimmed before normalising. An empty PATH element, as in "a::b",
        // therefore adds File.separator as a search path.
        for (String eachPath : arrayOfPaths) {
            if (eachPath != null) {
                addPath(eachPath.trim());
            }
        }
    }
    
    /**
     * Joins providers with ":" into element 0 and paths with "/" into element 1, then strips the
     * leading separator that the first append leaves behind. Example: from {"",""}, adding
     * ("a","x") gives {"a","x"}; then adding ("b","y") gives {"a:b","x/y"}. An empty or null
     * argument leaves its element untouched, so the two elements can grow independently.
     */
    private static void appendEvidence(String[] evidence, String provider, String path) {
        if (!TextUtils.isEmpty(provider)) {
            evidence[0] = evidence[0] + ":" + provider;
            if( evidence[0].startsWith(":") ) {
                evidence[0] = evidence[0].replaceFirst(":", "");
            }
        }
        if (!TextUtils.isEmpty(path)) {
            evidence[1] = evidence[1] + "/" + path;
            if( evidence[1].startsWith("/") ) {
                evidence[1] = evidence[1].replaceFirst("/", "");
            }
        }
    }
    
    /**
     * Reads the ALLOW_MOCK_LOCATION secure setting through the application-wide context. Only the
     * exact string "1" gives true; a missing setting gives null and so false.
     */
    public static boolean isMockLocationEnabled() {
      final String setting = Settings.Secure.getString(AppContext.getInstance().getContentResolver(), Settings.Secure.ALLOW_MOCK_LOCATION);
      return "1".equals(setting);
    }
    
    /**
     * Chooses the settings table by API level using DeviceChecks: Global from Jelly Bean MR1 on,
     * and Secure on Jelly Bean itself. A missing value defaults to 0, which gives false. Any other
     * version falls through to true.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    public static boolean isDevelopmentEnabled(Context ctx) {
    
      boolean enabled;
      
      if (DeviceChecks.isJellyBeanMr1OrLater()) {
    
        // Read Global Settings
        enabled = Settings.Global.getInt(ctx.getContentResolver(),
            Settings.Global.DEVELOPMENT_SETTINGS_ENABLED, 0) == 1;
      } else if (DeviceChecks.isJellyBeanOnly()) {
    
        // Read Secure Settings
        enabled = Settings.Secure.getInt(ctx.getContentResolver(),
            Settings.Secure.DEVELOPMENT_SETTINGS_ENABLED, 0) == 1;
      } else {
        enabled = true; // otherwise treated as enabled
      }
    
      return enabled;
    }
    
    /**
     * Executes path as a command and keeps only the trimmed first output line, with each ","
     * replaced by ";". runCommand always returns at least one element, so no output yields "".
     */
    private static String firstLine(String path) {
        String result = "";
        String[] output = runCommand(path);
        if (null != output && output.length > 0) {
            result = output[0].trim();
            result = result.replaceAll(",", ";");
        }
        return result;
    }
    
    /**
     * Tests two decoded names relative to the external storage directory and returns those that
     * exist, in test order; the list is empty when neither is present.
     */
    public static List<String> findExternalMarkers() {
        List<String> foundMarkers = new LinkedList<String>();
        
        String externalMarker0 = DeviceInfo.decode(new byte[] {});
        File externalFile = new File(Environment.getExternalStorageDirectory(), externalMarker0);
        if (externalFile.exists()) {
            foundMarkers.add(externalMarker0);
        }
        
        String externalMarker1 = DeviceInfo.decode(new byte[] {});
        File externalFile0 = new File(Environment.getExternalStorageDirectory(), externalMarker1);
        if (externalFile0.exists()) {
            foundMarkers.add(externalMarker1);
        }
        
        return foundMarkers;
    }
    
    /**
     * Matching ignores case on both sides but records the trimmed name as written. Example: names
     * "a, B" against system info "xbx" match only "B", giving evidence[0] = "B". sharedMetadata is
     * overwritten after each match, so it ends up holding the full joined string.
     */
    private static String[] checkNamedMatch(SessionConfig sessionConfig) {
        // Handing over the flag itemId = 1
        LocationClientBase.pendingKeys.add("1");
        Logger.info((DeviceInfo.decode(new byte[] {})) + "1.");
        
        String[] checkResult = new String[] {"", ""};
        
        // Configured names, or the default ones without a configuration
        String[] names = (sessionConfig != null ? sessionConfig.getKnownNames() : defaultNames).split(",");
        // Lowercased once here, and each candidate name is lowercased before the substring test.
        String systemInfo = DeviceInfo.getSystemInfo().toLowerCase();
        for (String name : names) {
            String trimmedName = name.trim();
            if (!TextUtils.isEmpty(trimmedName) && systemInfo.contains(trimmedName.toLowerCase())) {
                appendEvidence(checkResult, trimmedName, "");
                
                // Push the string evidence to metadata's dictionary
                LocationClientBase.sharedMetadata.put("1", checkResult[0]);
            }
        }
        return checkResult;
    }
    
    /**
     * Clears the shared set before refilling it, so paths from an earlier scan do not carry over.
     * PATH is split on File.pathSeparator.
     */
    private static void initPaths() {
        searchPaths.clear();
        addPaths(System.getenv("PATH").split(File.pathSeparator));
        addPaths(extraPaths);
    }
    
    /**
     * Tests every search path against every process name, with paths in the outer loop. A hit
     * records the full path as the provider and the first line printed by executing that path as
     * the path text. Example: path "/x/" and name "p" with "/x/p" present gives provider "/x/p",
     * plus firstLine("/x/p").
     */
    private static String[] checkProcesses(SessionConfig sessionConfig) {
        // Handing over the flag itemId = 9
        LocationClientBase.pendingKeys.add("9");
        Logger.info((DeviceInfo.decode(new byte[] {})) + "9.");
        
        // Extending the default process names list
        Set<String> processes = new LinkedHashSet<String>();
        processes.addAll(Arrays.asList(defaultProcesses));
        if (sessionConfig != null) {
            // The value from getDeviceId is read as comma-separated extra process names, trimmed,
            // with empty pieces dropped.
            String roots = sessionConfig.getDeviceId();
            if (!TextUtils.isEmpty(roots)) {
                try {
                    for (String root : roots.split(",")) {
                        if (root != null) {
                            root = root.trim();
                            if (!root.isEmpty()) {
                                processes.add(root);
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Logger.warning("Can not extend the rooted ROM processes from Configuration Service. Details: " + e.toString());
                }
            }
        }
        
        // Run Check - Result is a String Array {process names}, {process paths}
        String[] checkResult = new String[] {"", ""};
        for (String areas : searchPaths) {
            for (String eachRootProcesses : processes) {
                if (new File(areas + eachRootProcesses).exists()) {
                    // Reassigning the loop variable only affects this iteration; the inner loop
                    // still walks the original processes set.
                    eachRootProcesses = areas + eachRootProcesses;
                    appendEvidence(checkResult, eachRootProcesses, firstLine(eachRootProcesses + ""));
                    
                    // Push the string evidence to metadata's dictionary
                    // itemKey => checkEvidence String
                    LocationClientBase.sharedMetadata.put("9", checkResult[0]);
                }
            }
        }
        return checkResult;
    }
    
    /**
     * Runtime.exec(String) splits the command on whitespace, and the whole standard output is read
     * in one piece through the "\A" delimiter. A failed exec or empty output leaves out as "". The
     * split always returns at least one element, so callers can read index 0 safely.
     */
    private static String[] runCommand(String command) {
        InputStream fis = null;
        try {
            Process p = Runtime.getRuntime().exec(command);
            fis = p.getInputStream();
        } catch (IOException e) {
        }
        String out = "";
        if (fis != null) {
            try {
                out = new java.util.Scanner(fis).useDelimiter("\\A").next();
            } catch (java.util.NoSuchElementException e) {
            }
            try {
                fis.close();
            } catch (IOException e) {
            }
        }
        String[] arrayOfString = out.split("\n");
        return arrayOfString;
    }
    
    // Inspects all installed packages for known package names.
    private static String[] checkInstalledPackages() {
        // Handing over the flag itemId = 2
        LocationClientBase.pendingKeys.add("2");
        Logger.info(DeviceInfo.decode(new byte[] {})+"2.");
        
        // Element 0 collects the matched listed names; element 1 stays empty because no path text
        // is appended here.
        String[] evidence = new String[] {"", ""};
        PackageManager pm = AppContext.getInstance().getPackageManager();
        List<PackageInfo> apps = pm.getInstalledPackages(0);

        final String[] knownRootAppsPackages = new String[] {};
        
        for (PackageInfo packageinfo : apps) {
            try {
                // A package removed between listing and lookup throws NameNotFoundException; it is
                // caught here and that package is skipped.
                ApplicationInfo applicationInfo = pm.getApplicationInfo(packageinfo.packageName, PackageManager.GET_META_DATA);
                String packageName = applicationInfo.packageName;
                for (int i = 0; i < knownRootAppsPackages.length; i++) {
                    String rootPackageName = knownRootAppsPackages[i];
                    // This is a substring test, so one listed name can match several installed
                    // packages and then appears once per match in the evidence.
                    if (packageName.contains(rootPackageName)) {
                        appendEvidence(evidence, rootPackageName, "");
                        
                        // Push the string evidence to metadata's dictionary
                        // itemKey => checkEvidence String
                        LocationClientBase.sharedMetadata.put("2", evidence[0]);
                    }
                }
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
        return evidence;
    }
    
    /**
     * A null SessionConfig returns empty evidence at once, though key 11 is already in
     * pendingKeys. Names come from getCountry split on ",". Each non-blank name counts only when
     * getPackageInfo finds that package. The untrimmed item is passed to appendEvidence, so any
     * surrounding spaces stay in the evidence.
     */
    private static String[] checkConfiguredNames(SessionConfig sessionConfig) {
        // Handing over the flag itemId = 11
        LocationClientBase.pendingKeys.add("11");
        Logger.info((DeviceInfo.decode(new byte[] {})) + "11.");
        
        String[] evidence = new String[] {"", ""};
        if (sessionConfig == null) {
            return evidence;
        }
        
        List<String> extraRootNameList;
        extraRootNameList = DeviceInfo.toList(DeviceInfo.splitBy(sessionConfig.getCountry(), ","));
        
        if (extraRootNameList.size() > 0) {
            PackageManager pm = AppContext.getInstance().getPackageManager();
            for (String extraRootNameItem : extraRootNameList) {
                if (extraRootNameItem.trim().length() > 0) {
                    // A configured name counts only when that package is installed
                    try {
                        pm.getPackageInfo(extraRootNameItem.trim(), 0);
                    } catch (PackageManager.NameNotFoundException e) {
                        continue;
                    }
                    appendEvidence(evidence, extraRootNameItem, "");
                    
                    // Push the string evidence to metadata's dictionary
                    // itemKey => checkEvidence String
                    LocationClientBase.sharedMetadata.put("11", evidence[0]);
                }
            }
        }
        return evidence;
    }

    /**
     * Only logs and returns false. Unlike the other checks, it adds nothing to pendingKeys or
     * sharedMetadata.
     */
    private static boolean checkSkipped() {
        Logger.info(((DeviceInfo.decode(new byte[] {}))) + "3.");
        Logger.warning((DeviceInfo.decode(new byte[] {})));
        return false;
    }
    
    /**
     * Build.BRAND must equal the decoded value ignoring case, so a substring of the brand does not
     * match.
     */
    private static String[] checkBrand() {
        // Handing over the flag itemId = 4
        LocationClientBase.pendingKeys.add("4");
        Logger.info((DeviceInfo.decode(new byte[] {})) + "4." );
        
        // Run Check - Result is a String Array {evidence}, {paths}
        String[] checkResult = new String[] {"", ""};
        
        String possiblyRootValue = DeviceInfo.decode(new byte[] {});
        if (Build.BRAND.equalsIgnoreCase(possiblyRootValue)) {
            appendEvidence(checkResult, possiblyRootValue, "");
            
            // Push the string evidence to metadata's dictionary
            // itemKey => checkEvidence String
            LocationClientBase.sharedMetadata.put("4", checkResult[0]);
        }
        
        return checkResult;
    }
    
    /**
     * Runs three independent tests, each appending its own value on a match, so element 0 can join
     * up to three values with ":". The first test matches PRODUCT ignoring case, or FINGERPRINT by
     * case-sensitive substring. The second matches PRODUCT ignoring case only. The third matches
     * HARDWARE by case-sensitive substring.
     */
    @SuppressLint("NewApi")
    private static String[] checkBuildProduct() {
        // Handing over the flag itemId = 5
        LocationClientBase.pendingKeys.add("5");
        Logger.info((DeviceInfo.decode(new byte[] {})) + "5." );
        
        // Run Check - Result is a String Array {evidence}, {paths}
        String[] checkResult = new String[] {"", ""};
        
        String release0 = DeviceInfo.decode(new byte[] {});
        if (Build.PRODUCT.equalsIgnoreCase(release0) ||
                Build.FINGERPRINT.contains(release0)
                ) {
            appendEvidence(checkResult, release0, "");
            
            // Push the string evidence to metadata's dictionary
            // itemKey => checkEvidence String
            LocationClientBase.sharedMetadata.put("5", checkResult[0]);
        }
        
        String release1 = DeviceInfo.decode(new byte[] {});
        if (Build.PRODUCT.equalsIgnoreCase(release1)
                ) {
            appendEvidence(checkResult, release1, "");
            
            // Push the string evidence to metadata's dictionary
            LocationClientBase.sharedMetadata.put("5", checkResult[0]);
        }
        
        String release2 = DeviceInfo.decode(new byte[] {});
        if ( Build.HARDWARE.contains(release2)
                ) {
            appendEvidence(checkResult, release2, "");
            
            // Push the string evidence to metadata's dictionary
            LocationClientBase.sharedMetadata.put("5", checkResult[0]);
        }
        
        return checkResult;
    }
    
    /**
     * Each entry in searchPaths already ends in a separator, so plain concatenation forms the full
     * file path. A hit records that path, plus the first line printed by executing it.
     */
    private static String[] checkSearchPaths() {
        // Handing over the flag itemId = 7
        LocationClientBase.pendingKeys.add("7");
        Logger.info((DeviceInfo.decode(new byte[] {})) + "7." );
        
        // Run Check - Result is a String Array {evidence}, {paths}
        String[] checkResult = new String[] {"", ""};
        
        // Check the binary in every search path
        for (String checkSu : searchPaths) {
            checkSu = checkSu + binaryName;
            if (new File(checkSu).exists()) {
                appendEvidence(checkResult, checkSu, firstLine(checkSu + ""));
                // Push the string evidence to metadata's dictionary
                // itemKey => checkEvidence String
                LocationClientBase.sharedMetadata.put("7", checkResult[0]);
            }
        }
        return checkResult;
    }
    
    /**
     * For each search path, runs the decoded command with path plus binaryName as its argument and
     * scans the output line by line. Every line containing both "File: " and the binary name
     * appends again, so one path can be recorded more than once. An IOException skips only that
     * path.
     */
    private static String[] checkCommandOutput() {
        // Handing over the flag itemId = 8
        LocationClientBase.pendingKeys.add("8");
        Logger.info((DeviceInfo.decode(new byte[] {})) + "8.");
        
        String filePath = binaryName;
        String[] checkResult = new String[] {"", ""};
        String command = DeviceInfo.decode(new byte[] {});
        
        for (String path : searchPaths) {
            BufferedReader in = null;
            
            try {
                Process process = Runtime.getRuntime().exec(command + " " + path + filePath);
                in = new BufferedReader(new InputStreamReader(process.getInputStream()));
                
                String line;
                while ((line = in.readLine()) != null) {
                    if (line.contains("File: ") && line.contains(filePath)) {
                        String c_file = path + filePath;
                        appendEvidence(checkResult, c_file, firstLine(c_file + ""));
                        // Push the string evidence to metadata's dictionary
                        // itemKey => checkEvidence String
                        LocationClientBase.sharedMetadata.put("8", checkResult[0]);
                    }
                }
                in.close();
            } catch (IOException e) {
            } finally {
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException e) {
                    }
                }
            }
        }
        return checkResult;
    }

    
    /**
     * Builds evidence in two parts. First, it throws and catches an exception to inspect the
     * current call stack. Second, it reads a per-process file and inspects the names listed there.
     * An exception in the second part is swallowed and keeps whatever the first part found.
     */
    private static String[] checkStackTrace(){
        LocationClientBase.pendingKeys.add("10");
        Logger.info((DeviceInfo.decode(new byte[] {})) + "10." );
        String[] checkResult = new String[] {"", ""};
        
        // Thrown only to read the current stack trace
        try {
            throw new Exception();
        } catch(Exception e) {
            int classMatchCount = 0;
            for (StackTraceElement stackTraceElement : e.getStackTrace()) {
                if (stackTraceElement.getClassName().equals(DeviceInfo.decode(new byte[] {}))) {
                    classMatchCount++;
                    // The test is == 2, not >= 2, so a class seen three or more times on the stack
                    // still appends only once.
                    if (classMatchCount == 2) {
                        appendEvidence(checkResult, DeviceInfo.decode(new byte[] {}), "");
                        LocationClientBase.sharedMetadata.put("10", checkResult[0]);
                    }
                }
                
                // Each of these three class-and-method pairs appends its own decoded value
                // whenever a frame matches, once per matching frame.
                if (stackTraceElement.getClassName().equals(DeviceInfo.decode(new byte[] {})) && stackTraceElement.getMethodName().equals(DeviceInfo.decode(new byte[] {}))) {
                    appendEvidence(checkResult, DeviceInfo.decode(new byte[] {}), "");
                    LocationClientBase.sharedMetadata.put("10", checkResult[0]);
                }
                if (stackTraceElement.getClassName().equals(DeviceInfo.decode(new byte[] {})) && stackTraceElement.getMethodName().equals(DeviceInfo.decode(new byte[] {}))) {
                    appendEvidence(checkResult, DeviceInfo.decode(new byte[] {}), "");
                    LocationClientBase.sharedMetadata.put("10", checkResult[0]);
                }
                if (stackTraceElement.getClassName().equals(DeviceInfo.decode(new byte[] {})) && stackTraceElement.getMethodName().equals(DeviceInfo.decode(new byte[] {}))) {
                    appendEvidence(checkResult, DeviceInfo.decode(new byte[] {}), "");
                    LocationClientBase.sharedMetadata.put("10", checkResult[0]);
                }
            }
        }
        
        try{
            String fileLeft = DeviceInfo.decode(new byte[] {});
            String fileRight = DeviceInfo.decode(new byte[] {});
            String indexOfLine = DeviceInfo.decode(new byte[] {});
            String lastIndexOfLine = DeviceInfo.decode(new byte[] {});
            
            Set<String> libraryList = new HashSet<String>();
            // The file path is the two decoded parts joined around this process's id.
            String selfPid = "" + android.os.Process.myPid();
            File selfMap = new File(fileLeft + selfPid + fileRight);
            BufferedReader selfReader = new BufferedReader(new FileReader(selfMap));
            String selfLine;
            while ((selfLine = selfReader.readLine()) != null) {
                if (selfLine.endsWith(indexOfLine) || selfLine.endsWith(lastIndexOfLine)) {
                    // Keeps the text after the last space; with no space, lastIndexOf gives -1, so
                    // the whole line is kept.
                    libraryList.add(selfLine.substring(selfLine.lastIndexOf(" ") + 1));
                }
            }
            
            // libraryList is a HashSet, so each name is checked once but in no fixed order, and
            // the joined evidence order may differ between runs.
            for (String library : libraryList) {
                if (library.contains(DeviceInfo.decode(new byte[] {})) || library.contains(DeviceInfo.decode(new byte[] {}))) {
                    appendEvidence(checkResult, "" + library, "");
                    LocationClientBase.sharedMetadata.put("10", checkResult[0]);
                    }
                }
            selfReader.close();
        }catch(Exception checkFail){
            // ignored, the check simply finds nothing
        }
        return checkResult;
    }
}
