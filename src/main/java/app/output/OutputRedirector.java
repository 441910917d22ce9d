/*
 * Points both System.out and System.err at one appending stream on the given path, creating
 * missing parent folders first. If the file cannot be opened, the streams stay as they were.
 */
package app.output;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.PrintStream;

/** Sends the app's System.out and System.err to a log file (appended to). */
public final class OutputRedirector {

    private OutputRedirector() {
    }

    public static void redirectOutput(String path) {
        try {
            File file = new File(path);
            file.getParentFile().mkdirs();
            // Autoflush makes each println reach the file without closing the stream.
            PrintStream log = new PrintStream(new FileOutputStream(file, true), true);
            System.setOut(log);
            System.setErr(log);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
    }
}
