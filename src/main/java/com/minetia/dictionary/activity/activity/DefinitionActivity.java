/*
 * Shows a swipeable detail screen for dictionary entries, one ViewPager page per entry, with a
 * radio group switching each page between definition, writing and info views. init builds the
 * adapter from an intent list or a static hand-off list and opens the requested page.
 * onPageSelected then keeps the shared state in step: selectPosition, characterInfo, the
 * add-to-group checkbox and the toggle icon. The overflow popup, the note and detail-display
 * results, and the guide tips all act on whatever entry that shared state points to.
 */
package com.minetia.dictionary.activity.activity;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.MailTo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.minetia.common.platforms.GBUserInfo;
import com.minetia.core.util.BaseUtils;
import com.minetia.core.util.LanguagePreferences;
import com.minetia.core.util.VersionUtil;
import com.minetia.dictionary.DicApplication;
import com.minetia.dictionary.UI.dialog.NoteMoreDialog;
import com.minetia.dictionary.activity.adapter.DefAdapter;
import com.minetia.dictionary.activity.helper.NoteDataHelper;
import com.minetia.dictionary.memberShip.MemberShipManager;
import com.minetia.dictionary.model.table.CharacterBaseInfo;
import com.minetia.dictionary.model.table.MdbgCharacters;
import com.minetia.dictionary.model.table.MyGroupMapping;
import com.minetia.dictionary.util.DMPUtil;
import com.minetia.dictionary.util.ThreadWrap;
import com.minetia.dictionary.view.GuideView;
import com.minetia.wcc.dictionary.R;

import java.util.ArrayList;

/**
 * The activity is its own listener for clicks, page changes and tab changes, so every handler
 * reads the same selectPosition and characterInfo fields.
 */
