/*
 * Shows a confirmation dialog with a don't-show-again checkbox. OK saves the checkbox state under
 * the "noshowtooeasymessage" preference and sends message 1 to the handler given through
 * setTextInfo, while Cancel only dismisses.
 */
package com.minetia.dictionary.UI.dialog;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.DialogFragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;

import com.minetia.dictionary.activity.activity.BaseActivity;
import com.minetia.wcc.dictionary.R;

public class CheckTooEasyDialog extends DialogFragment implements View.OnClickListener {

    CheckBox easycheckBox;

    private Handler callBackHandler;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_FRAME, R.style.selectDialog);
    }

    @Override
    public void onStart() {
        super.onStart();
        //stretch the dialog to the screen width
        DisplayMetrics metrics = new DisplayMetrics();
        // Reads the full display width so the dialog's width matches it, while the height stays at
        // whatever the window attributes already hold.
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        getDialog().getWindow().setLayout(metrics.widthPixels, getDialog().getWindow().getAttributes().height);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_check_too_easy, null);

        Button btnCancel = (Button) view.findViewById(R.id.btnCancel);
        Button btnOK = (Button) view.findViewById(R.id.btnOK);
        easycheckBox = (CheckBox) view.findViewById(R.id.cb_dontshow);
        btnCancel.setOnClickListener(this);
        btnOK.setOnClickListener(this);

        // Tapping the label text also toggles the checkbox, so the label acts as a larger touch
        // target.
        view.findViewById(R.id.tv_dontshow).setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnCancel:
                dismiss();
                break;
            case R.id.btnOK:
                dismiss();
                // The checkbox state is saved only on OK, replacing any earlier value; Cancel
                // leaves the stored flag unchanged.
                BaseActivity.pref.setPreferenceBooleanValue("noshowtooeasymessage", easycheckBox.isChecked());
                if (callBackHandler != null) {
                    // Message 1 carries no payload; it only signals that OK was pressed.
                    Message message = callBackHandler.obtainMessage(1);
                    callBackHandler.sendMessage(message);
                }
                break;
            case R.id.tv_dontshow:
                easycheckBox.setChecked(easycheckBox.isChecked() ? false : true);
                break;
            default:
                break;
        }
    }

    /**
     * Stores the handler that receives message 1 on OK; if it is never called, OK still saves the
     * flag but notifies nobody.
     */
    public void setTextInfo(Handler handler) {
        callBackHandler = handler;
    }
}
