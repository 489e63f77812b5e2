/*
 * Holds server-given bit flags for the signed-in account; callers test single bits of
 * getReportFlags and getFlags.
 */
package com.mellevia.sdk.moduel.account;

/**
 * The signed-in account's switches: bit 0x10 turns on the AppLog reports, bit 0x20 (1 << 5)
 * the ad-tracking reports.
 */
public class UserAccount {
    private int reportFlags;
    private int flags;

    public int getReportFlags() {
        return reportFlags;
    }

    public int getFlags() {
        return flags;
    }
}
