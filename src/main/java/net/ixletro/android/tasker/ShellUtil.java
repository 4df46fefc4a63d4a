package net.ixletro.android.tasker;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Runs shell commands.
 */
public final class ShellUtil {

    private ShellUtil() {
    }

    /**
     * Runs the commands in one shell (su when root), collecting the output and error lines into the
     * lists that are given. Returns the exit code, or -1 when the shell cannot start or runs past
     * the time limit (it is then killed).
     */
    public static int runCommands(boolean root, long timeoutMillis, String[] commands, List out, List err) {
        Process process;
        try {
            // With root the commands run under su, otherwise under plain sh.
            process = new ProcessBuilder(root ? "su" : "sh").start();
        } catch (Exception e) {
            AppLog.warn("ShellUtil", "start: " + e);
            return -1;
        }
        // The readers start before any command is written, so a full output pipe cannot stall the
        // shell while input is still being sent.
        Thread outReader = readLines(process.getInputStream(), out);
        Thread errReader = readLines(process.getErrorStream(), err);
        try {
            OutputStream stdin = process.getOutputStream();
            for (String command : commands)
                stdin.write((command + "\n").getBytes("UTF-8"));
            // "exit" and closing stdin end the shell after the last command; without them waitFor
            // would run to the time limit.
            stdin.write("exit\n".getBytes("UTF-8"));
            stdin.close();
        } catch (Exception e) {
            // A failed write is only logged; the wait below still takes the shell's exit code.
            AppLog.warn("ShellUtil", "write: " + e);
        }
        int code = -1;
        try {
            if (process.waitFor(timeoutMillis, TimeUnit.MILLISECONDS)) {
                code = process.exitValue();
                // The joins let the readers collect the last lines before the lists are returned.
                // Each join may take up to timeoutMillis, so a call can last three times the
                // limit.
                outReader.join(timeoutMillis);
                errReader.join(timeoutMillis);
            } else {
                AppLog.warn("ShellUtil", "timed out after " + timeoutMillis + "ms");
                // The code stays -1, and the readers are left to end with the killed process.
                process.destroy();
            }
        } catch (InterruptedException e) {
            process.destroy();
        }
        return code;
    }

    private static Thread readLines(final InputStream in, final List lines) {
        Thread t = new Thread() {
            @Override
            public void run() {
                try {
                    BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
                    String line;
                    while ((line = reader.readLine()) != null) {
                        // A null list still drains the stream, so the shell never blocks on a full
                        // pipe.
                        if (lines != null) {
                            // out and err may be the same list, written from two reader threads.
                            synchronized (lines) {
                                lines.add(line);
                            }
                        }
                    }
                } catch (Exception e) {
                    AppLog.debug("ShellUtil", "read: " + e);
                }
            }
        };
        t.start();
        return t;
    }
}
