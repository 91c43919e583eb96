/*
 * Holds static, mutable profile strings (photo, region, name, NRA) shared across the whole
 * process.
 */
package com.cynero.truk.util;

public class AllMethods {
    public static String photo = "";
    public static String region = "";
    public static String name = "";
    public static String NRA = "";
}
