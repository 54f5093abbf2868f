package com.minetia.common.platforms;

/**
 * Receives the outcome of one platform action (login, logout, share, friend list). The platforms
 * call exactly one of these per action, on the main thread.
 */
public interface GBUserActionHandler {

    /**
     * @param data what the action produced, or null when it produces nothing
     */
    public void onSuccess(Object data);

    /**
     * @param errorKey a key from PlatformErrorKeys or a message of the platform, may be null
     */
    public void onError(String errorKey);

    public void onTimeout();

    /** The user cancelled the action. */
    public void onCannel();
}
