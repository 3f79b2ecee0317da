/*
 * Turns an encrypted license string into its settings: it Base64-decodes it, decrypts it with the
 * key pair from AndroidUtils.getKeys, parses the result as XML and reads the root's v attribute
 * and its child elements. setLicense is the entry point and the getters read the outcome
 * afterwards. Status becomes NONE only when API key, url, validation pattern and token are
 * non-empty and the version is above 0; otherwise message lists what is missing. Any exception
 * resets the main fields and stores an error message instead.
 */
package app.geo.client;

import android.annotation.SuppressLint;
import android.util.Base64;

import app.root.AndroidUtils;
import app.root.ApiCrypter;
import app.root.Logger;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

class LicenseParser {
    private String license = "";
    /**
     * Starts as INVALID_LICENSE_FORMAT, so isValid is false until a successful parse.
     */
    private ErrorCode status = ErrorCode.INVALID_LICENSE_FORMAT;
    private String message = "";
    private double version = 0;
    private String url = "";
    private String apiKey = "";
    private String token = "";
    private String logEndpoint = "";
    private String validationPattern = "";
    /**
     * Default host timeout in milliseconds, used when the host element has no usable timeout
     * attribute.
     */
    private int timeoutMillis = 30000;

    public LicenseParser() {
    }

    /**
     * Only message and status are cleared here; the element fields keep values from an earlier
     * parse unless the new document sets them.
     */
    private void parseLicense() throws Exception {
        message = "";
        status = ErrorCode.INVALID_LICENSE_FORMAT;

        String decryptedData = decryptLicense();
        DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
        try {
            // Makes the parser reject any document that contains a DOCTYPE declaration.
            dbFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        } catch (ParserConfigurationException e) {
            // parsers without this feature keep their defaults
        }
        DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
        // String.getBytes and the String built in decryptLicense both use the platform default
        // charset.
        InputStream is = new ByteArrayInputStream(decryptedData.getBytes());

        try {
            Document doc = dBuilder.parse(is);
            Element rootElement = doc.getDocumentElement();
            try {
                // A missing v attribute gives "", which parseDouble rejects; version becomes 0 and
                // the license ends up invalid.
                version = Double.parseDouble(rootElement.getAttribute("v"));
            } catch (NumberFormatException e) {
                version = 0;
                Logger.exceptionArgs("The license string doesn't have a version number. Details: {0}", e.getMessage());
            }

            NodeList nodeList = rootElement.getChildNodes();
            for (int i = 0; i < nodeList.getLength(); i++) {
                if (nodeList.item(i) instanceof Element) {
                    Element element = (Element) nodeList.item(i);
                    // Elements without children are skipped, so readElement can take
                    // getFirstChild's text without a null check.
                    if (element.hasChildNodes()) {
                        readElement(element);
                    }
                }
            }

            if (apiKey.length() == 0 || url.length() == 0 || validationPattern.length() == 0 || token.length() == 0 || 0 >= version) {
                message += "The structure of the license file is wrong. Details:";
                if (apiKey.length() == 0) {
                    message += " the API key is absent;";
                }
                if (url.length() == 0) {
                    message += " the url is absent;";
                }
                if (validationPattern.length() == 0) {
                    message += " the validation pattern is absent";
                }
                if (token.length() == 0) {
                    message += " the token is absent;";
                }
                if (0 >= version) {
                    message += " The structure of the license file is wrong. Details: the version of the license is not present.";
                }
            } else {
                status = ErrorCode.NONE;
            }
        } finally {
            is.close();
        }
    }

    @SuppressLint("NewApi")
    protected String decryptLicense() throws Exception {
        // NO_WRAP decodes the license as one unbroken Base64 string; keys[0] and keys[1] go to
        // ApiCrypter unchanged.
        byte[] re = Base64.decode(license, Base64.NO_WRAP);
        String[] keys = AndroidUtils.getKeys();
        ApiCrypter crypter = new ApiCrypter(keys[0], keys[1]);
        String dd = new String(crypter.decryptBytes(re));

        return dd;
    }

    public void setLicense(String license) {
        this.license = license;

        try {
            parseLicense();
        } catch (Exception e) {
            status = ErrorCode.INVALID_LICENSE_FORMAT;
            message = "Invalid license. Details: " + e.getMessage();
            url = "";
            apiKey = "";
            token = "";
            validationPattern = "";
            version = 0;
            Logger.exceptionArgs("The license service has an error while setting a string data. Details: {0}", e.getMessage());
        }
    }

    protected void readElement(Element element) {
        if ("akey".equalsIgnoreCase(element.getNodeName())) {
            apiKey = element.getFirstChild().getNodeValue();
        } else if ("host".equalsIgnoreCase(element.getNodeName())) {
            // The timeout attribute is in seconds: "20" gives 20000 ms, while "" or "abc" leaves
            // 30000 and logs the latter.
            String timeout = element.getAttribute("timeout");
            timeoutMillis = 30000;
            if (!"".equals(timeout)) {
                try {
                    timeoutMillis = Integer.parseInt(timeout) * 1000;
                } catch (Exception e) {
                    Logger.exceptionArgs("Couldn't parse timeout attribute. Details: {0}", e.getMessage());
                    timeoutMillis = 30000;
                }
            }
            url = element.getFirstChild().getNodeValue();
        } else if ("https_ca".equalsIgnoreCase(element.getNodeName())) {
            validationPattern = element.getFirstChild().getNodeValue();
        } else if ("token".equalsIgnoreCase(element.getNodeName())) {
            token = element.getFirstChild().getNodeValue();
        } else if ("log_endpoint".equalsIgnoreCase(element.getNodeName())) {
            logEndpoint = element.getFirstChild().getNodeValue();
        }
    }

    String getLicense() {
        return license;
    }

    public ErrorCode getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public double getVersion() {
        return version;
    }

    public String getUrl() {
        return url;
    }

    public String getApiKey() {
        return apiKey;
    }

    public String getToken() {
        return token;
    }

    public String getLogEndpoint() {
        // Trimmed on read, so surrounding whitespace in the element text is not returned.
        return logEndpoint.trim();
    }

    public String getValidationPattern() {
        return validationPattern;
    }

    public boolean isValid() {
        return (ErrorCode.NONE == status);
    }

    public int getTimeoutMillis() {
        return timeoutMillis;
    }
}
