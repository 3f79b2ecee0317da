package app.root;

import android.content.Context;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Line-based helpers on files in the app's private files directory, addressed by name.
 */
public final class FileUtils {

    private FileUtils() {
    }

    private static File file(Context context, String name) {
        return new File(context.getFilesDir(), name);
    }

    public static boolean delete(Context context, String name) {
        return file(context, name).delete();
    }

    public static boolean exists(Context context, String name) {
        return file(context, name).exists();
    }

    public static long getLastModified(Context context, String name) {
        return file(context, name).lastModified();
    }

    public static String[] readLines(Context context, String name) throws IOException {
        List<String> lines = new ArrayList<>();
        try (BufferedReader reader = new BufferedReader(new FileReader(file(context, name)))) {
            String line;
            while ((line = reader.readLine()) != null) {
                lines.add(line);
            }
        }
        return lines.toArray(new String[0]);
    }

    /**
     * Replaces the file with the given lines, one per line.
     */
    public static void writeLines(Context context, String name, String[] lines) throws IOException {
        try (FileWriter writer = new FileWriter(file(context, name), false)) {
            for (String line : lines) {
                writer.write(line == null ? "" : line);
                writer.write('\n');
            }
        }
    }

    /**
     * Every line that starts with prefix is replaced as a whole by replacement.
     */
    public static void replaceLinesStartingWith(Context context, String name, String prefix, String replacement) throws IOException {
        String[] lines = readLines(context, name);
        for (int i = 0; i < lines.length; i++) {
            if (lines[i].startsWith(prefix)) {
                lines[i] = replacement;
            }
        }
        writeLines(context, name, lines);
    }

    /**
     * Every occurrence of target in the file is replaced.
     */
    public static void replaceInFile(Context context, String name, String target, String replacement) throws IOException {
        String[] lines = readLines(context, name);
        for (int i = 0; i < lines.length; i++) {
            lines[i] = lines[i].replace(target, replacement == null ? "" : replacement);
        }
        writeLines(context, name, lines);
    }
}
