/*
 * Collects Android build and CPU details into human-readable text. GetAndroidOSInfo builds one
 * line per value, grouped under Build, Build.VERSION and Build.Partition headings. Each value
 * comes from a small private accessor that reads one android.os.Build field and turns any thrown
 * exception into the text "[EMPTY]", so one unreadable value never aborts the whole report.
 * GetAndroidCPUInfo instead parses /proc/cpuinfo into the same "key = value" line format. The
 * class holds no state and needs no call order.
 */
package com.brarotra;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.Scanner;

public class DeviceInfo {

    /**
     * Every line begins with a newline, so the text starts with a line break before "Build:" and
     * each later heading follows an empty line. A field that is null prints as the word null,
     * because string concatenation converts it rather than failing.
     */
    public static String GetAndroidOSInfo() {

        return "\nBuild:" +
                "\nBOARD = " + BOARD() +
                "\nBOOTLOADER = " + BOOTLOADER() +
                "\nBRAND = " + BRAND() +
                "\nCPU_ABI = " + CPU_ABI() +
                "\nCPU_ABI2 = " + CPU_ABI2() +
                "\nDEVICE = " + DEVICE() +
                "\nDISPLAY = " + DISPLAY() +
                "\nFINGERPRINT = " + FINGERPRINT() +
                "\nHARDWARE = " + HARDWARE() +
                "\nHOST = " + HOST() +
                "\nID = " + ID() +
                "\nMANUFACTURER = " + MANUFACTURER() +
                "\nMODEL = " + MODEL() +
                "\nPRODUCT = " + PRODUCT() +
                "\nRADIO = " + RADIO() +
                "\ngetRadioVersion = " + getRadioVersion() +
                "\nSERIAL = " + SERIAL() +
                "\ngetSerial = " + getSerial() +
                "\nTAGS = " + TAGS() +
                "\nTIME = " + TIME() +
                "\nTYPE = " + TYPE() +
                "\nUNKNOWN = " + UNKNOWN() +
                "\nUSER = " + USER() +
                "\nSUPPORTED_32_BIT_ABIS = " + SUPPORTED_32_BIT_ABIS() +
                "\nSUPPORTED_64_BIT_ABIS = " + SUPPORTED_64_BIT_ABIS() +
                "\nSUPPORTED_ABIS = " + SUPPORTED_ABIS() +
                "\n\nBuild.VERSION:" +
                "\nVERSION.BASE_OS = " + BASE_OS() +
                "\nVERSION.CODENAME = " + CODENAME() +
                "\nVERSION.INCREMENTAL = " + INCREMENTAL() +
                "\nVERSION.PREVIEW_SDK_INT = " + PREVIEW_SDK_INT() +
                "\nVERSION.RELEASE = " + RELEASE() +
                "\nVERSION.SDK = " + SDK() +
                "\nVERSION.SDK_INT = " + SDK_INT() +
                "\nVERSION.SECURITY_PATCH = " + SECURITY_PATCH() +
                "\n\nBuild.Partition:" +
                "\nPartition.PARTITION_NAME_SYSTEM = " + PARTITION_NAME_SYSTEM();
    }

    /**
     * Returns the parsed /proc/cpuinfo lines, an empty string if the file has no usable lines, or
     * "[EMPTY]" if the file cannot be opened.
     */
    public static String GetAndroidCPUInfo() {
        return CPU_INFO();
    }

    private static String BOARD() {
        // Each accessor below follows this pattern: read one value, and on any Exception return
        // "[EMPTY]" so the report keeps its line.
        try {
            return android.os.Build.BOARD;
        } catch (Exception error) {
            return "[EMPTY]";
        }
    }

    private static String BOOTLOADER() {
        try {
            return android.os.Build.BOOTLOADER;
        } catch (Exception error) {
            return "[EMPTY]";
        }
    }

    private static String BRAND() {
        try {
            return android.os.Build.BRAND;
        } catch (Exception error) {
            return "[EMPTY]";
        }
    }

    private static String CPU_ABI() {
        try {
            return android.os.Build.CPU_ABI;
        } catch (Exception error) {
            return "[EMPTY]";
        }
    }

    private static String CPU_ABI2() {
        try {
            return android.os.Build.CPU_ABI2;
        } catch (Exception error) {
            return "[EMPTY]";
        }
    }

    private static String DEVICE() {
        try {
            return android.os.Build.DEVICE;
        } catch (Exception error) {
            return "[EMPTY]";
        }
    }

    private static String DISPLAY() {
        try {
            return android.os.Build.DISPLAY;
        } catch (Exception error) {
            return "[EMPTY]";
        }
    }

    private static String FINGERPRINT() {
        try {
            return android.os.Build.FINGERPRINT;
        } catch (Exception error) {
            return "[EMPTY]";
        }
    }

    private static String HARDWARE() {
        try {
            return android.os.Build.HARDWARE;
        } catch (Exception error) {
            return "[EMPTY]";
        }
    }

    private static String HOST() {
        try {
            return android.os.Build.HOST;
        } catch (Exception error) {
            return "[EMPTY]";
        }
    }

    private static String ID() {
        try {
            return android.os.Build.ID;
        } catch (Exception error) {
            return "[EMPTY]";
        }
    }

    private static String MANUFACTURER() {
        try {
            return android.os.Build.MANUFACTURER;
        } catch (Exception error) {
            return "[EMPTY]";
        }
    }

    private static String MODEL() {
        try {
            return android.os.Build.MODEL;
        } catch (Exception error) {
            return "[EMPTY]";
        }
    }

    private static String PRODUCT() {
        try {
            return android.os.Build.PRODUCT;
        } catch (Exception error) {
            return "[EMPTY]";
        }
    }

