/*
 * Supplies two device marks as strings: GetUpdate a constant and GetBoot the kernel boot id, which
 * changes at each boot. Neither method returns null, so callers can compare or concatenate the
 * results directly.
 */
package com.seldenix.ssp.ad.utils;

import java.io.BufferedReader;
import java.io.FileReader;

/**
 * Stand-in for a native library that this project does not have: no library is loaded, both
 * marks are read with plain Java, and neither method throws.
 */
public class jni_interface {

    /**
     * The update mark; the native source is absent, so it is "".
     */
    public static String GetUpdate() {
        return "";
    }

    /**
     * The kernel boot id from /proc/sys/kernel/random/boot_id, or "" when it cannot be read.
     */
    public static String GetBoot() {
        try (BufferedReader reader = new BufferedReader(new FileReader("/proc/sys/kernel/random/boot_id"))) {
            String line = reader.readLine();
            // Only the first line is used; an empty file gives an empty string rather than null.
            return line == null ? "" : line.trim();
        } catch (Throwable t) {
            return "";
        }
    }
}
