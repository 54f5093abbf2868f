/*
 * Reads the app's own version name and code from the package manager, and turns the dotted name
 * into one number.
 */
package com.minetia.core.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public class VersionUtil {

    /**
     * The lookup is for the app's own package, so the checked NameNotFoundException is rethrown
     * unchecked and callers need no try.
     */
    private static PackageInfo getPackageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    public static String getVersionName(Context context) {
        return getPackageInfo(context).versionName;
    }

    public static int getVersionCode(Context context) {
        return getPackageInfo(context).versionCode;
    }

    /**
     * Each dotted part of the version name takes two decimal digits: "2.5.1" gives 20501 and
     * "2.10.0" gives 21000. Non-digits inside a part are dropped.
     */
    public static long convertVersionNumberToLong(Context context) {
        long number = 0;
        for (String part : getVersionName(context).split("\\.")) {
            String digits = part.replaceAll("[^0-9]", "");
            // Each part shifts the earlier ones two digits left, and a part with no digits counts
            // as 0: "3.beta" gives 3 * 100 + 0 = 300.
            number = number * 100 + (digits.length() == 0 ? 0 : Long.parseLong(digits));
        }
        return number;
    }
}
