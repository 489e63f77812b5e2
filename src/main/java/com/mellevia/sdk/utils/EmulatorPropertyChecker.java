package com.mellevia.sdk.utils;

import android.os.Build;
import android.text.TextUtils;

import java.util.Arrays;

/**
 * Runs the same property and ABI checks as AndroidEmulatorChecker, through getProperty.
 */
public final class EmulatorPropertyChecker {

    public static final String UNKNOWN = "unknown";

    private EmulatorPropertyChecker() {}

    public static String getProperty(final String property) {
        // Unset properties come back as "unknown", which never equals "x86" or "libnb.so".
        return android.os.SystemProperties.get(property, UNKNOWN);
    }

    public static boolean isAndroidEmulator() {
        // Evaluation stops at the first check that matches.
        return isX86Cpu() || isSupportedNativeBridge() || isSupportX86CpuAbi();
    }

    private static boolean binarySearch(String[] source, String target) {
        // A copy is sorted, as Arrays.binarySearch requires sorted input, so the caller's array
        // (Build.SUPPORTED_ABIS included) keeps its order.
        String[] sorted = source.clone();
        Arrays.sort(sorted);
        return Arrays.binarySearch(sorted, target) >= 0;
    }

    public static String[] getStringList(final String property, String separator) {
        final String temp = android.os.SystemProperties.get(property);
        // An empty property string would otherwise split into a single "" element.
        if (temp.isEmpty()) {
            return new String[]{};
        }
        return temp.split(separator);
    }

    private static boolean isSupportX86CpuAbi() {

        // Pre-Lollipop devices expose only CPU_ABI and CPU_ABI2. Later ones expose comma-separated
        // ABI lists.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return TextUtils.equals("x86", getProperty("ro.product.cpu.abi"))
                    || Build.CPU_ABI.equalsIgnoreCase("x86")
                    || TextUtils.equals("x86", getProperty("ro.product.cpu.abi2"))
                    || Build.CPU_ABI2.equalsIgnoreCase("x86");
        } else {
            if (binarySearch(getStringList("ro.product.cpu.abilist", ","), "x86")
                    || binarySearch(Build.SUPPORTED_ABIS, "x86")
                    || binarySearch(getStringList("ro.product.cpu.abilist32", ","), "x86")
                    || binarySearch(getStringList("ro.product.cpu.abilist64", ","), "x86")) {
                return true;
            } else {
                return false;
            }
        }
    }

    public static boolean isSupportedNativeBridge() {
        return TextUtils.equals("libnb.so", getProperty("ro.dalvik.vm.native.bridge"));
    }

    private static boolean isX86Cpu() {
        return TextUtils.equals("x86", getProperty("ro.dalvik.vm.isa.arm"));
    }
}
