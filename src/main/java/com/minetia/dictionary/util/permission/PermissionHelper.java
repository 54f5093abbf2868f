/*
 * Static helpers that ask the user for Android runtime permissions and report the outcome through
 * a PermissionHelperResult callback. Each request method wraps the activity in a new
 * RxPermissions, requests one group of permissions and passes the emitted boolean to the callback,
 * skipping it when the callback is null. The overlay request differs: on Android 6.0 and later it
 * checks Settings.canDrawOverlays directly and may open the system settings screen instead.
 * Exceptions thrown while starting a request are printed and swallowed, so the callback may then
 * never be called.
 */
package com.minetia.dictionary.util.permission;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import com.tbruyelle.rxpermissions.RxPermissions;

import rx.functions.Action1;

public class PermissionHelper {

    /**
     * Private so the class cannot be instantiated; only the static methods are used.
     */
    private PermissionHelper() {
    }

    /**
     * Returns a new RxPermissions bound to the given activity on every call; nothing is cached
     * between requests.
     */
    public static RxPermissions rx(Activity activity){
        return new RxPermissions(activity);
    }

    //请求相机权限
    public static void requestCamera(final Activity activity, final PermissionHelperResult result) {
        // The callback receives the value RxPermissions emits for the camera request, which is
        // true when it is granted.
        try {
            rx(activity).request(Manifest.permission.CAMERA).subscribe(new Action1<Boolean>() {
                @Override
                public void call(Boolean granted) {
                    if (result != null) {
                        result.onResult(granted);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //请求SD卡读取/SD卡写入权限
    public static void requestStorage(final Activity activity, final PermissionHelperResult result) {
        try {
            // With two permissions, RxPermissions emits one combined value that is true only when
            // both read and write are granted.
            rx(activity).request(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE).subscribe(new Action1<Boolean>() {
                @Override
                public void call(Boolean granted) {
                    if (result != null) {
                        result.onResult(granted);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    //请求定位权限
    public static void requestLocation(final Activity activity, final PermissionHelperResult result) {
        try {
            // This is the same combined result: it is true only when both coarse and fine location
            // are granted.
            rx(activity).request(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION).subscribe(new Action1<Boolean>() {
                @Override
                public void call(Boolean granted) {
                    if (result != null) {
                        result.onResult(granted);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //请求联系人权限
    public static void requestContacts(final Activity activity, final PermissionHelperResult result) {
        try {
            rx(activity).request(Manifest.permission.READ_CONTACTS).subscribe(new Action1<Boolean>() {
                @Override
                public void call(Boolean granted) {
                    if (result != null) {
                        result.onResult(granted);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //请求电话权限
    public static void requestPhone(final Activity activity, final PermissionHelperResult result) {
        try {
            rx(activity).request(Manifest.permission.READ_PHONE_STATE).subscribe(new Action1<Boolean>() {
                @Override
                public void call(Boolean granted) {
                    if (result != null) {
                        result.onResult(granted);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //请求系统权限
    public static void requestSystem(final Activity activity, final PermissionHelperResult result) {
        try {
            // From Android 6.0 the overlay right is not granted through the runtime dialog, so it
            // is checked with Settings.canDrawOverlays.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                boolean canDraw = Settings.canDrawOverlays(activity);
                if (!canDraw) {
                    // Opens the overlay settings page for this app's package; the choice the user
                    // makes there is not reported back.
                    activity.startActivity(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                            Uri.parse("package:" + activity.getPackageName())));
                }
                // Reports the state read before the settings page opened, so a first call reports
                // false even if the user then allows it.
                if (result != null) {
                    result.onResult(canDraw);
                }
                return;
            }
            // Below Android 6.0 the permission is requested through RxPermissions like the others.
            rx(activity).request(Manifest.permission.SYSTEM_ALERT_WINDOW).subscribe(new Action1<Boolean>() {
                @Override
                public void call(Boolean granted) {
                    if (result != null) {
                        result.onResult(granted);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Callback for every request method; it receives true when the requested permissions are
     * granted.
     */
    public interface PermissionHelperResult {
        void onResult(boolean result);
    }
}
