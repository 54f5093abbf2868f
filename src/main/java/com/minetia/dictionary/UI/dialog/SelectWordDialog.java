/*
 * A frameless dialog that fills the screen below the status bar and shows a selected word. It
 * draws the selection overlay through SelectWordView, then the word's characters with pinyin and
 * tone colours, an HSK label, an optional bracketed pronunciation, the definition and action
 * buttons. The caller fills the public fields before the view is built. onStart sizes and places
 * the window. onCreateView builds the content. onClick closes the dialog, searches, copies, plays
 * audio, or hands the quick-list checkbox to the host BaseActivity. When selectWord is null or an
 * UndiscernWord, only the overlay is set up and the word action buttons get no listeners.
 */
package com.minetia.dictionary.UI.dialog;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.minetia.dictionary.PreferencesWrapper;
import com.minetia.dictionary.activity.activity.BaseActivity;
import com.minetia.dictionary.activity.activity.SearchResultActivity;
import com.minetia.dictionary.activity.activity.StoryDefActivity;
import com.minetia.dictionary.db.DataManageFactory;
import com.minetia.dictionary.model.table.CharacterBaseInfo;
import com.minetia.dictionary.model.table.DoubleCharacters;
import com.minetia.dictionary.model.table.MdbgCharacters;
import com.minetia.dictionary.model.table.UndiscernWord;
import com.minetia.dictionary.util.DMPUtil;
import com.minetia.dictionary.view.CharacterUnitView;
import com.minetia.dictionary.view.SelectWordView;
import com.minetia.wcc.dictionary.R;

import java.util.ArrayList;

public class SelectWordDialog extends DialogFragment implements View.OnClickListener {
    /**
     * The views of the selected characters. For a recognised word this must be non-null, because
     * one display cell is built per element.
     */
    public ArrayList<CharacterUnitView> selectViewList;
    public CharacterBaseInfo selectWord;
    /**
     * 0 means normal size; any other value is passed to setCharSizeByNum on each cell.
     */
    public int charSizeByNum;
    /**
     * Chooses the traditional form (getTc) over the simplified form (getSc) for search and copy.
     */
    public boolean isTc;
    public boolean noResult = false;


