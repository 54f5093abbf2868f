/*
 * Shows a reward dialog that credits a coin bonus and counts the displayed balance up from its old
 * value to old value plus bonus, then closes itself. The caller sets bonus, amount, note and
 * isStore, and may call setHandler, before showing it. onCreate sets the style, loads preferences
 * and creates the MediaPlayer. onCreateView fills the texts and starts the GIF and the count
 * animation. onStart then sizes the window and calls MemberShipManager.addCoins. When the
 * animation ends a delayed dismiss runs, and onDestroy notifies the optional handler.
 */
package com.minetia.dictionary.UI.dialog;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.minetia.core.util.LanguagePreferences;
import com.minetia.dictionary.DicApplication;
import com.minetia.dictionary.PreferencesWrapper;
import com.minetia.dictionary.activity.activity.BaseActivity;
import com.minetia.dictionary.db.IDAO;
import com.minetia.dictionary.memberShip.MemberShipManager;
import com.minetia.dictionary.view.GifPlayView;
import com.minetia.wcc.dictionary.R;

public class BonusDialog extends DialogFragment {

    /**
     * Set by the caller before showing: bonus is the number of coins to credit and animate, and
     * amount is the starting balance, where 0 means it is read from IDAO.getBalance() in
     * onCreateView.
     */
    public long bonus, amount;
    public String note;
    /**
     * Keeps crediting to one call even if onStart runs again, as when the dialog returns to the
     * foreground; a caller that sets it true beforehand gets only the animation.
     */
    public boolean hasAdd;
    /**
     * Passed unchanged to MemberShipManager.addCoins along with bonus and note.
     */
    public boolean isStore;

    private LanguagePreferences lanPref;

    private MediaPlayer player;
    private PreferencesWrapper pref;

    private GifPlayView gifView;

    /**
     * Optional listener that onDestroy sends an empty message 0 to once the dialog is destroyed.
     */
    public Handler handler;

    Runnable runnable;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.e("bonusDialog", "onCreate");
        setStyle(STYLE_NO_TITLE, R.style.tipsDialog);
        lanPref = LanguagePreferences.getInstanse(getActivity());
        pref = PreferencesWrapper.getInstanse(DicApplication.getContext());
        player = new MediaPlayer();
        // Back presses and outside taps are ignored, so the dialog closes only through its own
        // delayed dismiss after the balance animation.
        setCancelable(false);

    }

    @Override
    public void onStart() {
        super.onStart();
        Log.e("bonusDialog", "onstart");
        if (getDialog() != null) {
            Window window = getDialog().getWindow();
            WindowManager.LayoutParams params = window.getAttributes();
            // The window is as wide as the screen minus 20 density-independent pixels; for
            // example, 1080 px at density 3 gives 1080 - 60 = 1020 px.
            int px20 = (int) ((getActivity().getResources().getDisplayMetrics().widthPixels
                    - getActivity().getResources().getDisplayMetrics().density * 20));
            params.width = px20;
            window.setAttributes(params);
        }
        BaseActivity activity = (BaseActivity) getActivity();
        // Crediting runs once, on the first onStart while hasAdd is false. Only success is acted
        // on, by broadcasting the refresh intent. Failure, cancel and timeout still let the
        // balance animation play.
        if ((activity != null) && !hasAdd) {
            hasAdd = true;
            MemberShipManager.getInstance().addCoins(bonus, note, new MemberShipManager.memberShipCallBack() {
                @Override
                public void success(Object result) {
                    DicApplication.sendBroadCast(new Intent("com.minetia.dictionary.intent.refresh.ui"));
                }

                @Override
                public void fail(Object errorInfo) {
                }

                @Override
                public void cancel() {
                }

                @Override
                public void timeOut() {
                }
            }, activity, isStore);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.e("bonusDialog", "onCreateView");
        View view = inflater.inflate(R.layout.dialog_coins_income, null);
        LinearLayout llIncome = (LinearLayout) view.findViewById(R.id.llIncome);
        gifView = (GifPlayView) view.findViewById(R.id.gifView);
        gifView.setAnimationPlay(R.drawable.animation_getcoins);
        // The GIF restarts from the beginning 400 ms after the view is built.
        gifView.postDelayed(new Runnable() {
            @Override
            public void run() {
                gifView.rePlay(0);
            }
        }, 400);

        TextView tvTitle = (TextView) view.findViewById(R.id.tvDialogTitle);
        tvTitle.setText(lanPref.getPreferenceStringValue("app_txt_congratulations"));

        TextView tvContent = (TextView) view.findViewById(R.id.tvDilogBody);
        String strContent = lanPref.getPreferenceStringValue("app_setting_txt_uearned");
        TextView tvNum = (TextView) view.findViewById(R.id.tvDilogBodyCenter);
        tvNum.setText("" + bonus);
        // The earned-coins template is formatted with bonus as its only argument.
        tvContent.setText(Html.fromHtml(String.format(strContent, bonus)));

        final TextView tvBalance = (TextView) view.findViewById(R.id.tvBalance);
        if (amount == 0)
            amount = IDAO.getBalance();
        String strBalance = lanPref.getPreferenceStringValue("app_setting_txt_unowhavecoinqty");
        // Only a %s placeholder is wrapped in the red font tag, and this wrapped template is
        // reused on every animation frame.
        final String strbalance = strBalance.replace("%s", "<font color='#eb0028'>%s</font>");
        tvBalance.setText(Html.fromHtml(String.format(strbalance, amount)));

        // Counts from the old balance to the old balance plus bonus; for example, amount 100 and
        // bonus 30 run from 100 to 130.
        ValueAnimator valueAnim = ValueAnimator.ofInt((int) amount, (int) (amount + bonus));

        // A bonus of 20 or less counts over 3000 ms and a larger one over 2000 ms, both at a
        // linear rate.
        if (bonus <= 20) {
            valueAnim.setDuration(3000);
        } else {
            valueAnim.setDuration(2000);
        }


        valueAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                tvBalance.setText(Html.fromHtml(String.format(strbalance, animation.getAnimatedValue())));
            }
        });
        valueAnim.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // After counting ends the GIF is cleared, and 1200 ms later the dialog dismisses
                // itself. The isAdded and fragment-manager checks skip this if the dialog is
                // already gone, and state loss is allowed because the host may already have saved
                // its state.
                gifView.clearMovie(1, false);
                tvBalance.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (BonusDialog.this.isAdded() && getFragmentManager() != null)
                            dismissAllowingStateLoss();
                    }
                }, 1200);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }
        });

        valueAnim.setInterpolator(new LinearInterpolator());
        valueAnim.start();

        getDialog().getWindow().setWindowAnimations(R.style.dialog_fadeIn_style);
        return view;
    }

    @Override
    public void onDestroyView() {
        Log.e("bonusDialog", "onDestroyView");
        // Releases the MediaPlayer that onCreate created, so startPlay must not be called after
        // this.
        if (player != null) {
            player.stop();
            player.release();
        }
        super.onDestroyView();
    }

    /**
     * Prepares the file at path synchronously and starts playback; any exception is printed and
     * swallowed, so a playback failure never closes the dialog.
     */
    public void startPlay(String path) {
        try {
            player.setDataSource(path);
            player.prepare();
            player.start();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Message 0 tells the caller the dialog is gone, sent after the framework's own teardown.
        if (handler != null) {
            handler.sendEmptyMessage(0);
        }
    }
}
