package com.midanix.appsender.models;

import android.graphics.drawable.Drawable;

/**
 * The app that MySelectedAPKDetail shows, filled by the list before it starts that screen.
 */
public class MyDataManager {
    public static Drawable appicon;
    public static String appname;
    public static String apppackage;
    public static String appversion;
    public static long appSize;
    public static String[] permission;
    public static String publicSourceDir;
}