    @Override
    public void onCreate(Bundle state) {
        super.onCreate(state);
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.selectDialog);
        setCancelable(true);
    }

    @Override
    public void onStart() {
        super.onStart();
        // getDialog() is null when the fragment is not being shown as a dialog, so the window
        // setup is skipped in that case.
        if (getDialog() != null) {
            // 监听屏幕点击关闭Popwindow
            getDialog().setCanceledOnTouchOutside(true);
            Window window = getDialog().getWindow();
            window.setWindowAnimations(0);// 取消dialog窗口的进场动画
            WindowManager.LayoutParams lp = window.getAttributes();
            // The window is anchored top-left with full width, and its height is the screen height
            // minus the status bar top. For example, 1920 minus 72 gives 1848.
            lp.gravity = Gravity.LEFT | Gravity.TOP;
            Rect statusBarFrame = new Rect();
            //-------------以下用于计算内容区域(view范围)
            getActivity().getWindow().getDecorView()
                    .getWindowVisibleDisplayFrame(statusBarFrame);
            int top = statusBarFrame.top;
            lp.width = getResources().getDisplayMetrics().widthPixels;
            lp.height = getResources().getDisplayMetrics().heightPixels
                    - top;
            window.setAttributes(lp);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_select_word, null);
        CheckBox cb_add = (CheckBox) view.findViewById(R.id.cb_add);
        cb_add.setChecked(false);
        Rect statusBarFrame = new Rect();
        //-------------以下用于计算内容区域(view范围)
        getActivity().getWindow().getDecorView()
                .getWindowVisibleDisplayFrame(statusBarFrame);
        // The same status-bar offset computed in onStart is passed to the overlay's select call.
        int top = statusBarFrame.top;
        SelectWordView selectWordView = (SelectWordView) view
                .findViewById(R.id.selectWordView);
        selectWordView.select(selectViewList, selectWord, top);
        selectWordView.setOnClickListener(this);
        // With no word, only the overlay is wired, and tapping it dismisses the dialog.
        if (selectWord == null) {
            return view;
        }
        if (selectWord instanceof UndiscernWord) {
            // 未识别的词语
        } else {
            LinearLayout llChar = (LinearLayout) view.findViewById(R.id.llChar);
            TextView tvHSK = (TextView) view.findViewById(R.id.tv_select_HSK);
            FrameLayout fl_add = (FrameLayout) view.findViewById(R.id.fl_add);

            // Set to 3 for MdbgCharacters, 2 for DoubleCharacters and 1 otherwise. It is passed
            // with the word id to the HSK name lookup.
            int sign = 1;
            if (selectWord instanceof MdbgCharacters) {
                sign = 3;
            } else if (selectWord instanceof DoubleCharacters) {
                sign = 2;
            } else {
                sign = 1;
            }
            String hskname = DataManageFactory.getDataManageInstance().getWordInHSKName(selectWord.getId(), sign);
            if(!TextUtils.isEmpty(hskname)){
                tvHSK.setVisibility(View.VISIBLE);
                tvHSK.setText(hskname.toUpperCase());
            }else {
                // INVISIBLE rather than GONE keeps the label's space in the layout.
                tvHSK.setVisibility(View.INVISIBLE);
            }

            // Each selected character gets a new cell that copies its character, pinyin and tone
            // colour.
            for (int i = 0; i < selectViewList.size(); i++) {
                CharacterUnitView viewTmp = new CharacterUnitView(getActivity());
                if (charSizeByNum != 0) {
                    viewTmp.setCharSizeByNum(charSizeByNum);
                } else {
                    viewTmp.setNomalSize();
                }
                viewTmp.setText(selectViewList.get(i).getCharacter(),
                        selectViewList.get(i).getPinyin(), "");
                viewTmp.setColor(selectViewList.get(i).getToneColor());
                llChar.addView(viewTmp);
            }

            // The extra pronunciation appears only when sound files are present, the simplified
            // form is exactly two characters long, and getPinyinNum differs from the sound file
            // string.
            if (!TextUtils.isEmpty(selectWord.getSourdFiles())
                    && selectWord.getSc().length() == 2
                    && !selectWord.getPinyinNum().equals(selectWord.getSourdFiles())) {
                PreferencesWrapper preferencesWrapper = PreferencesWrapper
                        .getInstanse(getActivity().getApplicationContext());
                // tone_display picks getSound_tone over getSourdFiles. Either string is split at
                // its first space into two bracketed halves, so "ab cd" becomes "(ab" and "cd)".
                // With no space, the whole string goes left and the right cell shows only ")".
                boolean toneDisplay = preferencesWrapper.getPreferenceBooleanValue("tone_display");
                CharacterUnitView left = new CharacterUnitView(getActivity());
                left.setNomalSize();
                CharacterUnitView right = new CharacterUnitView(getActivity());
                right.setNomalSize();
                if (toneDisplay) {
                    if (selectWord.getSound_tone().contains(" ")) {
                        left.setText(" ", "(" + selectWord.getSound_tone().substring(
                                0, selectWord.getSound_tone().indexOf(' ')), "");
                        right.setText(" ", selectWord.getSound_tone().substring(
                                selectWord.getSound_tone().indexOf(' ') + 1) + ")",
                                "");
                    } else {
                        left.setText(" ", "(" + selectWord.getSound_tone(), "");
                        right.setText(" ", ")", "");
                    }

                } else {

                    if (selectWord.getSourdFiles().contains(" ")) {
                        left.setText(" ", "("
                                        + selectWord.getSourdFiles().substring(0,
                                        selectWord.getSourdFiles().indexOf(' ')),
                                "");
                        right.setText(" ",
                                selectWord.getSourdFiles().substring(
                                        selectWord.getSourdFiles().indexOf(' ') + 1)
                                        + ")", "");
                    } else {
                        left.setText(" ", "(" + selectWord.getSourdFiles(), "");
                        right.setText(" ", ")", "");
                    }
                }
                llChar.addView(left);
                llChar.addView(right);
            }

            // 注释。
            TextView tvDef = (TextView) view.findViewById(R.id.tvDef);
            tvDef.setText(selectWord.getDefinition());

            // 设置添加和删除
            if (selectWord != null) {

                // The add checkbox starts out showing whether the word is already in the quick
                // list.
                if (DMPUtil.getDBManager().isInQuickList(selectWord)) {
                    cb_add.setChecked(true);
                } else {
                    cb_add.setChecked(false);
                }
                cb_add.setOnClickListener(this);
            }
            ImageView btnVoice = (ImageView) view.findViewById(R.id.btnVoice);

            // While a StoryDefActivity host is playing, the voice button is disabled. For other
            // hosts its state is left as inflated.
            if (getActivity() instanceof StoryDefActivity) {
                if (((StoryDefActivity) getActivity()).isPlaying()) {
                    btnVoice.setEnabled(false);
                } else {
                    btnVoice.setEnabled(true);
                }
            }

            btnVoice.setOnClickListener(this);
            ImageView btnSearch = (ImageView) view.findViewById(R.id.btnSearch);
            btnSearch.setOnClickListener(this);
            ImageView btnCopy = (ImageView) view.findViewById(R.id.btnCopy);
            btnCopy.setOnClickListener(this);
            fl_add.setOnClickListener(this);
        }
        return view;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.selectWordView:
                this.dismiss();
                break;
            case R.id.btnSearch:
                this.dismiss();
                // The dialog closes first, then search runs on the simplified form, or the
                // traditional form when isTc is set.
                String searchText = selectWord.getSc();
                if (isTc) {
                    searchText = selectWord.getTc();
                }
                Intent intent;
                intent = new Intent(getActivity(), SearchResultActivity.class);
                intent.putExtra("searchText", searchText);
                startActivity(intent);
                FlurryAgent.logEvent("User_click_on_search_button_details");
                break;
            case R.id.btnCopy:
                String copyResult;
                if (isTc) {
                    copyResult = selectWord.getTc();
                } else {
                    copyResult = selectWord.getSc();
                }
                // The chosen text is stored in the button's tag and read back from there for the
                // clipboard.
                v.setTag(copyResult);
                ClipboardManager clip = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                clip.setText((String) v.getTag());
                BaseActivity mActivity = ((BaseActivity) getActivity());
                DMPUtil.showWhiteToast(mActivity.lanPref.getPreferenceStringValue("common_txt_copiedtoclipboard"));
                break;
            case R.id.btnVoice:
                v.setTag(selectWord);
                // If the host has no voiceUtil, nothing plays.
                if (((BaseActivity) getActivity()).voiceUtil != null) {
                    ((BaseActivity) getActivity()).voiceUtil.start(((BaseActivity) getActivity()),
                            selectWord.getSound_files_play(), true);
                }
                break;
            case R.id.cb_add:
                // The word is attached as the checkbox's tag before the checkbox is handed to the
                // host's clickAdd.
                v.setTag(selectWord);
                ((BaseActivity) getActivity()).clickAdd((CheckBox) v);
                break;
             default:
        }
    }
}
