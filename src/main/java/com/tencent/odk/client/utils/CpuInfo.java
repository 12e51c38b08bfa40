/*
 * Static helpers that read CPU facts straight from kernel files. Each one catches its own failures
 * and returns a default instead of throwing: the runtime's processor count, an empty name, or 0
 * kHz.
 */
package com.tencent.odk.client.utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.regex.Pattern;

/**
 * CPU facts read from /proc and /sys; frequencies are in kHz, 0 when unknown.
 */
public class CpuInfo {
    private static final String CPU_DIR = "/sys/devices/system/cpu/";

    public static int getCpuNumCores() {
        // The pattern keeps cpu0, cpu1 and so on but drops sibling entries such as cpufreq and
        // cpuidle, so entries cpu0 to cpu7 give 8.
        File[] cpus = new File(CPU_DIR).listFiles((dir, name) -> Pattern.matches("cpu[0-9]+", name));
        // listFiles gives null when the directory cannot be read. In that case, or when nothing
        // matches, the JVM's processor count is used.
        if (cpus != null && cpus.length > 0) {
            return cpus.length;
        }
        return Runtime.getRuntime().availableProcessors();
    }

    /**
     * The "Hardware" line of /proc/cpuinfo, else its "model name" or "Processor" line.
     */
    public static String getCpuName() {
        String hardware = null;
        String model = null;
        BufferedReader br = null;
        try {
            br = new BufferedReader(new FileReader("/proc/cpuinfo"));
            String line;
            while ((line = br.readLine()) != null) {
                int colon = line.indexOf(':');
                if (colon < 0) {
                    continue;
                }
                String key = line.substring(0, colon).trim();
                String value = line.substring(colon + 1).trim();
                // Hardware wins wherever it appears in the file, while only the first model name
                // or Processor line is kept. A file with "Processor: X" followed by "Hardware: Y"
                // returns Y.
                if (key.equals("Hardware")) {
                    hardware = value;
                } else if (model == null && (key.equals("model name") || key.equals("Processor"))) {
                    model = value;
                }
            }
        } catch (Throwable e) {
            // A read error keeps whatever was gathered before it, so a file read only in part can
            // still yield a name.
            OdkLog.warnWithThrowable("getCpuName", e);
        } finally {
            CommonUtils.closeQuietly(br);
        }
        if (hardware != null) {
            return hardware;
        }
        return model == null ? "" : model;
    }

    public static int getMaxCpuFreq() {
        return readFreq("cpuinfo_max_freq");
    }

    public static int getMinCpuFreq() {
        return readFreq("cpuinfo_min_freq");
    }

    private static int readFreq(String file) {
        BufferedReader br = null;
        try {
            // Only cpu0's frequency files are read, so the limits of the other cores are never
            // consulted.
            File f = new File(CPU_DIR + "cpu0/cpufreq/" + file);
            if (!f.canRead()) {
                return 0;
            }
            br = new BufferedReader(new FileReader(f));
            String line = br.readLine();
            // An empty file gives 0. A non-numeric line throws NumberFormatException, which is
            // caught below and also gives 0.
            return line == null ? 0 : Integer.parseInt(line.trim());
        } catch (Throwable e) {
            OdkLog.warnWithThrowable("read cpu freq", e);
            return 0;
        } finally {
            CommonUtils.closeQuietly(br);
        }
    }
}