    private static String RADIO() {
        try {
            return android.os.Build.RADIO;
        } catch (Exception error) {
            return "[EMPTY]";
        }
    }

    private static String getRadioVersion() {
        try {
            // getRadioVersion may return null when no radio version is known, which the report
            // then shows as null rather than "[EMPTY]".
            return android.os.Build.getRadioVersion();
        } catch (Exception error) {
            return "[EMPTY]";
        }
    }

    private static String SERIAL() {
        try {
            return android.os.Build.SERIAL;
        } catch (Exception error) {
            return "[EMPTY]";
        }
    }

    private static String getSerial() {
        try {
            // Build.getSerial throws SecurityException unless the app holds the phone-state
            // permission, and this catch turns that into "[EMPTY]".
            return android.os.Build.getSerial();
        } catch (Exception error) {
            return "[EMPTY]";
        }
    }

    private static String TAGS() {
        try {
            return android.os.Build.TAGS;
        } catch (Exception error) {
            return "[EMPTY]";
        }
    }

    private static String TIME() {
        try {
            // TIME is a long count of milliseconds since the epoch; prefixing "" converts it to
            // its decimal text.
            return "" + android.os.Build.TIME;
        } catch (Exception error) {
            return "[EMPTY]";
        }
    }

    private static String TYPE() {
        try {
            return android.os.Build.TYPE;
        } catch (Exception error) {
            return "[EMPTY]";
        }
    }

    private static String UNKNOWN() {
        // Returns a fixed word instead of reading a Build field, so this line is the same on every
        // device.
        return "unknown";
    }

    private static String USER() {
        try {
            return android.os.Build.USER;
        } catch (Exception error) {
            return "[EMPTY]";
        }
    }

    private static String SUPPORTED_32_BIT_ABIS() {
        try {
            // The ABI array is joined with commas, e.g. {"arm64-v8a", "armeabi-v7a"} becomes
            // "arm64-v8a,armeabi-v7a". A null array makes join throw, which yields "[EMPTY]".
            return String.join(",", android.os.Build.SUPPORTED_32_BIT_ABIS);
        } catch (Exception error) {
            return "[EMPTY]";
        }
    }

    private static String SUPPORTED_64_BIT_ABIS() {
        try {
            return String.join(",", android.os.Build.SUPPORTED_64_BIT_ABIS);
        } catch (Exception error) {
            return "[EMPTY]";
        }
    }

    private static String SUPPORTED_ABIS() {
        try {
            return String.join(",", android.os.Build.SUPPORTED_ABIS);
        } catch (Exception error) {
            return "[EMPTY]";
        }
    }

    private static String BASE_OS() {
        try {
            return android.os.Build.VERSION.BASE_OS;
        } catch (Exception error) {
            return "[EMPTY]";
        }
    }

    private static String CODENAME() {
        try {
            return android.os.Build.VERSION.CODENAME;
        } catch (Exception error) {
            return "[EMPTY]";
        }
    }

    private static String INCREMENTAL() {
        try {
            return android.os.Build.VERSION.INCREMENTAL;
        } catch (Exception error) {
            return "[EMPTY]";
        }
    }

    private static String PREVIEW_SDK_INT() {
        try {
            // PREVIEW_SDK_INT is 0 on release builds and positive on preview builds; it is an int,
            // converted to text here.
            return "" + android.os.Build.VERSION.PREVIEW_SDK_INT;
        } catch (Exception error) {
            return "[EMPTY]";
        }
    }

    private static String RELEASE() {
        try {
            return android.os.Build.VERSION.RELEASE;
        } catch (Exception error) {
            return "[EMPTY]";
        }
    }

    private static String SDK() {
        try {
            // VERSION.SDK is the API level as a string, while SDK_INT below gives the same level
            // as an int converted to text.
            return android.os.Build.VERSION.SDK;
        } catch (Exception error) {
            return "[EMPTY]";
        }
    }

    private static String SDK_INT() {
        try {
            return "" + android.os.Build.VERSION.SDK_INT;
        } catch (Exception error) {
            return "[EMPTY]";
        }
    }

    private static String SECURITY_PATCH() {
        try {
            return android.os.Build.VERSION.SECURITY_PATCH;
        } catch (Exception error) {
            return "[EMPTY]";
        }
    }

    private static String CPU_INFO() {
        // Scanner(File) throws FileNotFoundException when the file cannot be opened, and that is
        // the only failure caught here. Try-with-resources closes the scanner on every exit.
        try (Scanner scanner = new Scanner(new File("/proc/cpuinfo"))) {
            String val = "";
            while (scanner.hasNextLine()) {
                String line = scanner.nextLine().trim();
                if (line.length() > 0) {
                    // Splitting on colon plus space separates the label from its value. For
                    // example, "processor\t: 0" gives ["processor\t", "0"], which is trimmed to
                    // "processor = 0". A line such as "Features\t:" loses its trailing space to
                    // trim, so it yields one piece and is skipped. Only the second piece is kept,
                    // so a value that itself contains ": " is cut at that point.
                    String[] splits = line.split(": ");
                    if (1 < splits.length) {
                        String key = splits[0].trim();
                        String value = splits[1].trim();
                        if (key.length() > 0 || value.length() > 0) {
                            // Each entry is prefixed with a newline, so a non-empty result starts
                            // with one, matching the layout of GetAndroidOSInfo.
                            val += "\n" + key + " = " + value;
                        }
                    }
                }
            }

            return val;
        } catch (FileNotFoundException e) {
            return "[EMPTY]";
        }
    }

    /**
     * Returns a fixed partition name instead of reading a Build field.
     */
    private static String PARTITION_NAME_SYSTEM() { return "system"; }
}
