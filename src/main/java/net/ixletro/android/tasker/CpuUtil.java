package net.ixletro.android.tasker;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;

/**
 * CPU frequency facts from the kernel's cpufreq files.
 */
public final class CpuUtil {

    /** Folder of the cpufreq files; CPU n reads cpu + n + /cpufreq. */
    private static final String CPU_DIR = "/sys/devices/system/cpu";

    private CpuUtil() {
    }

    private static String readFirstLine(int cpu, String name) {
        // CPU 0's governor is read from /sys/devices/system/cpu/cpu0/cpufreq/scaling_governor.
        File file = new File(CPU_DIR, "cpu" + cpu + "/cpufreq/" + name);
        String line = null;
        try {
            BufferedReader reader = new BufferedReader(new FileReader(file));
            try {
                // Only the first line is read; the files hold one value.
                line = reader.readLine();
            } finally {
                // Closes the file even when the read fails.
                reader.close();
            }
        } catch (Exception e) {
            AppLog.warn("CpuUtil", "read " + file + ": " + e);
        }
        // Trims the value's surrounding whitespace.
        return line == null ? null : line.trim();
    }

    /** The scaling governor of the CPU, or null when it cannot be read. */
    public static String getGovernor(int cpu) {
        return readFirstLine(cpu, "scaling_governor");
    }

    /** The current frequency of the CPU in kHz, or -1 when it cannot be read. */
    public static int getFrequency(int cpu) {
        Integer freq = AppPrefs.parseInteger(readFirstLine(cpu, "scaling_cur_freq"));
        return freq == null ? -1 : freq;
    }
}
