package com.minetia.common.platforms.errorkey;

/**
 * Error keys that the platforms hand to GBUserActionHandler.onError.
 */
public class PlatformErrorKeys {

    /**
     * The device cannot do the action: no Google Play services, no app that takes the share
     * intent, or no implementation of the platform in this app.
     */
    public static final String CODE_DEVICE_NOT_SUPPORT = "CODE_DEVICE_NOT_SUPPORT";
}
