/*
 * Lets the user enter a name for a flash card. The field is prefilled from Key_Name and the title
 * from Key_Title. The save text turns gray while the trimmed input is empty and red otherwise.
 * Save returns RESULT_OK with the name and echoes back Key_Mode and Key_TAG from the launching
 * intent. Cancel goes back without setting a result.
 */
package com.minetia.dictionary.activity.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.minetia.core.util.BaseUtils;
import com.minetia.wcc.dictionary.R;

public class EditFlashCardNameActivity extends BaseActivity {

    @BindView(R.id.etName)
    EditText etName;
    @BindView(R.id.tvTitle)
    TextView tvTitle;
    @BindView(R.id.tvSave)
    TextView tvSave;

    public static final String Key_Name = "Key_Name";
    public static final String Key_Title = "Key_Title";
    public static final String Key_Mode = "Key_Mode";
    public static final String Key_TAG = "Key_TAG";
    /**
     * Values a caller can pass under Key_TAG; onClickSave sends back whatever value it received.
     */
    public static final int Tag_Create = 1;
    public static final int Tag_Edit = 2;
    public static final int RqstCode = 168;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_flashcard_editname);
        ButterKnife.bind(this);

        etName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Trimming makes whitespace-only input count as empty, the same test onClickSave
                // uses.
                if (editable.toString().trim().isEmpty())
                    tvSave.setTextColor(getResources().getColor(R.color.gray));
                else
                    tvSave.setTextColor(getResources().getColor(R.color.red_210_95_95));
            }
        });

        etName.setHint(R.string.flashcards_txt_enternamehint);

        String name = getIntent().getStringExtra(Key_Name);
        String title = getIntent().getStringExtra(Key_Title);
        if (!BaseUtils.isNullOrEmpty(title))
            tvTitle.setText(title);
        if (!BaseUtils.isNullOrEmpty(name))
            etName.setText(name);
        else
            etName.setText("");

        etName.requestFocus();

    }

    @OnClick({R.id.tvSave})
    public void onClickSave() {
        // Nothing is returned while the trimmed name is empty, so the screen stays open.
        if (etName.getText().toString().trim().isEmpty())
            return;
        Intent data = new Intent();
        // The name is returned untrimmed, so " Verbs " keeps its spaces.
        data.putExtra(Key_Name, etName.getText().toString());
        // When the caller sent no mode or tag, -1 is returned instead.
        data.putExtra(Key_Mode, getIntent().getIntExtra(Key_Mode, -1));
        data.putExtra(Key_TAG, getIntent().getIntExtra(Key_TAG, -1));
        setResult(RESULT_OK, data);
        goBack();
    }

    @OnClick({R.id.tvCancel})
    public void onClickCancel() {
        goBack();
    }

    @Override
    public void goBack() {
        hideKeyBoard();
        super.goBack();
    }
}
