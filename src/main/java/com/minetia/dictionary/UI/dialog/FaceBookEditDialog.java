/*
 * Lets the user edit a share caption shown next to an image before publishing it. The result goes
 * back through the handler from setHandler: message 0 on Cancel, or message 1 with the edited text
 * in obj on Publish. The caller sets bitmap and shareText before showing the dialog.
 */
package com.minetia.dictionary.UI.dialog;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.minetia.core.util.LanguagePreferences;
import com.minetia.dictionary.DicApplication;
import com.minetia.wcc.dictionary.R;

public class FaceBookEditDialog extends DialogFragment implements View.OnClickListener {

    /**
     * Set by the caller before showing: the preview image, and an optional caption to prefill.
     */
    public Bitmap bitmap;
    public String shareText;
    private LanguagePreferences lanpref ;
    private EditText facebookEdit;
    private Handler handler;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_FRAME, R.style.giftDialog);
        lanpref = LanguagePreferences.getInstanse(DicApplication.getContext());

    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_facebook_editbox, null);
        facebookEdit = (EditText) view.findViewById(R.id.facebookEdit);
        ImageView imgEdit= (ImageView) view.findViewById(R.id.facebookImg);
        Button etcancel = (Button) view.findViewById(R.id.btnCancel);
        Button etOK = (Button) view.findViewById(R.id.btnOK);
        imgEdit.setImageBitmap(bitmap);
        // Prefilled text puts the cursor at its end; a null or empty shareText leaves the field
        // blank.
        if (!TextUtils.isEmpty(shareText)){
            facebookEdit.setText(shareText);
            facebookEdit.setSelection(shareText.length());
        }
        etcancel.setText(lanpref.getPreferenceStringValue("app_button_cancel"));
        // The Publish label is fixed text, while Cancel takes its label from the language
        // preferences.
        etOK.setText("PUBLISH");
        etcancel.setOnClickListener(this);
        etOK.setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            // Both buttons dismiss before notifying, and both need setHandler to have been called
            // first.
            case R.id.btnCancel:
                this.dismiss();
                Message message = handler.obtainMessage(0);
                handler.sendMessage(message);
                break;
            case R.id.btnOK:
                this.dismiss();
                Message editMsg = handler.obtainMessage(1);
                // The edited text travels in obj as a String.
                editMsg.obj = facebookEdit.getText().toString();
                handler.sendMessage(editMsg);
                break;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    public void log(String text) {
        Log.v(this.getClass().getSimpleName(), text);
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }
}
