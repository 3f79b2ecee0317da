package app.root;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.List;

/**
 * Process names read from /proc when ActivityManager lists none.
 */
public final class ProcessListFallback {

    private ProcessListFallback() {
    }

    /**
     * One name per numeric /proc entry whose cmdline is readable and not empty; unreadable
     * entries are skipped.
     */
    public static List<String> getNames() {
        List<String> names = new ArrayList<>();
        File[] entries = new File("/proc").listFiles();
        if (entries == null) {
            return names;
        }
        for (File entry : entries) {
            if (!entry.isDirectory() || !entry.getName().matches("\\d+")) {
                continue;
            }
            try (BufferedReader reader = new BufferedReader(new FileReader(new File(entry, "cmdline")))) {
                String line = reader.readLine();
                if (line != null) {
                    // Arguments are separated by NUL; the first one is the process name.
                    String name = line.split("\u0000")[0].trim();
                    if (!name.isEmpty()) {
                        names.add(name);
                    }
                }
            } catch (Exception e) {
                // the process ended or is not readable
            }
        }
        return names;
    }
}
