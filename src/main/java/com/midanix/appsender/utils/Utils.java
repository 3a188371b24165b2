package com.midanix.appsender.utils;

import java.text.DecimalFormat;

public class Utils {
    /**
     * Formats sizes with two decimals at most.
     */
    public static DecimalFormat precision = new DecimalFormat("0.##");
}
