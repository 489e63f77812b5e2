/*
 * Guesses whether the code runs on an x86 emulator from system properties and Build ABI fields.
 * isAndroidEmulator returns true as soon as any one of three checks matches: the ARM ISA property
 * reads "x86", the native bridge property is "libnb.so", or an x86 ABI is listed. getString falls
 * back to "unknown", so a property that is not set never matches.
 */
package com.mellevia.sdk.utils;

import android.os.Build;
import android.text.TextUtils;

import java.util.Arrays;

public final class AndroidEmulatorChecker {

    public static final String UNKNOWN = "unknown";

    private AndroidEmulatorChecker() {}

    public static boolean isAndroidEmulator() {
        return isX86Cpu() || isSupportedNativeBridge() || isSupportX86CpuAbi();
    }

    public static boolean isSupportedNativeBridge() {

        return TextUtils.equals("libnb.so", getString("ro.dalvik.vm.native.bridge"));
    }

    private static boolean isX86Cpu() {
        return TextUtils.equals("x86", getString("ro.dalvik.vm.isa.arm"));
    }

    private static boolean isSupportX86CpuAbi() {

        // Before Lollipop a device reports only a primary and a secondary ABI. From Lollipop on it
        // reports full ABI lists.
        if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return TextUtils.equals("x86", getString("ro.product.cpu.abi"))
                    || Build.CPU_ABI.equalsIgnoreCase("x86")
                    || TextUtils.equals("x86", getString("ro.product.cpu.abi2"))
                    || Build.CPU_ABI2.equalsIgnoreCase("x86");
        } else {

            // The match is on a whole element, so a list of ["x86_64", "arm64-v8a"] does not
            // count, while ["x86", "armeabi-v7a"] does.
            return binarySearch(getStringList("ro.product.cpu.abilist", ","), "x86")
                    || binarySearch(Build.SUPPORTED_ABIS, "x86")
                    || binarySearch(getStringList("ro.product.cpu.abilist32", ","), "x86")
                    || binarySearch(getStringList("ro.product.cpu.abilist64", ","), "x86");
        }
    }

    public static String getString(final String propName) {
        return android.os.SystemProperties.get(propName, UNKNOWN);
    }

    public static String[] getStringList(final String propName, String separator) {
        final String temp = android.os.SystemProperties.get(propName);
        // Without this check, an empty value passed to split would give [""], a one-element array,
        // not an empty one.
        if (temp.isEmpty()) {
            return new String[]{};
        }
        return temp.split(separator);
    }


    private static boolean binarySearch(String[] source, String target) {
        // Sorts a copy, because Arrays.binarySearch needs sorted input, so the passed array
        // (Build.SUPPORTED_ABIS included) keeps its order.
        String[] sorted = source.clone();
        Arrays.sort(sorted);
        return Arrays.binarySearch(sorted, target) >= 0;
    }
}
