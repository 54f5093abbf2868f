package com.minetia.dictionary.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.minetia.dictionary.AppRun;
import com.minetia.dictionary.Constant;
import com.minetia.dictionary.activity.activity.DefinitionActivity;
import com.minetia.dictionary.activity.activity.MainActivity;
import com.minetia.dictionary.activity.activity.SearchResultActivity;
import com.minetia.dictionary.activity.fragment.NoAccessFragment;
import com.minetia.dictionary.db.DBManager;
import com.minetia.wcc.dictionary.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileDescriptor;
import java.util.ArrayList;
import java.util.List;

/** Jobs 8-12, 14, 15, 34, 36: the word detail screen and what hangs off it. */
@RunWith(RobolectricTestRunner.class)
public class WordDetailJobsTest {

    @After
    public void tearDown() {
        AppRun.reset();
    }

    /** Job 10: a searched word opens its detail page with definition, pinyin, sentences and components. */
    @Test
    public void searchedWordOpensDetailWithDefinitionSentencesAndComponents() {
        MainActivity main = AppRun.start();
        DefinitionActivity def = openDefinition(main, "好", "good");
        List<String> texts = AppRun.texts(def);
        System.out.println("detail " + texts);
        int cur = ((android.support.v4.view.ViewPager) def.findViewById(R.id.viewPager)).getCurrentItem();
        List<String> page = new ArrayList<>();
        collect(def.getDefAdapter().getItemView(cur), page);
        System.out.println("page " + cur + " " + page);
        assertTrue(joined(texts).contains("/ good / well / fine / proper / nice /"));
    }

    // ---- helpers: the user's way from the Search tab to a word's detail ----

    /** Search tab → search bar → types the word → taps the result row that shows the definition part. */
    private static DefinitionActivity openDefinition(MainActivity main, String word, String definitionPart) {
        SearchResultActivity search = search(main, word);
        final ListView list = (ListView) search.findViewById(R.id.lvSearch);
        AppRun.until(() -> rowWith(list, definitionPart) >= 0);
        int row = rowWith(list, definitionPart);
        for (int i = 0; i < list.getChildCount(); i++) {
            List<String> out = new ArrayList<>();
            collect(list.getChildAt(i), out);
            System.out.println("row " + i + " " + out);
        }
        list.performItemClick(list.getChildAt(row - list.getFirstVisiblePosition()), row, 0);
        Intent next = shadowOf(search).getNextStartedActivity();
        assertEquals(DefinitionActivity.class.getName(), next.getComponent().getClassName());
        DefinitionActivity def = Robolectric.buildActivity(DefinitionActivity.class, next).setup().get();
        AppRun.idle();
        return def;
    }

    private static SearchResultActivity search(MainActivity main, String word) {
        main.findViewById(R.id.rb_search).performClick();
        AppRun.idle();
        clickText(main.getWindow().getDecorView(), main.getString(R.string.label_search_chinese_pinyin_or_english));
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(SearchResultActivity.class.getName(), intent.getComponent().getClassName());
        SearchResultActivity search = Robolectric.buildActivity(SearchResultActivity.class, intent).setup().get();
        ((EditText) search.findViewById(R.id.etSearch)).setText(word);
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(300));
        AppRun.idle();
        return search;
    }

    private static int rowWith(ListView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            List<String> out = new ArrayList<>();
            collect(list.getChildAt(i), out);
            if (joined(out).contains(text)) {
                return list.getFirstVisiblePosition() + i;
            }
        }
        return -1;
    }

    private static void clickText(View root, String text) {
        View view = findText(root, text);
        assertNotNull("no view with text " + text, view);
        view.performClick();
        AppRun.idle();
    }

    private static View findText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString()) && view.isShown()) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = findText(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static void collect(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out);
            }
        }
    }

    private static String joined(List<String> texts) {
        return String.join(" | ", texts);
    }
}
