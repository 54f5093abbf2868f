/*
 * Shows example sentences that match a search text in a single-page ViewPager, and loads them in
 * batches as the user scrolls. Each load runs in a LoadSentenceThread: the database query runs on
 * the worker thread, then a Handler builds one row per sentence on the thread that created the
 * loader. The rows hold clickable character views that open a word-selection dialog, plus a voice
 * button. The loadId counter and the page's tag decide which batch is still current. The
 * getmoreable flag stops further scroll-triggered loads while a batch is pending or once results
 * run out.
 */
package com.minetia.dictionary.activity.adapter;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.widget.NestedScrollView;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.minetia.core.util.LanguagePreferences;
import com.minetia.dictionary.DicApplication;
import com.minetia.dictionary.PreferencesWrapper;
import com.minetia.dictionary.UI.dialog.SelectWordDialog;
import com.minetia.dictionary.activity.activity.BaseActivity;
import com.minetia.dictionary.activity.customview.FlowLayout;
import com.minetia.dictionary.adapter.SentenceWord;
import com.minetia.dictionary.db.DataManageFactory;
import com.minetia.dictionary.db.IDataManage;
import com.minetia.dictionary.model.table.CharacterBaseInfo;
import com.minetia.dictionary.model.table.Sentence;
import com.minetia.dictionary.search.SearchUtil;
import com.minetia.dictionary.util.DMPUtil;
import com.minetia.dictionary.util.VoiceUtil;
import com.minetia.dictionary.view.CharacterUnitView;
import com.minetia.dictionary.view.GifPlayView;
import com.minetia.wcc.dictionary.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class SearchSentenceAdapter extends PagerAdapter {
    public static final int SHOW_DEFINITION = 0;    //显示释义
    public static final int SHOW_WRITING = 1;   //显示笔顺
    public static final int SHOW_INFO = 2;  //显示详情
    /**
     * Used as the modulus when mapping a pager position to an entry of views. Only one view is
     * ever inflated, and getCount returns 1, so the mapped index is 0.
     */
    private static final int VIEW_NUM = 4;
    private LanguagePreferences lanPref;
    /**
     * Gate for the scroll listener. Cleared whenever a load starts or the results are exhausted,
     * and set again only when a full batch arrives, so each scroll to the bottom starts at most
     * one load.
     */
    boolean getmoreable=true;
    private Context context;
    private boolean isTc;
    private boolean isTone;
    private boolean isToneColor;
    private boolean isShowAdvanced;
    private ArrayList<CharacterBaseInfo> wordList = new ArrayList<CharacterBaseInfo>();
    private List<View> views = new ArrayList<View>();
    private int rowWordWidth;
    private int rowSentenceWidth;
    private int[] location = new int[2];
    private SparseIntArray unTopList = new SparseIntArray();
    private CharacterBaseInfo selectCharInfo;
    private CharacterUnitView selectView;
    private int selectIndex;
    private int showItem = 0;
    private int selectTextNum = 0;
    private String searchText;
    private PreferencesWrapper pref ;
    private VoiceUtil voiceUtil;
    /**
     * Incremented for every fresh load and stamped on the page as its tag. A LoadSentenceThread
     * whose id no longer matches the tag discards its batch.
     */
    private int loadId;

    public SearchSentenceAdapter(Context context, boolean isTc, boolean isTone, boolean isToneColor,
                                 boolean isShowAdvanced, ArrayList<CharacterBaseInfo> wordList,
                                 VoiceUtil voiceUtil) {
        this.context = context;
        // setTc calls updateView, but views is still the empty list from its field initializer at
        // this point, so no load starts yet.
        setTc(isTc);
        this.isTone = isTone;
        this.isToneColor = isToneColor;
        this.isShowAdvanced = isShowAdvanced;
        this.voiceUtil = voiceUtil;
        pref = PreferencesWrapper.getInstanse(context);
        lanPref = LanguagePreferences.getInstanse(DicApplication.getContext());
        context.getResources().getDimension(getMoreInfoSizeId());
        context.getResources().getDimension(getMoreInfoContentSizeId());

        LayoutInflater mInflater = LayoutInflater.from(context);

        // The only page. Its first child holds llSentence, the container that handleMessage fills
        // with sentence rows.
        views.add(mInflater.inflate(R.layout.item_definitions, null));


        float widthPixels =context.getResources().getDisplayMetrics().widthPixels;
        // Example: with a 1080-pixel-wide screen and a paddingLeft of 16 px, rowWordWidth is 1080
        // - 80 = 1000 and rowSentenceWidth is 1080 - 64 = 1016.
        rowWordWidth=(int)(widthPixels-context.getResources().getDimension(R.dimen.paddingLeft)*5);
        rowSentenceWidth=(int)(widthPixels-context.getResources().getDimension(R.dimen.paddingLeft)*4);
    }

    /**
     * Read later on the worker thread in LoadSentenceThread.run, so set it before a load starts.
     */
    public void setSearchText(String searchText) {
        this.searchText = searchText;
    }

    /**
     * Returns an empty string when the pinyin array is shorter than the sentence. For example,
     * with three syllables, index 3 gives "".
     */
    private String pinyinAt(String[] pinyins, int index) {
        return index < pinyins.length ? pinyins[index] : "";
    }

    /**
     * Appends the next batch to the rows already shown, without clearing them. The page's tag must
     * already hold a load id from showSentenceViewOnly, because the cast unboxes it to an int.
     */
    public void getMoreResults()
    {
        getmoreable=false;
        // Passes the page's current tag so that the batch is kept only for the latest load.
        Thread thread = new  LoadSentenceThread(views.get(0),((ViewGroup) views
                .get(0)).getChildAt(0), (int) views.get(0).getTag());
        thread.start();
    }
    /**
     * Writes a static GifPlayView field, so the value is shared by every GifPlayView rather than
     * tied to this adapter.
     */
    public void setCount(int count) {
        GifPlayView.count = count;
    }

    // 每次滑动后加载的view
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Every instantiation goes through initView, which clears the list and starts a new
        // first-batch load before the page is attached.
        initView(position);
        container.addView(views.get(position), 0);
        return views.get(position);
    }

    // 每次滑动后之前的view会执行这个
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Uses the same modulus mapping as initView, so it removes the view that instantiateItem
        // added.
        container.removeView(views.get(position % VIEW_NUM));
    }

    public boolean isTc() {
        return isTc;
    }

    /**
     * The flag is read when rows are built, so the first page is reloaded to redraw its characters
     * in the chosen script.
     */
    public void setTc(boolean isTc) {
        this.isTc = isTc;
        updateView();

    }

    /**
     * Like setCount and setTime, this changes static GifPlayView state that all instances share.
     */
    public void setBoolean(boolean isStop) {
        GifPlayView.stop = isStop;
    }

    public void setTime(long time) {
        GifPlayView.replayTime = time;
    }

    /**
     * Only the first child of the page is passed on. That child is where showSentenceViewOnly and
     * the loader look up llSentence.
     */
    private void initView(final int position) {
        //初始化view
        View contentView = views.get(position % VIEW_NUM);
        // This tag is overwritten right away by showSentenceViewOnly with the new load id. The id,
        // not the position, is what handleMessage compares against.
        contentView.setTag(position);
        View definitionsView =((ViewGroup) contentView).getChildAt(0);
        showSentenceViewOnly(contentView,definitionsView);
    }

    /**
     * The loop breaks after its first pass, so only views.get(0) reloads. If views is empty,
     * nothing happens.
     */
    private void updateView() {
        // 只刷新第一页
        for (View view : views) {
            View definitionsView =((ViewGroup) view).getChildAt(0);
            showSentenceViewOnly(view,definitionsView);
            break;
        }
    }

    /**
     * Starts a fresh load: it installs the scroll trigger, clears existing rows, stamps a new load
     * id and starts the loader thread. Any batch still in flight from an earlier id is then
     * dropped on arrival.
     */
    private void showSentenceViewOnly(View view,View definitionsView) {

        definitionsView.findViewById(R.id.llSentence).setVisibility(View.VISIBLE);

        // setOnScrollChangeListener keeps a single listener, so repeated calls replace it instead
        // of stacking triggers.
        definitionsView.<NestedScrollView>findViewById(R.id.esv_Sentence).setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {

            @Override
            public void onScrollChange(NestedScrollView scrollView, int x, int y, int oldX,int oldY) {
                // Fires within 100 px of the bottom. Example: a viewport of height 800 over
                // content of height 2000 triggers once y exceeds 1100, because 800 + 1101 > 1900.
                if (scrollView.getHeight()+y > scrollView.getChildAt(0).getMeasuredHeight()-100 && getmoreable) {
                    getmoreable=false;
                    getMoreResults();
                    // 加载更多数据
                }
            }
        });
        LinearLayout llSentence = definitionsView.findViewById(R.id.llSentence);
        // Clearing the rows also resets the offset the loader computes from the child count, so
        // the query restarts from the beginning.
        llSentence.removeAllViews();
        // Blocks the scroll trigger until handleMessage decides whether more results exist.
        getmoreable=false;
        view.setTag(++loadId);
        Thread thread = new  LoadSentenceThread(view,definitionsView,loadId);
        thread.start();
    }



    /**
     * A fontSize preference of 1 or 2 picks the first or second dimension. Any other value,
     * including an unset one, falls through to the third. The two private helpers below follow the
     * same mapping.
     */
    public int getTextSizeId() {
        int size = pref.getPreferenceIntValue("fontSize");
        if (size == 1) {
            return R.dimen.tv_defactivity_defitions_size;
        } else if (size == 2) {
            return R.dimen.tv_defactivity_defitionn_size;
        } else {
            return R.dimen.tv_defactivity_defitionl_size;
        }
    }

    private int getMoreInfoSizeId() {
        int size = pref.getPreferenceIntValue("fontSize");
        if (size == 1) {
            return R.dimen.tv_moreinfo_titles_size;
        } else if (size == 2) {
            return R.dimen.tv_moreinfo_titlen_size;
        } else {
            return R.dimen.tv_moreinfo_titlel_size;
        }
    }

    private int getMoreInfoContentSizeId() {
        int size = pref.getPreferenceIntValue("fontSize");
        if (size == 1) {
            return R.dimen.tv_moreinfo_contents_size;
        } else if (size == 2) {
            return R.dimen.tv_moreinfo_contentn_size;
        } else {
            return R.dimen.tv_moreinfo_contentl_size;
        }
    }



    /**
     * The pager always shows exactly one page, the sentence list.
     */
    @Override
    public int getCount() {
        return 1;
    }

    /**
     * instantiateItem returns the page view itself, so identity comparison is enough.
     */
    @Override
    public boolean isViewFromObject(View arg0, Object arg1) {
        return arg0 == arg1;
    }

    /**
     * Loads one batch of sentences off the UI thread and renders it through the Handler. The
     * Handler is created in a field initializer while the thread object is being built, so it
     * binds to the Looper of the constructing thread. Construct this loader on the UI thread.
     */
    public class LoadSentenceThread extends Thread {

        private View parentView;

        private View view;

        /**
         * Holds the load id this batch belongs to, not a pager position.
         */
        private int position;


        public LoadSentenceThread(View parentView,View view,int position) {
            this.parentView = parentView;
            this.view = view;
            this.position = position;

        }

        @Override
        public void run() {
            IDataManage manage = DataManageFactory.getDataManageInstance(0);
            hsk =null;


            // The offset passed to the query is the number of rows already shown minus one. A
            // fresh load, with no rows, passes -1.
            ArrayList<Sentence> sentenceList = manage.getExampleSentenceBySearchText(((LinearLayout) view.findViewById(R.id.llSentence))
                    .getChildCount()-1, searchText);
            // Stored on the thread object so the callback, run later on the Handler's thread, can
            // read the batch.
            this.sentenceList=sentenceList;
            // Hands rendering to the Handler, because the views must be changed on the thread that
            // owns them.
            Message msg = handler.obtainMessage(0);
            handler.sendMessage(msg);



        }

        private String hsk;

        private ArrayList<Sentence> sentenceList;
        /**
         * Must be declared above handler: field initializers run in order, and the Handler would
         * otherwise receive a null callback. Returning false only lets Handler's own handleMessage
         * run as well.
         */
        private Handler.Callback callback = new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                // Drops the batch if the page's tag no longer equals the load id this thread was
                // created for. The tag is set in showSentenceViewOnly.
                if (position == (int)parentView.getTag()) {
                    LinearLayout llSentence =((LinearLayout)view.findViewById(R.id.llSentence));
                    ((Activity)context).findViewById(R.id.ll_moredate).setVisibility(View.VISIBLE);
                    // A preference value of 2 enables the extra check below, which applies only to
                    // an empty first batch.
                    boolean showAd = pref.getPreferenceIntValue("downloadingSentence") == 2;
                    View v = view.findViewById(R.id.llSentenceFrame);
                    // With no results and no rows at all, this path marks the end of the results
                    // and returns before llSentenceFrame becomes visible, so the frame stays
                    // hidden.
                    if ((sentenceList == null || sentenceList.size() == 0) && showAd && llSentence.getChildCount() == 0) {
                        getmoreable=false;
                        ((LinearLayout)((Activity)context).findViewById(R.id.ll_moredate)).getChildAt(0).setVisibility(View.GONE);
                        TextView text=(TextView)((LinearLayout)((Activity)context).findViewById(R.id.ll_moredate)).getChildAt(1);
                        if(text!=null)
                        {
                            text.setText("All the search results have been loaded");
                        }
                        return false;
                    }
                    v.setVisibility(View.VISIBLE);
                    // The tag keeps the raw batch on the list container. This code never reads it
                    // back.
                    llSentence.setTag(sentenceList);
                    // An empty batch after earlier rows, or one with the preference off, still
                    // shows the frame but stops further loading.
                    if(sentenceList==null||sentenceList.size()==0)
                    {
                        getmoreable=false;
                        ((LinearLayout)((Activity)context).findViewById(R.id.ll_moredate)).getChildAt(0).setVisibility(View.GONE);
                        TextView text =(TextView)((LinearLayout) ((Activity)context).findViewById(R.id.ll_moredate)).getChildAt(1);
                        if(text!=null)
                        {
                            text.setText("All the search results have been loaded");
                        }
                        return false;

                    }
                    // Each sentence gets one inflated sentence_flow row: an English line, a source
                    // line, a flow of character views and a voice button.
                    for (int i = 0; i < sentenceList.size(); i++) {
                        Sentence sentence = sentenceList.get(i);
                        // Spaces are removed so that character index j in sc lines up with
                        // syllable j in the pinyin arrays split below.
                        sentence.setSc(sentence.getSc().replace(" ", ""));
                        sentence.setTc(sentence.getTc().replace(" ", ""));
                        sentence.setPinyinNum(sentence.getPinyinNum().replace("\u0164 ", "").replace(" ",""));
                        sentence.setPinyinTone(sentence.getPinyinTone().replace("\u0164 ", "").replace(" ",""));

                        LinearLayout llSentenceItem =(LinearLayout)LayoutInflater.from(context).inflate(R.layout.sentence_flow, null);
                        llSentence.addView(llSentenceItem);

                        // 英文释义
                        if(sentence.getDefinition() != null){
                            TextView tvDefinition = (TextView)llSentenceItem.findViewById(R.id.tvEngDef);
                            String eng = "" + sentence.getDefinition().charAt(0);
                            eng = eng.toUpperCase();
                            String def = sentence.getDefinition();
                            // 处理china单词的大小写问题
                            if(def.contains("china") || def.contains("chinese")){
                                def = def.replaceAll("china", "China").replaceAll("chinese", "Chinese");
                                sentence.setDefinition(def);
                            }
                            tvDefinition.setText(eng + def.substring(1, def.length()));
                        }
                        //Mark
                        if(sentence.getAuthor() != null){
                            TextView tvMark = (TextView)llSentenceItem.findViewById(R.id.tvMark);
                            // One specific author value is shown with a fixed label. Any other
                            // author is shown upper-cased after "FROM ".
                            if(sentence.getAuthor().equals("minetia")){
                                tvMark.setText("FROM SampleDict.example");
                            }else{
                                tvMark.setText("FROM " + sentence.getAuthor().toUpperCase());
                            }
                        }

                        FlowLayout flowLayout = (FlowLayout) llSentenceItem.findViewById(R.id
                                .fl_sentence);
                        // The id is later used as an index into the parent. id + 1 and id - 1 are
                        // read as the neighbouring rows of character views when a selected word
                        // crosses a row boundary.
                        flowLayout.setId(llSentenceItem.getChildCount() - 2);
                        // The numbered pinyin is always kept, for word lookup and voice playback.
                        // pys switches to tone-mark pinyin only for display.
                        final String[] pinyinNos = sentence.getPinyinNum().split("\u0164");
                        String[] pys = isTone ? sentence.getPinyinTone().split("\u0164") : pinyinNos;
                        for (int j = 0; j < sentence.getSc().length(); j++) {
                            String s = " ";
                            if (!s.equals(sentence.getSc().substring(j, j + 1))) {
                                CharacterUnitView charView = new CharacterUnitView(context);
                                charView.setToneColor(isToneColor);
                                // Encodes sentence index times 1000 plus character index. For
                                // example, the sixth character of the third sentence gets 2005.
                                // The voice callbacks look views up by this tag.
                                charView.setTag(i * 1000 + j);
                                charView.setSmallSize();
                                final int index = j;
                                charView.setOnCharViewClickListener(new CharacterUnitView
                                        .OnCharViewClickListener() {
                                    @Override
                                    public void onClickChar(CharacterUnitView view) {
                                        // Clicks on non-Chinese characters are ignored.
                                        if (SearchUtil.getChineseNums(sentence.getSc().substring
                                                (index, index + 1)) == 0) {
                                            return;
                                        }
                                        ArrayList<SentenceWord> wordList = new ArrayList<>();
                                        int length = sentence.getSc().length();
                                        String text = sentence.getSc();
                                        SentenceWord sentenceWord;
                                        // Collects every distinct substring of 2 to 4 characters
                                        // that contains the clicked index. Only the first
                                        // non-negative start, index - 3 clipped to 0, is used,
                                        // because the label break ends the outer loop. The j loop
                                        // then shifts the start forward to the clicked index.
                                        // Example: index 5 in a long sentence gives [2,6), [3,6),
                                        // [3,7), [4,6) up to [5,9), nine candidates in all.
                                        OUT:
                                        for (int i = 0; i < 4; i++) {// 移动开始的word
                                            int startIndex = index - 3 + i;
                                            if (startIndex < 0) {
                                                continue;
                                            }
                                            for (int j = 0; j < 4 - (startIndex - index + 3); j++) {// 移动字头字尾
                                                for (int k = index + 1; k <= index + 4; k++) {// 无小于index+1的，可省去一次循环
                                                    // A length of 1 is skipped without breaking, so
                                                    // longer ends are still tried. A length over 4, or
                                                    // an end past the sentence, breaks the k loop, since
                                                    // larger k only makes the result longer.
                                                    if (k - startIndex - j > 1) {// 只查大于一个字的
                                                        if (k - startIndex - j <= 4 && k <= length) {
                                                            final String subString = text
                                                                    .substring(startIndex + j, k);
                                                            // Identical text found at different offsets is added
                                                            // only once.
                                                            boolean isSame = false;
                                                            for (SentenceWord sw : wordList) {
                                                                if (sw.word.equals(subString)) {
                                                                    isSame = true;
                                                                    break;
                                                                }
                                                            }
                                                            if (!isSame) {
                                                                sentenceWord = new SentenceWord();
                                                                sentenceWord.word = subString;
                                                                sentenceWord.wordPinyin = "";
                                                                // The word's pinyin is the concatenation of its
                                                                // syllables. Missing syllables add nothing.
                                                                for (int l = startIndex + j; l < k; l++) {
                                                                    sentenceWord.wordPinyin += pinyinAt(pinyinNos, l);
                                                                }
                                                                wordList.add(sentenceWord);
                                                            }
                                                        } else {
                                                            break;
                                                        }
                                                    }
                                                }
                                            }
                                            break OUT;
                                        }
                                        CharacterBaseInfo selectWord;
                                        // No candidates happen only when no multi-character
                                        // substring fits, for example in a one-character sentence,
                                        // so the single character is looked up with its pinyin.
                                        if (wordList.isEmpty()) {
                                            selectWord = DMPUtil.getDBManager()
                                                    .searchCharactersByScPinYin(sentence.getSc()
                                                            .substring(index, index + 1),
                                                            pinyinAt(pinyinNos, index));
                                        } else {
                                            Collections.sort(wordList, new
                                                    Comparator() {
                                                        @Override
                                                        public int compare(Object o1, Object o2) {
                                                            SentenceWord sw1 = (SentenceWord) o1;
                                                            SentenceWord sw2 = (SentenceWord) o2;
                                                            // Sorts the longest candidates first. Lengths are 2
                                                            // to 4, so comparing their decimal strings gives the
                                                            // same order as comparing the numbers.
                                                            return String.valueOf(sw2.word.length())
                                                                    .compareTo(String.valueOf(sw1.word.length()));
                                                        }
                                                    });
                                            selectWord = DMPUtil.getDBManager()
                                                    .searchCharactersByScPinYin(wordList);
                                            // Falls back to the clicked character alone when no
                                            // candidate word is found in the dictionary.
                                            if (selectWord == null) {
                                                selectWord = DMPUtil.getDBManager()
                                                        .searchCharactersByScPinYin(sentence.getSc()
                                                                .substring(index, index + 1),
                                                                pinyinAt(pinyinNos, index));
                                            }
                                        }
                                        if (selectWord == null) {
                                            return;
                                        }
                                        ArrayList<CharacterUnitView> selectViewList = new
                                                ArrayList<>();
                                        // For a multi-character match, the views that make up the
                                        // word are collected, even across row boundaries. A single
                                        // character selects only the clicked view.
                                        int word = selectWord.getSc().length();
                                        if (word > 1) {
                                            for (SentenceWord sw : wordList) {
                                                if (sw.word.length() == word && sw.word.equals(selectWord.getSc())) {
                                                    // clickIndex is the clicked view's place within its
                                                    // own row.
                                                    ViewGroup p1 = (ViewGroup) view.getParent();
                                                    int clickIndex = 0;
                                                    for (int k = 0; k < p1.getChildCount(); k++) {
                                                        if (view == p1.getChildAt(k)) {
                                                            clickIndex = k;
                                                            break;
                                                        }
                                                    }
                                                    ViewGroup p2 = (ViewGroup) p1.getParent();
                                                    // Sums child counts of the parent's children up to
                                                    // and including the clicked row. Sentence indices at
                                                    // or beyond this total are taken from the next row.
                                                    int indexAdd = 0;
                                                    for (int k = 0; k < p2.getChildCount(); k++) {
                                                        indexAdd += ((ViewGroup) p2.getChildAt
                                                                (k)).getChildCount();
                                                        if (p2.getChildAt(k) == p1) {
                                                            break;
                                                        }
                                                    }
                                                    String s = "";
                                                    int rowIndex = 0;
                                                    // Scans a window of word - 1 characters on either
                                                    // side of the click, clipped to the sentence.
                                                    // Example: a word of 2 at index 5 covers indices 4
                                                    // to 6.
                                                    for (int i = index - word + 1; i <= index +
                                                            word - 1; i++) {
                                                        if (i >= 0 && i < text.length()) {
                                                            CharacterUnitView selectView;
                                                            // Indices past the clicked row are read from the
                                                            // start of the row at id + 1, in order, using
                                                            // rowIndex.
                                                            if (i >= indexAdd) {
                                                                selectView = (CharacterUnitView)
                                                                        ((ViewGroup) p2
                                                                                .getChildAt(p1
                                                                                        .getId
                                                                                                () +
                                                                                        1))
                                                                                .getChildAt
                                                                                        (rowIndex);
                                                                rowIndex++;
                                                            } else {
                                                                // Earlier indices are counted back from the clicked
                                                                // view. A negative offset wraps to the end of the
                                                                // row at id - 1.
                                                                int childIndex = clickIndex - index + i;
                                                                if (childIndex >= 0) {
                                                                    selectView = (CharacterUnitView) p1
                                                                            .getChildAt(childIndex);
                                                                } else {
                                                                    ViewGroup vp = ((ViewGroup) p2
                                                                            .getChildAt(p1
                                                                                    .getId() - 1));
                                                                    selectView = (CharacterUnitView) vp
                                                                            .getChildAt(vp.getChildCount() + childIndex);
                                                                }
                                                            }
                                                            s += selectView.getCharacter();
                                                            selectViewList.add(selectView);
                                                        }
                                                    }
                                                    // The text is cut to the same clipped window as the
                                                    // views, so an offset into the text matches an
                                                    // offset into selectViewList.
                                                    int a = index - word + 1 < 0 ? 0 : index -
                                                            word + 1;
                                                    int b = index + word > text.length() ? text.length() : index + word;
                                                    text = text.substring(a, b);
                                                    // Drops the views before the word, then trims the
                                                    // list to the word's length. Example: in "ABCDEFG",
                                                    // clicking F with word "FG" gives the window "EFG"
                                                    // at offset 1, which leaves the views for F and G.
                                                    a = text.indexOf(sw.word);
                                                    while (a > 0) {
                                                        selectViewList.remove(0);
                                                        a--;
                                                    }
                                                    while (word < selectViewList.size()) {
                                                        selectViewList.remove(word);
                                                    }
                                                    break;
                                                }
                                            }
                                        } else {
                                            selectViewList.add(view);
                                        }
                                        // The dialog receives the selected views, the dictionary
                                        // entry and the current script flag.
                                        Bundle bundle = new Bundle();
                                        bundle.putSerializable("selectViewList", selectViewList);
                                        bundle.putSerializable("selectWord", selectWord);
                                        bundle.putBoolean("isTc", isTc);
                                        ((BaseActivity) context).showCallBackDialog("selectWordDialog", SelectWordDialog.class,
                                                null, bundle);
                                    }
                                });
                                // Pinyin is shown only when both arrays have an entry for this
                                // index. Otherwise the character is shown without pinyin.
                                if (pys.length > j && pinyinNos.length > j) {
                                    if (isTc && sentence.getTc() != null) {
                                        charView.setText(sentence.getTc().substring(j, j + 1),
                                                pys[j], pinyinNos[j]);
                                    } else {
                                        charView.setText(sentence.getSc().substring(j, j + 1),
                                                pys[j], pinyinNos[j]);
                                    }
                                } else {
                                    if (isTc && sentence.getTc() != null) {
                                        charView.setText(sentence.getTc().substring(j, j + 1), "",
                                                "");
                                    } else {
                                        charView.setText(sentence.getSc().substring(j, j + 1), "",
                                                "");
                                    }
                                }
                                flowLayout.addView(charView);
                            }
                        }
                        // Copied into a final local so the voice click handler keeps this row's
                        // sentence number.
                        final int sentenceNum = i;
                        ImageView imageView = (ImageView) llSentenceItem.findViewById(R.id.iv_voice);
                        imageView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Playback callbacks highlight and un-highlight characters in this
                                // row by tag. A view is found only if the position VoiceUtil
                                // reports equals the i * 1000 + j tag set above.
                                voiceUtil.start((BaseActivity) context, sentenceNum,
                                        pinyinNos, true, new VoiceUtil.OnPlayListener() {
                                            @Override
                                            public void startPlay(int position) {
                                                View childAt = llSentenceItem.findViewWithTag
                                                        (position);
                                                if (childAt != null) {
                                                    ((CharacterUnitView) childAt)
                                                            .setplayvoice(true);
                                                }
                                            }

                                            @Override
                                            public void finishPlay(int position) {
                                                View childAt = llSentenceItem.findViewWithTag
                                                        (position);
                                                if (childAt != null) {
                                                    ((CharacterUnitView) childAt).setplayvoice
                                                            (false);
                                                }
                                            }

                                            @Override
                                            public void allFinishPlay(int position) {
                                                View childAt = llSentenceItem.findViewWithTag
                                                        (position);
                                                if (childAt != null) {
                                                    ((CharacterUnitView) childAt).setplayvoice
                                                            (false);
                                                }

                                            }
                                        });
                            }
                        });
                    }

                    // A batch whose size is not a multiple of 20 is taken as the last page of
                    // results. Example: 13 rows end loading, while 20 or 40 rows leave the trigger
                    // armed.
                    if (sentenceList.size() == 0) {
                        getmoreable=false;
                        ((Activity)context).findViewById(R.id.ll_moredate).setVisibility(View.GONE);
                    }else if(!(sentenceList.size()%20==0))
                    {
                        getmoreable=false;
                        ((LinearLayout)((Activity)context).findViewById(R.id.ll_moredate)).getChildAt(0).setVisibility(View.GONE);
                        TextView text=(TextView)((LinearLayout)((Activity)context).findViewById(R.id.ll_moredate)).getChildAt(1);
                        if(text!=null)
                        {
                            text.setText("All the search results have been loaded");
                        }

                    }else {
                        ((Activity)context).findViewById(R.id.ll_moredate).setVisibility(View.VISIBLE);
                        // A full batch shows the localised loading text and re-enables the scroll
                        // trigger for the next batch.
                        String txt=lanPref.getPreferenceStringValue("common_txt_loading");
                        CharSequence loadingText = txt;
                        TextView text=(TextView)((LinearLayout)((Activity)context).findViewById(R.id.ll_moredate)).getChildAt(1);
                        text.setText(loadingText);
                        getmoreable=true;
                    }
                }
                return false;
            }
        };

        private Handler handler = new Handler(callback);




    }




}
