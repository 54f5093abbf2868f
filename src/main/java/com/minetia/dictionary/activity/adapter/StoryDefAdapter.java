/*
 * Pages a list of story entries through a PagerAdapter by reusing four inflated page views,
 * filling the one at position modulo four with the entry's image, its characters laid out in
 * wrapped rows, and its English definition. Each character becomes a CharacterUnitView tagged in a
 * block of 50 per word. Clicking one gathers every view of that word by tag and asks the owning
 * activity to open a word-selection dialog. showEnglish and showPinyin switch all four pages at
 * once. The stored pinyin flag is reapplied whenever a page is refilled, while display preferences
 * are read only once, in the constructor.
 */
package com.minetia.dictionary.activity.adapter;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.minetia.dictionary.Constant;
import com.minetia.dictionary.PreferencesWrapper;
import com.minetia.dictionary.UI.dialog.SelectWordDialog;
import com.minetia.dictionary.activity.activity.StoryDefActivity;
import com.minetia.dictionary.model.json.StoryBean;
import com.minetia.dictionary.model.table.CharacterBaseInfo;
import com.minetia.dictionary.view.CharacterUnitView;
import com.minetia.wcc.dictionary.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class StoryDefAdapter extends PagerAdapter implements CharacterUnitView.OnCharViewClickListener {

    /**
     * Pages map to views by position % VIEW_NUM, so position 5 reuses view 1; if more than four
     * pages were attached at once, two positions would share one view.
     */
    private static final int VIEW_NUM = 4;
    private List<View> views = new ArrayList<>();
    private ArrayList<StoryBean> storyBeanList;
    private Context mContext;
    private boolean isTc = false;
    private boolean isTone = true;
    private boolean isToneColor = false;
    private boolean isShowAdvanced = false;
    private boolean showEnglish;
    private boolean showPinyin;
    private long storyId;
    private StoryDefActivity storyDefActivity;
    private ArrayList<CharacterUnitView> selectViewList = new ArrayList<>();
    /**
     * Word index of the last clicked character, its tag divided by 50.
     */
    private int selectWordTag;
    private int rowWordWidth;
    private OnClickEnglishText onClickEnglishText;

    public void setOnClickEnglishText(OnClickEnglishText onClickEnglishText) {
        this.onClickEnglishText = onClickEnglishText;
    }

    public interface OnClickEnglishText{
        void onClick(View v);
    }

    public StoryDefAdapter(Context context, ArrayList<StoryBean> storyBeanList, long storyId, StoryDefActivity storyDefActivity) {
        this.storyBeanList = storyBeanList;
        this.mContext = context;
        this.storyId = storyId;
        this.storyDefActivity = storyDefActivity;

        PreferencesWrapper pref = PreferencesWrapper.getInstanse(context.getApplicationContext());
        isTc = pref.getPreferenceBooleanValue("characters_set");
        isTone = pref.getPreferenceBooleanValue("tone_display");
        isToneColor = pref.getPreferenceBooleanValue("tone_color");

        int width = context.getResources().getDisplayMetrics().widthPixels;
        // Row width available for characters: screen width minus the left padding counted twice,
        // so 1080 px with 16 px padding gives 1048.
        rowWordWidth = (int) (width - context.getResources().getDimension(R.dimen.paddingLeft) * 2);

        // Every page view is inflated up front. Each definition TextView checks onClickEnglishText
        // at tap time, so the listener may be set after construction.
        for (int i = 0; i < VIEW_NUM; i++) {
            final View view = LayoutInflater.from(context).inflate(R.layout.item_story_def, null);
            TextView tvDef = (TextView) view.findViewById(R.id.tvDef);
            tvDef.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (onClickEnglishText != null){
                        onClickEnglishText.onClick(view);
                    }
                }
            });
            views.add(view);
        }
    }

    @Override
    public int getCount() {
        // A null list is treated as an empty pager.
        if (storyBeanList == null) {
            return 0;
        }
        return storyBeanList.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {

        // The recycled view is refilled for this position before being inserted at index 0 of the
        // container.
        initView(position);
        container.addView(views.get(position % VIEW_NUM), 0);
        return views.get(position % VIEW_NUM);
    }

    private void initView(int position) {

        View view = views.get(position % VIEW_NUM);

        ImageView ivStory = (ImageView) view.findViewById(R.id.ivStory);
        // The image file lives in the folder path formatted with storyId and is named by the
        // entry's image name.
        ivStory.setImageURI(Uri.fromFile(new File(String.format(Constant.PATH_STORY_FOLDER, storyId), storyBeanList.get(position).getImageName())));

        LinearLayout llCharacter = (LinearLayout) view.findViewById(R.id.llChar);
        initCharacter(position, llCharacter);

        TextView tvDef = (TextView) view.findViewById(R.id.tvDef);
        tvDef.setText(storyBeanList.get(position).getEnglishDef());
        // The definition text size comes from the dimension picked by getPinyinSize from the
        // fontSize preference.
        tvDef.setTextSize(TypedValue.COMPLEX_UNIT_PX, mContext.getResources().getDimension(getPinyinSize()));

        // The character views were just rebuilt, so the last pinyin flag set through showPinyin
        // has to be applied to them again.
        showPinyin(view, this.showPinyin);
    }

    /**
     * Places each character in horizontal rows inside llCharacter and opens a new row when the
     * next character's max width would pass rowWordWidth. With rowWordWidth 1000, a row already at
     * 940 and an 80 px character, 1020 > 1000, so a new row starts at width 80.
     */
    private void initCharacter(int position, LinearLayout llCharacter) {

        // The view is recycled, so the previous entry's rows are removed first.
        llCharacter.removeAllViews();

        ArrayList<CharacterBaseInfo> characterBaseInfoList = storyBeanList.get(position).getCharacterList();

        LinearLayout llLine = new LinearLayout(mContext);
        llLine.setOrientation(LinearLayout.HORIZONTAL);
        llCharacter.addView(llLine);

        int wordWidth = 0;

        for (int i = 0; i < characterBaseInfoList.size(); i++) {
            CharacterBaseInfo characterBaseInfo = characterBaseInfoList.get(i);
            if (characterBaseInfo == null) {
                // A null word is skipped, but i still advances, so later words keep their own tag
                // blocks.
                continue;
            }

            // Pinyin is split on spaces, giving one syllable per character.
            String[] pinyinArr = characterBaseInfo.getPinyinNum().split(" ");
            String[] toneArr = null;
            if (isTone) {
                toneArr = characterBaseInfo.getPinyinTone().split(" ");
            } else {
                // With tone display off, the numbered pinyin fills both the tone and the number
                // slot.
                toneArr = pinyinArr;
            }
            // The loop runs over the length of the simplified form, and the traditional form, when
            // shown, is read at the same index j.
            for (int j = 0; j < characterBaseInfo.getSc().length(); j++) {
                final CharacterUnitView characterView = new CharacterUnitView(mContext);
                characterView.setToneColor(isToneColor);
                // each word owns a block of 50 tags so its characters can be found again on click
                int tag = i * 50 + j;
                characterView.setTag(tag);
                characterView.setSmallSize();
                characterView.setFixedWidth(false);
                characterView.setOnCharViewClickListener(this);
                // When there are fewer syllables than characters, the extra characters get empty
                // pinyin strings.
                if (toneArr.length <= j) {
                    if (isTc && characterBaseInfo.getTc() != null) {
                        characterView.setText(characterBaseInfo.getTc().substring(j, j + 1), "", "");
                    } else {
                        characterView.setText(characterBaseInfo.getSc().substring(j, j + 1), "", "");
                    }
                } else {
                    if (isTc && characterBaseInfo.getTc() != null) {
                        characterView.setText(characterBaseInfo.getTc().substring(j, j + 1), toneArr[j], pinyinArr[j]);
                    } else {
                        characterView.setText(characterBaseInfo.getSc().substring(j, j + 1), toneArr[j], pinyinArr[j]);
                    }
                }

                // A character that still fits is added to the current row, and its width is added
                // to the running total.
                if (wordWidth + characterView.getMaxWidth() <= rowWordWidth) {
                    llLine.addView(characterView);
                    wordWidth += characterView.getMaxWidth();
                } else {
                    llLine = new LinearLayout(mContext);
                    llLine.setOrientation(LinearLayout.HORIZONTAL);
                    llCharacter.addView(llLine);
                    llLine.addView(characterView);
                    // The new row's running width starts at the width of the character that
                    // overflowed.
                    wordWidth = (int) (characterView.getMaxWidth());
                }
            }
        }
    }

    /**
     * Stores the flag and applies it to all four page views, both attached and detached.
     */
    public void showEnglish(boolean showEnglish) {
        this.showEnglish = showEnglish;
        for (View view : views) {
            showEnglish(view, showEnglish);
        }
    }

    /**
     * English mode hides the character rows and shows the definition; otherwise the reverse.
     */
    private void showEnglish(View view, boolean showEnglish) {

        LinearLayout llChar = (LinearLayout) view.findViewById(R.id.llChar);
        TextView tvDef = (TextView) view.findViewById(R.id.tvDef);
        if (showEnglish) {
            llChar.setVisibility(View.GONE);
            tvDef.setVisibility(View.VISIBLE);
        } else {
            llChar.setVisibility(View.VISIBLE);
            tvDef.setVisibility(View.GONE);
        }
    }

    public void showPinyin(boolean showPinyin) {
        this.showPinyin = showPinyin;
        for (View view : views) {
            showPinyin(view, showPinyin);
        }
    }

    private void showPinyin(View view, boolean showPinyin) {
        LinearLayout llCharacter = (LinearLayout) view.findViewById(R.id.llChar);

        // Each child of llChar is taken to be a row LinearLayout holding only CharacterUnitViews,
        // as initCharacter builds them.
        for (int i = 0; i < llCharacter.getChildCount(); i++) {
            LinearLayout llLine = (LinearLayout) llCharacter.getChildAt(i);
            for (int j = 0; j < llLine.getChildCount(); j++) {
                CharacterUnitView text = (CharacterUnitView) llLine.getChildAt(j);
                text.setShowPinyin(showPinyin);
            }
        }
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The view is shared through position % VIEW_NUM, so only its removal from the container
        // happens here.
        container.removeView(views.get(position % VIEW_NUM));
    }

    @Override
    public void onClickChar(CharacterUnitView characterView) {

        // Characters with no pinyin cannot be selected.
        if (TextUtils.isEmpty(characterView.getPinyin())) {
            return;
        }

        // Integer division recovers the word, for example tag 103 gives word 2, and the search
        // then covers tags 100 to 149.
        selectWordTag = (int) characterView.getTag() / 50;
        int tag = selectWordTag * 50;

        selectViewList.clear();
        // The character's parent is its row, and the row's parent is llChar, so the tag search
        // covers every row of this page only.
        View rootView = (View) characterView.getParent().getParent();
        // Collection stops at the first missing tag, so the list holds the word's characters in
        // order up to the first gap.
        for (int i = 0; i < 50; i++) {
            CharacterUnitView character = (CharacterUnitView) rootView.findViewWithTag(tag + i);
            if (character == null) {
                break;
            } else {
                selectViewList.add(character);
            }
        }

        // The dialog receives the selected views, the activity's current selected word and the
        // script flag, and the activity shows it under the "selectWordDialog" name.
        Bundle bundle = new Bundle();
        bundle.putSerializable("selectViewList", selectViewList);
        bundle.putSerializable("selectWord", storyDefActivity.getSelectWord());
        bundle.putBoolean("isTc", isTc);

        storyDefActivity.showCallBackDialog("selectWordDialog", SelectWordDialog.class, null, bundle);
    }

    /**
     * The same list object is cleared and refilled on each click, so callers always see the latest
     * selection.
     */
    public ArrayList<CharacterUnitView> getSelectViewList() {
        return selectViewList;
    }

    public int getSelectWordTag() {
        return selectWordTag;
    }

    /**
     * Maps the fontSize preference to a dimension resource: 1 keeps tv_storypinyins_size, 2 gives
     * tv_storypinyinn_size, and any other value gives tv_storypinyinl_size.
     */
    private int getPinyinSize(){
        int fontSize = PreferencesWrapper.getInstanse(mContext).
                getPreferenceIntValue("fontSize");
        int pinyinSize = R.dimen.tv_storypinyins_size;
        if (fontSize == 1) {

        } else if (fontSize == 2) {
            pinyinSize = R.dimen.tv_storypinyinn_size;
        } else {
            pinyinSize = R.dimen.tv_storypinyinl_size;
        }
        return pinyinSize;
    }
}
