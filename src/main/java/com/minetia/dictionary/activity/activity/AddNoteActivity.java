/*
 * Edits a note's text, optional photo and share mode, then returns them to the caller as an
 * activity result. Started with a NoteBean under AddNoteAty_Note, it edits that note; without one
 * it starts an empty public note. Photo picking goes through GalleryActivity and share mode
 * through ShareToActivity, and both answer in onActivityResult. Posting puts the updated bean and
 * any newly picked photo path into the result, and a back press asks before discarding changed
 * text.
 */
package com.minetia.dictionary.activity.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.minetia.dictionary.activity.helper.NoteDataHelper;
import com.minetia.wcc.dictionary.R;

public class AddNoteActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Public request code for starting this screen; the result extras are read with
     * AddNoteAty_Note and AddNoteAty_Photo.
     */
    public static final int AddNoteAty_RqstCode = 529;
    public static final String AddNoteAty_Note = "AddNoteAty_Note";
    public static final String AddNoteAty_Photo = "AddNoteAty_Photo";
    @BindView(R.id.ivShareTimeLine)
    ImageView ivShareTimeLine;
    @BindView(R.id.ivPhoto)
    ImageView ivPhoto;
    @BindView(R.id.ivDelete)
    View ivDelete;
    @BindView(R.id.etContent)
    EditText etContent;
    @BindView(R.id.tvCount)
    TextView tvCount;
    @BindView(R.id.tvShareTo)
    TextView tvShareTo;
    @BindView(R.id.tvPost)
    TextView tvPost;

    /**
     * Local path of a photo picked in this session. It stays null for an existing note's photo,
     * which is shown from its URL instead.
     */
    private String mNotePhotoPath;
    private NoteDataHelper.NoteBean mNoteBean;
    /**
     * Text at open time, compared in onBackPressed to decide whether to ask before leaving.
     */
    private String mOldContent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_note);
        ButterKnife.bind(this, findViewById(android.R.id.content));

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

                // Post is enabled only for 1 to 559 characters, so an empty text or one of 560 or
                // more disables it.
                if (s.length() > 0 && s.length() < 560) {
                    tvPost.setClickable(true);
                    tvPost.setEnabled(true);
                    tvPost.setTextColor(getResources().getColor(com.belvirel.core.api.R.color.red));
                } else {
                    tvPost.setClickable(false);
                    tvPost.setEnabled(false);
                    tvPost.setTextColor(getResources().getColor(R.color.gray_232_232_232));
                }

            }
        });

        Intent intent = getIntent();
        NoteDataHelper.NoteBean noteBean = intent.getParcelableExtra(AddNoteAty_Note);
        if (noteBean != null) {
            mOldContent = new String(noteBean.getContent());

            // setText fires the watcher above, so the counter and the Post button already match
            // the loaded text.
            etContent.setText(noteBean.getContent());
            tvCount.setText(noteBean.getContent().length() + "");

            // contentType 0 is shown as the public label and any other value as the anonymity
            // label; getShareToMode maps the label back.
            String content_type = noteBean.getContentType() == 0 ? localStr("worddetails_txt_public") : localStr("common_txt_anonymity");
            tvShareTo.setText(content_type);

            mNotePhotoPath = null;
            mNoteBean = noteBean;
            if (mNoteBean.getPhoto() != null) {
                showPhoto(NoteDataHelper.getImageUrl(mNoteBean));
            }
        } else {
            mOldContent = "";

            mNoteBean = new NoteDataHelper.NoteBean();
            // Setting empty text runs the watcher, which leaves Post disabled until something is
            // typed.
            etContent.setText("");
            tvShareTo.setText(localStr("worddetails_txt_public"));
        }
        etContent.requestFocus();
    }

    @Override
    public void onClick(View v) {

    }

    @OnClick(R.id.ivShareTimeLine)
    public void onClickToShareTimeLine() {
        ivShareTimeLine.setSelected(!ivShareTimeLine.isSelected());
    }

    @OnClick(R.id.ivSelectPhoto)
    public void onClickedToSelectPhoto() {
        Intent intent = new Intent(this, GalleryActivity.class);
        startActivityForResult(intent, 1110);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results without data are ignored; otherwise the request code decides which view is
        // updated.
        if (data != null) {
            // 1110: photo picked in GalleryActivity
            if (requestCode == 1110) {
                String filePath = data.getStringExtra("GalleryAty_PhotoFilePath");
                showPhoto(filePath);
            } else if (requestCode == ShareToActivity.ShareToAty_RqstCode) {
                tvShareTo.setText(data.getStringExtra(ShareToActivity.ShareToAty_ShareMode));
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    public void showPhoto(String filePath) {
        ivPhoto.setVisibility(View.VISIBLE);
        ivDelete.setVisibility(View.VISIBLE);
        Glide.with(this).load(filePath).diskCacheStrategy(DiskCacheStrategy.ALL)
                .placeholder(getResources().getDrawable(R.color.gray_232_232_232))
                .centerCrop()
                .into(ivPhoto);
        mNotePhotoPath = filePath;

        // Marks the note as having a photo again, undoing an earlier delete.
        mNoteBean.setIsDelete(0);
    }

    @OnClick(R.id.ivDelete)
    public void onClickedDelete() {
        ivPhoto.setVisibility(View.GONE);
        ivDelete.setVisibility(View.GONE);

        // Flags the photo for removal in the returned bean, and loading an empty path clears the
        // image view.
        mNoteBean.setIsDelete(1);

        Glide.with(this).load("").into(ivPhoto);
    }

    @OnClick(R.id.tvShareTo)
    public void onClickedShareToMode(TextView tvShareTo) {
        Intent intent = new Intent(this, ShareToActivity.class);
        intent.putExtra(ShareToActivity.ShareToAty_ShareMode, tvShareTo.getText());
        startActivityForResult(intent, ShareToActivity.ShareToAty_RqstCode);
    }

    @OnClick(R.id.tvPost)
    public void onClickedPost() {
        hideKeyBoard();

        Intent intent = new Intent();
        intent.putExtra(AddNoteActivity.AddNoteAty_Photo, mNotePhotoPath);

        // Content is trimmed, so leading and trailing spaces that the counter included are not
        // saved.
        mNoteBean.setContent(etContent.getText().toString().trim());
        mNoteBean.setContentType(getShareToMode());

        intent.putExtra(AddNoteAty_Note, mNoteBean);
        setResult(RESULT_OK, intent);
        finish();
    }

    private int getShareToMode() {
        // Returns 0 when the label equals the localized public text and 1 for any other label,
        // matching the contentType values read in onCreate.
        if (tvShareTo.getText().toString().equals(localStr("worddetails_txt_public"))) {
            return 0;
        }
        return 1;
    }

    @Override
    public void onBackPressed() {
        // Compares the untrimmed text, so adding only spaces also asks for confirmation.
        if(!etContent.getText().toString().equals(mOldContent)) {
            showTwoBtnsDialog("AddNoteCancel", null, localStr("app_txt_canceltodiscard"),
                    localStr("app_button_cancel"), localStr("app_btn_discard"), new Handler(new Handler.Callback() {
                        public boolean handleMessage(Message msg) {
                            // Only what == 1 leaves the screen; any other message keeps the user
                            // editing. Returning true marks the message as handled.
                            if(msg.what == 1) {
                                AddNoteActivity.super.onBackPressed();
                            }
                            return true;
                        }
                    }));
        } else {
            super.onBackPressed();
        }
    }
}
