/*
 * Runs mainClass in a child JVM with this JVM's java executable and class path, using dir as the
 * working directory and merging standard error into the output. value then picks one printed field
 * out of the captured text.
 */
package com.meltevo;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** Starts a console tool in its own JVM, types the given lines and returns what it printed. */
public class ToolRunner {

    public static String run(File dir, String input, String mainClass, String... args) throws Exception {
        List<String> cmd = new ArrayList<>(Arrays.asList(
                System.getProperty("java.home") + "/bin/java", "-cp", System.getProperty("java.class.path"), mainClass));
        cmd.addAll(Arrays.asList(args));
        Process p = new ProcessBuilder(cmd).directory(dir).redirectErrorStream(true).start();
        // All input is written and standard input closed before reading, so the tool sees end of
        // input after the given lines.
        try (OutputStream in = p.getOutputStream()) {
            in.write(input.getBytes());
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (InputStream o = p.getInputStream()) {
            byte[] buf = new byte[8192];
            for (int n; (n = o.read(buf)) > 0;) {
                out.write(buf, 0, n);
            }
        }
        // Waits up to 60 seconds for exit; the captured text is returned whether or not the
        // process has ended.
        p.waitFor(60, TimeUnit.SECONDS);
        return out.toString();
    }

    /** The value printed after "name: " on a line of its own. */
    public static String value(String output, String name) {
        // Lines split on any line break and the first line starting with "name: " wins, so "errno:
        // 0" with name errno gives "0". The result is null when no line matches.
        for (String line : output.split("\\R")) {
            if (line.startsWith(name + ": ")) {
                return line.substring(name.length() + 2);
            }
        }
        return null;
    }
}
