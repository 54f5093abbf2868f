/*
 * Stand-in for RxPermissions for RxJava 1 (com.tbruyelle.rxpermissions.RxPermissions), a
 * replacement written for this build from PermissionHelper's use: new RxPermissions(activity)
 * .request(permissions...) gives an Observable that emits one Boolean, true only when every
 * permission asked for is granted, and then completes.
 *
 * When all permissions are already granted, true is emitted at once. Otherwise the request is
 * made when the Observable is subscribed, through a headless support fragment added to the
 * activity (every activity of the app is a FragmentActivity), and the answer comes from that
 * fragment's onRequestPermissionsResult. Call it on the main thread.
 */
package com.tbruyelle.rxpermissions;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.util.SparseArray;

import rx.Observable;
import rx.functions.Action0;
import rx.functions.Func0;
import rx.subjects.PublishSubject;

public class RxPermissions {

    private static final String FRAGMENT_TAG = "RxPermissions";

    private final Activity mActivity;

    public RxPermissions(Activity activity) {
        mActivity = activity;
    }

    public Observable<Boolean> request(final String... permissions) {
        return Observable.defer(new Func0<Observable<Boolean>>() {
            @Override
            public Observable<Boolean> call() {
                if (isGranted(permissions)) {
                    return Observable.just(true);
                }
                if (!(mActivity instanceof FragmentActivity)) {
                    return Observable.error(new IllegalArgumentException(
                            "permissions can only be requested from a FragmentActivity"));
                }
                return getFragment((FragmentActivity) mActivity).request(permissions);
            }
        });
    }

    private boolean isGranted(String[] permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(mActivity, permission)
                    != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    private static PermissionsFragment getFragment(FragmentActivity activity) {
        FragmentManager manager = activity.getSupportFragmentManager();
        PermissionsFragment fragment = (PermissionsFragment) manager.findFragmentByTag(FRAGMENT_TAG);
        if (fragment == null) {
            fragment = new PermissionsFragment();
            manager.beginTransaction().add(fragment, FRAGMENT_TAG).commitNowAllowingStateLoss();
        }
        return fragment;
    }

    /**
     * Headless fragment that asks for the permissions and hands each answer to the subject of its
     * request code.
     */
    public static class PermissionsFragment extends Fragment {

        private final SparseArray<PublishSubject<Boolean>> mPending = new SparseArray<>();
        private int mNextRequestCode;

        public PermissionsFragment() {
        }

        Observable<Boolean> request(final String[] permissions) {
            // Fragment request codes may use the lower 16 bits only.
            final int requestCode = mNextRequestCode;
            mNextRequestCode = (mNextRequestCode + 1) & 0xffff;
            final PublishSubject<Boolean> subject = PublishSubject.create();
            mPending.put(requestCode, subject);
            // The system dialog is asked for once the subscriber is attached, so its answer can
            // not be missed.
            return subject.doOnSubscribe(new Action0() {
                @Override
                public void call() {
                    requestPermissions(permissions, requestCode);
                }
            });
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                               @NonNull int[] grantResults) {
            PublishSubject<Boolean> subject = mPending.get(requestCode);
            if (subject == null) {
                return;
            }
            mPending.remove(requestCode);
            // An interrupted request comes back with no results and counts as refused.
            boolean granted = grantResults.length > 0;
            for (int result : grantResults) {
                if (result != PackageManager.PERMISSION_GRANTED) {
                    granted = false;
                }
            }
            subject.onNext(granted);
            subject.onCompleted();
        }
    }
}
