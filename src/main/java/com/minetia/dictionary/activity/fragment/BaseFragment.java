package com.minetia.dictionary.activity.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.minetia.core.util.LanguagePreferences;
import com.minetia.dictionary.PreferencesWrapper;
import com.minetia.dictionary.util.DMPUtil;

/**
 * Base of the app's fragments. A subclass names its layout in getLayoutId and finds its views in
 * initView, which runs on the inflated layout each time the view is created. pref and lanPref are
 * set once the fragment is attached, so they are ready in onCreate and initView.
 */
public abstract class BaseFragment extends Fragment {

    protected PreferencesWrapper pref;
    protected LanguagePreferences lanPref;

    protected abstract int getLayoutId();

    protected abstract void initView(View view);

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        pref = PreferencesWrapper.getInstanse(context.getApplicationContext());
        lanPref = LanguagePreferences.getInstanse(context.getApplicationContext());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(getLayoutId(), container, false);
        initView(view);
        return view;
    }

    /**
     * Whether the fragment takes the device back key itself; false unless a subclass says so.
     */
    public boolean isSupportPhysicBackKey() {
        return false;
    }

    /**
     * Shows the message as the app's white toast, on the UI thread, from any thread. Nothing is
     * shown once the fragment has left its activity.
     */
    public void showToast(final String message) {
        Log.e("toast", message);
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                DMPUtil.showWhiteToast(message);
            }
        });
    }
}
