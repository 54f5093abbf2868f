/*
 * Shows a shareable card for one of several results and lets the user post it to Google Plus,
 * Twitter or Facebook, or send feedback by mail. The card can be a study session result, a
 * milestone, a single word (as an image or as its writing animation), a screenshot or a note.
 * onCreate picks the layout from the "is_share_studyresult" extra, onStart reads the caption and
 * per-share bonus and fills the views through initView, and onResume credits any pending study
 * coins. Tapping a share icon captures llShare as a bitmap and hands it to MemberShipManager,
 * whose callbacks close the loading dialog and show a bonus or failure dialog. showBonusDialog
 * limits share coins per day through a date-keyed preference.
 */
package com.minetia.dictionary.activity.activity;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.MailTo;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseIntArray;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.minetia.common.membership_v2.GBMemberShip_V2;
import com.minetia.common.platforms.GBUserInfo;
import com.minetia.common.platforms.errorkey.PlatformErrorKeys;
import com.minetia.core.util.BaseUtils;
import com.minetia.core.util.BitmapUtil;
import com.minetia.core.util.VersionUtil;
import com.minetia.dictionary.Constant;
import com.minetia.dictionary.PreferencesWrapper;
import com.minetia.dictionary.UI.dialog.BonusDialog;
import com.minetia.dictionary.UI.dialog.SearchDialog;
import com.minetia.dictionary.UI.dialog.TipsDialog;
import com.minetia.dictionary.activity.customview.MyButton;
import com.minetia.dictionary.activity.fragment.DashboardFragment;
import com.minetia.dictionary.activity.helper.NoteDataHelper;
import com.minetia.dictionary.memberShip.MemberShipManager;
import com.minetia.dictionary.model.table.CharacterBaseInfo;
import com.minetia.dictionary.model.table.MdbgCharacters;
import com.minetia.dictionary.model.table.UndiscernWord;
import com.minetia.dictionary.util.DMPUtil;
import com.minetia.dictionary.util.DateUtils;
import com.minetia.dictionary.view.CharacterUnitView;
import com.minetia.dictionary.view.GifPlayView;
import com.minetia.wcc.dictionary.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/**
 * The type value read in onCreate decides both the layout and which branch of initView fills it,
 * so the two must stay in step. Every icon on the screen is routed through the single onClick
 * below.
 */
