/*
 * Returns the current wall-clock time in milliseconds as a decimal string.
 */
package com.Valrerel.Carry_S.Tools;

public class TimeUtils {
    public static String getTimestamp() {
        return String.valueOf(System.currentTimeMillis());
    }
}
