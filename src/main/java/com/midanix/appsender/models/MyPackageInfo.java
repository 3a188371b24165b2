package com.midanix.appsender.models;

import android.graphics.drawable.Drawable;

/**
 * One installed app as the list shows it.
 */
public class MyPackageInfo {
    public Drawable appIcon;
    public String appName;
    public String appPackage;
    public String appVersion;
    /**
     * Size of the APK file, in bytes.
     */
    public long appSize;
    /**
     * The permissions that the app requests; null when it requests none.
     */
    public String[] permission;
    /**
     * Path of the APK file.
     */
    public String publicSourceDir;
}
