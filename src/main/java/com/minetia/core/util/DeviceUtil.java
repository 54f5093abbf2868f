package com.minetia.core.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.math.BigInteger;

public class DeviceUtil {

    /**
     * The IMEI when the phone state may be read, else ANDROID_ID written as a decimal number, so
     * the id is always digits (callers put it into JSON without quotes). Null when neither is
     * known.
     */
    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getDeviceId(Context context) {
        String deviceId = null;
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (tm != null) {
                deviceId = tm.getDeviceId();
            }
        } catch (SecurityException e) {
            // Android 10 and later refuse the IMEI to ordinary apps.
        }
        if (TextUtils.isEmpty(deviceId) || !TextUtils.isDigitsOnly(deviceId)) {
            String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            deviceId = null;
            if (!TextUtils.isEmpty(androidId)) {
                try {
                    deviceId = new BigInteger(androidId, 16).toString();
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
        }
        return deviceId;
    }
}
