/*
 * Drives a ViewPager of dictionary entries, one CharacterBaseInfo from wordList per pager
 * position. Only four page views exist, and position p reuses views[p % 4]. Each page has four
 * panels: single-character definition, multi-character definition, stroke writing and more info.
 * instantiateItem calls initView, which stores the position as the page tag, shows the panel
 * chosen by showItem and binds it at once, then binds the other panels 100 ms later. order()
 * arranges and hides sections from the display configuration, marking hidden ones under
 * MustHiddenTagKey so later visibility changes leave them GONE. Sentences, notes, synonyms and
 * antonyms load off the main thread, and their callbacks either check the page tag or cancel the
 * previous query before touching views.
 */
package com.minetia.dictionary.activity.adapter;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.MailTo;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.SparseIntArray;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.GlideDrawableImageViewTarget;
import com.flurry.android.FlurryAgent;
import com.minetia.common.platforms.GBUserInfo;
import com.minetia.core.util.BaseUtils;
import com.minetia.core.util.LanguagePreferences;
import com.minetia.core.util.VersionUtil;
import com.minetia.dictionary.Constant;
import com.minetia.dictionary.DicApplication;
import com.minetia.dictionary.PreferencesWrapper;
import com.minetia.dictionary.UI.dialog.GiftDialog;
import com.minetia.dictionary.UI.dialog.NoteMoreDialog;
import com.minetia.dictionary.UI.dialog.SelectDialog;
import com.minetia.dictionary.UI.dialog.SelectWordDialog;
import com.minetia.dictionary.activity.activity.AddNoteActivity;
import com.minetia.dictionary.activity.activity.DefinitionActivity;
import com.minetia.dictionary.activity.activity.LoginActivity;
import com.minetia.dictionary.activity.activity.MainActivity;
import com.minetia.dictionary.activity.customview.ExportbleView;
import com.minetia.dictionary.activity.customview.FlowLayout;
import com.minetia.dictionary.activity.customview.RadicalsView;
import com.minetia.dictionary.activity.helper.DetailDisplayInfoHelper;
import com.minetia.dictionary.activity.helper.NoteDataHelper;
import com.minetia.dictionary.activity.helper.NoteDataHelper.NoteBean;
import com.minetia.dictionary.adapter.SentenceWord;
import com.minetia.dictionary.db.DataManageFactory;
import com.minetia.dictionary.db.IDataManage;
import com.minetia.dictionary.memberShip.MemberShipManager;
import com.minetia.dictionary.model.table.CharacterBaseInfo;
import com.minetia.dictionary.model.table.DoubleCharacters;
import com.minetia.dictionary.model.table.MdbgCharacters;
import com.minetia.dictionary.model.table.MeasureWord;
import com.minetia.dictionary.model.table.Radicals;
import com.minetia.dictionary.model.table.Sentence;
import com.minetia.dictionary.model.table.SingleCharacters;
import com.minetia.dictionary.model.table.UndiscernWord;
import com.minetia.dictionary.search.SearchUtil;
import com.minetia.dictionary.util.DMPUtil;
import com.minetia.dictionary.util.FileUtil;
import com.minetia.dictionary.util.LogUtil;
import com.minetia.dictionary.util.SafeArrayList;
import com.minetia.dictionary.util.ThreadUtil;
import com.minetia.dictionary.util.VoiceUtil;
import com.minetia.dictionary.view.CharacterUnitView;
import com.minetia.dictionary.view.DashedLine;
import com.minetia.dictionary.view.GifPlayView;
import com.minetia.dictionary.view.GuideView;
import com.minetia.dictionary.view.SelectTextView;
import com.minetia.wcc.dictionary.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * PagerAdapter whose page objects are the page views themselves. It also listens for taps on the
 * sentence frames of both definition panels, which the constructor wires to onClick.
 */
public class DefAdapter extends PagerAdapter implements View.OnClickListener {
    /**
     * Values of showItem. initView binds the matching panel first, and showChild makes only that
     * panel visible on each page.
     */
    public static final int SHOW_DEFINITION = 0;
    public static final int SHOW_WRITING = 1;
    public static final int SHOW_INFO = 2;
    /**
     * Number of recycled page views. Position p uses views[p % 4], so positions 1, 5 and 9 share
     * one view, and its content is rebuilt whenever the view is bound to another position.
     */
    private static final int VIEW_NUM = 4;
    /**
     * Characters that have a memory image. selectInfoItem loads the picture only when the
     * displayed character's sc is contained in this string.
     */
    static final String haveimagewords = "\u4e00\u4e03\u4e07\u4e09\u4e0d\u4e24\u4e5d\u4e66\u4e70\u4e8c\u4e94\u4eba\u4ed6\u4f60\u5154\u516b\u516d\u5341\u5343\u53bb\u53f3\u5403\u54ea\u5582\u559d\u56db\u5927\u5929\u5976\u597d\u5b69\u5bb6\u5de6\u5e26\u5e74\u5e97\u5f88\u5fd9\u5feb\u6162\u6211\u624b\u63a5\u662f\u6709\u6765\u6ca1\u6e34\u7231\u725b\u72d7\u732a\u7334\u767d\u767e\u76d8\u770b\u7b14\u7d2f\u7ea2\u7ed9\u7f8a\u8001\u8089\u80cc\u8336\u83dc\u84dd\u864e\u86c7\u8981\u8def\u8f66\u9001\u90a3\u9152\u91cc\u95ee\u96be\u996d\u997f\u9a6c\u9e21\u9e2d\u9ed1\u9f20\u9f99";
    /**
     * Character views of the alternate-pronunciation rows built by the last selectInfoItem call.
     * Each call on a character with a definition replaces it with a new list.
     */
    List<View> mChangeViews = new ArrayList<>();
    /**
     * Page position last passed to setTextNum. isTc(), report and addMyNoteFromLocal read it, not
     * the position of a clicked page.
     */
    int selectposition = 0;
    /**
     * 每页是否显示繁体
     */
    HashMap<Integer, Boolean> pbMap = new HashMap<>();
    private DefinitionActivity aty;
    /**
     * Default traditional-character flag, used for any position that has no entry in pbMap.
     */
    private boolean isTc;
    /**
     * When true, tone-mark pinyin is drawn above characters; when false, the numbered pinyin is
     * used for both the tone and number arguments.
     */
    private boolean isTone;
    private boolean isToneColor;
    /**
     * Index of the character chosen inside a multi-character word on the writing or info panel;
     * setTextNum(-1) sets it to -1, and clickWritingShare reads it.
     */
    private int selectTextNum = 0;
    private OnTextNumListener onTextNumListener;
    /**
     * Entries shown by the pager; the list index equals the pager position. When the constructor
     * receives null, the list is filled from the global search results instead.
     */
    private ArrayList<CharacterBaseInfo> wordList = new ArrayList<>();
    /**
     * The four recycled page views, inflated once in the constructor and never replaced.
     */
    private List<View> views = new ArrayList<View>();
    /**
     * Reused buffer for the screen coordinates of the last tapped character; getLocation returns
     * this same array, so callers see later taps overwrite it.
     */
    private int[] location = new int[2];
    private int wordTableType;
    /**
     * Panel that every page shows (SHOW_DEFINITION, SHOW_WRITING or SHOW_INFO); it starts on the
     * definition panel.
     */
    private int showItem = 0;
    private PreferencesWrapper pref;
    /**
     * The selected word, character index and unit view from the last character tap in initDefMore;
     * SelectDialog reads them back through the getters.
     */
    private CharacterBaseInfo selectCharInfo;
    private int selectIndex;
    private CharacterUnitView selectView;
    private VoiceUtil voiceUtil;
    private String searchText;
    /**
     * Tag key marking a section that the display configuration hides. A non-null tag under this
     * key stops the data-loading code from making that section visible again.
     */
    private int MustHiddenTagKey = 587202560;
    /**
     * Tag key, reusing a view id, that marks the definition section placed last by
     * orderDefinition. showNotes reads it on the note frame to decide the bottom divider.
     */
    private int LastItemTagKey = R.id.vLineBottom;
    /**
     * 控制大字显示
     */
    private boolean isShowAdvanced;
    /**
     * Character indexes to draw as advanced in the word that initDefMore is building; initDefMore
     * clears it at the start of each call, so it carries no state between words.
     */
    private SparseIntArray unTopList = new SparseIntArray();
    private LanguagePreferences lanPref;
    /**
     * Row width limits computed once in the constructor from the screen width; initDefMore uses
     * rowWordWidth to wrap long words.
     */
    private int rowWordWidth;
    private int rowSentenceWidth;


    /**
     * Inflates all four page views up front and wires both definition panels' sentence frames to
     * onClick. It then applies the section order before computing row widths.
     */
    public DefAdapter(DefinitionActivity aty, boolean isTc, boolean isTone, boolean isToneColor,
                      boolean isShowAdvanced, boolean isAutoPlay, ArrayList<CharacterBaseInfo> wordList,
                      OnTextNumListener onTextNumListener, VoiceUtil voiceUtil) {
        this.aty = aty;
        this.isTc = isTc;
        this.isTone = isTone;
        this.isToneColor = isToneColor;
        this.isShowAdvanced = isShowAdvanced;
        this.voiceUtil = voiceUtil;
        this.onTextNumListener = onTextNumListener;
        // Null means the caller had no list, so the global search results are copied into the
        // empty list created by the field initializer.
        if (wordList == null) {
            initWordList();
        } else {
            this.wordList = wordList;
        }
        pref = PreferencesWrapper.getInstanse(aty);
        lanPref = LanguagePreferences.getInstanse(DicApplication.getContext());
        for (int i = 0; i < VIEW_NUM; i++) {
            // The content view is passed only so the inflated root gets proper layout params;
            // attachToRoot false keeps it detached until instantiateItem adds it to the pager.
            View view = LayoutInflater.from(aty).inflate(R.layout.item_definition, (ViewGroup) aty.findViewById(android.R.id.content), false);
            ((ViewGroup) view).getChildAt(0).findViewById(R.id.llSentenceFrame).setOnClickListener(this);
            ((ViewGroup) view).getChildAt(1).findViewById(R.id.llSentenceFrame).setOnClickListener(this);

            views.add(view);
        }
        // No page has a position tag yet here, so order only arranges sections and binds no data.
        order();

        //取得屏幕的宽度
        DisplayMetrics dm = aty.getResources().getDisplayMetrics();
        int screenWidth = dm.widthPixels;
        // 计算一个词占得宽度
        rowWordWidth = (int) (screenWidth - (aty.getResources().getDimension(R.dimen.paddingLeft) * 4));
        // Same formula as rowWordWidth, kept as a separate field.
        rowSentenceWidth = (int) ((screenWidth - (aty.getResources().getDimension(R.dimen.paddingLeft) * 4)));
    }


    /**
     * Reads the current section order and applies it to every page view. Pages that already show a
     * position (tag set) are rebound, so their content matches the new layout.
     */
    public void order() {

        final SafeArrayList<String> definitionShows = new SafeArrayList<String>();
        final SafeArrayList<String> writtingShows = new SafeArrayList<String>();
        final SafeArrayList<String> moreShows = new SafeArrayList<String>();

        // The fetcher reports each panel's visible sections through three callbacks. The loop
        // below uses whatever they have added by the time fetch returns.
        DetailDisplayInfoHelper.fetch(new DetailDisplayInfoHelper.DetailDisplayDataFetcher() {

            @Override
            public void definition(List<String> shows, List<String> css) {
                definitionShows.addAll(shows);
            }

            @Override
            public void writting(List<String> shows, List<String> css) {
                writtingShows.addAll(shows);
            }

            @Override
            public void more(List<String> shows, List<String> css) {
                moreShows.addAll(shows);
            }

        });

        // Every page gets the same order for all three panels, including pages not currently
        // attached to the pager.
        for (View view : views) {
            ViewGroup viewGroup = (ViewGroup) view;
            orderDefinition(viewGroup, definitionShows);
            orderWritting(viewGroup, writtingShows);
            orderMore(viewGroup, moreShows);

            // A non-null tag is the position the page shows; initView rebinds it with the new
            // arrangement.
            if (view.getTag() != null) {
                initView((int) view.getTag());
            }
        }

    }

    /**
     * Stacks the enabled definition sections, in configured order, under llInfo in both the single
     * panel (child 0) and the multi panel (child 1), then hides the rest. Each section is found by
     * id in both panels, and both copies get identical rules and tags.
     */
    public void orderDefinition(ViewGroup viewGroup, List<String> definitionShows) {
        View scope = viewGroup.getChildAt(0).findViewById(R.id.llSentenceFrame);
        View measure = viewGroup.getChildAt(0).findViewById(R.id.ll_measure);
        View notes = viewGroup.getChildAt(0).findViewById(R.id.llAddNoteFrame);
        View homoionym = viewGroup.getChildAt(0).findViewById(R.id.rlHomoionym);
        View antonym = viewGroup.getChildAt(0).findViewById(R.id.rlAntonym);

        View scope_More = viewGroup.getChildAt(1).findViewById(R.id.llSentenceFrame);
        View measure_More = viewGroup.getChildAt(1).findViewById(R.id.ll_measure);
        View notes_More = viewGroup.getChildAt(1).findViewById(R.id.llAddNoteFrame);
        View homoionym_More = viewGroup.getChildAt(1).findViewById(R.id.rlHomoionym);
        View antonym_More = viewGroup.getChildAt(1).findViewById(R.id.rlAntonym);

        // Starts as every known section. Each one found in definitionShows is removed, so whatever
        // remains is hidden by the second loop.
        List<String> hiddenItem = new ArrayList<String>(DetailDisplayInfoHelper.defaultOrder_Definition);

        // Anchor for the next section; each placed section becomes the anchor of the one after it.
        // For example, shows [example sentence, measure words] puts the sentences below llInfo and
        // the measure words below llSentenceFrame.
        int beforeViewId = R.id.llInfo;

        for (String shows : definitionShows) {
            if (shows.equals("worddetails_txt_measurewordsforapp")) {
                RelativeLayout.LayoutParams measurelp = (RelativeLayout.LayoutParams) measure.getLayoutParams();
                // addRule with BELOW replaces any earlier BELOW anchor on these params, so calling
                // order again re-stacks sections instead of adding conflicting rules.
                measurelp.addRule(RelativeLayout.BELOW, beforeViewId);
                RelativeLayout.LayoutParams measurelp_More = (RelativeLayout.LayoutParams) measure_More.getLayoutParams();
                measurelp_More.addRule(RelativeLayout.BELOW, beforeViewId);
                hiddenItem.remove("worddetails_txt_measurewordsforapp");
                // Clearing the must-hidden tag lets the data-loading code show this section again
                // after an earlier configuration hid it.
                measure.setTag(MustHiddenTagKey, null);
                measure_More.setTag(MustHiddenTagKey, null);
                measure.setVisibility(View.VISIBLE);
                measure_More.setVisibility(View.VISIBLE);
                // Only the final entry of definitionShows gets the last-item tag; earlier entries
                // have it cleared, so a reorder moves the mark. indexOf finds the first equal
                // string.
                if (definitionShows.indexOf(shows) == definitionShows.size() - 1) {
                    measure.setTag(LastItemTagKey, new Object());
                    measure_More.setTag(LastItemTagKey, new Object());
                } else {
                    measure.setTag(LastItemTagKey, null);
                    measure_More.setTag(LastItemTagKey, null);
                }
                beforeViewId = R.id.ll_measure;
            } else if (shows.equals("app_worddetails_txt_examplesentence")) {
                RelativeLayout.LayoutParams scopelp = (RelativeLayout.LayoutParams) scope.getLayoutParams();
                scopelp.addRule(RelativeLayout.BELOW, beforeViewId);
                RelativeLayout.LayoutParams scopelp_More = (RelativeLayout.LayoutParams) scope_More.getLayoutParams();
                scopelp_More.addRule(RelativeLayout.BELOW, beforeViewId);
                hiddenItem.remove("app_worddetails_txt_examplesentence");
                scope.setTag(MustHiddenTagKey, null);
                scope_More.setTag(MustHiddenTagKey, null);
                scope.setVisibility(View.VISIBLE);
                scope_More.setVisibility(View.VISIBLE);
                if (definitionShows.indexOf(shows) == definitionShows.size() - 1) {
                    scope.setTag(LastItemTagKey, new Object());
                    scope_More.setTag(LastItemTagKey, new Object());
                } else {
                    scope.setTag(LastItemTagKey, null);
                    scope_More.setTag(LastItemTagKey, null);
                }
                beforeViewId = R.id.llSentenceFrame;
            } else if (shows.equals("worddetails_txt_memoryassistant")) {
                RelativeLayout.LayoutParams noteslp = (RelativeLayout.LayoutParams) notes.getLayoutParams();
                noteslp.addRule(RelativeLayout.BELOW, beforeViewId);
                RelativeLayout.LayoutParams noteslp_More = (RelativeLayout.LayoutParams) notes_More.getLayoutParams();
                noteslp_More.addRule(RelativeLayout.BELOW, beforeViewId);
                hiddenItem.remove("worddetails_txt_memoryassistant");
                notes.setTag(MustHiddenTagKey, null);
                notes_More.setTag(MustHiddenTagKey, null);
                notes.setVisibility(View.VISIBLE);
                notes_More.setVisibility(View.VISIBLE);
                if (definitionShows.indexOf(shows) == definitionShows.size() - 1) {
                    notes.setTag(LastItemTagKey, new Object());
                    notes_More.setTag(LastItemTagKey, new Object());
                } else {
                    notes.setTag(LastItemTagKey, null);
                    notes_More.setTag(LastItemTagKey, null);
                }
                beforeViewId = R.id.llAddNoteFrame;
            } else if (shows.equals("worddetails_txt_homoionym")) {
                RelativeLayout.LayoutParams homoionymlp = (RelativeLayout.LayoutParams) homoionym.getLayoutParams();
                homoionymlp.addRule(RelativeLayout.BELOW, beforeViewId);

                RelativeLayout.LayoutParams homoionymlp_More = (RelativeLayout.LayoutParams) homoionym_More.getLayoutParams();
                homoionymlp_More.addRule(RelativeLayout.BELOW, beforeViewId);

                hiddenItem.remove("worddetails_txt_homoionym");
                homoionym.setTag(MustHiddenTagKey, null);
                homoionym_More.setTag(MustHiddenTagKey, null);
                homoionym.setVisibility(View.VISIBLE);
                homoionym_More.setVisibility(View.VISIBLE);
                if (definitionShows.indexOf(shows) == definitionShows.size() - 1) {
                    homoionym.setTag(LastItemTagKey, new Object());
                    homoionym_More.setTag(LastItemTagKey, new Object());
                } else {
                    homoionym.setTag(LastItemTagKey, null);
                    homoionym_More.setTag(LastItemTagKey, null);
                }
                beforeViewId = R.id.rlHomoionym;
            } else if (shows.equals("worddetails_txt_antonym")) {
                RelativeLayout.LayoutParams antonymlp = (RelativeLayout.LayoutParams) antonym.getLayoutParams();
                antonymlp.addRule(RelativeLayout.BELOW, beforeViewId);

                RelativeLayout.LayoutParams antonymlp_More = (RelativeLayout.LayoutParams) antonym_More.getLayoutParams();
                antonymlp_More.addRule(RelativeLayout.BELOW, beforeViewId);

                hiddenItem.remove("worddetails_txt_antonym");
                antonym.setTag(MustHiddenTagKey, null);
                antonym_More.setTag(MustHiddenTagKey, null);
                antonym.setVisibility(View.VISIBLE);
                antonym_More.setVisibility(View.VISIBLE);
                if (definitionShows.indexOf(shows) == definitionShows.size() - 1) {
                    antonym.setTag(LastItemTagKey, new Object());
                    antonym_More.setTag(LastItemTagKey, new Object());
                } else {
                    antonym.setTag(LastItemTagKey, null);
                    antonym_More.setTag(LastItemTagKey, null);
                }
                beforeViewId = R.id.rlAntonym;
            }
        }

        // Sections missing from the configuration are removed from layout and tagged. The measure,
        // sentence and synonym loaders then keep them GONE.
        for (String shows : hiddenItem) {
            if (shows.equals("worddetails_txt_measurewordsforapp")) {
                measure.setVisibility(View.GONE);
                measure_More.setVisibility(View.GONE);
                measure.setTag(MustHiddenTagKey, new Object());
                measure_More.setTag(MustHiddenTagKey, new Object());
            } else if (shows.equals("app_worddetails_txt_examplesentence")) {
                scope.setVisibility(View.GONE);
                scope_More.setVisibility(View.GONE);
                scope.setTag(MustHiddenTagKey, new Object());
                scope_More.setTag(MustHiddenTagKey, new Object());
            } else if (shows.equals("worddetails_txt_memoryassistant")) {
                notes.setVisibility(View.GONE);
                notes_More.setVisibility(View.GONE);
                notes.setTag(MustHiddenTagKey, new Object());
                notes_More.setTag(MustHiddenTagKey, new Object());
            } else if (shows.equals("worddetails_txt_homoionym")) {
                homoionym.setVisibility(View.GONE);
                homoionym_More.setVisibility(View.GONE);
                homoionym.setTag(MustHiddenTagKey, new Object());
                homoionym_More.setTag(MustHiddenTagKey, new Object());
            } else if (shows.equals("worddetails_txt_antonym")) {
                antonym.setVisibility(View.GONE);
                antonym_More.setVisibility(View.GONE);
                antonym.setTag(MustHiddenTagKey, new Object());
                antonym_More.setTag(MustHiddenTagKey, new Object());
            }
        }
    }

