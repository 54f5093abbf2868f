package com.minetia.dictionary.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.minetia.dictionary.AppRun;
import com.minetia.dictionary.DicApplication;
import com.minetia.dictionary.activity.activity.MainActivity;
import com.minetia.dictionary.activity.activity.SearchResultActivity;
import com.minetia.dictionary.activity.adapter.SearchResultAdapter;
import com.minetia.dictionary.model.table.CharacterBaseInfo;
import com.minetia.wcc.dictionary.R;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The rules the search jobs rest on, as the results screen applies them: what kind of search an
 * input gets (PrepareProcessA), and how pinyin input is cut into syllables (libJNITest).
 */
@RunWith(RobolectricTestRunner.class)
public class SearchRulesTest {

    @After
    public void tearDown() {
        AppRun.reset();
    }

    /** Letters, digits, up to four Chinese characters, longer Chinese text and other signs each get their search. */
    @Test
    public void inputKindChoosesTheSearch() {
        SearchResultActivity search = openSearch(AppRun.start());
        TextView type = (TextView) search.findViewById(R.id.btnSearchType);
        View reader = search.findViewById(R.id.btnReader);

        // Letters: pinyin first, with a switch to English offered.
        assertTrue(type(search, "nihao", "你好").contains("你好"));
        assertEquals(0, DicApplication.searchDataManager.getSearchType());
        assertTrue(type.isShown());
        assertEquals(search.getString(R.string.english), type.getText().toString());

        // Letters that are no pinyin: the empty pinyin answer turns the search to English.
        assertTrue(type(search, "hello", "你好").contains("你好"));
        assertEquals(2, DicApplication.searchDataManager.getSearchType());
        assertEquals(search.getString(R.string.pinyin), type.getText().toString());

        // Digits: English definitions only, no switch.
        assertTrue(type(search, "100", "分").contains("分"));
        assertEquals(2, DicApplication.searchDataManager.getSearchType());
        assertFalse(type.isShown());

        // Up to four Chinese characters: the word search, no reader.
        List<String> four = type(search, "好好学习", "好好学习");
        assertEquals(1, DicApplication.searchDataManager.getSearchType());
        assertFalse(four.toString(), four.contains("学习"));
        assertFalse(reader.isShown());

        // Five and more: the long-sentence path splits the text and offers the reader.
        List<String> five = type(search, "我是好朋友", "好朋友");
        assertTrue(five.toString(), five.contains("我") && five.contains("是"));
        assertEquals(3, DicApplication.searchDataManager.getSearchType());
        assertTrue(reader.isShown());

        // Neither letters, digits nor Chinese: no search, "no result".
        assertTrue(type(search, "!!!", null).isEmpty());
        assertTrue(search.findViewById(R.id.noResult).isShown());
    }

    /** Wildcard pinyin is cut into syllables by the native library: "xian" is one, "xi'an" two, "ni3" keeps its tone. */
    @Test
    public void wildcardPinyinIsCutIntoSyllables() {
        SearchResultActivity search = openSearch(AppRun.start());

        List<String> xian = type(search, "xian?", "现在");
        assertTrue(xian.toString(), xian.contains("先生"));
        assertFalse(xian.toString(), xian.contains("现") || xian.contains("想"));
        assertTrue(type(search, "xi'an?", null).isEmpty());

        List<String> ni3 = type(search, "ni3?", "你好");
        assertTrue(ni3.toString(), ni3.contains("你们"));
        assertFalse(ni3.toString(), ni3.contains("你"));
        assertTrue(type(search, "ni1?", null).isEmpty());

        // Tone digits without a wildcard match the toned spelling too.
        assertTrue(type(search, "ni3hao3", "你好").contains("你好"));
    }

    // ---- the user's part ----

    private static SearchResultActivity openSearch(MainActivity main) {
        main.findViewById(R.id.rb_search).performClick();
        AppRun.idle();
        findByText(main.getWindow().getDecorView(), main.getString(R.string.label_search_chinese_pinyin_or_english))
                .performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(main);
        SearchResultActivity search = Robolectric.buildActivity(SearchResultActivity.class, next).setup().get();
        InstrumentationRegistry.getInstrumentation().callActivityOnStop(main);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(150));
        AppRun.idle();
        return search;
    }

    /**
     * Types the text and waits until the word is listed, or with a null word until "no result"
     * shows; returns the words listed.
     */
    private static List<String> type(final SearchResultActivity search, String text, final String word) {
        ((EditText) search.findViewById(R.id.etSearch)).setText(text);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
        final View none = search.findViewById(R.id.noResult);
        AppRun.until(() -> word == null ? none.isShown() : words(search).contains(word));
        AppRun.idle();
        return words(search);
    }

    private static List<String> words(SearchResultActivity search) {
        List<String> words = new ArrayList<>();
        ListView list = (ListView) search.findViewById(R.id.lvSearch);
        if (!list.isShown()) {
            return words;
        }
        SearchResultAdapter adapter = (SearchResultAdapter) ((HeaderViewListAdapter) list.getAdapter())
                .getWrappedAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            boolean title = i == adapter.getSingleTitle() || i == adapter.getBigramTitle() || i == adapter.getOtherTitle();
            CharacterBaseInfo info = title ? null : adapter.getCharacterInfo(i);
            if (info != null) {
                words.add(info.getSc());
            }
        }
        return words;
    }

    private static View findByText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString()) && view.isShown()) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = findByText(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
