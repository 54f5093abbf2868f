/*
 * Lets the user edit the reader text, shows its live length and enables Done only when it is
 * non-empty. Done returns the text to the caller under "inputString" with RESULT_OK and starts a
 * search on it. Leaving with Back after a change first asks through a two-button dialog.
 */
package com.minetia.dictionary.activity.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.minetia.dictionary.DicApplication;
import com.minetia.wcc.dictionary.R;

public class ReaderEditActivity extends BaseActivity {

    @BindView(R.id.etContent)
    EditText etContent;
    @BindView(R.id.tvCount)
    TextView tvCount;
    @BindView(R.id.tvDone)
    TextView tvDone;

    /**
     * Request code the reader uses when opening this screen; the content extra key carries the
     * starting text.
     */
    public static final int ReaderEditAty_RqstCode = 0x123;
    public static final String ReaderEditAty_Content = "ReaderEditAty_Content";

    /**
     * Starting text, compared with the current text on Back to decide whether to ask before
     * discarding.
     */
    private String mOldContent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_editreader);
        ButterKnife.bind(this, findViewById(android.R.id.content));

        // The watcher is attached before setText below, so the initial text already sets the count
        // and the Done state.
        etContent.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                tvCount.setText(s.length() + "");
                // Empty text greys out Done and makes it unclickable.
                if (s.length() == 0) {
                    tvDone.setTextColor(getResources().getColor(R.color.gray_232_232_232));
                    tvDone.setClickable(false);
                } else {
                    tvDone.setTextColor(getResources().getColor(com.belvirel.core.api.R.color.black));
                    tvDone.setClickable(true);
                }
            }
        });

        mOldContent = new String(getIntent().getStringExtra(ReaderEditAty_Content));
        etContent.setText(getIntent().getStringExtra(ReaderEditAty_Content));
    }

    @OnClick(R.id.tvDone)
    public void onClickedDone() {

        Intent outIntent = new Intent();
        outIntent.putExtra("inputString", etContent.getText().toString());
        setResult(RESULT_OK, outIntent);
        finish();

        // finish() does not end this method, so the search still runs on the edited text.
        DicApplication.searchManager.search(etContent.getText().toString());
    }

    @Override
    public void onBackPressed() {
        if (!etContent.getText().toString().equals(mOldContent)) {
            // The dialog reports through this handler; only a message with what 1 goes on with the
            // normal back action, and any other keeps the user here.
            Handler handler = new Handler(new Handler.Callback() {
                @Override
                public boolean handleMessage(Message msg) {
                    if (msg.what == 1) {
                        ReaderEditActivity.super.onBackPressed();
                    }
                    return true;
                }
            });
            showTwoBtnsDialog("ReaderEditCancel", null, localStr("app_txt_canceltodiscard"), localStr("app_button_cancel"), localStr("app_btn_discard"), handler);
        } else {
            // Unchanged text leaves at once.
            super.onBackPressed();
        }
    }
}