public class ShareActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Caption passed to the Google Plus and Twitter posts; the Facebook post sends an empty
     * caption instead. It is reread from the intent on every onStart.
     */
    private String shareText;
    // 分享类型：1学习结果，2里程碑，3单词，4截图，11笔记
    int resulttype;
    /**
     * Coins granted per successful share, read from the language preferences in onStart and added
     * by showBonusDialog.
     */
    private int bonus;

    /**
     * Root view of the card that onClick turns into the shared bitmap. It is looked up in
     * initView, so it is set before any icon can be tapped.
     */
    private View llShare;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The extra selects the layout: types 3 and 11 share one layout, and any value other than
        // 1, 2, 3, 4 or 11 sets no layout at all.
        resulttype = getIntent().getIntExtra("is_share_studyresult", 0);
        if (resulttype == 1) {
            setContentView(R.layout.activity_share_study);
        } else if (resulttype == 2) {
            setContentView(R.layout.activity_share_congratulations);
        } else if (resulttype == 3) {
            setContentView(R.layout.activity_share);
        } else if (resulttype == 11) {
            setContentView(R.layout.activity_share);
        } else if (resulttype == 4) {
            setContentView(R.layout.activity_share_screenshot);
        }
        // Types up to 3 have a back button whose label switches to the dashboard text when the
        // dashboard flag is set. Resetting the flag here means only this share screen sees it.
        if (resulttype <= 3) {
            MyButton myButton = findViewById(R.id.bt_goback);
            if (DashboardFragment.dashboardtolearn) {
                myButton.setlpftext("me_txt_backtodashboard");
                DashboardFragment.dashboardtolearn = false;
            }
        }
    }


    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start, so the views are rebuilt from the intent each time the activity
        // returns to the foreground. bonus must be read here, before any share callback reaches
        // showBonusDialog.
        shareText = getIntent().getStringExtra("share_text");
        bonus = lanPref.getPreferenceIntValue("coin_txt_share");
        initView();
        // Passes this activity to MemberShipManager for each of the three platforms before any
        // share icon can be tapped.
        MemberShipManager.getInstance().getFacebook(this);
        MemberShipManager.getInstance().getTwitter(this);
        MemberShipManager.getInstance().getGooglePlus(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Coins earned in the study session are held under "study_earn_coins", and only the study
        // result screen (type 1) collects them.
        int coins = pref.getPreferenceIntValue("study_earn_coins");
        if (coins > 0 && resulttype == 1) {
            String studyKey = DateUtils.getFlashcardNowDate();
            // Adds the pending coins to today's date-keyed counter, then zeroes the pending value
            // so a later resume does not credit them again. For example, 20 pending and 40 already
            // stored for today leaves 60 under today's key and 0 pending.
            int coinsOfToday = pref.getPreferenceIntValue(studyKey) + coins;
            pref.setPreferenceIntValue(studyKey, coinsOfToday);
            pref.setPreferenceIntValue("study_earn_coins", 0);
            // The bonus dialog appears only when MemberShipManager accepts the coins; the two
            // counters above are updated either way.
            if (MemberShipManager.getInstance().addCoinsAccChecking(this, coins)) {
                Bundle bundle = new Bundle();
                bundle.putLong("bonus", coins);
                bundle.putString("note", "Study");
                bundle.putBoolean("isStore", true);
                showCallBackDialog("BonusDialog", BonusDialog.class, null, bundle);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarded so results from screens started by MemberShipManager reach it.
        MemberShipManager.getInstance().onActivityResult(this, requestCode, resultCode, data);
    }

    /**
     * Fills the layout chosen in onCreate. The branches are tested in a fixed order: type 1, type
     * 2, type 11, then the "is_share_writing" flag, then types 3 and 4. An intent carrying the
     * writing flag therefore shows the writing panel instead of the word image unless its type is
     * 1, 2 or 11. After the branch, each share icon present in the layout gets this activity as
     * its click listener.
     */
    private void initView() {
        ImageView ivShare = findViewById(R.id.ivShare);

        llShare = findViewById(R.id.llShare);
        if (resulttype == 1) {
            //学习结果
            int correctNum = getIntent().getIntExtra("correctNum", 0);
            int allNum = getIntent().getIntExtra("allNum", 0);
            int incorrectNum = getIntent().getIntExtra("incorrectNum", 0);
            long takeTime = getIntent().getLongExtra("takeTime", 0L);
            TextView tvUserName = findViewById(R.id.tvUserName);
            TextView tvJustStudy = findViewById(R.id.tvJustStudy);
            TextView tvStudyNum = findViewById(R.id.tvStudyNum);
            TextView tvCNWord = findViewById(R.id.tvCNWord);
            TextView tv_correct = findViewById(R.id.tv_correct);
            TextView tv_correct_point = findViewById(R.id.tv_correct_point);
            TextView tv_incorrect = findViewById(R.id.tv_incorrect);
            TextView tv_incorrect_point = findViewById(R.id.tv_incorrect_point);
            TextView tv_elapsetime = findViewById(R.id.tv_elapsetime);
            // Falls back to the localized word for "you" when the user has no nickname.
            if (TextUtils.isEmpty(MemberShipManager.getInstance().getNickName())) {
               tvUserName.setText(lanPref.getPreferenceStringValue("common_txt_you"));
            } else {
                tvUserName.setText(MemberShipManager.getInstance().getNickName());
            }

            tvJustStudy.setText(lanPref.getPreferenceStringValue("app_study_txt_juststudy"));
            tvStudyNum.setText(allNum + "");
            tvCNWord.setText(lanPref.getPreferenceStringValue("app_study_txt_chinesewords"));
            // Percentage correct, rounded up. For example, 7 correct and 2 incorrect gives
            // ceil(77.8) = 78, and the incorrect label then shows 100 - 78 = 22. With both counts
            // at zero the division yields NaN, which the int cast turns into 0.
            int CORCet = (int) Math.ceil(correctNum * 100.0 / (correctNum + incorrectNum));

            // Formats the elapsed milliseconds as minutes and seconds. UTC keeps the local zone
            // offset out, so 75000 ms shows 01:15. Minutes wrap at an hour, so 3725000 ms shows
            // 02:05.
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("mm:ss");
            simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
            tv_correct.setText(correctNum + "");
            tv_correct_point.setText("(" + CORCet + "%)");
            tv_incorrect.setText(incorrectNum + "");
            tv_incorrect_point.setText("(" + (100 - CORCet) + "%)");
            tv_elapsetime.setText(simpleDateFormat.format(new Date(takeTime)));
            // Each branch sets the hint text, with the bonus amount filled in, through shareHelps.
            shareHelps(lanPref.getPreferenceStringValue("app_flashcard_sharestudygetcoin"));
        } else if (resulttype == 2) {
            shareHelps(lanPref.getPreferenceStringValue("app_sharing_txt_sharehelpulearnnearn"));
        } else if (resulttype == 11) {
            NoteDataHelper.NoteBean
                    noteBean = getIntent().getParcelableExtra("SHARE_NOTE");
            // Note branch: the note and the word it belongs to both come from intent extras.
            CharacterBaseInfo wordDetail = (CharacterBaseInfo) getIntent().getSerializableExtra("SHARE_WORD");
            findViewById(R.id.llNote).setVisibility(View.VISIBLE);
            findViewById(R.id.vLineBottom).setVisibility(View.INVISIBLE);
            findViewById(R.id.tvContent).setBackgroundResource(0);
            findViewById(R.id.ivStar).setBackgroundResource(0);
            findViewById(R.id.tvStarCount).setBackgroundResource(0);
            ((TextView) findViewById(R.id.tvContent)).setText(noteBean.getContent());
            ((TextView) findViewById(R.id.tvStarCount)).setText(noteBean.getLikeCount() + "");
            // The author line is filled in only for notes not written by the current user.
            if (noteBean.getIsSelf() != 1) {
                ((TextView) findViewById(R.id.tvAuthor)).setText(noteBean.getUserName() + " shared");
            }
            if (BaseUtils.isNullOrEmpty(noteBean.getPhoto())) {
                // Without a photo, the image view collapses to zero height instead of being
                // hidden.
                findViewById(R.id.ivContent).getLayoutParams().height = 0;
            } else {
                Glide.with(this).load(NoteDataHelper.getImageUrl(noteBean)).centerCrop().diskCacheStrategy(DiskCacheStrategy.ALL).into((ImageView) findViewById(R.id.ivContent));
            }
            TextView tvDescription = findViewById(R.id.tvDescription);
            tvDescription.setText(wordDetail.getDefinition());
            // The definition text uses the dimension chosen by the font-size preference, scaled by
            // 1.5.
            tvDescription.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(getTextSizeId()) * 1.5f);
            int screenWidth = getResources().getDisplayMetrics().widthPixels;
            // Width left for the character row is the screen width minus the left padding and five
            // times the right padding. For example, 1080 px with both paddings at 48 px leaves
            // 1080 - 288 = 792 px.
            float offset = getResources().getDimension(R.dimen.paddingLeft) + getResources().getDimension(R.dimen.paddingRight) * 5;
            int maxWidth = (int) (screenWidth - offset);

            LinearLayout llChars = (LinearLayout) findViewById(R.id.llChars);

            // Display preferences: traditional or simplified characters, tone marks or numbered
            // pinyin, tone colouring, and highlighting of the characters the word lists.
            boolean isTC = pref.getPreferenceBooleanValue("characters_set");
            boolean isWithTone = pref.getPreferenceBooleanValue("tone_display");
            boolean isColor = pref.getPreferenceBooleanValue("tone_color");
            boolean isHighlight = pref.getPreferenceBooleanValue("advanced_character");
            final String characters = isTC ? wordDetail.getTc() : wordDetail.getSc();
            int charSize = characters.length();
            SparseIntArray msparseIntArray = new SparseIntArray();
            llChars.removeAllViews();
            // One unit view per character is created up front, so the loop below can fill them by
            // index and hide any overflow.
            for (int i = 0; i < charSize; i++) {//先创建好
                CharacterUnitView unit = new CharacterUnitView(this);
                llChars.addView(unit);
            }
            // Highlighting applies only to "tb_mdbg" words, and the cast to MdbgCharacters relies
            // on that type check. The list is taken from the traditional or simplified field to
            // match the characters shown.
            if (isHighlight & "tb_mdbg".equals(wordDetail.getType())) {
                String[] un_top = null;
                MdbgCharacters mdbgCharacters = (MdbgCharacters) wordDetail;
                if (!isTC) {
                    if (mdbgCharacters.getUn_top_sc() != null)
                        un_top = mdbgCharacters.getUn_top_sc().split(",");
                } else {
                    if (mdbgCharacters.getUn_top_tc() != null)
                        un_top = mdbgCharacters.getUn_top_tc().split(",");
                }
                if (un_top != null && un_top.length > 0) {
                    for (int i = 0; i < un_top.length; i++) {
                        // Keys are positions in the list and values are character indices. For
                        // example, "0,2" stores {0:0, 1:2}, so characters 0 and 2 are marked
                        // advanced through indexOfValue below.
                        msparseIntArray.put(i, Integer.valueOf(un_top[i]));
                    }
                }
            }
            String pinyinTone, pinyinNum;
            // Applies when the word has sound files and is not an UndiscernWord. A word with
            // exactly two simplified characters whose numbered pinyin differs from the sound-file
            // string gets that string appended in parentheses. The tone form gets getSound_tone
            // appended the same way.
            if (!TextUtils.isEmpty(wordDetail.getSourdFiles()) && !(wordDetail instanceof UndiscernWord)) {
                //判断下发来的数据结构是否有连读的音之类的
                if (wordDetail.getSc().length() == 2 && !wordDetail.getPinyinNum().equals(wordDetail.getSourdFiles())) {
                    pinyinNum = wordDetail.getPinyinNum() + " (" + wordDetail.getSourdFiles() + ")";
                    pinyinTone = wordDetail.getPinyinTone() + " (" + wordDetail.getSound_tone() + ")";
                } else {
                    pinyinNum = wordDetail.getPinyinNum();
                    pinyinTone = wordDetail.getPinyinTone();
                }
            } else {
                pinyinNum = wordDetail.getPinyinNum();
                pinyinTone = wordDetail.getPinyinTone();
            }
            // Both readings are split on spaces into one token per character. Tokens added by the
            // appended parentheses are never reached, because the loop uses only the first
            // charSize tokens.
            String[] num = pinyinNum.split(" ");
            // Without tone marks, the numbered pinyin is used for both lines of each unit.
            String[] sound = isWithTone ? pinyinTone.split(" ") : num;
            int total = 0;
            for (int i = 0; i < charSize; i++) {
                CharacterUnitView unit = (CharacterUnitView) llChars.getChildAt(i);
                if (unit.getVisibility() != View.VISIBLE) unit.setVisibility(View.VISIBLE);
                unit.setToneColor(isColor);
                if (msparseIntArray.indexOfValue(i) >= 0) {
                    unit.setAdvanced(true);
                } else {
                    unit.setAdvanced(false);
                }
                // If the readings have fewer tokens than characters, the last character gets no
                // pinyin. Any other character without a token at its index is left blank too.
                if (i == charSize - 1 && sound.length < charSize) {
                    unit.setText(isTC ? (characters.substring(i, i + 1)) : (characters.substring(i, i + 1)), "", "");
                } else if (sound.length > i && num.length > i) {
                    unit.setText(isTC ? (characters.substring(i, i + 1)) : (characters.substring(i, i + 1)), sound[i], num[i]);
                } else {
                    unit.setText(isTC ? (characters.substring(i, i + 1)) : (characters.substring(i, i + 1)), "", "");
                }
                // Widths accumulate left to right, and the first unit that pushes the total past
                // maxWidth triggers truncation.
                total += unit.getMaxWidth();
                if (total > maxWidth) {
                    // 超出宽度时把前一个字显示为省略号，并隐藏其余的字
                    if (i > 0) {
                        CharacterUnitView lastUnit = (CharacterUnitView) llChars.getChildAt(i - 1);
                        lastUnit.setAdvanced(true);
                        lastUnit.setText("…", "…", "…");
                        lastUnit.setAdvanced(false);
                    }
                    for (int j = i; j < characters.length(); j++) {
                        CharacterUnitView needHideUnit = (CharacterUnitView) llChars.getChildAt(j);
                        needHideUnit.setVisibility(View.GONE);
                    }
                    break;
                }
            }
            shareHelps(lanPref.getPreferenceStringValue("app_sharing_txt_sharehelpulearnnearn"));
        } else if (getIntent().getBooleanExtra("is_share_writing", false)) {
            // Writing branch: the static image is hidden and replaced by the animation panel built
            // in initWriting.
            findViewById(R.id.llWriting).setVisibility(View.VISIBLE);
            ivShare.setVisibility(View.GONE);
            initWriting();
            shareHelps(lanPref.getPreferenceStringValue("app_sharing_txt_sharehelpulearnnearn"));
        } else if (resulttype == 3) {
            // The word image is decoded from the fixed temporary share picture path.
            ivShare.setImageBitmap(BitmapFactory.decodeFile(Constant.PATH_SHARE_PIC_TEMP));
            shareHelps(lanPref.getPreferenceStringValue("app_sharing_txt_sharehelpulearnnearn"));
            findViewById(R.id.rlSecondPart).setVisibility(View.VISIBLE);
            CharacterBaseInfo word = (CharacterBaseInfo) getIntent().getSerializableExtra("key_character_word");
            View.OnClickListener onCopyLink = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Maps the word's table to the type number used in the link: single 1,
                    // "tb_mdbg" 2, double 3, and 0 for any other table.
                    int wordType = 0;
                    switch (word.getType()) {
                        case "tb_single_characters":
                            wordType = 1;
                            break;
                        case "tb_double_characters":
                            wordType = 3;
                            break;
                        case "tb_mdbg":
                            wordType = 2;
                            break;
                    }
                    // The link is built from the trimmed pinyin sort key, the word id, the type
                    // number and a trailing 1.
                    String url = "https://www.wordlookup.example/worddetail/" +word.getPinyinSort().trim() + "/" + word.getId() + "/" +wordType+"/" +1;
                    ClipboardManager cm = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                    ClipData mClipData = ClipData.newPlainText(null, url);
                    cm.setPrimaryClip(mClipData);
                    showToast("Words link copied to the clipboard!");
                }
            };
            // The icon and its label share one listener.
            findViewById(R.id.ivCopyLink).setOnClickListener(onCopyLink);
            findViewById(R.id.tvCopyLink).setOnClickListener(onCopyLink);
        } else if (resulttype == 4) {
            String path = getIntent().getStringExtra("key_screen_shot");
            // The screenshot is loaded from the file path given in the intent and scaled to fit.
            Glide.with(this).load(new File(path)).fitCenter().into(ivShare);
            shareHelps(lanPref.getPreferenceStringValue("app_sharing_txt_sharehelpulearnnearn"));
        }

        ImageView ivGoogle = findViewById(R.id.ivGoogle);
        ImageView ivFaceBook = findViewById(R.id.ivFaceBook);
        ImageView ivTwitter = findViewById(R.id.ivTwitter);
        ImageView ivFeedBack = findViewById(R.id.ivFeedBack);
        // Layouts differ in which icons they contain, hence the null checks before wiring each
        // one.
        if (ivGoogle != null)
            ivGoogle.setOnClickListener(this);
        if (ivFaceBook != null)
            ivFaceBook.setOnClickListener(this);
        if (ivTwitter != null)
            ivTwitter.setOnClickListener(this);
        if (ivFeedBack != null)
            ivFeedBack.setOnClickListener(this);
    }

    /**
     * Turns a localized hint into styled text. Each %s is wrapped in a coloured font tag,
     * String.format fills the tags with the bonus, and Html.fromHtml renders the result. For
     * example, "Share to earn %s coins" with a bonus of 5 shows the 5 in the highlight colour.
     */
    private void shareHelps(String shareHelps) {
        TextView tvShareHelps = findViewById(R.id.tvShareHelps);
        // Reads the same preference as the bonus field, so both hold the same amount.
        int bonus = lanPref.getPreferenceIntValue("coin_txt_share");
        String content = String.format(shareHelps.replace("%s", "<font color='#eb0028'>%s</font>"), bonus);
        tvShareHelps.setText(Html.fromHtml(content));
    }

    /**
     * Sets up the writing panel for the word in the intent, choosing the traditional or simplified
     * form from "is_character_tc". It then fills the two info rows through selectWriteItem.
     */
    private void initWriting() {
        final CharacterBaseInfo word = (CharacterBaseInfo) getIntent().getSerializableExtra("key_character_word");
        final boolean isTC = getIntent().getBooleanExtra("is_character_tc", false);
        final GifPlayView gifView = (GifPlayView) findViewById(R.id.gifView);
        final TextView tvNoGif = (TextView) findViewById(R.id.tvNoGif);
        final LinearLayout writeLayout = (LinearLayout) findViewById(R.id.writeLayout);

        // 点击gif重新播放一次
        gifView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps during playback are ignored, so the animation is not restarted midway.
                if (!gifView.isPlaying())
                    gifView.rePlay(1);
            }
        });

        String character = (isTC ? word.getTc().trim() : word.getSc().trim());

        // The new GIF folder is tried first. Because || short-circuits, the older animation path
        // is tried only when that fails. Both paths are format strings filled with the trimmed
        // character.
        if (gifView.setGifFilePlay(String.format(Constant.PATH_NEW_GIF_FILE, character)) ||
                gifView.setAnimationPlay(String.format(Constant.PATH_GIF_FILE, character))) {
            // Diagnostic log of whether the new-folder file exists.
            Log.e("setgiffileplay", "" + new File(String.format(Constant.PATH_NEW_GIF_FILE, character)).exists());
            gifView.setVisibility(View.VISIBLE);
            tvNoGif.setVisibility(View.GONE);
            gifView.rePlay(1);
        } else {
            // 如果新文件夹里面和旧的文件夹里面都没有对应的gif文件，则隐藏其GifPlayView,显示 没有 动画
            gifView.setTag(false);
            gifView.setVisibility(View.GONE);
            tvNoGif.setVisibility(View.VISIBLE);
            // When neither file loads, the write layout is hidden together with the GIF view.
            writeLayout.setVisibility(View.GONE);

        }

        // The info rows are filled whether or not an animation was found.
        selectWriteItem(isTC, word);
    }

    /**
     * Sizes both titles and both info rows from the font-size preference. Each row then shows the
     * word's value with a black title when it is present, or stays empty with a grey title when
     * the value is null. A null word greys both titles and clears both rows.
     */
    private void selectWriteItem(Boolean isTC, CharacterBaseInfo word) {
        float writeTitleSize = this.getResources().getDimension(getMoreInfoSizeId());
        float writeInfoSize = this.getResources().getDimension(getMoreInfoContentSizeId());

        TextView tvWriteTitle3 = (TextView) findViewById(R.id.tvWriteTitle3);
        TextView tvWriteTitle4 = (TextView) findViewById(R.id.tvWriteTitle4);

        tvWriteTitle3.setTextSize(TypedValue.COMPLEX_UNIT_PX, writeTitleSize);
        tvWriteTitle4.setTextSize(TypedValue.COMPLEX_UNIT_PX, writeTitleSize);
        //定义writing下面的tvWriteInfo3和4的textsize
        TextView tvWriteInfo3 = (TextView) findViewById(R.id.tvWriteInfo3);
        TextView tvWriteInfo4 = (TextView) findViewById(R.id.tvWriteInfo4);

        tvWriteInfo3.setTextSize(TypedValue.COMPLEX_UNIT_PX, writeInfoSize);
        tvWriteInfo4.setTextSize(TypedValue.COMPLEX_UNIT_PX, writeInfoSize);
        if (word == null) {
            tvWriteTitle3.setTextColor(Color.GRAY);
            tvWriteTitle4.setTextColor(Color.GRAY);
            tvWriteInfo3.setText("");
            tvWriteInfo4.setText("");
            return;
        }
        // isTC picks the traditional or simplified fields. Row 3 takes the getRadStr value and row
        // 4 the getTopStr value.
        if (isTC) {
            if (null != word.getRadStrTc()) {
                tvWriteInfo3.setText(word.getRadStrTc());
                tvWriteTitle3.setTextColor(Color.BLACK);
            } else {
                tvWriteInfo3.setText("");
                tvWriteTitle3.setTextColor(Color.GRAY);
            }

            if (null != word.getTopStrTc()) {
                tvWriteInfo4.setText(word.getTopStrTc());
                tvWriteTitle4.setTextColor(Color.BLACK);
            } else {
                tvWriteInfo4.setText("");
                tvWriteTitle4.setTextColor(Color.GRAY);
            }
        } else {
            if (null != word.getRadStrSc()) {
                tvWriteInfo3.setText(word.getRadStrSc());
                tvWriteTitle3.setTextColor(Color.BLACK);
            } else {
                tvWriteInfo3.setText("");
                tvWriteTitle3.setTextColor(Color.GRAY);
            }
            if (null != word.getTopStrSc()) {
                tvWriteInfo4.setText(word.getTopStrSc());
                tvWriteTitle4.setTextColor(Color.BLACK);
            } else {
                tvWriteInfo4.setText("");
                tvWriteTitle4.setTextColor(Color.GRAY);
            }
        }
    }


    /**
     * Handles all four icons. Google Plus posts directly. Twitter and Facebook first call
     * checkThirdPartyOperationVaild and post only from its success callback. Each share callback
     * closes "shareLoadingDialog", and a successful post leads to showBonusDialog.
     */
    @Override
    @SuppressLint("NewApi")
    public void onClick(View v) {
        // 获取cache中的图片用来分享
        Bitmap bitmap = BitmapUtil.getViewDrawingCache(this, llShare, R.string.shareCacheKey, R.string.shareDirtyKey);
        // The card is captured before the switch, even for the feedback icon, and held in a final
        // local so the anonymous callbacks can post it.
        final Bitmap bitmapPlus = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth(), bitmap.getHeight(), false);
        switch (v.getId()) {
            case R.id.ivGoogle:
                showLoadingDialog("shareLoadingDialog", SearchDialog.class);
                MemberShipManager.getInstance().postPhotoByThirdParty(shareText, "", bitmapPlus,
                        this, GBMemberShip_V2.MemberShipThirdPartyType.MemberShip_ThirdParty_GooglePlus
                        , new MemberShipManager.memberShipCallBack() {
                            @Override
                            public void timeOut() {
                                dismissDialog("shareLoadingDialog");
                                showFailDialog();
                                Log.v("ttt", "google分享超时");
                            }

                            @Override
                            public void success(Object data) {
                                dismissDialog("shareLoadingDialog");
                                //分享成功，给予用户Bonus,然后调用showBonusDialog方法
                                showBonusDialog();
                                Log.v("ttt", "google分享成功");
                            }

                            @Override
                            public void fail(Object data) {
                                dismissDialog("shareLoadingDialog");
                                // The device-not-supported error code gets its own dialog. Any
                                // other failure, including a null payload, shows the Google
                                // failure dialog.
                                if (data!=null&&data.equals(PlatformErrorKeys.CODE_DEVICE_NOT_SUPPORT)){
                                    showDeviceNotSupportDialog();
                                    Log.v("ttt", "google分享 设备不支持");
                                }else{
                                    showGoogleFailDialog();
                                    Log.v("ttt", "google分享失败");
                                }
                            }

                            @Override
                            public void cancel() {
                                dismissDialog("shareLoadingDialog");
                                Log.v("ttt", "google分享取消");
                            }
                        });
                break;
            case R.id.ivTwitter:
                //显示进度条对话框，然后分享
                showLoadingDialog("shareLoadingDialog", SearchDialog.class);
                // Twitter posts only after the check succeeds. The loading dialog stays up across
                // both calls and is closed by whichever callback ends the chain.
                MemberShipManager.getInstance().checkThirdPartyOperationVaild(this,
                        GBMemberShip_V2.MemberShipThirdPartyType.MemberShip_ThirdParty_Twitter,
                        new MemberShipManager.memberShipCallBack() {
                            @Override
                            public void timeOut() {
                                dismissDialog("shareLoadingDialog");
                                showFailDialog();
                                Log.v("ttt", "Twttier检测超时");
                            }

                            @Override
                            public void success(Object data) {
                                Log.v("ttt", "Twttier检测通过");
                                MemberShipManager.getInstance().postPhotoByThirdParty(shareText, "", bitmapPlus,
                                        ShareActivity.this, GBMemberShip_V2.MemberShipThirdPartyType.MemberShip_ThirdParty_Twitter
                                        , new MemberShipManager.memberShipCallBack() {
                                            @Override
                                            public void timeOut() {
                                                dismissDialog("shareLoadingDialog");
                                                showFailDialog();
                                                Log.v("ttt", "Twttier分享超时");
                                            }

                                            @Override
                                            public void success(Object data) {
                                                dismissDialog("shareLoadingDialog");
                                                //分享成功，给予用户Bonus,然后调用showBonusDialog方法
                                                showBonusDialog();
                                                Log.v("ttt", "Twttier分享成功");
                                            }

                                            @Override
                                            public void fail(Object data) {
                                                dismissDialog("shareLoadingDialog");
                                                showFailDialog();
                                                Log.v("ttt", "Twttier分享失败");
                                            }

                                            @Override
                                            public void cancel() {
                                                dismissDialog("shareLoadingDialog");
                                                Log.v("ttt", "Twttier分享取消");
                                            }
                                        });
                            }

                            @Override
                            public void fail(Object data) {
                                dismissDialog("shareLoadingDialog");
                                showFailDialog();
                                Log.v("ttt", "Twttier检测失败");
                            }

                            @Override
                            public void cancel() {
                                dismissDialog("shareLoadingDialog");
                                Log.v("ttt", "Twttier检测取消");
                            }
                        });
                break;
            case R.id.ivFaceBook:
                showLoadingDialog("shareLoadingDialog", SearchDialog.class);
                MemberShipManager.getInstance().checkThirdPartyOperationVaild(this,
                        GBMemberShip_V2.MemberShipThirdPartyType.MemberShip_ThirdParty_Facebook,
                        new MemberShipManager.memberShipCallBack() {
                            @Override
                            public void timeOut() {
                                showFailDialog();
                                dismissDialog("shareLoadingDialog");
                            }

                            @Override
                            public void success(Object data) {
                                // Facebook posts on the UI thread and with an empty caption,
                                // unlike the other two platforms.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        MemberShipManager.getInstance().postPhotoByThirdParty("", "", bitmapPlus,
                                                ShareActivity.this,
                                                GBMemberShip_V2.MemberShipThirdPartyType.MemberShip_ThirdParty_Facebook
                                                , new MemberShipManager.memberShipCallBack() {
                                                    @Override
                                                    public void timeOut() {
                                                        dismissDialog("shareLoadingDialog");
                                                        showFailDialog();
                                                        Log.v("ttt", "Facebook分享超时");
                                                    }

                                                    @Override
                                                    public void success(Object data) {
                                                        dismissDialog("shareLoadingDialog");
                                                        Log.v("ttt", "Facebook分享成功");
                                                        //分享成功，给予用户Bonus,然后调用showBonusDialog方法
                                                        showBonusDialog();
                                                    }

                                                    @Override
                                                    public void fail(Object data) {
                                                        dismissDialog("shareLoadingDialog");
                                                        Log.v("GBFacebook", "fail");
                                                        showFailDialog();
                                                        Log.v("ttt", "Facebook分享失败");
                                                    }

                                                    @Override
                                                    public void cancel() {
                                                        dismissDialog("shareLoadingDialog");
                                                        Log.v("GBFacebook", "cancel");
                                                        Log.v("ttt", "Facebook分享取消");
                                                    }
                                                });
                                    }
                                });
                            }

                            @Override
                            public void fail(Object data) {
                                dismissDialog("shareLoadingDialog");
                                Log.v("ttt", "Facebook检测失败");
                            }

                            @Override
                            public void cancel() {
                                dismissDialog("shareLoadingDialog");
                                Log.v("GBFacebook", "cancel");
                                Log.v("ttt", "Facebook检测取消");
                            }
                        });
                break;
            case R.id.ivFeedBack:
                // The recipient and the CC list come from a parsed mailto URI.
                MailTo mailTo = MailTo.parse("mailto:support@wordlookup.example");
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.putExtra(Intent.EXTRA_SUBJECT, localStr("feedback_txt_feedackforwccdict"));
                String to[] = {mailTo.getTo()};
                intent.putExtra(Intent.EXTRA_EMAIL, to);
                intent.putExtra(Intent.EXTRA_CC, mailTo.getCc());

                String useremail="";
                // The user's email is added only when no login is needed and user info is
                // available; otherwise that slot is an empty string.
                if (!MemberShipManager.getInstance().needToLogin()) {
                    GBUserInfo gbUserInfo = MemberShipManager.getInstance().getUserInfo();
                    if (gbUserInfo!=null){
                        useremail = gbUserInfo.getEmail();
                    }
                }
                // The localized template receives, in order, the email, the app version name, the
                // device model, "Android" and the OS release.
                intent.putExtra(Intent.EXTRA_TEXT,String.format(localStr("feedback_txt_feedackforwccdictinfo"),
                        useremail,
                        VersionUtil.getVersionName(this),
                        Build.MODEL,"Android",Build.VERSION.RELEASE));
                intent.setType("plain/text");

                // The feedback flag is stored only after an app accepts the intent. With no mail
                // app, the exception is logged and the flag stays unset.
                try {
                    startActivity(intent);
                    pref.setPreferenceBooleanValue("click_feedback",true);
                } catch (ActivityNotFoundException e) {
                    DMPUtil.log("No mail app: " + e.getMessage());
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        finish();
    }


    /**
     * Google Plus failure dialog with its own content text. It is posted to the UI thread so the
     * share callbacks can call it from any thread.
     */
    public void showGoogleFailDialog() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                final Bundle args = new Bundle();
                args.putString("title", lanPref.getPreferenceStringValue("app_sharing_txt_sharefailed"));
                args.putString("content", lanPref.getPreferenceStringValue("sharing_txt_sharingfailed"));
                args.putString("closeButton", lanPref.getPreferenceStringValue("app_btn_ok"));
                showDialog(TipsDialog.class, args);
            }
        });
    }


    /**
     * Generic failure dialog for timeouts and failed posts, using the connection-problem text;
     * also posted to the UI thread.
     */
    public void showFailDialog() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                final Bundle args = new Bundle();
                args.putString("title", lanPref.getPreferenceStringValue("app_sharing_txt_sharefailed"));
                args.putString("content", lanPref.getPreferenceStringValue("app_download_txt_infoconnectionproblem5"));
                args.putString("closeButton", lanPref.getPreferenceStringValue("app_btn_ok"));
                showDialog(TipsDialog.class, args);
            }
        });
    }

    /**
     * Grants the share bonus under a daily limit kept in a preference keyed by the share date. The
     * check runs before adding, so the day's total can pass 300 once. With a bonus of 10, 295
     * becomes 305 and the next share that day is refused.
     */
    public void showBonusDialog() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String key = DateUtils.getShareNowDate();
                int earnedCoins = pref.getPreferenceIntValue(key);
                if (earnedCoins < 300) {
                    earnedCoins += bonus;
                    pref.setPreferenceIntValue(key, earnedCoins);
                    // The day's counter has already been raised whether or not MemberShipManager
                    // accepts the coins. The dialog shows only when it does.
                    if (MemberShipManager.getInstance().addCoinsAccChecking(ShareActivity.this, bonus)) {
                        final Bundle args = new Bundle();
                        args.putLong("bonus", bonus);
                        args.putString("note", "Share");
                        args.putBoolean("isStore", true);
                        showCallBackDialog("BonusDialog", BonusDialog.class, null, args);
                    }
                }
            }
        });
    }

    /**
     * Maps the "fontSize" preference to a title dimension: 1 selects the s size, 2 the n size, and
     * any other value the l size.
     */
    private int getMoreInfoSizeId() {
        int defaultSizeId = R.dimen.tv_moreinfo_titlel_size;
        int sizeStatus = pref.getPreferenceIntValue("fontSize");
        if (sizeStatus == 1) {
            defaultSizeId = R.dimen.tv_moreinfo_titles_size;
        } else if (sizeStatus == 2) {
            defaultSizeId = R.dimen.tv_moreinfo_titlen_size;
        }
        return defaultSizeId;
    }

    /**
     * Same mapping as getMoreInfoSizeId, applied to the info row text.
     */
    private int getMoreInfoContentSizeId() {
        int defaultSizeId = R.dimen.tv_moreinfo_contentl_size;
        int sizeStatus = pref.getPreferenceIntValue("fontSize");
        if (sizeStatus == 1) {
            defaultSizeId = R.dimen.tv_moreinfo_contents_size;
        } else if (sizeStatus == 2) {
            defaultSizeId = R.dimen.tv_moreinfo_contentn_size;
        }
        return defaultSizeId;
    }

    /**
     * Shown when Google Plus reports the device as unsupported; posted to the UI thread like the
     * other dialogs.
     */
    private void showDeviceNotSupportDialog() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                final Bundle args = new Bundle();
                args.putString("title", lanPref.getPreferenceStringValue("app_sharing_txt_sharefailed"));
                args.putString("content", lanPref.getPreferenceStringValue("app_sharing_txt_errorgplus"));
                args.putString("closeButton", lanPref.getPreferenceStringValue("app_btn_ok"));
                showDialog(TipsDialog.class, args);
            }
        });
    }

    /**
     * Same font-size mapping, applied to the definition text. It reads through a fresh
     * PreferencesWrapper instance instead of the inherited pref field.
     */
    private int getTextSizeId() {
        PreferencesWrapper pref = PreferencesWrapper.getInstanse(this);
        int defaultSizeId = R.dimen.tv_searchResult_defitionl_size;
        int sizeStatus = pref.getPreferenceIntValue("fontSize");
        if (sizeStatus == 1) {
            defaultSizeId = R.dimen.tv_searchResult_defitions_size;
        } else if (sizeStatus == 2) {
            defaultSizeId = R.dimen.tv_searchResult_defitionn_size;
        }
        return defaultSizeId;
    }
}