    /**
     * Reorders the three writing rows inside llWriting. It removes the rows after the header,
     * re-adds the configured ones in order, then appends the unconfigured ones as GONE.
     */
    public void orderWritting(ViewGroup viewGroup, List<String> writtingShows) {
        View radicals = viewGroup.getChildAt(2).findViewById(R.id.rlRadicals);
        View mainradicaladdstrokes = viewGroup.getChildAt(2).findViewById(R.id.rlMainAdditional);
        View totalstrokes = viewGroup.getChildAt(2).findViewById(R.id.rlStrokes);
        ViewGroup top = (ViewGroup) viewGroup.getChildAt(2).findViewById(R.id.llWriting);

        // Assumes llWriting holds its header at index 0 followed by exactly these three rows. All
        // three are added back below, so the next call finds the same count.
        top.removeViews(1, 3);
        List<String> hiddenItem = new ArrayList<String>(Arrays.asList("worddetails_txt_radicals",
                "worddetails_txt_mainradicaladdstrokes", "worddetails_txt_totalstrokes"));

        for (String shows : writtingShows) {
            if (shows.equals("worddetails_txt_radicals")) {
                top.addView(radicals);
                hiddenItem.remove("worddetails_txt_radicals");
            } else if (shows.equals("worddetails_txt_mainradicaladdstrokes")) {
                top.addView(mainradicaladdstrokes);
                hiddenItem.remove("worddetails_txt_mainradicaladdstrokes");
            } else if (shows.equals("worddetails_txt_totalstrokes")) {
                top.addView(totalstrokes);
                hiddenItem.remove("worddetails_txt_totalstrokes");
            }
        }

        // Hidden rows are still re-attached so their views stay in the tree for findViewById; only
        // their visibility changes. No must-hidden tag is set on them.
        for (String shows : hiddenItem) {
            if (shows.equals("worddetails_txt_radicals")) {
                top.addView(radicals);
                radicals.setVisibility(View.GONE);
            } else if (shows.equals("worddetails_txt_mainradicaladdstrokes")) {
                top.addView(mainradicaladdstrokes);
                mainradicaladdstrokes.setVisibility(View.GONE);
            } else if (shows.equals("worddetails_txt_totalstrokes")) {
                top.addView(totalstrokes);
                totalstrokes.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Reorders the info sections inside llMore the same way, and also tags hidden ones under
     * MustHiddenTagKey because selectInfoItem changes their visibility per character.
     */
    public void orderMore(ViewGroup viewGroup, List<String> moreShows) {
        View meaning = viewGroup.getChildAt(3).findViewById(R.id.rlMeaning);
        View relatedword = viewGroup.getChildAt(3).findViewById(R.id.rlRelatedWord);
        View cantonese = viewGroup.getChildAt(3).findViewById(R.id.rlCantonese);

        View memoryImage = viewGroup.getChildAt(3).findViewById(R.id.rl_memoryimage);
        View divider = viewGroup.getChildAt(3).findViewById(R.id.vLineBottom);


        ViewGroup top = (ViewGroup) viewGroup.getChildAt(3).findViewById(R.id.llMore);
        // Removes five views after the header: the four sections and the bottom divider. The
        // divider is re-added after both loops, so it ends the list whatever the order.
        top.removeViews(1, 5);
        List<String> hiddenItem = new ArrayList<String>(Arrays.asList("worddetails_txt_alternatepronmean",
                "worddetails_txt_commonwordsusingapp", "worddetails_txt_cantonese", "worddetails_txt_memoryimage"));

        for (String shows : moreShows) {
            if (shows.equals("worddetails_txt_alternatepronmean")) {
                top.addView(meaning);
                hiddenItem.remove("worddetails_txt_alternatepronmean");
                // Enabled sections get their must-hidden tag cleared so selectInfoItem may show
                // them when data exists.
                meaning.setTag(MustHiddenTagKey, null);
            } else if (shows.equals("worddetails_txt_commonwordsusingapp")) {
                top.addView(relatedword);
                hiddenItem.remove("worddetails_txt_commonwordsusingapp");
                relatedword.setTag(MustHiddenTagKey, null);
            } else if (shows.equals("worddetails_txt_cantonese")) {
                top.addView(cantonese);
                hiddenItem.remove("worddetails_txt_cantonese");
                cantonese.setTag(MustHiddenTagKey, null);
            } else if (shows.equals("worddetails_txt_memoryimage")) {
                top.addView(memoryImage);
                hiddenItem.remove("worddetails_txt_memoryimage");
                memoryImage.setTag(MustHiddenTagKey, null);
            }
        }

        for (String shows : hiddenItem) {
            if (shows.equals("worddetails_txt_alternatepronmean")) {
                top.addView(meaning);
                meaning.setVisibility(View.GONE);
                meaning.setTag(MustHiddenTagKey, new Object());
            } else if (shows.equals("worddetails_txt_commonwordsusingapp")) {
                top.addView(relatedword);
                relatedword.setVisibility(View.GONE);
                relatedword.setTag(MustHiddenTagKey, new Object());
            } else if (shows.equals("worddetails_txt_cantonese")) {
                top.addView(cantonese);
                cantonese.setVisibility(View.GONE);
                cantonese.setTag(MustHiddenTagKey, new Object());
            } else if (shows.equals("worddetails_txt_memoryimage")) {
                top.addView(memoryImage);
                memoryImage.setVisibility(View.GONE);
                memoryImage.setTag(MustHiddenTagKey, new Object());
            }
        }

        top.addView(divider);

    }

    public void setSearchText(String search) {
        this.searchText = search;
    }

    public int getSelectTextNum() {
        return this.selectTextNum;
    }

    public void setSelectTextNum(int post) {
        this.selectTextNum = post;
    }

    /**
     * Appends the global search results to wordList. Search type 2 puts the multi-character
     * results before the single ones, and any other type the reverse. Other results follow,
     * skipping UndiscernWord entries.
     */
    public void initWordList() {
        if (DicApplication.searchDataManager.getSearchType() == 2) {
            if (DicApplication.searchDataManager.getArrDouble() != null) {
                wordList.addAll(DicApplication.searchDataManager.getArrDouble());
            }
            if (DicApplication.searchDataManager.getArrSingle() != null) {
                wordList.addAll(DicApplication.searchDataManager.getArrSingle());
            }
        } else {
            if (DicApplication.searchDataManager.getArrSingle() != null) {
                wordList.addAll(DicApplication.searchDataManager.getArrSingle());
            }

            if (DicApplication.searchDataManager.getArrDouble() != null) {
                wordList.addAll(DicApplication.searchDataManager.getArrDouble());
            }
        }

        // Each null result list is skipped rather than added, so a partial search state still
        // yields the lists that exist.
        if (DicApplication.searchDataManager.getOtherResult() != null) {
            for (CharacterBaseInfo characterInfo : DicApplication.searchDataManager.getOtherResult()) {
                if (!(characterInfo instanceof UndiscernWord)) {
                    wordList.add(characterInfo);
                }
            }
        }
    }

    /**
     * Returns the entry at position. It rebuilds wordList from the search results when the list is
     * null, empty or shorter than position + 1, then clamps the position to the last entry.
     */
    public CharacterBaseInfo getCharacter(int position) {
        if (wordList == null || wordList.size() == 0 || position >= wordList.size()) {
            LogUtil.e("wordlist被回收了");
            wordList = new ArrayList<CharacterBaseInfo>();
            initWordList();
        }

        // Clamp for a list that is still too short after rebuilding. For example, five entries and
        // position 7 return entry 4.
        if (position >= wordList.size()) {
            position = wordList.size() - 1;
        }

        // Happens only when the list is still empty after rebuilding, since size - 1 is -1. get(0)
        // then throws, the catch swallows it and the method returns null.
        if (position < 0) {
            notifyDataSetChanged();
        }
        try {
            return wordList.get(position < 0 ? 0 : position);
        } catch (Exception e) {
        }
        return null;
    }

    @Override
    public int getCount() {
        if (wordList == null) return 0;
        return wordList.size();
    }

    /**
     * Writes a static field of GifPlayView, so the value applies to every GifPlayView in the
     * process, not only this adapter's pages.
     */
    public void setCount(int count) {
        GifPlayView.count = count;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view itself, so identity is the whole match.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Binds the recycled view for this position first, then attaches it at index 0 of the
        // pager container.
        initView(position);
        container.addView(views.get(position % VIEW_NUM), 0);
        return views.get(position % VIEW_NUM);
    }

    /**
     * Binds one page for a position. The visible panel is filled synchronously; the other two
     * panels are filled by a runnable posted 100 ms later on the page view.
     */
    public void initView(int postion) {
        final CharacterBaseInfo characterInfo;
        int position;
        final View view = views.get(postion % VIEW_NUM);
        // The position tag is what order, setShowItem, getPageTc, getItemPosition, getNote and
        // LoadSentenceThread read to know which entry the recycled view now holds.
        view.setTag(postion);
        showChild(postion);
        characterInfo = wordList.get(postion);
        position = postion;
        // Multi-character text uses child 1 and single characters child 0, the same split
        // showChild uses, so the panel filled here is the one made visible.
        switch (showItem) {
            case SHOW_DEFINITION:
                if (characterInfo.getSc().length() > 1) {
                    initDefMore(view, ((ViewGroup) view).getChildAt(1), characterInfo, position);
                } else {
                    initDefSingle(view, ((ViewGroup) view).getChildAt(0), characterInfo, position);
                }
                // The writing and info panels get tag 0 before binding, so initWriting and
                // initInfo start on the first character of the word.
                view.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ((ViewGroup) view).getChildAt(2).setTag(0);
                        initWriting(((ViewGroup) view).getChildAt(2), characterInfo, position);
                        ((ViewGroup) view).getChildAt(3).setTag(0);
                        initInfo(((ViewGroup) view).getChildAt(3), characterInfo, position);
                    }
                }, 100);
                break;
            // Writing first: its selector and animation are ready at once, and both definition
            // panels and the info panel follow after the delay.
            case SHOW_WRITING:
                ((ViewGroup) view).getChildAt(2).setTag(0);
                initWriting(((ViewGroup) view).getChildAt(2), characterInfo, position);
                view.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (characterInfo.getSc().length() > 1) {
                            initDefMore(view, ((ViewGroup) view).getChildAt(1), characterInfo, position);
                        } else {
                            initDefSingle(view, ((ViewGroup) view).getChildAt(0), characterInfo, position);
                        }
                        ((ViewGroup) view).getChildAt(3).setTag(0);
                        initInfo(((ViewGroup) view).getChildAt(3), characterInfo, position);

                    }
                }, 100);
                break;
            // Info first, then definition and writing after the delay.
            case SHOW_INFO:
                ((ViewGroup) view).getChildAt(3).setTag(0);
                initInfo(((ViewGroup) view).getChildAt(3), characterInfo, position);
                view.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (characterInfo.getSc().length() > 1) {
                            initDefMore(view, ((ViewGroup) view).getChildAt(1), characterInfo, position);
                        } else {
                            initDefSingle(view, ((ViewGroup) view).getChildAt(0), characterInfo, position);
                        }
                        ((ViewGroup) view).getChildAt(2).setTag(0);
                        initWriting(((ViewGroup) view).getChildAt(2), characterInfo, position);
                    }
                }, 100);
            default:
        }

    }

    /**
     * Rebuilds a page after its script flag changes. Definition text is relabelled in place, the
     * writing and info panels are rebound, then the info panel's saved character views switch text
     * using their scid and tcid tags.
     */
    private void updateView(int position) {
        boolean isTC = getTc(position);

        final View view = views.get(position % VIEW_NUM);
        if (view.getTag() != null) {
            CharacterBaseInfo characterInfo = wordList.get((int) view.getTag());
            // Pads a two-character word whose sound file differs from its pinyin with two spaces
            // and appends the sound in parentheses. This changes the shared data object: "AB"
            // becomes "AB  " (four characters), so later calls no longer match.
            if (!TextUtils.isEmpty(characterInfo.getSourdFiles()) && characterInfo.getSc().length() == 2) {
                if (!characterInfo.getPinyinNum().equals(characterInfo.getSourdFiles())) {
                    characterInfo.setSc(characterInfo.getSc() + "  ");
                    characterInfo.setPinyinNum(characterInfo.getPinyinNum() + " ("+characterInfo.getSourdFiles()+")");
                }

            }

            // After padding the text is longer than one character, so such words always take the
            // multi-character path here.
            if (characterInfo.getSc().length() > 1) {
                updateDefMore(((ViewGroup) view).getChildAt(1), characterInfo, position);
            } else {
                updateDefSingle(((ViewGroup) view).getChildAt(0), characterInfo, position);
            }

            initWriting(((ViewGroup) view).getChildAt(2), characterInfo, position);
            initInfo(((ViewGroup) view).getChildAt(3), characterInfo, position);
        }

        // Child 0 of the info panel holds the view list that selectInfoItem stored last. When the
        // character has a definition, that is the alternate-pronunciation list, set after the
        // common-words list.
        View infoGroup = ((ViewGroup) ((ViewGroup) view).getChildAt(3)).getChildAt(0);
        List<View> slist = (List<View>) infoGroup.getTag();
        for (View view2 : slist) {
            // Each saved view holds both scripts as keyed tags, so switching needs no database
            // lookup. The tag key is chosen once per view from the page flag.
            int id = isTC ? R.id.tcid : R.id.scid;

            if (view2 instanceof TextView) {
                TextView tvClick = (TextView) view2;
                tvClick.setText(tvClick.getTag(id).toString());
                continue;
            }

            // Anything that is not a TextView is treated as a CharacterUnitView. Its plain tag is
            // overwritten with its current character; the keyed tags are separate and unaffected.
            CharacterUnitView cv = (CharacterUnitView) view2;
            cv.setTag(cv.getCharacter().toString());
            cv.setChars(cv.getTag(id)
                    .toString());

        }

    }

    /**
     * Relabels the big character and every example-sentence character in the other script without
     * rebuilding any views.
     */
    private void updateDefSingle(View view, final CharacterBaseInfo characterInfo, final int position) {
        boolean isTC = getTc(position);
        final CharacterUnitView tvWord = (CharacterUnitView) view.findViewById(R.id.charView);

        //批量刷新
        if (isTC) {
            tvWord.resetChars(characterInfo.getTc());
        } else {
            tvWord.resetChars(characterInfo.getSc());
        }

        LinearLayout llSentence = (LinearLayout) view.findViewById(R.id.llSentence);
        // The sentence list that LoadSentenceThread stored on llSentence; child j of llSentence is
        // sentence j, which the loop relies on.
        ArrayList<Sentence> sentenceList = (ArrayList<Sentence>) llSentence.getTag();
        for (int j = 0; j < llSentence.getChildCount(); j++) {
            LinearLayout llsen = (LinearLayout) llSentence.getChildAt(j);
            CharacterUnitView cvSen;
            for (int i = 0; i < sentenceList.get(j).getSc().length(); i++) {
                // Sentence characters are tagged sentenceIndex × 1000 + charIndex. For example,
                // the sixth character of the third sentence is 2005; tags with no view are
                // skipped.
                cvSen = (CharacterUnitView) llsen.findViewWithTag(j * 1000 + i);
                if (cvSen != null) {
                    // Sentences without a traditional text keep their simplified characters even
                    // in traditional mode.
                    if (isTC && sentenceList.get(j).getTc() != null) {
                        cvSen.resetChars(sentenceList.get(j).getTc().substring(i, i + 1));
                    } else {
                        cvSen.resetChars(sentenceList.get(j).getSc().substring(i, i + 1));

                    }
                }
            }
        }
    }

    /**
     * Relabels the character units of the multi-character panel, then its sentences, in the other
     * script.
     */
    private void updateDefMore(View view, final CharacterBaseInfo characterInfo, final int position) {
        boolean isTC = getTc(position);
        LinearLayout llcharList = (LinearLayout) view.findViewById(R.id.llChar);

        // Running character index across all rows, so the row breaks chosen by initDefMore do not
        // affect which character a unit gets.
        int poslw = 0;
        for (int i = 0; i < llcharList.getChildCount(); i++) {
            LinearLayout chars = (LinearLayout) llcharList.getChildAt(i);

            for (int j = 0; j < chars.getChildCount(); j++) {
                CharacterUnitView cv = (CharacterUnitView) (chars.getChildAt(j));

                if (isTC) {
                    // Units beyond the string's length keep their current text. For example, after
                    // padding the simplified text is longer than the traditional one.
                    if (characterInfo.getTc().length() > poslw) {
                        cv.resetChars(characterInfo.getTc().substring(poslw, poslw + 1));
                        poslw++;
                    }
                } else {
                    if (characterInfo.getSc().length() > poslw) {
                        cv.resetChars(characterInfo.getSc().substring(poslw, poslw + 1));
                        poslw++;
                    }
                }

            }
        }

        LinearLayout llSentence = (LinearLayout) view.findViewById(R.id.llSentence);
        ArrayList<Sentence> sentenceList = (ArrayList<Sentence>) llSentence.getTag();
        for (int j = 0; j < llSentence.getChildCount(); j++) {
            LinearLayout llsen = (LinearLayout) llSentence.getChildAt(j);
            CharacterUnitView cvSen;
            for (int i = 0; i < sentenceList.get(j).getSc().length(); i++) {
                cvSen = (CharacterUnitView) llsen.findViewWithTag(j * 1000 + i);
                if (cvSen != null) {
                    if (isTC && sentenceList.get(j).getTc() != null) {
                        cvSen.resetChars(sentenceList.get(j).getTc().substring(i, i + 1));
                    } else {
                        cvSen.resetChars(sentenceList.get(j).getSc().substring(i, i + 1));
                    }
                }
            }
        }

    }

    /**
     * Fills the single-character panel: big character, definition, measure words, note area,
     * example sentences on a worker thread, then synonyms and antonyms. tag is the page view,
     * which the sentence thread uses for its position check.
     */
    private void initDefSingle(View tag, View defView, final CharacterBaseInfo characterInfo, final int position) {
        boolean isTC = getTc(position);
        final CharacterUnitView tvWod = (CharacterUnitView) defView.findViewById(R.id.charView);
        tvWod.setToneColor(isToneColor);
        tvWod.setLagerSize();
        String showWord = isTC ? characterInfo.getTc() : characterInfo.getSc();
        String pinYin = isTone ? characterInfo.getPinyinTone() : characterInfo.getPinyinNum();
        // 大字
        if (isShowAdvanced) {
            if ("tb_mdbg".equals(characterInfo.getType())) {
                if ("0".equals(((MdbgCharacters) characterInfo).getUn_top_sc())) {
                    tvWod.setAdvanced(true);
                } else {
                    tvWod.setAdvanced(false);
                }
            } else {
                tvWod.setAdvanced(false);
            }

        }
        tvWod.setText(showWord, pinYin, characterInfo.getPinyinNum());

        //隐藏HSK
        defView.findViewById(R.id.tvHSK).setVisibility(View.INVISIBLE);

        final TextView tvDefinitionMeaning = (TextView) defView.findViewById(R.id.tvDef);
        tvDefinitionMeaning.setText(characterInfo.getDefinition());
        // Size comes from the fontSize preference through getTextSizeId, applied in pixels.
        tvDefinitionMeaning.setTextSize(TypedValue.COMPLEX_UNIT_PX, aty.getResources().getDimension(getTextSizeId()));

        ((LinearLayout) defView.findViewById(R.id.llSentence)).removeAllViews();

        final LinearLayout ll_measure_layout = (LinearLayout) defView.findViewById(R.id.ll_measure_layout);
        final LinearLayout ll_measure = (LinearLayout) defView.findViewById(R.id.ll_measure);
        // Rows left by the word this recycled page showed before are cleared before rebuilding.
        ll_measure_layout.removeAllViews();

        boolean hasMeasureData = false;
        List<CharacterUnitView> meaList = new ArrayList<>();
        meaList.clear();
        // A null id list becomes empty so split has input. The data object is updated too. An
        // empty string splits into one empty id.
        if(characterInfo.getMeasure_ids() == null) {
            characterInfo.setMeasure_ids("");
        }
        String[] ids = characterInfo.getMeasure_ids().split(",");
        if (ids != null && ids.length > 0) {
            for (int i = 0; i < ids.length; i++) {
                // One synchronous lookup per id on the main thread, since initView runs there; ids
                // that return no row add nothing.
                String sql = String.format("SELECT * FROM %s WHERE id='%s'", "tb_measure_words", ids[i]);
                final MeasureWord measureWord = DicApplication.getDbManager().getOne(sql, MeasureWord.class);
                if (measureWord != null) {
                    View view1 = LayoutInflater.from(aty).inflate(R.layout.item_double, null);
                    ((TextView) view1.findViewById(R.id.tvDef)).setText(measureWord.getDefinition());
                    ((TextView) view1.findViewById(R.id.tvDef)).setSingleLine(false);
                    ((TextView) view1.findViewById(R.id.tvDef)).setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (aty.getResources().getDimension(getMoreInfoSizeId()) * 1.8));
                    final CharacterUnitView tvUnit = new CharacterUnitView(aty);
                    meaList.add(tvUnit);
                    ((LinearLayout) view1.findViewById(R.id.llChars)).addView(tvUnit);
                    tvUnit.setToneColor(isToneColor);
                    tvUnit.setMaxSmallSize();
                    String sc = measureWord.getSc();
                    String tc = measureWord.getTc();
                    if (!isTC) {
                        tvUnit.setText(sc, measureWord.getPinyin_tone(), measureWord.getPinyin_num());
                    } else {
                        tvUnit.setText(tc, measureWord.getPinyin_tone(), measureWord.getPinyin_num());
                    }
                    // Keyed tags keep the first simplified and traditional character so a later
                    // script switch can relabel the unit.
                    tvUnit.setTag(R.id.scid, sc.substring(0, 1));
                    tvUnit.setTag(R.id.tcid, tc.substring(0, 1));
                    meaList.add(tvUnit);

                    // Tapping a measure word opens a new DefinitionActivity with a one-element
                    // list. The entry is found by the measure word's simplified text and numbered
                    // pinyin.
                    view1.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(DefAdapter.this.aty, DefinitionActivity.class);
                            ArrayList<CharacterBaseInfo> list = new ArrayList<CharacterBaseInfo>();
                            CharacterBaseInfo char2 = DMPUtil.getDBManager().searchCharactersByScPinYin(measureWord.getSc(), measureWord.getPinyin_num());
                            list.add(char2);
                            intent.putExtra("selectPosition", 0);
                            intent.putExtra("characterList", list);
                            intent.putExtra("key_character_word", char2);
                            DefAdapter.this.aty.startActivity(intent);
                        }
                    });

                    ll_measure_layout.addView(view1);

                    // Dashed lines separate rows; the row for the last id gets a 1 px grey line
                    // instead.
                    if (i != ids.length - 1) {
                        ll_measure_layout.addView(new DashedLine(aty), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    } else {
                        View line = new View(aty);
                        line.setBackgroundResource(R.color.mygrey);
                        ll_measure_layout.addView(line, ViewGroup.LayoutParams.MATCH_PARENT, 1);
                    }
                    hasMeasureData = true;
                }
            }
        }


        // A section hidden by configuration stays hidden; otherwise it shows only when at least
        // one measure word was found.
        if (ll_measure.getTag(MustHiddenTagKey) == null) {
            if (hasMeasureData) {
                ll_measure.setVisibility(View.VISIBLE);
            } else {
                ll_measure.setVisibility(View.GONE);
            }
        }

        //增加点击事件
        defView.findViewById(R.id.rlAddNote).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        FlurryAgent.logEvent("user_click_on_addnote_button");
                        // Without a signed-in user the login screen opens instead. Otherwise the
                        // frame two levels above the button is saved in llAddNoteLastClick for
                        // addMyNoteFromLocal, and AddNoteActivity starts with request code 529.
                        if (MemberShipManager.getInstance().getUserInfo() == null) {
                            aty.startActivityForResult(new Intent(aty, LoginActivity.class), MainActivity.MAIN_LOGIN);
                        } else {
                            llAddNoteLastClick = (LinearLayout) v.getParent().getParent();
                            aty.startActivityForResult(new Intent(aty, AddNoteActivity.class), 529);
                        }
                    }
                });

        // Clears the note list for this position and requests its first page.
        showNote(defView, position);
        //加载例句
        LoadSentenceThread lst = new LoadSentenceThread(tag, defView, position);
        lst.start();
        showHomoionym(defView, position);
        showAntonym(defView, position);

    }

    /**
     * Goes through getCharacter, so a short or empty wordList is rebuilt before the query is
     * formed.
     */
    private void showHomoionym(View view, int position) {
        CharacterBaseInfo characterInfo = getCharacter(position);
        initDefInfoHomoionym(view.findViewById(R.id.rlHomoionym), (ViewGroup) view.findViewById(R.id.llHomoionymContent), characterInfo);

    }

    private void showAntonym(View view, int position) {
        CharacterBaseInfo characterInfo = getCharacter(position);
        initDefInfoAntonym(view.findViewById(R.id.rlAntonym), (ViewGroup) view.findViewById(R.id.llAntonymContent), characterInfo);
    }

    /**
     * Picks the model class from the entry's table name and queries that same table for the
     * synonym ids that are not deleted. For example, type tb_mdbg with ids "3,8" gives select *
     * from tb_mdbg where id in (3,8) and is_delete=0.
     */
    private void initDefInfoHomoionym(final View tagParent, final ViewGroup content, CharacterBaseInfo characterInfo) {
        content.removeAllViews();
        // Table names other than the three listed keep the base class for mapping rows.
        Class clz = CharacterBaseInfo.class;
        switch (characterInfo.getType()) {
            case "tb_single_characters":
                clz = SingleCharacters.class;
                break;
            case "tb_double_characters":
                clz = DoubleCharacters.class;
                break;
            case "tb_mdbg":
                clz = MdbgCharacters.class;
                break;
        }
        String sql = String.format("select * from %s where %s in (%s) and %s=%s",
                characterInfo.getType(), "id", characterInfo.getSynonym_ids(), "is_delete", "0");
        initDefInfo(tagParent, content, sql, clz);

    }

    /**
     * Same query as the synonym section, using the antonym id list.
     */
    private void initDefInfoAntonym(final View tagParent, final ViewGroup content, CharacterBaseInfo characterInfo) {
        content.removeAllViews();
        Class clz = CharacterBaseInfo.class;
        switch (characterInfo.getType()) {
            case "tb_single_characters":
                clz = SingleCharacters.class;
                break;
            case "tb_double_characters":
                clz = DoubleCharacters.class;
                break;
            case "tb_mdbg":
                clz = MdbgCharacters.class;
                break;
        }
        String sql = String.format("select * from %s where %s in (%s) and %s=%s",
                characterInfo.getType(), "id", characterInfo.getAntonym_ids(), "is_delete", "0");
        initDefInfo(tagParent, content, sql, clz);
    }

    /**
     * Finds the script flag for the page containing v by climbing parents until one of the four
     * page views is reached. A view inside the page tagged 6 yields getTc(6); a detached view or
     * an untagged page falls back to isTc.
     */
    private boolean getPageTc(View v) {
        while (v != null && !views.contains(v)) {
            v = v.getParent() instanceof View ? (View) v.getParent() : null;
        }
        return v != null && v.getTag() instanceof Integer ? getTc((int) v.getTag()) : isTc;
    }

    /**
     * Runs the query on the io scheduler, drops empty results, and emits each row to the main
     * thread, where it becomes a clickable item in content. The Subscription is stored in
     * content's tag for the next call to cancel.
     */
    private void initDefInfo(final View tagParent, final ViewGroup content, String sql, final Class clz) {
        // A query still running for the word this section showed before is cancelled.
        if (content.getTag() instanceof Subscription) {
            ((Subscription) content.getTag()).unsubscribe();
        }
        // Read on the main thread before subscribing, so every row uses the script the page had
        // when the query started.
        final boolean pageTc = getPageTc(content);

        Subscription subscription = Observable.just(sql)
                .flatMap(new Func1<String, Observable<ArrayList<CharacterBaseInfo>>>() {
                    @Override
                    public Observable<ArrayList<CharacterBaseInfo>> call(final String s) {
                        // Emits the whole result list once, wrapped in a new SafeArrayList, then
                        // completes.
                        return Observable.unsafeCreate(new Observable.OnSubscribe<ArrayList<CharacterBaseInfo>>() {
                            @Override
                            public void call(Subscriber<? super ArrayList<CharacterBaseInfo>> subscriber) {
                                subscriber.onNext(new SafeArrayList<CharacterBaseInfo>(DicApplication.getDbManager().getAll(s, clz)));
                                subscriber.onCompleted();
                            }
                        });
                    }
                })
                .filter(new Func1<ArrayList<CharacterBaseInfo>, Boolean>() {
                    @Override
                    public Boolean call(ArrayList<CharacterBaseInfo> list) {
                        // An empty result stops here; only onCompleted runs, and the section
                        // collapses to height 0.
                        return !list.isEmpty();
                    }
                })
                .flatMap(new Func1<ArrayList<CharacterBaseInfo>, Observable<CharacterBaseInfo>>() {

                    @Override
                    public Observable<CharacterBaseInfo> call(ArrayList<CharacterBaseInfo> list) {
                        // Each row is emitted on its own and becomes one item view.
                        return Observable.from(list);
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<CharacterBaseInfo>() {
                    @Override
                    public void onStart() {
                        // Runs before any row arrives. Restoring WRAP_CONTENT lets a section
                        // collapsed for a previous word grow again.
                        tagParent.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
                    }

                    @Override
                    public void onCompleted() {
                        // Height 0 collapses the section when nothing was added, for example when
                        // the id list matched no rows.
                        if (content.getChildCount() == 0) {
                            tagParent.getLayoutParams().height = 0;
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (content.getChildCount() == 0) {
                            tagParent.getLayoutParams().height = 0;
                        }
                    }

                    @Override
                    public void onNext(final CharacterBaseInfo characterBaseInfo) {
                        // The section's parent is shown only if the configuration has not marked
                        // it hidden.
                        if (((View) tagParent.getParent()).getTag(MustHiddenTagKey) == null) {
                            ((View) tagParent.getParent()).setVisibility(View.VISIBLE);
                        }

                        ViewGroup item = (ViewGroup) LayoutInflater.from(aty).inflate(R.layout.item_double, content, false);
                        ((TextView) item.findViewById(R.id.tvDef)).setText(characterBaseInfo.getDefinition());
                        ((TextView) item.findViewById(R.id.tvDef)).setSingleLine(false);
                        ((TextView) item.findViewById(R.id.tvDef)).setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (aty.getResources().getDimension(getMoreInfoSizeId()) * 1.8));
                        item.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(DefAdapter.this.aty, DefinitionActivity.class);
                                ArrayList<CharacterBaseInfo> list = new ArrayList<CharacterBaseInfo>();
                                list.add(characterBaseInfo);
                                intent.putExtra("selectPosition", 0);
                                intent.putExtra("characterList", list);
                                intent.putExtra("key_character_word", characterBaseInfo);
                                DefAdapter.this.aty.startActivity(intent);
                            }

                        });

                        // Numbered pinyin is split on the escaped separator character, while tone
                        // pinyin is split on spaces. When isTone is false, the numbered parts
                        // serve both roles.
                        String[] talksPinyinNum = characterBaseInfo.getPinyinNum().split("\u0164");
                        String[] talksPinyinTone = talksPinyinNum;
                        if (isTone) {
                            talksPinyinTone = characterBaseInfo.getPinyinTone().split(" ");
                        }

                        // One unit per character; characters beyond either pinyin array get empty
                        // strings.
                        for (int i = 0; i < characterBaseInfo.getSc().length(); i++) {
                            String pt = "";
                            String pn = "";
                            if (i < talksPinyinTone.length) {
                                pt = talksPinyinTone[i];
                            }
                            if (i < talksPinyinNum.length) {
                                pn = talksPinyinNum[i];
                            }

                            CharacterUnitView tvUnit = new CharacterUnitView(aty);
                            tvUnit.setToneColor(isToneColor);

                            tvUnit.setMaxSmallSize();
                            if (!pageTc) {
                                tvUnit.setText(characterBaseInfo.getSc().substring(i, i + 1), pt, pn);
                            } else {
                                tvUnit.setText(characterBaseInfo.getTc().substring(i, i + 1), pt, pn);
                            }

                            ((LinearLayout) item.findViewById(R.id.llChars)).addView(tvUnit);
                        }

                        // Each item is followed by a dashed separator, including the last one.
                        content.addView(item);
                        DashedLine dashedLine = new DashedLine(aty);
                        content.addView(dashedLine, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    }
                });
        content.setTag(subscription);
    }

    /**
     * Builds the multi-character panel: pads certain two-character words and lays out one unit per
     * character in rows. Chinese characters become tappable for SelectDialog. It then fills
     * measure words, notes, synonyms and antonyms as for single characters.
     */
    private void initDefMore(final View tag, View defView, final CharacterBaseInfo characterInfo, final int position) {
        boolean isTC = getTc(position);
        final String showWord, showWordTC;
        String pinYin, pinYinTone;
        // Same padding rule as updateView, without changing the data object. For example, pinyin
        // "a1 b2" with sound "x" becomes "a1 b2 (x)", which splits into three parts: the first
        // padding space shows "(x)" and the second shows none.
        if (!TextUtils.isEmpty(characterInfo.getSourdFiles()) && characterInfo.getSc().length() == 2) {
            if (!characterInfo.getPinyinNum().equals(characterInfo.getSourdFiles())) {
                showWord = characterInfo.getSc() + "  ";
                showWordTC = characterInfo.getTc() + "  ";
                pinYin = characterInfo.getPinyinNum() + " ("+characterInfo.getSourdFiles()+")";
                pinYinTone = characterInfo.getPinyinTone() + " ("+ characterInfo.getSound_tone()+")";
            } else {
                showWord = characterInfo.getSc();
                showWordTC = characterInfo.getTc();
                pinYin = characterInfo.getPinyinNum();
                pinYinTone = characterInfo.getPinyinTone();
            }
        } else {
            showWord = characterInfo.getSc();
            showWordTC = characterInfo.getTc();
            pinYin = characterInfo.getPinyinNum();
            pinYinTone = characterInfo.getPinyinTone();
        }

        final TextView tvDefinitionMeaning = (TextView) defView.findViewById(R.id.tvDef);
        // A missing definition leaves the recycled view's previous text and size in place.
        if (characterInfo.getDefinition() != null) {
            tvDefinitionMeaning.setText(characterInfo.getDefinition());
            tvDefinitionMeaning.setTextSize(TypedValue.COMPLEX_UNIT_PX, aty.getResources().getDimension(getTextSizeId()));
        }

        LinearLayout llSentence = (LinearLayout) defView.findViewById(R.id.llSentence);
        llSentence.removeAllViews();

        //增加加例句
        LoadSentenceThread lst = new LoadSentenceThread(tag, defView, position);
        lst.start();

        defView.findViewById(R.id.rlAddNote).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        FlurryAgent.logEvent("user_click_on_addnote_button");
                        if (MemberShipManager.getInstance().getUserInfo() == null) {
                            aty.startActivityForResult(new Intent(aty, LoginActivity.class), MainActivity.MAIN_LOGIN);
                        } else {
                            llAddNoteLastClick = (LinearLayout) v.getParent().getParent();
                            aty.startActivityForResult(new Intent(aty, AddNoteActivity.class), 529);
                        }
                    }
                });

        // All rows are rebuilt from scratch; llChar is the row currently being filled and is
        // replaced when a row fills up.
        final LinearLayout llcharList = (LinearLayout) defView.findViewById(R.id.llChar);
        llcharList.removeAllViews();
        LinearLayout llChar = new LinearLayout(aty);
        llChar.setOrientation(LinearLayout.HORIZONTAL);
        llChar.setClipChildren(false);
        llcharList.addView(llChar);

        String[] talksPinyinNum = pinYin.split(" ");
        String[] talksPinyinTone = talksPinyinNum;
        if (isTone) {
            talksPinyinTone = pinYinTone.split(" ");
        }

        defView.findViewById(R.id.tvHSK).setVisibility(View.INVISIBLE);
        CharacterUnitView cv;
        int w = 0;

        // Shared adapter state, cleared here so advanced flags from the previous word do not carry
        // over.
        unTopList.clear();
        if (isShowAdvanced) {
            if ("tb_mdbg".equals(characterInfo.getType())) {
                MdbgCharacters mdbg = (MdbgCharacters) characterInfo;
                String[] untopsc = null;
                if (!isTC) {
                    if (mdbg.getUn_top_sc() != null) {
                        untopsc = mdbg.getUn_top_sc().split(",");
                    }
                } else {
                    if (mdbg.getUn_top_tc() != null) {
                        untopsc = mdbg.getUn_top_tc().split(",");
                    }
                }

                // The stored values are character indexes; their keys are just the list order,
                // which is why the lookup below searches by value.
                if (untopsc != null && untopsc.length > 0) {

                    for (int i = 0; i < untopsc.length; i++) {
                        unTopList.put(i, Integer.valueOf(untopsc[i]));
                    }
                }
            }

        }

        // l moves ahead by one each iteration, so substring(j, l) is the single character at j.
        for (int l = 0; l < showWord.length(); ) {
            cv = new CharacterUnitView(aty);
            cv.setToneColor(isToneColor);
            final int j = l;
            l++;
            // 只有汉字才响应点击
            if (SearchUtil.getChineseNums(showWord.substring(j, l)) != 0) {
                cv.setOnCharViewClickListener(new CharacterUnitView.OnCharViewClickListener() {
                    @Override
                    public void onClickChar(CharacterUnitView unit) {
                        //记录坐标位置
                        unit.getLocationOnScreen(location);
                        selectCharInfo = characterInfo;
                        selectIndex = j;
                        selectView = unit;
                        Bundle bundle = new Bundle();
                        bundle.putInt("charSizeByNum", showWord.length());
                        bundle.putIntArray("location", location);
                        aty.showDialog(SelectDialog.class, bundle);
                    }
                });
            }
            cv.setCharSizeByNum(showWord.length());
            // indexOfValue searches the stored values, so a character is advanced when its index
            // appears anywhere in the un_top list.
            if (unTopList.indexOfValue(j) >= 0) {
                cv.setAdvanced(true);
            } else {
                cv.setAdvanced(false);
            }

            try {
                // If either pinyin array is shorter than the text, the character is drawn without
                // pinyin. Any exception from setText is printed and the unit is still added.
                if (talksPinyinTone.length > j && talksPinyinNum.length > j) {
                    if (!isTC) {
                        cv.setText(showWord.substring(j, l), talksPinyinTone[j], talksPinyinNum[j]);
                    } else {
                        cv.setText(showWordTC.substring(j, l), talksPinyinTone[j], talksPinyinNum[j]);
                    }
                } else {
                    if (!isTC) {
                        cv.setText(showWord.substring(j, l), "", "");
                    } else {
                        cv.setText(showWordTC.substring(j, l), "", "");
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            int sc = showWord.length();
            // Words longer than five units wrap: a unit joins the current row while the summed
            // maximum widths fit rowWordWidth, otherwise a new row starts. For example, eight 200
            // px units with rowWordWidth 960 give two rows of four.
            if (sc > 5) {
                if (w + cv.getMaxWidth() <= rowWordWidth) {
                    llChar.addView(cv);
                    w = (int) (w + cv.getMaxWidth());
                } else {
                    llChar = new LinearLayout(aty);
                    llChar.setOrientation(LinearLayout.HORIZONTAL);
                    llChar.setClipChildren(false);
                    llcharList.addView(llChar);
                    llChar.addView(cv);
                    w = (int) (cv.getMaxWidth());
                }
            } else {
                // Up to five units share one row with equal weights and 15 px side padding,
                // spreading them across the width.
                llChar.setPadding(15, 0, 15, 0);
                LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.MATCH_PARENT, 1);
                cv.setLayoutParams(linearParams);
                llChar.addView(cv);
            }

        }

        // Same measure-word build as in initDefSingle, using this panel's views and the page's
        // script flag.
        final LinearLayout ll_measure_layout = (LinearLayout) defView.findViewById(R.id.ll_measure_layout);
        final LinearLayout ll_measure = (LinearLayout) defView.findViewById(R.id.ll_measure);
        ll_measure_layout.removeAllViews();

        boolean hasMeasureData = false;
        List<CharacterUnitView> meaList = new ArrayList<>();
        meaList.clear();
        if(characterInfo.getMeasure_ids() == null) {
            characterInfo.setMeasure_ids("");
        }
        String[] ids = characterInfo.getMeasure_ids().split(",");
        if (ids != null && ids.length > 0) {
            for (int i = 0; i < ids.length; i++) {
                String sql = String.format("SELECT * FROM %s WHERE id='%s'", "tb_measure_words", ids[i]);
                final MeasureWord measureWord = DicApplication.getDbManager().getOne(sql, MeasureWord.class);
                if (measureWord != null) {
                    View view1 = LayoutInflater.from(aty).inflate(R.layout.item_double, null);
                    ((TextView) view1.findViewById(R.id.tvDef)).setText(measureWord.getDefinition());
                    ((TextView) view1.findViewById(R.id.tvDef)).setSingleLine(false);
                    ((TextView) view1.findViewById(R.id.tvDef)).setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (aty.getResources().getDimension(getMoreInfoSizeId()) * 1.8));
                    final CharacterUnitView tvUnit = new CharacterUnitView(aty);
                    meaList.add(tvUnit);
                    ((LinearLayout) view1.findViewById(R.id.llChars)).addView(tvUnit);
                    tvUnit.setToneColor(isToneColor);
                    tvUnit.setMaxSmallSize();
                    String sc = measureWord.getSc();
                    String tc = measureWord.getTc();
                    if (!isTC) {
                        tvUnit.setText(sc, measureWord.getPinyin_tone(), measureWord.getPinyin_num());
                    } else {
                        tvUnit.setText(tc, measureWord.getPinyin_tone(), measureWord.getPinyin_num());
                    }
                    tvUnit.setTag(R.id.scid, sc.substring(0, 1));
                    tvUnit.setTag(R.id.tcid, tc.substring(0, 1));
                    meaList.add(tvUnit);
                    view1.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(DefAdapter.this.aty, DefinitionActivity.class);
                            ArrayList<CharacterBaseInfo> list = new ArrayList<CharacterBaseInfo>();
                            CharacterBaseInfo char2 = DMPUtil.getDBManager().searchCharactersByScPinYin(measureWord.getSc(), measureWord.getPinyin_num());
                            list.add(char2);
                            intent.putExtra("selectPosition", 0);
                            intent.putExtra("characterList", list);
                            intent.putExtra("key_character_word", char2);
                            DefAdapter.this.aty.startActivity(intent);
                        }
                    });

                    ll_measure_layout.addView(view1);

                    if (i != ids.length - 1) {
                        ll_measure_layout.addView(new DashedLine(aty), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    } else {
                        View line = new View(aty);
                        line.setBackgroundResource(R.color.mygrey);
                        ll_measure_layout.addView(line, ViewGroup.LayoutParams.MATCH_PARENT, 1);
                    }
                    hasMeasureData = true;
                }
            }
        }


        // Configuration-hidden measure sections stay GONE; otherwise visibility follows whether
        // any id matched a row.
        if (ll_measure.getTag(MustHiddenTagKey) == null) {
            if (hasMeasureData) {
                ll_measure.setVisibility(View.VISIBLE);
            } else {
                ll_measure.setVisibility(View.GONE);
            }
        }

        showNote(defView, position);
        showHomoionym(defView, position);
        showAntonym(defView, position);

    }

    /**
     * Fills the writing panel for the character at the panel's selected index. It picks a stroke
     * animation or shows the download prompt, and wires the selector so another character swaps
     * the animation and the radical data.
     */
    private void initWriting(final View view, final CharacterBaseInfo characterInfo, final int po) {
        if (view == null) return;
        // This local isTc shadows the field; everything below uses the page's own flag.
        final boolean isTc = getTc(po);
        int position;
        // The panel tag is the selected character index, set to 0 by initView and updated by the
        // selector click. A missing or non-integer tag falls back to 0.
        try {
            position = (Integer) view.getTag();
        } catch (Exception e) {
            position = 0;
        }
        final GifPlayView gifView = (GifPlayView) view.findViewById(R.id.gifView);
        final SelectTextView sltv = (SelectTextView) view.findViewById(R.id.selectTextView);
        sltv.setTag(0);
        final TextView tvNoGif = (TextView) view.findViewById(R.id.tvNoGif);
        final ImageView ivNoGif = (ImageView) view.findViewById(R.id.ivNoGif);
        // The prompt text comes from the localized strings; the text and the image both open
        // GiftDialog.
        tvNoGif.setText(LanguagePreferences.getInstanse(aty.getApplicationContext()).getPreferenceStringValue("worddetails_btn_taptodlstrokepack"));
        tvNoGif.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                new GiftDialog(aty, false).show();
            }
        });

        ivNoGif.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                new GiftDialog(aty, false).show();
            }
        });


        gifView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Tapping replays the animation only when it is not already running.
                if (!gifView.isPlaying()) {
                    gifView.rePlay(1);
                }
            }
        });


        String value;
        // Trimmed, so the padding spaces added for sound files do not count as characters here.
        if (isTc) {
            value = characterInfo.getTc().trim();
        } else {
            value = characterInfo.getSc().trim();
        }
        // The new stroke-pack file is tried first and the bundled animation second; both calls
        // run. Either success shows the view, and the boolean stored in gifView's tag is what
        // getGifCanPlay returns.
        final boolean isStrokePack = gifView.setGifFilePlay(String.format(Constant.PATH_NEW_GIF_FILE, value.subSequence(position, position + 1)));
        final boolean isHaveDefaultGif = gifView.setAnimationPlay(String.format(Constant.PATH_GIF_FILE, value
                .subSequence(position, position + 1)));

        if (!isStrokePack && !isHaveDefaultGif) {
            gifView.setTag(false);
            gifView.setVisibility(View.GONE);
            tvNoGif.setVisibility(View.VISIBLE);
            ivNoGif.setVisibility(View.VISIBLE);
        } else {
            gifView.setTag(true);
            gifView.setVisibility(View.VISIBLE);

            tvNoGif.setVisibility(View.GONE);
            ivNoGif.setVisibility(View.GONE);

            // A single character is its own entry. For a word, the character at the selected index
            // is looked up through the data manager.
            if (characterInfo.getSc().length() == 1) {
                selectWriteItem(view, characterInfo, po);
            } else {
                CharacterBaseInfo one = DataManageFactory.getDataManageInstance(0).getOneCharacterInfoFromWords(
                        characterInfo, position, !isTc);
                selectWriteItem(view, one, po);
            }
        }

        sltv.setText(characterInfo);
        sltv.setSelectPosition(position);
        sltv.setTc(isTc);

        // The selector shows for words. For a single character it is hidden only when the
        // character is in havepictruewords, and otherwise keeps its current visibility.
        if (!TextUtils.isEmpty(value) && value.length() != 1) {
            sltv.setVisibility(View.VISIBLE);
        } else if (DicApplication.havepictruewords.contains(value)) {
            sltv.setVisibility(View.GONE);
        }


        sltv.setOnClickTextListener(new SelectTextView.OnClickTextListener() {

            @Override
            public void onClickText(SelectTextView textView, String text, int position) {
                // The tapped index is saved on the selector, in selectTextNum and on the panel, so
                // setTextNum, rebinding and sharing see the same character.
                textView.setTag(position);
                setSelectTextNum(position);
                CharacterBaseInfo one = DataManageFactory.getDataManageInstance(0).getOneCharacterInfoFromWords(
                        characterInfo, position, !isTc);
                //先判断是否是新版本GIF数据，如果有的话则优先显示新GIF，反正显示老版GIF
                if (gifView.setGifFilePlay(String.format(Constant.PATH_NEW_GIF_FILE,
                        text.subSequence(position, position + 1))) || gifView.setAnimationPlay(String.format(Constant.PATH_GIF_FILE,
                        text.subSequence(position, position + 1)))) {
                    gifView.setVisibility(View.VISIBLE);
                    tvNoGif.setVisibility(View.GONE);
                    ivNoGif.setVisibility(View.GONE);
                    gifView.rePlay(1);
                    // The radical and stroke texts follow the tapped character whether or not an
                    // animation exists for it.
                    selectWriteItem(view, one, po);
                } else {
                    pref.getPreferenceIntValue("downloadingNewGif");

                    selectWriteItem(view, one, po);
                    gifView.setVisibility(View.GONE);
                    tvNoGif.setVisibility(View.VISIBLE);
                    ivNoGif.setVisibility(View.VISIBLE);
                }
                view.setTag(position);

            }
        });

        // Fills radicals and stroke text for the selected character, using the same
        // single-versus-word rule as above.
        if (characterInfo.getSc().length() == 1) {
            selectWriteItem(view, characterInfo, po);
        } else {
            selectWriteItem(view, DMPUtil.getDBManager().getOneCharacterInfoFromWords(characterInfo,
                    position, !isTc), po);
        }
    }


    /**
     * Info-panel counterpart of initWriting without animations. It binds the selector and fills
     * the info sections for the selected character.
     */
    private void initInfo(final View view, final CharacterBaseInfo characterInfo, final int po) {
        boolean isTc = getTc(po);
        final SelectTextView sltv = (SelectTextView) view.findViewById(R.id.selectTextView);
        // Unboxed directly from the panel tag, so the panel must already hold an integer, which
        // initView sets to 0 before calling.
        final int position = (int) view.getTag();
        sltv.setTag(0);
        sltv.setText(characterInfo);
        sltv.setTc(isTc);
        sltv.setSelectPosition(position);


        sltv.setOnClickTextListener(new SelectTextView.OnClickTextListener() {

            @Override
            public void onClickText(SelectTextView textView, String text, int position) {
                textView.setTag(position);
                setSelectTextNum(position);
                CharacterBaseInfo one = DataManageFactory.getDataManageInstance(0).getOneCharacterInfoFromWords(
                        characterInfo, position, !isTc);
                selectInfoItem(view, one, po);
                view.setTag(position);
            }
        });
        if (characterInfo.getSc().length() == 1) {
            selectInfoItem(view, characterInfo, po);
        } else {
            selectInfoItem(view, DMPUtil.getDBManager().getOneCharacterInfoFromWords(characterInfo,
                    position, !isTc), po);
        }
    }

    /**
     * Fills radicals and stroke text for one character. Old radical views are removed first, so a
     * null character leaves empty texts and no radicals.
     */
    private void selectWriteItem(View view, CharacterBaseInfo one, int po) {
        boolean isTc = getTc(po);
        float infoSize = aty.getResources().getDimension(getMoreInfoSizeId());
        float infoContentSize = aty.getResources().getDimension(getMoreInfoContentSizeId());

        TextView tvWriteInfo3 = (TextView) view.findViewById(R.id.tvWriteInfo3);
        TextView tvWriteInfo4 = (TextView) view.findViewById(R.id.tvWriteInfo4);

        // The radical list follows the page script, and no lookup happens for a null character.
        List<Radicals> radicaList = one == null ? null : DataManageFactory.getDataManageInstance(0).getRadicals(one, !isTc);
        LinearLayout ll_gifshow = (LinearLayout) view.findViewById(R.id.ll_gifshow);
        // The picture row shows only when the character's sc is in havepictruewords.
        if (one != null && DicApplication.havepictruewords.contains(one.getSc())) {
            ll_gifshow.setVisibility(View.VISIBLE);
        } else {
            ll_gifshow.setVisibility(View.GONE);
        }

        LinearLayout ll_radicals_layout = (LinearLayout) view.findViewById(R.id.ll_radicals_layout);
        ll_radicals_layout.removeAllViews();

        if(radicaList!=null){
            for(Radicals radicals:radicaList){
                RadicalsView wi = new RadicalsView(aty);
                wi.setRadicals(radicals,isTone);
                ll_radicals_layout.addView(wi);
            }
        }

        if (one == null) {
            tvWriteInfo3.setText("");
            tvWriteInfo4.setText("");
            return;
        }

        // Each text falls back to empty when the chosen script has no value, so no text from a
        // previous character remains.
        if (isTc) {
            if (one.getRadStrTc() != null) {
                tvWriteInfo3.setText(one.getRadStrTc());
            } else {
                tvWriteInfo3.setText("");
            }
            if (one.getTopStrTc() != null) {
                tvWriteInfo4.setText(one.getTopStrTc());
            } else {
                tvWriteInfo4.setText("");
            }
        } else {
            if (one.getRadStrSc() != null) {
                tvWriteInfo3.setText(one.getRadStrSc());
            } else {
                tvWriteInfo3.setText("");
            }
            if (one.getTopStrSc() != null) {
                tvWriteInfo4.setText(one.getTopStrSc());
            } else {
                tvWriteInfo4.setText("");
            }
        }
    }

    /**
     * Fills the info panel for one character: memory image, common words (at most seven),
     * alternate readings and Cantonese romanizations. The built character views are stored on
     * child 0 for updateView.
     */
    private void selectInfoItem(View view, final CharacterBaseInfo one, final int po) {
        boolean isTc = getTc(po);
        TextView tv_commonwords = (TextView) view.findViewById(R.id.tv_commonwords);
        TextView tv_alternate = (TextView) view.findViewById(R.id.tv_alternate);
        TextView tv_cantonese = (TextView) view.findViewById(R.id.tv_cantonese);
        final ImageView viewpager_memoryimage = (ImageView) view.findViewById(R.id.iv_memoryimage);
        final RelativeLayout rl_memoryimage = (RelativeLayout) view.findViewById(R.id.rl_memoryimage);
        final ExportbleView tv_memoryimage = (ExportbleView) view.findViewById(R.id.tv_memoryimage);

        // The memory image loads only when the configuration does not hide the section and the
        // character is in haveimagewords. The caption hides again if loading fails.
        if (rl_memoryimage.getTag(MustHiddenTagKey) == null) {
            //加载图像
            if (one != null && haveimagewords.contains(one.getSc())) {
                tv_memoryimage.setVisibility(View.VISIBLE);
                rl_memoryimage.setVisibility(View.VISIBLE);
                Glide.with(aty)
                        .load("http://dictsite.example/giffile!detailPic.action?fileName=" + one.getSc() + ".jpg")
                        .into(new GlideDrawableImageViewTarget(viewpager_memoryimage) {
                            @Override
                            public void onLoadFailed(Exception e, Drawable errorDrawable) {
                                super.onLoadFailed(e, errorDrawable);
                                tv_memoryimage.setVisibility(View.GONE);
                            }

                            @Override
                            public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> animation) {
                                super.onResourceReady(resource, animation);
                                tv_memoryimage.setVisibility(View.VISIBLE);
                            }
                        });
            } else {
                tv_memoryimage.setVisibility(View.GONE);
                rl_memoryimage.setVisibility(View.GONE);
            }
        }

        LinearLayout llAlternate = (LinearLayout) view.findViewById(R.id.ll_alternate);
        LinearLayout llCommonWords = (LinearLayout) view.findViewById(R.id.ll_commonwords);
        TextView tvYale = (TextView) view.findViewById(R.id.tv_yale);
        TextView tvJyutping = (TextView) view.findViewById(R.id.tv_jyupting);
        TextView tvYaleTC = (TextView) view.findViewById(R.id.tv_yale_t);
        TextView tvJyutpingTC = (TextView) view.findViewById(R.id.tv_jyupting_t);
        // The Cantonese texts use twice the more-info title size, following the fontSize
        // preference.
        tvYale.setTextSize(TypedValue.COMPLEX_UNIT_PX, aty.getResources().getDimension(getMoreInfoSizeId()) * 2f);
        tvJyutping.setTextSize(TypedValue.COMPLEX_UNIT_PX, aty.getResources().getDimension(getMoreInfoSizeId()) * 2f);
        tvYaleTC.setTextSize(TypedValue.COMPLEX_UNIT_PX, aty.getResources().getDimension(getMoreInfoSizeId()) * 2f);
        tvJyutpingTC.setTextSize(TypedValue.COMPLEX_UNIT_PX, aty.getResources().getDimension(getMoreInfoSizeId()) * 2f);

        // A null character clears the Cantonese texts and both row lists and skips the queries.
        if (one == null) {
            tvYale.setText("");
            tvJyutping.setText("");
            llCommonWords.removeAllViews();
            llAlternate.removeAllViews();
            return;
        }

        // 常用词
        llCommonWords.removeAllViews();
        llAlternate.removeAllViews();
        if (one.getDefinition() != null) {
            List<CharacterUnitView> mDoubles = new ArrayList<>();
            mDoubles.clear();
            // Matches multi-character words that contain this character and whose numbered pinyin
            // contains its pinyin, shortest words first.
            String groung = "(sc LIKE " + ("'%" + one.getSc() + "%'") + " ) and (pinyin_num LIKE " + ("'%" + one.getPinyinNum() + "%'") + ") and length(sc) > 1";
            String sql = String.format("SELECT * FROM %s WHERE %s ORDER BY length(sc) limit %d,14", "tb_double_characters", groung, 0);
            SafeArrayList<CharacterBaseInfo> selectDouble = new SafeArrayList<>();
            selectDouble.addAll(DicApplication.getDbManager().getAll(sql, DoubleCharacters.class));
            // Fewer than 14 rows from tb_double_characters are topped up from tb_mdbg. For
            // example, 9 rows give limit 0,5 on the second table.
            if (selectDouble.size() < 14) {
                String sql_mdbg = String.format("SELECT * FROM %s WHERE %s ORDER BY length(sc) limit 0," + (14 - selectDouble.size()), "tb_mdbg", groung, selectDouble.size());
                selectDouble.addAll(DicApplication.getDbManager().getAll(sql_mdbg, MdbgCharacters.class));
            }
            if (selectDouble.size() > 0) {
                if (((View) tv_commonwords.getParent()).getTag(MustHiddenTagKey) == null) {
                    ((View) tv_commonwords.getParent()).setVisibility(View.VISIBLE);
                }
                for (int i = 0; i < selectDouble.size(); i++) {
                    // At most seven rows are displayed even though up to 14 are fetched.
                    if (i >= 7) {
                        break;
                    }
                    View view1 = LayoutInflater.from(aty).inflate(R.layout.item_double, null);
                    ((TextView) view1.findViewById(R.id.tvDef)).setText(selectDouble.get(i).getDefinition());
                    ((TextView) view1.findViewById(R.id.tvDef)).setSingleLine(false);
                    ((TextView) view1.findViewById(R.id.tvDef)).setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (aty.getResources().getDimension(getMoreInfoSizeId()) * 1.8));
                    CharacterUnitView tvChar = new CharacterUnitView(aty);
                    mDoubles.add(tvChar);
                    ((LinearLayout) view1.findViewById(R.id.llChars)).addView(tvChar);
                    CharacterUnitView tvChar1 = new CharacterUnitView(aty);
                    mDoubles.add(tvChar1);
                    ((LinearLayout) view1.findViewById(R.id.llChars)).addView(tvChar1);
                    tvChar.setToneColor(isToneColor);
                    tvChar.setMaxSmallSize();
                    tvChar1.setMaxSmallSize();
                    // Only the first two characters are drawn: the first unit gets character 0 and
                    // the second unit character 1.
                    String sc = selectDouble.get(i).getSc().substring(0, 1);
                    String tc = selectDouble.get(i).getTc().substring(0, 1);
                    String sc1 = selectDouble.get(i).getSc().substring(1);
                    String tc1 = selectDouble.get(i).getTc().substring(1);
                    // Split with limit 2, so "a1 b2 c3" gives ["a1", "b2 c3"] and the second unit
                    // carries the rest of the pinyin.
                    String[] poName = selectDouble.get(i).getPinyinNum().split(" ", 2);
                    final int finalI = i;
                    view1.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(DefAdapter.this.aty, DefinitionActivity.class);
                            ArrayList<CharacterBaseInfo> list = new ArrayList<>();
                            CharacterBaseInfo char2 = selectDouble.get(finalI);
                            list.add(char2);
                            intent.putExtra("selectPosition", 0);
                            intent.putExtra("characterList", list);
                            intent.putExtra("key_character_word", char2);
                            DefAdapter.this.aty.startActivity(intent);
                        }
                    });

                    String[] pts = poName;
                    if (isTone) {
                        pts = selectDouble.get(i).getPinyinTone().split(" ");
                    }
                    // A one-part pinyin gets an empty second part so index 1 exists for the second
                    // unit.
                    if (pts.length == 1) {
                        pts = new String[]{pts[0], ""};
                        poName = pts;
                    }
                    if (!isTc) {
                        tvChar.setText(sc.substring(0, 1), pts[0], poName[0]);
                    } else {
                        tvChar.setText(tc.substring(0, 1), pts[0], poName[0]);
                    }
                    tvChar.setTag(R.id.scid, sc.substring(0, 1));
                    tvChar.setTag(R.id.tcid, tc.substring(0, 1));

                    tvChar1.setToneColor(isToneColor);
                    if (!isTc) {
                        tvChar1.setText(sc1.substring(0, 1), pts[1], poName[1]);
                    } else {
                        tvChar1.setText(tc1.substring(0, 1), pts[1], poName[1]);
                    }
                    tvChar1.setTag(R.id.scid, sc1.substring(0, 1));
                    tvChar1.setTag(R.id.tcid, tc1.substring(0, 1));

                    llCommonWords.addView(view1);
                    // 画虚线
                    DashedLine dashedLine = new DashedLine(aty);
                    llCommonWords.addView(dashedLine, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                }
            } else {
                ((View) tv_commonwords.getParent()).setVisibility(View.GONE);
                llCommonWords.setVisibility(View.GONE);
            }
            ((ViewGroup) view).getChildAt(0).setTag(mDoubles);

        }
        if (one.getDefinition() != null) {
            mChangeViews = new ArrayList<>();
            String morewords = "'%" + one.getSc() + "%'";
            // Finds every single-character row whose simplified or traditional text contains this
            // character, that is, its readings.
            String sentences_sql = String.format("SELECT * FROM %s WHERE %s", "tb_single_characters", String.format("(sc LIKE %s ) or (tc LIKE %s )", morewords, morewords));
            ArrayList<SingleCharacters> selectqueryAll = DicApplication.getDbManager().getAll(sentences_sql, SingleCharacters.class);
            // More than one row means at least one other reading. Rows with the same numbered
            // pinyin as the current entry are skipped below.
            if (selectqueryAll != null && selectqueryAll.size() > 1) {
                if (((View) tv_alternate.getParent()).getTag(MustHiddenTagKey) == null) {
                    ((View) tv_alternate.getParent()).setVisibility(View.VISIBLE);
                }

                for (int i = 0; i < selectqueryAll.size(); i++) {
                    if (selectqueryAll.get(i).getPinyinNum().equals(one.getPinyinNum()))
                        continue;
                    View view1 = LayoutInflater.from(aty).inflate(R.layout.item_double, null);
                    ((TextView) view1.findViewById(R.id.tvDef)).setText(selectqueryAll.get(i).getDefinition());
                    ((TextView) view1.findViewById(R.id.tvDef)).setSingleLine(false);
                    ((TextView) view1.findViewById(R.id.tvDef)).setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (aty.getResources().getDimension(getMoreInfoSizeId()) * 1.8));
                    CharacterUnitView tvUnit = new CharacterUnitView(aty);

                    mChangeViews.add(tvUnit);
                    ((LinearLayout) view1.findViewById(R.id.llChars)).addView(tvUnit);
                    tvUnit.setMaxSmallSize();
                    String sc = selectqueryAll.get(i).getSc().substring(0, 1);
                    String tc = selectqueryAll.get(i).getTc().substring(0, 1);
                    // Split with limit 2; only the first part is used, for the single unit of the
                    // row.
                    final String[] poName = selectqueryAll.get(i).getPinyinNum().split(" ", 2);
                    final int finalI = i;
                    view1.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(DefAdapter.this.aty, DefinitionActivity.class);
                            ArrayList<CharacterBaseInfo> list = new ArrayList<>();
                            CharacterBaseInfo char2 = selectqueryAll.get(finalI);
                            list.add(char2);
                            intent.putExtra("selectPosition", 0);
                            intent.putExtra("characterList", list);
                            intent.putExtra("key_character_word", char2);
                            DefAdapter.this.aty.startActivity(intent);
                        }
                    });

                    String[] pts = poName;
                    if (isTone) {
                        pts = selectqueryAll.get(i).getPinyinTone().split(" ");
                    }
                    if (!isTc) {
                        tvUnit.setText(sc.substring(0, 1), pts[0], poName[0]);
                    } else {
                        tvUnit.setText(tc.substring(0, 1), pts[0], poName[0]);
                    }

                    tvUnit.setToneColor(isToneColor);
                    tvUnit.setTag(R.id.scid, sc.substring(0, 1));
                    tvUnit.setTag(R.id.tcid, tc.substring(0, 1));

                    llAlternate.addView(view1);
                    // 画虚线
                    DashedLine dashedLine = new DashedLine(aty);
                    llAlternate.addView(dashedLine, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                }
            } else {
                ((View) tv_alternate.getParent()).setVisibility(View.GONE);
                llAlternate.setVisibility(View.GONE);
            }
            ((ViewGroup) view).getChildAt(0).setTag(mChangeViews);
        }


        // The romanizations follow the page script; missing values show as empty text.
        if (isTc) {
            if (one.getYaleTc() != null) {
                tvYale.setText(one.getYaleTc());
            } else {
                tvYale.setText("");
            }
            if (one.getJyutpingTc() != null) {
                tvJyutping.setText(one.getJyutpingTc());
            } else {
                tvJyutping.setText("");
            }
        } else {
            if (one.getYaleSc() != null) {
                tvYale.setText(one.getYaleSc());
            } else {
                tvYale.setText("");
            }
            if (one.getJyutpingSc() != null) {
                tvJyutping.setText(one.getJyutpingSc());
            } else {
                tvJyutping.setText("");
            }
        }
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Detaches the shared view only; its content stays until the next initView for a position
        // that maps to it.
        container.removeView(views.get(position % VIEW_NUM));
    }

    public int getShowItem() {
        return showItem;
    }

    /**
     * Only switches which panel is visible on pages with a position tag. Content is not rebound,
     * because initView already filled all panels.
     */
    public void setShowItem(int type) {
        if (this.showItem != type) {
            this.showItem = type;
            for (View view : views) {
                if (view.getTag() != null) {
                    showChild((int) view.getTag());
                }
            }
        }
    }

    /**
     * Resets the note area to its empty state, clears the note list kept under NOTE_DATA_TAG and
     * requests the first page.
     */
    private void showNote(View defView, final int position) {
        final LinearLayout linearLayout = (LinearLayout) defView.findViewById(R.id.llAddNote);
        View vTop = linearLayout.findViewById(R.id.tvNoteTip);
        View vAddNote = linearLayout.findViewById(R.id.rlAddNote);
        View vNoteLine = linearLayout.findViewById(R.id.vNoteLine);
        View vBottom = linearLayout.findViewById(R.id.tvNoteBottomTip);

        vTop.setVisibility(View.VISIBLE);
        vAddNote.setVisibility(View.VISIBLE);
        vNoteLine.setVisibility(View.VISIBLE);

        vBottom.setVisibility(View.GONE);

        int index = linearLayout.indexOfChild(linearLayout.findViewById(R.id.tvNoteTip));
        // Removes every child after tvNoteTip except the last. For example, children [tvNoteTip,
        // n1, n2, n3, bottom tip] give index 0 and count 5 - 0 - 2 = 3, removing n1 to n3.
        int count = linearLayout.getChildCount() - index - 1 - 1;
        linearLayout.removeViews(index + 1, count);

        // The existing list is cleared rather than replaced, so showNotes and getNote keep working
        // on the same object.
        ArrayList<NoteBean> noteBeans = (ArrayList<NoteBean>) linearLayout.getTag(NOTE_DATA_TAG);
        if (noteBeans != null)
            noteBeans.clear();
        else
            linearLayout.setTag(NOTE_DATA_TAG, new ArrayList<NoteBean>());

        getNote(position, defView);
    }

    /**
     * Entries whose pages must be recreated. getItemPosition returns POSITION_NONE once for each
     * entry and removes it.
     */
    public final ArrayList<CharacterBaseInfo> mUpdatePendings = new ArrayList<CharacterBaseInfo>();

    /**
     * Called after the note editor returns. It consumes the frame saved by the add or edit click,
     * so a second call without a new click does nothing.
     */
    public void addMyNoteFromLocal(final NoteBean note, CharacterBaseInfo character) {
        final View v = llAddNoteLastClick;

        if (v == null)
            return;

        llAddNoteLastClick = null;

        LinearLayout linearLayout = (LinearLayout) v.findViewById(R.id.llAddNote);
        View vTop = linearLayout.findViewById(R.id.tvNoteTip);
        View vAddNote = linearLayout.findViewById(R.id.rlAddNote);
        View vNoteLine = linearLayout.findViewById(R.id.vNoteLine);
        View vBottom = linearLayout.findViewById(R.id.tvNoteBottomTip);

        vTop.setVisibility(View.VISIBLE);
        vAddNote.setVisibility(View.VISIBLE);
        vNoteLine.setVisibility(View.VISIBLE);

        vBottom.setVisibility(View.GONE);

        int index = linearLayout.indexOfChild(linearLayout.findViewById(R.id.tvNoteTip));
        int count = linearLayout.getChildCount() - index - 1 - 1;
        // Same removal as in showNote: every child after tvNoteTip except the last.
        linearLayout.removeViews(index + 1, count);

        ArrayList<NoteBean> previousnotes = (ArrayList<NoteBean>) linearLayout.getTag(NOTE_DATA_TAG);
        ArrayList<NoteBean> notes = new ArrayList<NoteBean>();
        if (previousnotes != null) {
            // indexOf uses NoteBean equality. A known note is replaced in place and its id
            // cleared, so showNotes hides its edit and star controls; a new note goes first. For
            // example, previous [A, B] and new C gives [C, A, B].
            int iIndex = previousnotes.indexOf(note);
            if (iIndex >= 0) {
                previousnotes.remove(iIndex);
                previousnotes.add(iIndex, note);
                note.setId(null);
            } else {
                notes.add(note);
            }
            notes.addAll(previousnotes);
            // Cleared because showNotes appends the passed notes to this same tag list; otherwise
            // they would appear twice.
            previousnotes.clear();
        }

        // Uses selectposition, the position last given to setTextNum, for the page's share and
        // delete actions.
        showNotes(notes, selectposition, v);

    }

    /**
     * Requests the next page of notes for a position on a worker thread and hands the result to
     * showNotes on the main thread.
     */
    private void getNote(final int position, final View view) {
        ThreadUtil.run(new Runnable() {
            @Override
            public void run() {
                LinearLayout linearLayout = (LinearLayout) view.findViewById(R.id.llAddNote);
                ArrayList<NoteBean> noteBeans = (ArrayList<NoteBean>) linearLayout.getTag(NOTE_DATA_TAG);
                // The page index is the number already loaded divided by 20. For example, 40
                // loaded notes request page 2 with page size 20.
                NoteDataHelper.toGetNotes(getCharacter(position), noteBeans.size() / NOTE_RQST_COUNT, NOTE_RQST_COUNT, new BaseUtils.ForCallBack<List<NoteBean>>() {

                    @Override
                    public void onDo(final List<NoteBean> newData, int index) {
                        if (aty == null || aty.isDestroyed())
                            return;

                        aty.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (view == null) return;
                                if (aty.isDestroyed()) return;
                                // The result is dropped when the activity is gone or the page view
                                // has been recycled for another position.
                                if (!Integer.valueOf(position).equals(views.get(position % VIEW_NUM).getTag())) return;

                                // A null result counts as an empty page, which makes showNotes
                                // show End.
                                List<NoteBean> notes = newData == null ? new ArrayList<NoteBean>() : newData;
                                showNotes(notes, position, view);
                            }
                        });
                    }
                });
            }
        });
    }

    /**
     * Page size for note requests; a batch shorter than this marks the end of the list.
     */
    private final int NOTE_RQST_COUNT = 20;
    /**
     * Tag key under which llAddNote keeps all notes loaded so far.
     */
    private final int NOTE_DATA_TAG = 1354760192;
    /**
     * Note frame saved by the last add or edit click; addMyNoteFromLocal consumes it.
     */
    private ViewGroup llAddNoteLastClick;

    /**
     * Appends a batch to the page's note list and inflates one item per note in the batch, placed
     * before the bottom tip. It then sets the tip to End or More.
     */
    public void showNotes(List<NoteBean> notes, final int position, final View view) {
        final LinearLayout linearLayout = (LinearLayout) view.findViewById(R.id.llAddNote);
        final View vBottom = ((ViewGroup) linearLayout.getParent().getParent()).findViewById(R.id.vLineBottom);
        ViewGroup rlParent = (ViewGroup) view.findViewById(R.id.rlParent);

        // When the note section is configured last and is visible, the shared bottom divider is
        // hidden; the expand listener shows it again on collapse.
        final boolean hasAddNoteLastItem = view.findViewById(R.id.llAddNoteFrame).getTag(LastItemTagKey) != null;
        if (hasAddNoteLastItem && linearLayout.getVisibility() == View.VISIBLE) {
            vBottom.setVisibility(View.INVISIBLE);
        }

        ArrayList<NoteBean> noteBeans = (ArrayList<NoteBean>) linearLayout.getTag(NOTE_DATA_TAG);
        noteBeans.addAll(notes);

        final ExportbleView vNoteCount = (ExportbleView) view.findViewById(R.id.tvMemoryNote);
        // Computed after appending, so it reflects all notes loaded so far, not just this batch.
        final boolean hashNote = !BaseUtils.isNullOrEmpty(noteBeans);

        vNoteCount.setStateListener(new ExportbleView.StateListener() {

            @Override
            public void onStateChange(boolean isexpect) {
                if (!isexpect) {
                    vBottom.setVisibility(View.VISIBLE);
                } else if (isexpect && !hashNote && hasAddNoteLastItem) {
                    vBottom.setVisibility(View.INVISIBLE);
                }
            }
        });

        View vAddNote = linearLayout.findViewById(R.id.rlAddNote);
        View vNoteLine = linearLayout.findViewById(R.id.vNoteLine);
        View vBottom1 = linearLayout.findViewById(R.id.tvNoteBottomTip);

        if (!BaseUtils.isNullOrEmpty(noteBeans)) {
            linearLayout.findViewById(R.id.tvNoteTip).setVisibility(View.GONE);
            vBottom.setVisibility(View.VISIBLE);

            // When the first stored note is the user's own, the add button and its line are
            // hidden.
            if (noteBeans.get(0).getIsSelf() == 1) {
                vAddNote.setVisibility(View.GONE);
                vNoteLine.setVisibility(View.GONE);
            }

            for (final NoteBean note : notes) {

                final View item_note = LayoutInflater.from(linearLayout.getContext()).inflate(
                        R.layout.item_note, linearLayout, false);

                ((TextView) item_note.findViewById(R.id.tvContent)).setText(note.getContent());

                item_note.findViewById(R.id.ivStar).setVisibility(View.VISIBLE);
                item_note.findViewById(R.id.tvStarCount).setVisibility(View.VISIBLE);
                ((TextView) item_note.findViewById(R.id.tvStarCount)).setText(note.getLikeCount() + "");
                item_note.findViewById(R.id.tvStarCount).setVisibility(note.getLikeCount() > 0 ? View.VISIBLE : View.INVISIBLE);
                item_note.findViewById(R.id.ivStar).setSelected(note.getIsLike() == 1);

                View.OnClickListener starListener = new View.OnClickListener() {

                    @Override
                    public void onClick(final View v) {
                        // Liking needs a signed-in user. The star and count change at once, then
                        // the server result overwrites both on the main thread.
                        if (MemberShipManager.getInstance().getUserInfo() == null) {
                            aty.startActivityForResult(new Intent(aty, LoginActivity.class), MainActivity.MAIN_LOGIN);
                            return;
                        }
                        final View temp = ((ViewGroup) v.getParent()).findViewById(R.id.ivStar);
                        // The current count is parsed back from the displayed text, so the
                        // optimistic change builds on what is shown.
                        int starCount = Integer.valueOf(((TextView) ((ViewGroup) v.getParent()).findViewById(R.id.tvStarCount)).getText().toString());

                        boolean before = temp.isSelected();

                        if (before) {
                            temp.setSelected(!temp.isSelected());
                            ((TextView) ((ViewGroup) v.getParent()).findViewById(R.id.tvStarCount)).setText((starCount - 1) + "");
                            ((ViewGroup) v.getParent()).findViewById(R.id.tvStarCount).setVisibility((starCount - 1) > 0 ? View.VISIBLE : View.INVISIBLE);
                        } else {
                            temp.setSelected(!temp.isSelected());
                            ((TextView) ((ViewGroup) v.getParent()).findViewById(R.id.tvStarCount)).setText((starCount + 1) + "");
                            ((ViewGroup) v.getParent()).findViewById(R.id.tvStarCount).setVisibility((starCount + 1) > 0 ? View.VISIBLE : View.INVISIBLE);
                        }

                        ThreadUtil.run(new Runnable() {

                            @Override
                            public void run() {
                                NoteDataHelper.toLikeOrUnLike(note, new BaseUtils.ForCallBack<NoteDataHelper.NoteBean>() {

                                    @Override
                                    public void onDo(final NoteDataHelper.NoteBean obj, int request) {
                                        if (obj == null || v == null || aty.isDestroyed())
                                            return;
                                        aty.runOnUiThread(new Runnable() {

                                            @Override
                                            public void run() {
                                                ((ViewGroup) v.getParent()).findViewById(R.id.ivStar).setSelected(obj.getIsLike() == 1);
                                                ((TextView) ((ViewGroup) v.getParent()).findViewById(R.id.tvStarCount)).setText(obj.getLikeCount() + "");
                                            }
                                        });
                                    }
                                });
                            }
                        });
                    }
                };

                item_note.findViewById(R.id.tvStarCount).setOnClickListener(starListener);
                item_note.findViewById(R.id.ivStar).setOnClickListener(starListener);

                if (note.getIsSelf() == 1) {
                    item_note.findViewById(R.id.tvAuthor).setVisibility(View.GONE);

                    // A note without an id cannot be edited or starred. addMyNoteFromLocal clears
                    // the id of an edited note.
                    if (BaseUtils.isNullOrEmpty(note.getId())) {
                        item_note.findViewById(R.id.ivEdit).setVisibility(View.INVISIBLE);
                        item_note.findViewById(R.id.tvEdit).setVisibility(View.INVISIBLE);
                        item_note.findViewById(R.id.ivStar).setVisibility(View.INVISIBLE);
                        item_note.findViewById(R.id.tvStarCount).setVisibility(View.INVISIBLE);
                    } else {
                        item_note.findViewById(R.id.ivEdit).setVisibility(View.VISIBLE);
                        item_note.findViewById(R.id.tvEdit).setVisibility(View.VISIBLE);
                    }

                    item_note.findViewById(R.id.tvEdit).setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // Three levels up from the edit text is the frame in which
                            // addMyNoteFromLocal looks for llAddNote.
                            llAddNoteLastClick = (LinearLayout) v.getParent().getParent().getParent();

                            Intent intent = new Intent(aty, AddNoteActivity.class);
                            intent.putExtra("AddNoteAty_Note", note);
                            aty.startActivityForResult(intent, 529);
                        }
                    });

                    View.OnClickListener displayNoteListener = new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            aty.shownNoteDialog(NoteMoreDialog.class.getName(), null, aty.localStr("common_txt_share").toUpperCase(), aty.localStr("app_button_delete"), new Handler(new Handler.Callback() {

                                @Override
                                public boolean handleMessage(Message msg) {
                                    // Message 2 shares the note and 3 asks for confirmation. In
                                    // the confirmation dialog, message 0 runs the server delete.
                                    if (msg.what == 2) {
                                        DMPUtil.goToShare(getCharacter(position), note);

                                    } else if (msg.what == 3) {
                                        aty.showTwoBtnsDialog("DeleteNoteDialog", null, aty.localStr("worddetails_txt_confirmdelnote"), aty.localStr("app_button_delete"), aty.localStr("app_button_cancel"), new Handler(new Handler.Callback() {

                                            @Override
                                            public boolean handleMessage(Message msg) {
                                                if (msg.what == 0) {
                                                    ThreadUtil.run(new Runnable() {

                                                        @Override
                                                        public void run() {
                                                            NoteDataHelper.toDelete(note, new BaseUtils.ForCallBack<NoteDataHelper.NoteBean>() {

                                                                @Override
                                                                public void onDo(final NoteDataHelper.NoteBean obj, int request) {
                                                                    if (obj == null || aty.isDestroyed())
                                                                        return;
                                                                    aty.runOnUiThread(new Runnable() {

                                                                        @Override
                                                                        public void run() {
                                                                            // After a successful delete, the entry is queued and
                                                                            // notifyDataSetChanged makes the pager recreate its
                                                                            // page, which reloads the notes.
                                                                            mUpdatePendings.add(getCharacter(position));
                                                                            notifyDataSetChanged();
                                                                        }
                                                                    });
                                                                }
                                                            });
                                                        }
                                                    });
                                                }
                                                return false;
                                            }
                                        }));
                                    }
                                    return false;
                                }
                            }));
                        }
                    };

                    item_note.findViewById(R.id.tvContent).setOnClickListener(displayNoteListener);
                    item_note.findViewById(R.id.ivContent).setOnClickListener(displayNoteListener);
                } else {

                    // Content type 0 shows the author's user name; other types show a generic
                    // localized label.
                    if (note.getContentType() == 0) {
                        ((TextView) item_note.findViewById(R.id.tvAuthor)).setText(note.getUserName() + " shared");
                    } else {
                        ((TextView) item_note.findViewById(R.id.tvAuthor)).setText(aty.localStr("worddetails_txt_dictuser") + " shared");
                    }
                    View.OnClickListener moreListener = new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            aty.shownNoteDialog(NoteMoreDialog.class.getName(), null, aty.localStr("common_txt_share"), aty.localStr("wordetails_btn_report"), new Handler(new Handler.Callback() {

                                @Override
                                public boolean handleMessage(Message msg) {
                                    if (msg.what == 2) {
                                        DMPUtil.goToShare(getCharacter(position), note);

                                    } else if (msg.what == 3) {
                                        // Reports with the word in the script of the page at
                                        // selectposition.
                                        report(isTc() ? getCharacter(position).getTc() : getCharacter(position).getSc(), note);
                                    }
                                    return false;
                                }
                            }));
                        }
                    };
                    item_note.findViewById(R.id.ivContent).setOnClickListener(moreListener);
                    item_note.findViewById(R.id.tvContent).setOnClickListener(moreListener);
                }

                // Without a photo the image view collapses to zero height. A path under external
                // storage loads the local file, and anything else loads the server URL from
                // NoteDataHelper.
                if (BaseUtils.isNullOrEmpty(note.getPhoto())) {
                    item_note.findViewById(R.id.ivContent).getLayoutParams().height = 0;
                } else if (note.getPhoto().contains(Environment.getExternalStorageDirectory().getPath())) {
                    Glide.with(aty).load(note.getPhoto()).centerCrop().diskCacheStrategy(DiskCacheStrategy.ALL).placeholder(aty.getResources().getDrawable(R.color.gray_232_232_232)).into((ImageView) item_note.findViewById(R.id.ivContent));
                } else {
                    Glide.with(aty).load(NoteDataHelper.getImageUrl(note)).centerCrop().diskCacheStrategy(DiskCacheStrategy.ALL).placeholder(aty.getResources().getDrawable(R.color.gray_232_232_232)).into((ImageView) item_note.findViewById(R.id.ivContent));
                }
                // Inserted before the last child so the bottom tip stays at the end.
                linearLayout.addView(item_note, linearLayout.getChildCount() - 1, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            }

            vBottom1 = linearLayout.findViewById(R.id.tvNoteBottomTip);
            ((TextView) vBottom1).setVisibility(notes.size() == 0 ? View.GONE : View.VISIBLE);
            // A batch smaller than 20 means no more pages. A full batch offers More, which calls
            // getNote for the next page.
            if (notes.size() < NOTE_RQST_COUNT) {
                ((TextView) vBottom1).setText("End");
                vBottom1.setOnClickListener(null);
            } else {
                ((TextView) vBottom1).setText("More ...");
                vBottom1.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        getNote(position, view);
                    }
                });
            }

        } else {
            // No notes at all: the tip shows End only if this batch had notes, otherwise it is
            // hidden.
            vBottom1 = linearLayout.findViewById(R.id.tvNoteBottomTip);
            ((TextView) vBottom1).setVisibility(notes.size() == 0 ? View.GONE : View.VISIBLE);
            ((TextView) vBottom1).setText("End");
            vBottom1.setOnClickListener(null);
        }
    }

    /**
     * Opens a mail composer with a localized subject and a body built from the word, the note, the
     * user's email when signed in, the app version and device info.
     */
    private void report(String key, NoteBean note) {
        String address = "mailto:support@dictsite.example";
        MailTo mt = MailTo.parse(address);
        Intent i = new Intent(Intent.ACTION_SEND);
        String title = aty.localStr("worddetails_txt_mistakeinnote");
        i.putExtra(Intent.EXTRA_SUBJECT, title);
        i.putExtra(Intent.EXTRA_EMAIL, new String[]{mt.getTo()});
        i.putExtra(Intent.EXTRA_CC, mt.getCc());


        String email = "";
        // The email stays empty when login is needed or no user info exists.
        if (!MemberShipManager.getInstance().needToLogin()) {
            GBUserInfo userInfo = MemberShipManager.getInstance().getUserInfo();
            if (userInfo != null) {
                email = userInfo.getEmail();
            }
        }
        String content = String.format(aty.localStr("worddetails_txt_mistakeinnotecnt"), key, note.getContent(), note.getId(),
                email, VersionUtil.getVersionName(aty), Build.MODEL, Build.VERSION.RELEASE);

        i.putExtra(Intent.EXTRA_TEXT, content + "\n" + Build.MODEL
                + "\nAndroid:" + Build.VERSION.RELEASE);
        i.setType("plain/text");
        // click_feedback is set only when an activity was started; with no mail app the exception
        // is logged instead.
        try {
            aty.startActivity(i);
            pref.setPreferenceBooleanValue("click_feedback", true);
        } catch (ActivityNotFoundException e) {
            DMPUtil.log("No mail app: " + e.getMessage());
        }
    }

    /**
     * Acts only while the writing panel is shown; otherwise the call is ignored.
     */
    public void playGif(int po) {
        if (showItem != SHOW_WRITING) {
            return;
        }
        View view = views.get(po % VIEW_NUM);
        GifPlayView gifView = (GifPlayView) view.findViewById(R.id.gifView);

        gifView.rePlay(1);
    }

    public void clearMovie(int po) {
        if (showItem != SHOW_WRITING) {
            return;
        }
        View view = views.get(po % VIEW_NUM);
        GifPlayView gifView = (GifPlayView) view.findViewById(R.id.gifView);

        gifView.clearMovie(1, true);
    }

    /**
     * Records the current page and copies the selected character index from its selector. -1
     * resets the selection, 0 reads the writing panel (child 2) and 1 the info panel (child 3).
     * Other values change only selectposition.
     */
    public void setTextNum(int po, int selectype) {
        selectposition = po;
        View value = views.get(po % VIEW_NUM);
        switch (selectype) {
            case -1:
                setSelectTextNum(-1);
                break;
            case 0:
            case 1:
                SelectTextView tv = (SelectTextView) ((ViewGroup) value).getChildAt(selectype + 2).findViewById(R.id.selectTextView);
                // A missing selector or tag returns without changing selectTextNum.
                if (tv == null) {
                    HashMap<String, String> map = new HashMap<String, String>();
                    map.put("carsh_by", "tvWord = null");
                    return;
                }
                if (tv.getTag() == null) {
                    HashMap<String, String> map = new HashMap<String, String>();
                    map.put("carsh_by", "tvWord.getTag() = null");
                    return;
                }
                setSelectTextNum((int) tv.getTag());
        }
    }

    /**
     * Makes exactly one panel visible for the current showItem and scrolls it to the top.
     */
    private void showChild(int po) {
        View view = views.get(po % VIEW_NUM);
        switch (showItem) {
            case SHOW_DEFINITION:
                // Null or one-character text uses the single panel, anything longer the multi
                // panel; both writing and info panels are hidden.
                if (wordList.get(po) != null && wordList.get(po).getSc() != null && wordList.get(po).getSc().length() <= 1) {
                    ((ViewGroup) view).getChildAt(0).setVisibility(View.VISIBLE);
                    ((ViewGroup) view).getChildAt(1).setVisibility(View.GONE);
                    ((ScrollView) ((ViewGroup) view).getChildAt(0)).scrollTo(0, 0);

                } else {
                    ((ViewGroup) view).getChildAt(0).setVisibility(View.GONE);
                    ((ViewGroup) view).getChildAt(1).setVisibility(View.VISIBLE);
                    ((ScrollView) ((ViewGroup) view).getChildAt(1)).scrollTo(0, 0);

                }
                ((ViewGroup) view).getChildAt(2).setVisibility(View.GONE);
                ((ViewGroup) view).getChildAt(3).setVisibility(View.GONE);
                break;
            // The writing panel's animation is reset with setFirstInitVie and clearMovie before
            // the panel is shown.
            case SHOW_WRITING:
                ((ViewGroup) view).getChildAt(0).setVisibility(View.GONE);
                ((ViewGroup) view).getChildAt(1).setVisibility(View.GONE);
                ((GifPlayView) ((ViewGroup) view).getChildAt(2).findViewById(R.id.gifView)).setFirstInitVie(true);
                ((GifPlayView) ((ViewGroup) view).getChildAt(2).findViewById(R.id.gifView)).clearMovie(1, true);
                ((ViewGroup) view).getChildAt(2).setVisibility(View.VISIBLE);
                ((ViewGroup) view).getChildAt(3).setVisibility(View.GONE);
                ((ScrollView) ((ViewGroup) view).getChildAt(2)).scrollTo(0, 0);
                break;
            case SHOW_INFO:
                ((ViewGroup) view).getChildAt(0).setVisibility(View.GONE);
                ((ViewGroup) view).getChildAt(1).setVisibility(View.GONE);
                ((ViewGroup) view).getChildAt(2).setVisibility(View.GONE);
                ((ViewGroup) view).getChildAt(3).setVisibility(View.VISIBLE);
                ((ScrollView) ((ViewGroup) view).getChildAt(3)).scrollTo(0, 0);
            default:
        }
    }

    public View getItemView(int po) {
        return views.get(po % VIEW_NUM);
    }

    /**
     * Returning POSITION_NONE makes the ViewPager destroy and re-instantiate this page. Each
     * pending entry triggers that once, since it is removed here; other pages get the default
     * POSITION_UNCHANGED.
     */
    @Override
    public int getItemPosition(Object object) {
        int po = (int) ((View) object).getTag();

        CharacterBaseInfo key = wordList.get(po);
        if (mUpdatePendings.contains(key)) {
            mUpdatePendings.remove(key);
            return POSITION_NONE;
        } else {
            return super.getItemPosition(object);
        }
    }

    /**
     * Stores a per-position script choice and rebuilds that page at once.
     */
    public void setTc(boolean isTc, int position) {
        pbMap.put(position, isTc);
        updateView(position);

    }

    /**
     * A per-position choice from setTc wins; otherwise the adapter-wide default applies.
     */
    public boolean getTc(int po) {
        if (pbMap.containsKey(po)) {
            return pbMap.get(po);
        }
        return this.isTc;
    }

    public boolean isTc() {
        return getTc(selectposition);
    }

    public boolean isTone() {
        return isTone;
    }

    public int[] getLocation() {
        return location;
    }

    public CharacterBaseInfo getSelectCharInfo() {
        return selectCharInfo;
    }

    public int getSelectIndex() {
        return selectIndex;
    }

    public CharacterUnitView getSelectView() {
        return selectView;
    }

    /**
     * Handles taps on the sentence frames using the downloadingSentence preference. -1 shows the
     * update message and 1 the unzipping message. -2, 0 and 3 show the unzipping message, set the
     * state to 1 and unpack the bundled sentence resource into the app's databases directory.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.llSentenceFrame) {
            int downState = pref.getPreferenceIntValue("downloadingSentence");
            switch (downState) {
                case -1:
                    DMPUtil.showWhiteToast(aty.getString(R.string.updateStences));
                    return;
                case 1:
                    DMPUtil.showWhiteToast(aty.getString(R.string.unziping));
                    return;
                case -2:
                case 0:
                case 3:
                    DMPUtil.showWhiteToast(aty.getString(R.string.unziping));
                    pref.setPreferenceIntValue("downloadingSentence", 1);
                    FileUtil.unZipIfNeed(null, aty.getFilesDir().getParent() + "/databases/", R.raw.new_sentence, "downloadingSentence");
                    break;
                default:
            }
        }
    }

    /**
     * Both setters write static GifPlayView fields, so they affect every GifPlayView, not just
     * this adapter's pages.
     */
    public void setBoolean(boolean isPlay) {
        GifPlayView.stop = isPlay;
    }

    public void setTime(long time) {
        GifPlayView.replayTime = time;
    }

    /**
     * fontSize 1 and 2 select two sizes; any other stored value selects the third.
     */
    public int getTextSizeId() {
        int i = pref.getPreferenceIntValue("fontSize");
        if (i == 1) {
            return R.dimen.tv_defactivity_defitions_size;
        } else if (i == 2) {
            return R.dimen.tv_defactivity_defitionn_size;
        } else {
            return R.dimen.tv_defactivity_defitionl_size;
        }
    }

    /**
     * Same three-way choice as getTextSizeId for the more-info titles.
     */
    private int getMoreInfoSizeId() {
        int i = pref.getPreferenceIntValue("fontSize");
        if (i == 1) {
            return R.dimen.tv_moreinfo_titles_size;
        } else if (i == 2) {
            return R.dimen.tv_moreinfo_titlen_size;
        } else {
            return R.dimen.tv_moreinfo_titlel_size;
        }
    }

    private int getMoreInfoContentSizeId() {
        int i = pref.getPreferenceIntValue("fontSize");
        if (i == 1) {
            return R.dimen.tv_moreinfo_contents_size;
        } else if (i == 2) {
            return R.dimen.tv_moreinfo_contentn_size;
        } else {
            return R.dimen.tv_moreinfo_contentl_size;
        }
    }

    /**
     * Replaces the list without notifying the pager; getCount and the bindings read the new list
     * from then on.
     */
    public void setWordList(ArrayList<CharacterBaseInfo> wordList) {
        this.wordList = wordList;
    }

    public VoiceUtil getVoiceUtil() {
        return voiceUtil;
    }

    public interface OnTextNumListener {
        public void onTextNumChangce();
    }

    /**
     * Toggles the view just after the clicked one in its parent and swaps the arrow: down when
     * opened, up when closed.
     */
    public class exportClick implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            View parent = ((ViewGroup) v.getParent()).getChildAt(((ViewGroup) v.getParent()).indexOfChild(v) + 1);
            if (parent.getVisibility() == View.GONE) {
                parent.setVisibility(View.VISIBLE);
                Drawable drawable = DefAdapter.this.aty.getResources().getDrawable(R.mipmap.orange_red_arrow_down);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                ((TextView) v).setCompoundDrawables(null, null, drawable, null);

            } else {
                parent.setVisibility(View.GONE);
                Drawable drawable = DefAdapter.this.aty.getResources().getDrawable(R.mipmap.orange_red_arrow_up);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                ((TextView) v).setCompoundDrawables(null, null, drawable, null);
            }
        }
    }

    /**
     * Shares the llInfo block of the panel that matches the word length. The localized message is
     * filled with the word in the page's script.
     */
    public void clickDefShare(int po) {
        View view = views.get(po % VIEW_NUM);
        CharacterBaseInfo characterInfo = wordList.get(po);

        FlurryAgent.logEvent("User_click_on_Share_button_definition");
        final View shareView = characterInfo.getSc().length() > 1 ?
                ((ViewGroup) view).getChildAt(1).findViewById(R.id.llInfo) : ((ViewGroup) view).getChildAt(0).findViewById(R.id.llInfo);// 定义的具体内容
        final String content;
        if (getTc(po)) {
            content = String.format(lanPref.getPreferenceStringValue(
                    "app_sharing_txt_learnmorechar"), characterInfo.getTc());

        } else {
            content = String.format(lanPref.getPreferenceStringValue(
                    "app_sharing_txt_learnmorechar"), characterInfo.getSc());
        }


        DMPUtil.goToShare(content, shareView, characterInfo);
    }

    /**
     * For a word, the shared character is the one at selectTextNum, looked up in the page's script
     * direction.
     */
    public void clickWritingShare(int po) {
        CharacterBaseInfo characterInfo = wordList.get(po);
        if (characterInfo.getSc().length() != 1) {
            characterInfo = DMPUtil.getDBManager().getOneCharacterInfoFromWords(characterInfo, getSelectTextNum(), !getTc(po));
        }

        FlurryAgent.logEvent("User_click_on_Share_button_writing");
        String content = getTc(po) ? String.format(lanPref.getPreferenceStringValue(
                "app_sharing_learnhowtowritemorecn"), characterInfo.getTc()) : String
                .format(lanPref.getPreferenceStringValue(
                        "app_sharing_learnhowtowritemorecn"), characterInfo.getSc());
        //参数为是否为笔顺分享，字，是否是繁体，分享的内容
        DMPUtil.goToShare(true, characterInfo, getTc(po), content);
    }

    /**
     * 是否有笔顺数据能播放
     */
    public boolean getGifCanPlay(int po) {
        // Returns the flag initWriting stored in the animation view's tag, or false if the writing
        // panel was never bound.
        View view = views.get(po % VIEW_NUM);
        if (view != null) {
            View view1 = ((ViewGroup) view).getChildAt(2);
            if (view1 != null && view1.findViewById(R.id.gifView) != null && view1.findViewById(R.id.gifView).getTag() != null) {
                return (boolean) view1.findViewById(R.id.gifView).getTag();
            } else {
                return false;
            }
        } else {
            return false;
        }

    }

    /**
     * Loads the HSK label and example sentences for one position on its own thread, then builds
     * the sentence views in the handler callback.
     */
    public class LoadSentenceThread extends Thread {

        private View parentView;
        private View view;
        private int position;
        private String hsk;
        private ArrayList<Sentence> sentenceList;
        private Handler.Callback callback = new Handler.Callback() {

            @Override
            public boolean handleMessage(Message msg) {
                // The HSK label shows in upper case when present and is hidden otherwise.
                final TextView tvHSK = (TextView) view.findViewById(R.id.tvHSK);
                if (!TextUtils.isEmpty(hsk)) {
                    tvHSK.setVisibility(View.VISIBLE);
                    String text = hsk.toUpperCase();
                    tvHSK.setText(text);
                    //判断是否是第一次启动，是否显示HSK引导
                    if (PreferencesWrapper.getInstanse(aty.getApplicationContext()).
                            getValueAddOne("firstHSK") == 1) {
                        aty.showGuideDialog(tvHSK, GuideView.ShowPlace.BOTTOM, lanPref.
                                getPreferenceStringValue("tutorial_txt_1hsklable"), true);
                    }

                } else {
                    tvHSK.setVisibility(View.INVISIBLE);
                }
                // Stops when the page view now shows another position; the tag is read on the main
                // thread, after the query finished.
                if (position != (int) parentView.getTag()) return false;
                final LinearLayout llSentence = (LinearLayout) view.findViewById(R.id.llSentence);
                // State 2 of downloadingSentence is treated as sentence data available. Only then
                // does an empty result hide the frame; otherwise the frame stays visible for its
                // tap handler.
                boolean isDown = pref.getPreferenceIntValue("downloadingSentence") == 2;
                View llSentenceFrame = view.findViewById(R.id.llSentenceFrame);
                if (llSentenceFrame.getTag(MustHiddenTagKey) == null) {
                    if ((sentenceList == null || sentenceList.size() == 0) && isDown) {
                        llSentenceFrame.setVisibility(View.GONE);
                        return false;
                    } else {
                        llSentenceFrame.setVisibility(View.VISIBLE);
                    }
                }

                // Saved for updateDefSingle and updateDefMore, which relabel these views when the
                // script changes.
                llSentence.setTag(sentenceList);
                if (sentenceList == null || sentenceList.size() == 0) return false;
                CharacterBaseInfo oneCharacterInfo = getCharacter(position);
                String keywords = oneCharacterInfo != null ? oneCharacterInfo.getSc() : null;
                final boolean tc = getTc(position);
                for (int i = 0; i < sentenceList.size(); i++) {
                    final Sentence sentence = sentenceList.get(i);
                    sentence.setSc(sentence.getSc().replace(" ", ""));
                    if (sentence.getTc() != null) {
                        sentence.setTc(sentence.getTc().replace(" ", ""));
                    }
                    // Each separator-plus-space pair is removed first, then all spaces. The
                    // remaining separators split the pinyin below, and the text has no spaces
                    // left.
                    sentence.setPinyinNum(sentence.getPinyinNum().replace("\u0164 ", "").replace(" ", ""));
                    sentence.setPinyinTone(sentence.getPinyinTone().replace("\u0164 ", "").replace(" ", ""));
                    final LinearLayout vSentence = (LinearLayout) LayoutInflater.from(aty).inflate(R.layout.sentence_flow, null);
                    TextView tvDef = (TextView) vSentence.findViewById(R.id.tvEngDef);
                    TextView tvMark = (TextView) vSentence.findViewById(R.id.tvMark);

                    llSentence.addView(vSentence);
                    String engDef = sentence.getDefinition();
                    if (engDef != null && !engDef.isEmpty()) {
                        // The first letter is upper-cased, and lowercase "china" and "chinese" are
                        // capitalized in the stored definition.
                        String head = engDef.charAt(0) + "";
                        head = head.toUpperCase();
                        if (engDef.contains("china") || engDef.contains("chinese")) {
                            engDef = engDef.replaceAll("china", "China");
                            engDef = engDef.replaceAll("chinese", "Chinese");
                            sentence.setDefinition(engDef);
                        }
                        tvDef.setText(head + engDef.substring(1, engDef.length()));
                    }

                    if (sentence.getAuthor() != null) {
                        if (sentence.getAuthor().equals("minetia")) {
                            tvMark.setText("FROM DictSite.example");
                        } else {
                            tvMark.setText("FROM " + sentence.getAuthor().toUpperCase());
                        }
                    }

                    FlowLayout flowLayout = (FlowLayout) vSentence.findViewById(R.id.fl_sentence);
                    // The id is the sentence view's child count minus two. The click handler steps
                    // to neighbouring groups with getId() plus or minus one.
                    flowLayout.setId(vSentence.getChildCount() - 2);
                    final String[] poName = sentence.getPinyinNum().split("\u0164");
                    String[] pts = poName;
                    if (isTone) {
                        pts = sentence.getPinyinTone().split("\u0164");
                    }
                    // Position of the looked-up word in the sentence; characters inside it are
                    // drawn italic. For example, sentence "XYABZ" with keyword "AB" gives indexOf
                    // 2, so units 2 and 3 are italic.
                    int indexOf = keywords != null ? sentence.getSc().indexOf(keywords) : -1;
                    // l and k move ahead together; k is the character index used in tags, pinyin
                    // lookups and the italic range.
                    for (int l = 0, k = 0; l < sentence.getSc().length(); k++) {
                        if (!" ".equals(sentence.getSc().substring(l, ++l))) {
                            final CharacterUnitView characterUnitView = new CharacterUnitView(aty);
                            characterUnitView.setToneColor(isToneColor);
                            // The tag encodes sentence and character index, for example 1003 for
                            // the fourth character of the second sentence.
                            characterUnitView.setTag(i * 1000 + k);
                            characterUnitView.setSmallSize();


                            if (keywords != null) {
                                if (indexOf >= 0 && indexOf <= k && k < indexOf + keywords.length()) {
                                    characterUnitView.isNeedItalic(true);
                                }
                            }

                            final int j = k;
                            characterUnitView.setOnCharViewClickListener(new CharacterUnitView.OnCharViewClickListener() {

                                @SuppressLint("ResourceType")
                                @Override
                                public void onClickChar(CharacterUnitView unit) {
                                    //非汉字不响应
                                    if (SearchUtil.getChineseNums(sentence.getSc().substring(j, j + 1)) == 0) {
                                        return;
                                    }

                                    ArrayList<SentenceWord> sws = new ArrayList<>();
                                    final int sentenceWordSize = 4;

                                    int sentenceLength = sentence.getSc().length();
                                    String scString = sentence.getSc();
                                    // Collects every distinct substring of length 2 to 4 that
                                    // contains index j and lies within the sentence. For example,
                                    // j = 1 in ABCDE gives AB, ABC, ABCD, BC, BCD and BCDE;
                                    // duplicates from revisited starts are skipped.
                                    for (int m = 0; m < sentenceWordSize; m++) {
                                        int start = j - (sentenceWordSize - 1) + m;
                                        if (start < 0) continue;
                                        for (int n = 0; n < sentenceWordSize - (start - j + sentenceWordSize - 1); n++) {
                                            for (int end = j + 1; end <= j + sentenceWordSize; end++) {
                                                int lenght = end - start - n;
                                                if (lenght <= 1) {
                                                } else if (lenght > sentenceWordSize || end > sentenceLength) {
                                                    break;
                                                } else {
                                                    boolean isHave = false;
                                                    String wordSc = scString.substring(start + n, end);
                                                    for (SentenceWord sw : sws) {
                                                        if (sw.word.equals(wordSc)) {
                                                            isHave = true;
                                                            break;
                                                        }
                                                    }

                                                    if (!isHave) {
                                                        SentenceWord s = new SentenceWord();
                                                        s.word = wordSc;
                                                        s.wordPinyin = "";
                                                        //根据汉字找拼音
                                                        for (int m1 = start + n; m1 < end; m1++) {
                                                            // The word's pinyin is the concatenated poName
                                                            // entries for its characters. Characters beyond
                                                            // the pinyin entries add none.
                                                            s.wordPinyin = s.wordPinyin + (m1 < poName.length ? poName[m1] : "");
                                                        }
                                                        // Each candidate carries its characters' numbered
                                                        // pinyin concatenated without separators.
                                                        sws.add(s);
                                                    }
                                                }
                                            }
                                        }
                                    }

                                    //根据词组的拼音和单字的拼音来找词组的定义
                                    CharacterBaseInfo selectWord = null;

                                    // With no candidate, such as in a one-character sentence, the
                                    // tapped character is looked up alone with its pinyin.
                                    if (sws.isEmpty()) {
                                        selectWord = DMPUtil.getDBManager()
                                                .searchCharactersByScPinYin(sentence.getSc().substring(j, j + 1), j < poName.length ? poName[j] : "");
                                    } else {
                                        //进行分词排序
                                        Collections.sort(sws, new Comparator() {
                                            @Override
                                            public int compare(Object lhs, Object rhs) {
                                                // Longest candidates come first; lengths are 2 to 4,
                                                // so comparing their one-digit strings orders them
                                                // like numbers.
                                                int i = ((SentenceWord) lhs).word.length();
                                                int j = ((SentenceWord) rhs).word.length();
                                                return String.valueOf(j).compareTo(String.valueOf(i));

                                            }
                                        });


                                        //优先查词库
                                        selectWord = DMPUtil.getDBManager().searchCharactersByScPinYin(sws);
                                        // The candidates go to the word lookup in that order; when
                                        // it finds nothing, the tapped character is looked up
                                        // alone.
                                        if (selectWord == null) {
                                            selectWord = DMPUtil.getDBManager()
                                                    .searchCharactersByScPinYin(sentence.getSc().substring(j, j + 1), j < poName.length ? poName[j] : "");
                                        }
                                    }

                                    if (selectWord == null) return;

                                    Bundle bundle = new Bundle();
                                    final List<View> selectViewList = new ArrayList<>();
                                    int selectWordLen = selectWord.getSc().length();
                                    // For a multi-character result, the views covering the word
                                    // are gathered so the dialog can highlight them.
                                    if (selectWordLen > 1) {
                                        SentenceWord findS = null;
                                        for (SentenceWord s : sws) {
                                            if (s.word.length() == selectWordLen && s.word.equals(selectWord.getSc())) {
                                                findS = s;
                                                break;
                                            }
                                        }

                                        if (findS != null) {
                                            ViewGroup wordGroup = (ViewGroup) unit.getParent();
                                            // index is the tapped unit's place in its group, and
                                            // count is the number of units in groups up to and
                                            // including it.
                                            int index = 0;
                                            for (int l = 0; l < wordGroup.getChildCount(); l++) {
                                                if (unit == wordGroup.getChildAt(l)) {
                                                    index = l;
                                                    break;
                                                }
                                            }
                                            int count = 0;
                                            ViewGroup lineLayout = (ViewGroup) wordGroup.getParent();
                                            for (int l = 0; l < lineLayout.getChildCount(); l++) {
                                                count = count + ((ViewGroup) lineLayout.getChildAt(l)).getChildCount();
                                                if (lineLayout.getChildAt(l) == wordGroup) {
                                                    break;
                                                }
                                            }
                                            StringBuilder vnBuff = new StringBuilder();
                                            int meg = 0;
                                            // Collects the window of 2 × len - 1 views centred on
                                            // j, clipped to the sentence. Units past this group
                                            // come from the next group, and units before it from
                                            // the end of the previous one.
                                            for (int z = j - selectWordLen + 1; z <= j + selectWordLen - 1; z++) {
                                                if (z < 0 || z >= scString.length()) {
                                                    continue;
                                                }

                                                CharacterUnitView unitView = null;
                                                if (z >= count) {
                                                    ViewGroup temp = (ViewGroup) lineLayout.getChildAt(wordGroup.getId() + 1);
                                                    unitView = (CharacterUnitView) temp.getChildAt(meg);
                                                    meg++;
                                                } else {
                                                    int offset = index - j + z;
                                                    if (offset >= 0) {
                                                        unitView = (CharacterUnitView) wordGroup.getChildAt(offset);
                                                    } else {
                                                        ViewGroup temp = (ViewGroup) lineLayout.getChildAt(wordGroup.getId() - 1);
                                                        unitView = (CharacterUnitView) temp.getChildAt(temp.getChildCount() + offset);
                                                    }


                                                }

                                                vnBuff.append(unitView.getCharacter());
                                                selectViewList.add(unitView);
                                            }
                                            int startIndex = j - selectWordLen + 1;
                                            int endIndex = j + selectWordLen;
                                            if (startIndex < 0) startIndex = 0;
                                            if (endIndex > scString.length()) endIndex = scString.length();
                                            String selectStr = scString.substring(startIndex, endIndex);
                                            StringBuilder builder = new StringBuilder(selectStr);
                                            // Trims the window to the word: leading views are
                                            // dropped up to the word's first index in the window,
                                            // then the list is cut to the word's length. For
                                            // example, tapping C (j = 2) in ABCDE with word CD
                                            // gives window BCD, indexOf 1 drops B, leaving C and
                                            // D.
                                            int findCharIndex = builder.indexOf(findS.word);
                                            while (findCharIndex > 0) {
                                                selectViewList.remove(0);
                                                findCharIndex--;
                                            }

                                            while (selectWordLen < selectViewList.size()) {
                                                selectViewList.remove(selectWordLen);
                                            }
                                        }
                                    } else {
                                        // A one-character result highlights only the tapped unit.
                                        selectViewList.add(unit);
                                    }
                                    bundle.putSerializable("selectViewList", (Serializable) selectViewList);
                                    bundle.putSerializable("selectWord", selectWord);
                                    bundle.putBoolean("isTc", tc);
                                    aty.showCallBackDialog("selectWordDialog", SelectWordDialog.class, null, bundle);
                                }
                            });

                            // Pinyin is drawn only when both arrays reach index k; the text
                            // follows the page script when a traditional text exists.
                            if (pts.length > k && poName.length > k) {
                                if (tc && sentence.getTc() != null) {
                                    characterUnitView.setText(sentence.getTc().substring(k, l), pts[k], poName[k]);
                                } else {
                                    characterUnitView.setText(sentence.getSc().substring(k, l), pts[k], poName[k]);
                                }
                            } else {
                                if (tc && sentence.getTc() != null) {
                                    characterUnitView.setText(sentence.getTc().substring(k, l), "", "");
                                } else {
                                    characterUnitView.setText(sentence.getSc().substring(k, l), "", "");
                                }
                            }

                            flowLayout.addView(characterUnitView);
                        }

                    }
                    final int num = i;
                    ((ImageView) vSentence.findViewById(R.id.iv_voice)).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Plays sentence num. The listener marks the unit whose tag equals the
                            // reported position as playing and clears it when that part or the
                            // whole sentence finishes.
                            voiceUtil.start(aty, num, poName, true, new VoiceUtil.OnPlayListener() {
                                @Override
                                public void startPlay(int startPosition) {
                                    View     v = llSentence.findViewWithTag(startPosition);
                                    if(v!=null && v instanceof CharacterUnitView){
                                        ((CharacterUnitView)v).setplayvoice(true);
                                    }
                                }

                                @Override
                                public void finishPlay(int position) {
                                    View     v = llSentence.findViewWithTag(position);
                                    if(v!=null && v instanceof CharacterUnitView){
                                        ((CharacterUnitView)v).setplayvoice(false);
                                    }
                                }

                                @Override
                                public void allFinishPlay(int position) {
                                    View     v = llSentence.findViewWithTag(position);
                                    if(v!=null && v instanceof CharacterUnitView){
                                        ((CharacterUnitView)v).setplayvoice(false);
                                    }
                                }
                            });
                        }
                    });
                }
                return false;
            }
        };

        /**
         * Created with the thread object, so the callback runs on the constructing thread's
         * looper, which is the main thread in initDefSingle and initDefMore.
         */
        private Handler handler = new Handler(callback);

        public LoadSentenceThread(View parentView, View view, int position) {
            this.parentView = parentView;
            this.view = view;
            this.position = position;
        }

        @SuppressWarnings("unchecked")
        @Override
        public void run() {
            // Type code for the HSK lookup: 3 for tb_mdbg entries, 2 for double-character entries,
            // 1 for anything else.
            IDataManage ds = DataManageFactory.getDataManageInstance(0);
            int type = 0;

            hsk = null;
            if (getCharacter(position) instanceof MdbgCharacters) {
                type = 3;
            } else if (getCharacter(position) instanceof DoubleCharacters) {
                type = 2;
            } else {
                type = 1;
            }

            // Both lookups run on this worker thread, and getCharacter may rebuild wordList from
            // here.
            hsk = ds.getWordInHSKName(getCharacter(position).getId(), type);

            sentenceList = (ArrayList<Sentence>) ds.getExampleSentence(wordList.get(position));

            // The results stay in fields, and the callback reads them after the message reaches
            // the main thread.
            Message msg = handler.obtainMessage(0);
            handler.sendMessage(msg);

        }
    }

}