public class DefinitionActivity extends BaseActivity implements View.OnClickListener, ViewPager.OnPageChangeListener, RadioGroup.OnCheckedChangeListener {
    private ViewPager viewPager;
    private DefAdapter defAdapter;
    /**
     * Starts from the "characters_set" preference; an intent extra can override it, and
     * clickSearch reads it.
     */
    private boolean isTc = false;
    private ImageView btnSim;
    private RadioGroup rg_dwm;
    /**
     * Created during construction on the main thread, so delayed GIF replays posted here run on
     * the UI thread.
     */
    private Handler handler = new Handler();
    private MyDelayPlayRunnable myRunable;
    private int selectPosition = 0;
    /**
     * Runs on the UI thread after a note is saved in the background; onDestroy nulls it so a late
     * callback skips the refresh.
     */
    private Runnable mWorkAfterNoteSuccess;
    PopupWindow popupWindow;
    CheckBox cb_add;
    CharacterBaseInfo characterInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_definition);
        final TextView tvLoading = (TextView) findViewById(R.id.tvLoading);
        // init must finish before the loading label is hidden, because it builds the adapter and
        // selects the first page.
        init();
        tvLoading.setVisibility(View.GONE);
        mWorkAfterNoteSuccess = new Runnable() {
            @Override
            public void run() {
                defAdapter.notifyDataSetChanged();
            }
        };
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (voiceUtil != null) {
            voiceUtil.stop();
        }
    }

    private void init() {
        myRunable = new MyDelayPlayRunnable();
        isTc = pref.getPreferenceBooleanValue("characters_set");
        // The override applies only when the extra is present; otherwise the preference value
        // stays.
        if (getIntent().hasExtra("key_character_ts")) {
            isTc = getIntent().getBooleanExtra("key_character_ts", isTc);
        }
        boolean isColor = pref.getPreferenceBooleanValue("tone_display");
        boolean isColorType = pref.getPreferenceBooleanValue("tone_color");
        boolean isAdvanced = pref.getPreferenceBooleanValue("advanced_character");

        btnSim = (ImageView) findViewById(R.id.btnSim);
        rg_dwm = (RadioGroup) findViewById(R.id.rg_dwm);
        rg_dwm.setOnCheckedChangeListener(this);

        btnSim.setOnClickListener(this);
        cb_add = (CheckBox) findViewById(R.id.cb_add);
        cb_add.setOnClickListener(this);
        cb_add.setChecked(false);
        // The button's tag holds the current Boolean state, and onClick flips it; true shows the
        // simplified image, false the traditional one.
        if (isTc) {
            btnSim.setImageResource(R.mipmap.simplified);
            btnSim.setTag(true);
        } else {
            btnSim.setImageResource(R.mipmap.traditional);
            btnSim.setTag(false);
        }

        viewPager = (ViewPager) findViewById(R.id.viewPager);
        viewPager.setVisibility(View.VISIBLE);
        Intent intent = getIntent();
        ArrayList<CharacterBaseInfo> characterList = (ArrayList<CharacterBaseInfo>) intent.getSerializableExtra("characterList");
        boolean fromFlashCard = intent.getBooleanExtra("definition_from_flashcard", false);

        // From a flash card the list comes through a static field rather than the intent. The
        // field is nulled after being taken, so each hand-off is used once.
        if (fromFlashCard) {
            characterList = DicApplication.characterInfoList;
            DicApplication.characterInfoList = null;
        }
        defAdapter = new DefAdapter(this, isTc, isColor, isColorType, isAdvanced, false, characterList, new DefAdapter.OnTextNumListener() {
            @Override
            public void onTextNumChangce() {
                resetShareBtn();
            }
        }, voiceUtil);
        viewPager.setAdapter(defAdapter);
        viewPager.setOnPageChangeListener(this);
        selectPosition = intent.getIntExtra("selectPosition", 0);
        // ViewPager fires no selection callback when it is set to the item it is already on, so
        // page 0 is set up by calling onPageSelected directly. Any other position fires the
        // callback, which fills characterInfo.
        if (selectPosition == 0) {
            characterInfo = defAdapter.getCharacter(0);
            defAdapter.setSelectTextNum(-1);
            onPageSelected(0);
        } else {
            viewPager.setCurrentItem(selectPosition);
        }

        // The box ends checked if any of the user's group mappings contains the current entry. A
        // null or empty list leaves it unchecked from the earlier setChecked(false).
        ArrayList<MyGroupMapping> myGroupMappingList = DicApplication.searchDataManager.getMappingsInMyGroup();
        if (myGroupMappingList != null) {
            for (MyGroupMapping myGroupMapping : myGroupMappingList) {
                if (myGroupMapping.containsWordInfo(characterInfo)) {
                    cb_add.setChecked(true);
                    break;
                }
                cb_add.setChecked(false);
            }
        } else {
            cb_add.setChecked(false);
        }

        showGuideIfNeed(selectPosition);
    }

    /**
     * Decides which one-time tutorial tip to show for the entry at a position, and updates the
     * counters in preferences that gate those tips. A position with no entry returns without
     * touching any counter.
     */
    public void showGuideIfNeed(int position) {
        CharacterBaseInfo character = defAdapter.getCharacter(position);
        if (character == null) {
            return;
        }
        boolean hasTapOwl = pref.getPreferenceBooleanValue("hasTapOwl");
        boolean isAdvance = pref.getPreferenceBooleanValue("advanced_character");
        int times = pref.getPreferenceIntValue("advancedShowTimes");
        if (character.getSc() != null) {
            // For a single-character entry the tip waits for a counter. With advanced characters
            // on and the tip not yet seen, the count grows on every such view, and the tip shows
            // only while the stored count is 1.
            if (character.getSc().length() == 1) {
                if (!hasTapOwl && character instanceof MdbgCharacters && isAdvance) {
                    // Only MdbgCharacters entries with a non-empty un_top_sc value get the tip.
                    // The count still grows for those without it.
                    if (!TextUtils.isEmpty(((MdbgCharacters) character).getUn_top_sc())) {
                        if (times == 1) {
                            pref.setPreferenceBooleanValue("hasTapOwl", true);
                            View charView = defAdapter.getItemView(position).findViewById(R.id.charView);
                            showGuideDialog(charView, GuideView.ShowPlace.BOTTOM, LanguagePreferences.getInstanse(DicApplication.getContext()).getPreferenceStringValue("tutorial_txt_2clickadchar"), false);
                        }
                    }
                    times++;
                    pref.setPreferenceIntValue("advancedShowTimes", times);
                }
            } else {
                // A multi-character entry gets the same tip on the first qualifying view, with no
                // counter, anchored to the character row instead of the single-character view.
                View llChar = defAdapter.getItemView(position).findViewById(R.id.llChar);
                if (!hasTapOwl && character instanceof MdbgCharacters && isAdvance) {
                    if (!TextUtils.isEmpty(((MdbgCharacters) character).getUn_top_sc())) {
                        pref.setPreferenceBooleanValue("hasTapOwl", true);
                        showGuideDialog(llChar, GuideView.ShowPlace.BOTTOM, LanguagePreferences.getInstanse(DicApplication.getContext()).getPreferenceStringValue("tutorial_txt_2clickadchar"), false);
                    }
                }
                // A second tip anchored to the same row appears when the "multipleCharacters"
                // value returned by getValueAddOne is exactly 6.
                if (pref.getValueAddOne("multipleCharacters") == 6) {
                    showGuideDialog(llChar, GuideView.ShowPlace.LEFT_BOTTOM, LanguagePreferences.getInstanse(DicApplication.getContext()).getPreferenceStringValue("tutorial_txt_6entermultidetails"), true);
                }
            }
        }
        int definitionTime = pref.getValueAddOne("definitionTime");
        // The outer check never blocks the inner one, so the tips layout appears only when the
        // "definitionTime" value is 15.
        if (definitionTime != 6) {
            if (definitionTime == 15) {
                View v = getLayoutInflater().inflate(R.layout.tips_third_definition, null);
                TextView tvText = (TextView) v.findViewById(R.id.tvText);
                tvText.setText(lanPref.getPreferenceStringValue("tutorial_txt_15enterdetails"));
                showGuideDialog(v);

            }
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Flips the toggle tag and tells the adapter the new state for the current page only.
            // onPageSelected later reads the per-page state back from the adapter.
            case R.id.btnSim:
                FlurryAgent.logEvent("User_click_on_simtra_toggle_details");
                if (!(Boolean) btnSim.getTag()) {
                    btnSim.setImageResource(R.mipmap.simplified);
                    btnSim.setTag(true);
                    defAdapter.setTc(true, selectPosition);
                } else {
                    btnSim.setImageResource(R.mipmap.traditional);
                    btnSim.setTag(false);
                    defAdapter.setTc(false, selectPosition);
                }
                break;
            case R.id.cb_add:
                // Attaches the current entry to the checkbox's tag before handing the view to
                // clickAdd.
                view.setTag(characterInfo);
                clickAdd((CheckBox) view);
                break;
            case R.id.tv_copy:
                ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                // Copies the text form that the adapter reports for the current page, not the
                // activity-wide isTc value.
                if (defAdapter.getTc(selectPosition)) {
                    cmb.setText(characterInfo.getTc());
                } else {
                    cmb.setText(characterInfo.getSc());
                }
                DMPUtil.showWhiteToast(lanPref.getPreferenceStringValue("common_txt_copiedtoclipboard"));
                break;
            case R.id.tv_detailDisplay:
                // Clears the "new" dot preference and hides the dot in the open popup, then starts
                // the display-settings screen. A RESULT_OK under request code 787 reorders the
                // adapter in onActivityResult.
                pref.setPreferenceBooleanValue("PREF_MORE_DETAILDISPLAY_DOT_HAS_SHOW", false);
                popupWindow.getContentView().findViewById(R.id.iv_dd_reddot).setVisibility(View.GONE);
                FlurryAgent.logEvent("user_click_on_detailsdisplay_button");
                Intent detailIntent = new Intent(this, DetailDiplayActivity.class);
                startActivityForResult(detailIntent, 787);
                break;
            case R.id.tv_share:
                // The writing tab has its own share action; the definition tab, the info tab and
                // any other value share the definition.
                switch (defAdapter.getShowItem()) {
                    case DefAdapter.SHOW_DEFINITION:
                        defAdapter.clickDefShare(selectPosition);
                        break;
                    case DefAdapter.SHOW_WRITING:
                        defAdapter.clickWritingShare(selectPosition);
                        break;
                    case DefAdapter.SHOW_INFO:
                        defAdapter.clickDefShare(selectPosition);
                        break;
                    default:
                        defAdapter.clickDefShare(selectPosition);
                        break;
                }
                break;
            case R.id.tv_bug:  //反馈bug
                final MailTo to = MailTo.parse("mailto:support@feedback.example");
                final Intent mail_intent = new Intent(Intent.ACTION_SEND);
                mail_intent.putExtra(Intent.EXTRA_SUBJECT, lanPref.getPreferenceStringValue("feedback_txt_feedackforwccdict"));
                mail_intent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{to.getTo()});
                mail_intent.putExtra(android.content.Intent.EXTRA_CC, to.getCc());
                // Stays empty when login is needed or no user info exists, so the body still
                // formats with a blank email.
                String userEmail = "";
                if (!MemberShipManager.getInstance().needToLogin()) {
                    GBUserInfo userInfo = MemberShipManager.getInstance().getUserInfo();
                    if (userInfo != null) {
                        userEmail = userInfo.getEmail();
                    }
                }
                // The localized template receives five values in this order: user email, app
                // version name, device model, the literal "Android" and the OS release.
                String extra = String.format(lanPref.getPreferenceStringValue("feedback_txt_feedackforwccdictinfo"), userEmail, VersionUtil.getVersionName(this), Build.MODEL, "Android", Build.VERSION.RELEASE);
                mail_intent.putExtra(Intent.EXTRA_TEXT, extra);
                mail_intent.setType("plain/text");
                // The feedback flag is stored only when an activity accepted the intent. With no
                // mail app the exception is logged and nothing is stored.
                try {
                    startActivity(mail_intent);
                    pref.setPreferenceBooleanValue("click_feedback", true);
                } catch (ActivityNotFoundException e) {
                    DMPUtil.log("No mail app: " + e.getMessage());
                }
                break;
        }
    }

    public DefAdapter getDefAdapter() {
        return defAdapter;
    }


    @Override
    public void onPageSelected(int position) {
        if (voiceUtil != null) {
            voiceUtil.stop();
        }
        selectPosition = position;
        defAdapter.playGif(position);
        final CharacterBaseInfo characterBaseInfo = defAdapter.getCharacter(position);
        characterInfo = characterBaseInfo;
        defAdapter.setTextNum(selectPosition, -1);
        ArrayList<MyGroupMapping> mappingList = DicApplication.searchDataManager.getMappingsInMyGroup();
        // The box is reset before the scan, so an empty list leaves it unchecked. A match anywhere
        // in the list checks it.
        if (mappingList != null) {
            cb_add.setChecked(false);
            for (MyGroupMapping mappingBean : mappingList) {
                if (mappingBean.containsWordInfo(characterBaseInfo)) {
                    cb_add.setChecked(true);
                    break;
                }
                cb_add.setChecked(false);
            }
        } else {
            cb_add.setChecked(false);
        }
        // Syncs the toggle icon and tag with the adapter's per-page state, so each page keeps its
        // own choice after swiping.
        if (defAdapter.getTc(selectPosition)) {
            btnSim.setImageResource(R.mipmap.simplified);
            btnSim.setTag(true);
        } else {
            btnSim.setImageResource(R.mipmap.traditional);
            btnSim.setTag(false);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * Reads selectPosition when it runs, not when it is posted, so a swipe during the one-second
     * delay plays the newer page's GIF.
     */
    class MyDelayPlayRunnable implements Runnable {
        @Override
        public void run() {
            Log.e("mydelayPlayRunnable", "playGif");
            defAdapter.playGif(selectPosition);
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Each tab sets what the adapter shows and the text number of the current page: -1 for
        // definition, 0 for writing and 1 for info.
        switch (checkedId) {
            case R.id.tvLeft:
                defAdapter.setShowItem(DefAdapter.SHOW_DEFINITION);
                defAdapter.setTextNum(selectPosition, -1);
                break;
            case R.id.tvCenter:
                int state = pref.getPreferenceIntValue("downloadingNewGif");
                // State becomes 2 when either download preference is 2 or the current GIF can
                // already play. For example, "downloadingNewGif" 1 with "downloadingGif" 0 and an
                // unplayable GIF stays at 1 and shows the downloading toast below.
                if (state == 2 || pref.getPreferenceIntValue("downloadingGif") == 2 || defAdapter.getGifCanPlay(selectPosition)) {
                    state = 2;
                }
                defAdapter.setShowItem(DefAdapter.SHOW_WRITING);
                // Clears the current animation, then replays it after 1000 ms. Removing pending
                // callbacks first keeps rapid repeated taps to a single queued replay.
                defAdapter.clearMovie(selectPosition);
                handler.removeCallbacks(myRunable);
                handler.postDelayed(myRunable, 1000);
                defAdapter.setTextNum(selectPosition, 0);
                switch (state) {
                    case -2:
                        break;
                    case -1:
                    case 0:
                        break;
                    case 1:
                    case 3:
                        // Only states 1 and 3 give feedback; every other state falls through
                        // silently.
                        DMPUtil.showWhiteToast(getString(R.string.downloading));
                        break;
                    case 2:
                        break;
                }
                break;
            case R.id.tvRight:
                defAdapter.setShowItem(DefAdapter.SHOW_INFO);
                defAdapter.setTextNum(selectPosition, 1);
                break;
            default:
                break;
        }
    }

    private void resetShareBtn() {
        defAdapter.getShowItem();
    }

    /**
     * Plays the current entry's sound files through the shared voice helper, and does nothing if
     * either the entry or the helper is missing.
     */
    public void clickVoice(View view) {
        if (characterInfo != null && voiceUtil != null) {
            voiceUtil.start(this, characterInfo.getSound_files_play(), true);
        }
    }

    public void clickCopy(View view) {
        // Only views whose tag is a String are copied; any other tag, or none, is ignored.
        if (view.getTag() != null && view.getTag() instanceof String) {
            ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            cmb.setText((String) view.getTag());
            DMPUtil.showWhiteToast(lanPref.getPreferenceStringValue("common_txt_copiedtoclipboard"));
        }
    }

    public void clickMore(View view) {
        // The popup is built on first use and its dot is refreshed on every open, then it drops
        // down under the top bar view.
        initPopuptWindow();
        popupWindow.showAsDropDown(findViewById(R.id.v_top));
    }

    public void clickSearch(View view) {
        // Searches the sc form unless the activity-wide isTc flag from init is set. The per-page
        // toggle does not change this choice.
        String sc = characterInfo.getSc();
        String tc = sc;
        if (isTc) {
            tc = characterInfo.getTc();
        }
        Intent intent = new Intent(this, SearchResultActivity.class);
        intent.putExtra("searchText", tc);
        startActivity(intent);
        FlurryAgent.logEvent("User_click_on_search_button_details");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The "more" button's dot follows the same preference that the display-settings item
        // clears.
        if (pref.getPreferenceBooleanValue("PREF_MORE_DETAILDISPLAY_DOT_HAS_SHOW")) {
            findViewById(R.id.iv_more_reddot).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.iv_more_reddot).setVisibility(View.GONE);
        }
        // Group membership is checked again on return, since the entry may have been added to or
        // removed from a group on another screen.
        if (characterInfo != null) {
            ArrayList<MyGroupMapping> mappingList = DicApplication.searchDataManager.getMappingsInMyGroup();
            if (mappingList != null) {
                cb_add.setChecked(false);
                for (MyGroupMapping mappingBean : mappingList) {
                    if (mappingBean.containsWordInfo(characterInfo)) {
                        cb_add.setChecked(true);
                        break;
                    }
                    cb_add.setChecked(false);
                }
            } else {
                cb_add.setChecked(false);
            }
        }

        // When the writing tab is showing, the current page and its existing neighbours (positions
        // within 0 to count-1) are rebuilt. The tab handler is then replayed with a null group to
        // restart the delayed GIF.
        if (defAdapter.getShowItem() == DefAdapter.SHOW_WRITING) {
            if (selectPosition > 0) {
                defAdapter.initView(selectPosition - 1);
            }
            if (selectPosition < defAdapter.getCount() - 1) {
                defAdapter.initView(selectPosition + 1);
            }
            defAdapter.initView(selectPosition);
            onCheckedChanged(null, R.id.tvCenter);
        }
    }

    protected void initPopuptWindow() {
        // Built once and reused. The listeners route the four items back to onClick.
        if (popupWindow == null) {
            View contentView = getLayoutInflater().inflate(R.layout.pop_def_more, null, false);
            TextView tv_copy = (TextView) contentView.findViewById(R.id.tv_copy);
            TextView tv_share = (TextView) contentView.findViewById(R.id.tv_share);
            TextView tv_bug = (TextView) contentView.findViewById(R.id.tv_bug);
            TextView tv_detailDisplay = (TextView) contentView.findViewById(R.id.tv_detailDisplay);
            contentView.findViewById(R.id.iv_dd_reddot);

            tv_copy.setOnClickListener(this);
            tv_share.setOnClickListener(this);
            tv_bug.setOnClickListener(this);
            tv_detailDisplay.setOnClickListener(this);

            // The last argument makes the popup focusable. The transparent background lets outside
            // touches dismiss it on older platform versions, which need a background for that.
            popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
            // 设置动画效果
            popupWindow.setAnimationStyle(0);
            popupWindow.setOutsideTouchable(true);
            popupWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));
            applyFont(contentView);
        }

        // The dot is set on every call, so a preference cleared elsewhere is reflected the next
        // time the popup opens.
        if (pref.getPreferenceBooleanValue("PREF_MORE_DETAILDISPLAY_DOT_HAS_SHOW")) {
            popupWindow.getContentView().findViewById(R.id.iv_dd_reddot).setVisibility(View.VISIBLE);
        } else {
            popupWindow.getContentView().findViewById(R.id.iv_dd_reddot).setVisibility(View.GONE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
        // Request 529 carries a note for the current entry. The entry is captured now, so a later
        // swipe cannot redirect where the note is saved.
        if (null != data
                && requestCode == 529
                && resultCode == RESULT_OK) {
            final CharacterBaseInfo tmpCharacterInfo = characterInfo;
            // A mutable copy marked as the user's own is added to the adapter at once, so the note
            // appears before the background save finishes.
            NoteDataHelper.NoteBean newNote = ((NoteDataHelper.NoteBean) data
                    .getParcelableExtra("AddNoteAty_Note")).mutable();
            newNote.setPhoto(data.getStringExtra("AddNoteAty_Photo"));
            newNote.setIsSelf(1);
            defAdapter.addMyNoteFromLocal(newNote,tmpCharacterInfo);
            new ThreadWrap(new Runnable() {
                @Override
                public void run() {
                    // Re-reads the note from the result intent on the worker thread and attaches
                    // the photo path to it.
                    NoteDataHelper.NoteBean oldNote = data
                            .getParcelableExtra("AddNoteAty_Note");
                    oldNote.setPhoto(data
                            .getStringExtra("AddNoteAty_Photo"));
                    // A note that already has an id is passed for update. Without one null is
                    // passed, so the helper creates a new note from the content, photo and type.
                    NoteDataHelper.toCreateOrUpdateNote(
                            null != oldNote.getId() ? oldNote : null, tmpCharacterInfo, oldNote.getContent(),
                            data.getStringExtra("AddNoteAty_Photo"), oldNote.getContentType(),
                            new BaseUtils.ForCallBack<NoteDataHelper.NoteBean>() {

                                @Override
                                public void onDo(NoteDataHelper.NoteBean o, int code) {
                                    // Queues the entry in the adapter's pending updates, then
                                    // shows the toast and refreshes on the UI thread only while
                                    // the activity is alive and the refresh runnable is still set.
                                    defAdapter.mUpdatePendings.add(tmpCharacterInfo);
                                    if (mWorkAfterNoteSuccess != null&&!isDestroyed()) {
                                        showToast("Note Post successfully!");
                                        runOnUiThread(mWorkAfterNoteSuccess);
                                    }
                                }
                            });

                }
            }).start();

        }

        // Display settings changed, so the adapter re-sorts its sections and redraws.
        if (requestCode == 787 && resultCode == RESULT_OK) {
            defAdapter.order();
            defAdapter.notifyDataSetChanged();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        // Cleared before teardown so a note callback finishing afterwards sees null and skips the
        // UI work.
        mWorkAfterNoteSuccess = null;
        super.onDestroy();
    }

    /**
     * Reuses a fragment already registered under the tag when it is a DialogFragment; otherwise it
     * creates a new NoteMoreDialog. If the dialog is already added it returns, so repeated calls
     * do not stack copies.
     */
    public void shownNoteDialog(String tag, String content, String contentType, String photo, Handler callback) {
        Fragment prev = getSupportFragmentManager().
                findFragmentByTag(tag);
        NoteMoreDialog mNoteMoreDialog = null;
        if (prev instanceof DialogFragment) {
            mNoteMoreDialog = (NoteMoreDialog) prev;
        }
        if (null == mNoteMoreDialog) {
            mNoteMoreDialog = (NoteMoreDialog) NoteMoreDialog.instantiate(this, NoteMoreDialog.class.getName());
        }
        if (mNoteMoreDialog.isAdded()) {
            return;
        }
        // Fills the dialog, shows it under the tag and then broadcasts the dismiss action, which
        // any receivers registered for that action will get.
        mNoteMoreDialog.setTextInfo(content, contentType, photo, callback);
        mNoteMoreDialog.show(getSupportFragmentManager(), tag);
        sendBroadcast(new Intent("com.minetia.dictionary.dismiss.dialog"));
    }
}
