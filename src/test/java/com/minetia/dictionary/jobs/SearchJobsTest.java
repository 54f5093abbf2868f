/*
 * Drives the dictionary app through Robolectric as a user would for the search jobs, and checks
 * the intents each screen queues and what its lists show. Each test starts with AppRun.start and
 * walks from MainActivity through the search, reader, sentence, radical and definition screens.
 * The platform does not launch those screens: a helper takes the intent a screen queued with
 * getNextStartedActivity and builds the next activity from it. openSearch, backToMain and
 * background also call the lifecycle callbacks of MainActivity themselves. publishOnServer adds
 * database rows to a content.json file under the stubserver.data folder, and AppRun.reset runs
 * after every test.
 */
package com.minetia.dictionary.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.minetia.dictionary.AppRun;
import com.minetia.dictionary.UI.dialog.SelectWordDialog;
import com.minetia.dictionary.activity.activity.DefinitionActivity;
import com.minetia.dictionary.activity.activity.MainActivity;
import com.minetia.dictionary.activity.activity.RadicalActivity;
import com.minetia.dictionary.activity.activity.RadicalSndActivity;
import com.minetia.dictionary.activity.activity.ReaderEditActivity;
import com.minetia.dictionary.activity.activity.ReaderFlowActivity;
import com.minetia.dictionary.activity.activity.SearchResultActivity;
import com.minetia.dictionary.activity.activity.SearchSentenceActivity;
import com.minetia.dictionary.activity.adapter.SearchResultAdapter;
import com.minetia.dictionary.db.DataManageFactory;
import com.minetia.dictionary.model.table.CharacterBaseInfo;
import com.minetia.dictionary.model.table.UndiscernWord;
import com.minetia.dictionary.view.CharacterUnitView;
import com.minetia.wcc.dictionary.R;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Jobs 2-7, 35 and 37: searching words, sentences and radicals, history, reports, clipboard, links. */
@RunWith(RobolectricTestRunner.class)
public class SearchJobsTest {

    /**
     * JUnit runs this after each test, even one that failed, so AppRun.reset is reached whatever
     * the test left behind.
     */
    @After
    public void tearDown() {
        AppRun.reset();
    }

    /** Job 2: pinyin, English, Chinese and wildcard searches list the words; a row opens its definition. */
    @Test
    public void searchWordByPinyinEnglishChineseAndWildcard() {
        MainActivity main = AppRun.start();
        SearchResultActivity search = openSearch(main);

        // type returns the words of the listed rows in list order, with title rows left out, so
        // contains checks that a word is listed wherever it ranks.
        List<String> pinyin = type(search, "nihao");
        assertTrue(pinyin.toString(), pinyin.contains("你好"));

        List<String> english = type(search, "friend");
        assertTrue(english.toString(), english.contains("朋友"));

        List<String> chinese = type(search, "你");
        // A single character must list both itself and the words that hold it; the whole list
        // becomes the failure message.
        assertTrue(chinese.toString(), chinese.contains("你") && chinese.contains("你好") && chinese.contains("你们"));

        List<String> wildcard = type(search, "n?");
        assertTrue(wildcard.toString(), wildcard.contains("你"));

        // The user taps the row of 你好 in the Chinese results.
        type(search, "你");
        ListView list = (ListView) search.findViewById(R.id.lvSearch);
        int row = rowOf(search, "你好");
        list.performItemClick(null, row, 0);
        // The click only queues the intent; getNextStartedActivity takes it from the queue, and a
        // selectPosition of -1, the default, would mean the extra was missing.
        Intent definition = shadowOf(search).getNextStartedActivity();
        assertEquals(DefinitionActivity.class.getName(), definition.getComponent().getClassName());
        assertTrue(definition.getIntExtra("selectPosition", -1) >= 0);
    }

    /**
     * Job 3: a long sentence splits into the dictionary's words, each opening its word in the reader, and text that
     * the dictionary lacks stays unknown; each edit in the reader shows its new sentence.
     */
    @Test
    public void longSentenceIsSplitAndOpensInTheReader() {
        MainActivity main = AppRun.start();
        SearchResultActivity search = openSearch(main);

        // Known words around letters that no entry holds; the qxz row must come back as an
        // UndiscernWord.
        type(search, "我们qxz喜欢");
        assertTrue(adapter(search).getCharacterInfo(rowOf(search, "qxz")) instanceof UndiscernWord);
        List<String> words = type(search, "我妈妈今天很高兴");
        // Comparing whole lists checks both the split and the order: exactly these five words,
        // with no title rows and no extra single characters.
        assertEquals(Arrays.asList("我", "妈妈", "今天", "很", "高兴"), words);

        View reader = search.findViewById(R.id.btnReader);
        // performClick fires the listener even on a hidden view, so the button's visibility has to
        // be checked on its own.
        assertEquals(View.VISIBLE, reader.getVisibility());
        reader.performClick();
        Intent next = shadowOf(search).getNextStartedActivity();
        assertEquals("我妈妈今天很高兴", next.getStringExtra("inputString"));
        // setup drives the reader through create, start and resume; the sentence is then awaited
        // with until instead of being read at once.
        ReaderFlowActivity flow = Robolectric.buildActivity(ReaderFlowActivity.class, next).setup().get();
        final ViewGroup sentence = (ViewGroup) flow.findViewById(R.id.flSentence);
        AppRun.until(() -> shown(sentence).equals("我妈妈今天很高兴"));
        for (String word : words) {
            // Each word is tapped on its first character, so the dialog must select the whole word
            // around it: tapping 妈 must select 妈妈.
            AppRun.tap(AppRun.findChar(sentence, word.substring(0, 1)));
            // The dialog is found by its fragment tag; if none is shown, the next line fails with
            // a NullPointerException.
            SelectWordDialog dialog = (SelectWordDialog) flow.getSupportFragmentManager()
                    .findFragmentByTag("selectWordDialog");
            assertEquals(word, dialog.selectWord.getSc());
            // Dismissing and idling before the next tap lets findFragmentByTag return the next
            // dialog rather than this one.
            dialog.dismiss();
            AppRun.idle();
        }

        // Twenty edits in a row, each of six words, which the search sends in two results.
        String[] parts = {"妈妈", "今天", "高兴", "朋友", "电影", "喜欢"};
        for (int i = 0; i < 20; i++) {
            // For i = 0 the text is 我们妈妈很今天我喜欢; for i = 7 it is 我们今天很朋友我喜欢, since 7 % 6 = 1 and (1
            // + 1 + 1) % 6 = 3. The offset i / 6 + 1 stays between 1 and 4, so the two words in a
            // text always differ.
            String text = "我们" + parts[i % 6] + "很" + parts[(i % 6 + i / 6 + 1) % 6] + "我喜欢";
            flow.findViewById(R.id.tvEdit).performClick();
            Intent edit = shadowOf(flow).getNextStartedActivity();
            ReaderEditActivity editor = Robolectric.buildActivity(ReaderEditActivity.class, edit).setup().get();
            ((EditText) editor.findViewById(R.id.etContent)).setText(text);
            editor.findViewById(R.id.tvDone).performClick();
            // receiveResult hands the editor's result intent to the reader's onActivityResult,
            // matched to the request that started the editor.
            shadowOf(flow).receiveResult(edit, Activity.RESULT_OK, shadowOf(editor).getResultIntent());
            // i % 6 changes at every step, so each text starts with a different word than the one
            // before, and this wait cannot pass on the sentence left by the last edit.
            AppRun.until(() -> shown(sentence).equals(text));
        }
    }

    /** The characters that the reader shows, in order. */
    private static String shown(ViewGroup sentence) {
        // Every child of the sentence layout must be a CharacterUnitView or the cast throws;
        // callers compare the joined characters with whole strings.
        StringBuilder shown = new StringBuilder();
        for (int i = 0; i < sentence.getChildCount(); i++) {
            shown.append(((CharacterUnitView) sentence.getChildAt(i)).getCharacter());
        }
        return shown.toString();
    }

    /** Job 4: a word no entry defines offers the example sentences whose English holds it. */
    @Test
    public void exampleSentenceSearchListsMatchingSentences() {
        MainActivity main = AppRun.start();
        SearchResultActivity search = openSearch(main);
        // works has no entry, so the list is empty and the no-result view must show; type also
        // ends its wait on that view.
        assertTrue(type(search, "works").isEmpty());
        assertTrue(search.findViewById(R.id.noResult).isShown());

        search.findViewById(R.id.btnSearchSentence).performClick();
        Intent next = shadowOf(search).getNextStartedActivity();
        // The sentence screen gets the text that found nothing, under searchText.
        assertEquals("works", next.getStringExtra("searchText"));
        final SearchSentenceActivity sentences = Robolectric.buildActivity(SearchSentenceActivity.class, next)
                .setup().get();
        // Waits until the first expected sentence appears, then reads all the texts once: the
        // second sentence must be present, and a sentence without the word must be absent.
        AppRun.until(() -> AppRun.texts(sentences).contains("His father works in a hospital."));
        List<String> shown = AppRun.texts(sentences);
        assertTrue(shown.toString(), shown.contains("My older brother works at a bank."));
        assertFalse(shown.contains("I love my family."));
    }

    /** Job 5: the Search tab lists what was searched, newest first, and "clear" empties it. */
    @Test
    public void searchTabShowsHistoryAndClearsIt() {
        final MainActivity main = AppRun.start();
        SearchResultActivity search = openSearch(main);
        type(search, "nihao");
        type(search, "朋友");

        // Back from the results to the Search tab.
        backToMain(main, search);
        // The wait ends once the newer search shows in the history list.
        AppRun.until(() -> AppRun.texts(main).contains("朋友"));
        List<String> shown = AppRun.texts(main);
        // indexOf gives -1 for a missing entry, so the assertion also fails if nihao is not
        // listed; with both present, a smaller index means 朋友 is listed above it.
        assertTrue(shown.toString(), shown.indexOf("朋友") < shown.indexOf("nihao"));

        // "Clear history", confirmed in the dialog, empties the list.
        main.findViewById(R.id.btn_buy_unlimited_list).performClick();
        // Idling commits the confirmation dialog's fragment before it is looked up by tag.
        AppRun.idle();
        android.support.v4.app.DialogFragment dialog = (android.support.v4.app.DialogFragment)
                main.getSupportFragmentManager().findFragmentByTag("HistoryClearAllDialog");
        dialog.getView().findViewById(R.id.btnOK).performClick();
        AppRun.until(() -> main.findViewById(R.id.tv_nosearchhistory).isShown());
        assertFalse(AppRun.texts(main).contains("朋友"));
        // Checks the database as well as the list; getHistory may give null or an empty list when
        // nothing is left, and both pass.
        List<?> left = DataManageFactory.getDataManageInstance(0).getHistory(30);
        assertTrue(String.valueOf(left), left == null || left.isEmpty());
    }

    /** Job 5: the words members search most show as top searches on the Search tab; a tap searches one. */
    @Test
    public void topSearchesFromServerOpenTheirSearch() throws Exception {
        final MainActivity main = AppRun.start();
        String[] words = {"朋友", "你好", "我", "是", "他"};
        // Each word's dictionary row is copied into content.json before the member signs up and
        // searches.
        publishOnServer(words);
        signUp(main);
        SearchResultActivity search = openSearch(main);
        for (String word : words) {
            type(search, word);
        }
        backToMain(main, search);

        // Me → "sync" sends the history to the server.
        main.findViewById(R.id.rb_me).performClick();
        AppRun.idle();
        meTab(main).findViewById(R.id.bt_sync).performClick();
        // Polls the local history table until there is at least one synced, undeleted row per
        // searched word, five for the five words.
        AppRun.until(() -> com.minetia.dictionary.db.DBManager.getInstance().getValuesList(
                "select * from user_info.tb_history where is_finishsync = 1 and is_delete = 0").size() >= words.length);

        // Back on the Search tab after a search, five top words show.
        backToMain(main, openSearch(main));
        // The row is reached through its label's parent, so an ll_topsearch id elsewhere in the
        // view tree is not picked.
        final ViewGroup row = (ViewGroup) ((View) findByText(main.getWindow().getDecorView(),
                main.getString(R.string.label_top_searches)).getParent()).findViewById(R.id.ll_topsearch);
        // Only the odd-indexed children are read as words; the wait ends once child 1 has its
        // character set.
        AppRun.until(() -> ((CharacterUnitView) row.getChildAt(1)).getCharacter() != null);
        java.util.Set<String> shown = new java.util.HashSet<>();
        // Five shown words are read from children 1, 3, 5, 7 and 9; the set makes the size check
        // count distinct words.
        for (int i = 1; i < row.getChildCount(); i += 2) {
            shown.add(((CharacterUnitView) row.getChildAt(i)).getCharacter());
        }
        assertEquals(shown.toString(), 5, shown.size());
        // A null or empty entry in the set means a slot that was never filled.
        assertFalse(shown.toString(), shown.contains(null) || shown.contains(""));

        AppRun.tap((CharacterUnitView) row.getChildAt(1));
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(SearchResultActivity.class.getName(), next.getComponent().getClassName());
        // The tap must search for exactly the word that the slot shows.
        assertEquals(((CharacterUnitView) row.getChildAt(1)).getCharacter(), next.getStringExtra("searchText"));
    }

    /** Job 6: "send" reports the missing word by mail, with the word in the message. */
    @Test
    public void reportMissingWordComposesMail() {
        MainActivity main = AppRun.start();
        SearchResultActivity search = openSearch(main);
        // A letter string that no entry holds, so the no-result view must show.
        type(search, "qwxz");
        assertTrue(search.findViewById(R.id.noResult).isShown());

        search.findViewById(R.id.btnSend).performClick();
        Intent mail = shadowOf(search).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("feedback@mail.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        // Recipients come as a String array under EXTRA_EMAIL and only the first is checked; the
        // body must contain the missing word.
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("qwxz"));
    }

    /** Job 7: radicals list, then the characters using one, then the character's definition. */
    @Test
    public void radicalLookupReachesDefinition() {
        MainActivity main = AppRun.start();
        main.findViewById(R.id.rb_search).performClick();
        AppRun.idle();
        // The radicals entry is found by its shown label, not by id.
        findByText(main.getWindow().getDecorView(), main.getString(R.string.label_radicals)).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        RadicalActivity radicals = Robolectric.buildActivity(RadicalActivity.class, next).setup().get();
        AppRun.idle();

        CharacterUnitView person = AppRun.findChar(radicals.getWindow().getDecorView(), "人");
        // findChar returns null when 人 is not shown, and the failure message then lists every text
        // on the screen.
        assertNotNull(AppRun.texts(radicals).toString(), person);
        AppRun.tap(person);
        Intent snd = shadowOf(radicals).getNextStartedActivity();
        assertEquals(RadicalSndActivity.class.getName(), snd.getComponent().getClassName());
        RadicalSndActivity chars = Robolectric.buildActivity(RadicalSndActivity.class, snd).setup().get();
        final ListView list = (ListView) chars.findViewById(R.id.listView);
        // Waits until the list holds more than one row, then reads them all.
        AppRun.until(() -> list.getAdapter().getCount() > 1);
        com.minetia.dictionary.adapter.SearchResultAdapter adapter =
                (com.minetia.dictionary.adapter.SearchResultAdapter) list.getAdapter();
        List<String> using = new ArrayList<>();
        int row = -1;
        // Rows without character info are skipped; row keeps the first row that has some, and that
        // row is clicked below.
        for (int i = 0; i < adapter.getCount(); i++) {
            CharacterBaseInfo info = adapter.getCharacterInfo(i);
            if (info != null) {
                using.add(info.getSc());
                if (row < 0) {
                    row = i;
                }
            }
        }
        assertTrue(using.toString(), using.contains("他") && using.contains("你"));

        list.performItemClick(null, row, 0);
        Intent definition = shadowOf(chars).getNextStartedActivity();
        assertEquals(DefinitionActivity.class.getName(), definition.getComponent().getClassName());
        // No assertion follows, so it is a crash while setting up or idling the definition screen
        // that would fail the test here.
        Robolectric.buildActivity(DefinitionActivity.class, definition).setup();
        AppRun.idle();
    }

    /** Job 35: back from the background with new Chinese text on the clipboard, the app searches it. */
    @Test
    public void clipboardTextIsSearchedOnReturn() {
        MainActivity main = AppRun.start();
        android.content.ClipboardManager clipboard = (android.content.ClipboardManager)
                main.getSystemService(android.content.Context.CLIPBOARD_SERVICE);
        // The first return after install only notes that the clipboard may be read from now on.
        background(main);
        // The intent queued by the first return is taken and dropped, so the next read sees only
        // what the second return queues.
        shadowOf(main).getNextStartedActivity();
        clipboard.setPrimaryClip(android.content.ClipData.newPlainText("copied", "好朋友"));
        background(main);
        Intent next = shadowOf(main).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(SearchResultActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("好朋友", next.getStringExtra("searchText"));

        // The same clipboard text is not searched twice, and text without Chinese is not searched.
        background(main);
        // getNextStartedActivity gives null when nothing is queued, so null proves that no search
        // started.
        assertEquals(null, shadowOf(main).getNextStartedActivity());
        clipboard.setPrimaryClip(android.content.ClipData.newPlainText("copied", "hello"));
        background(main);
        assertEquals(null, shadowOf(main).getNextStartedActivity());
    }

    /** Job 37: a worddetail link goes through the splash to the word's definition. */
    @Test
    public void deepLinkOpensDefinitionOfTheWord() {
        AppRun.start();
        // The link is sent explicitly to the splash activity with the browsable category and
        // ACTION_VIEW.
        Intent link = new Intent(Intent.ACTION_VIEW,
                android.net.Uri.parse("https://dictionary.example/worddetail/nihao/1/2/1"))
                .addCategory(Intent.CATEGORY_BROWSABLE)
                .setClassName(AppRun.app(), com.minetia.dictionary.activity.activity.SplashActivity.class.getName());
        Activity splash = Robolectric.buildActivity(com.minetia.dictionary.activity.activity.SplashActivity.class, link)
                .setup().get();
        // The splash screen hands over to MainActivity later, so the test waits for that intent;
        // its isOpenByAppIndex extra must be true.
        Intent toMain = AppRun.waitForStarted(splash, MainActivity.class);
        assertTrue(toMain.getBooleanExtra("isOpenByAppIndex", false));
        MainActivity main = Robolectric.buildActivity(MainActivity.class, toMain).setup().get();
        AppRun.idle();
        // MainActivity, built from that intent, must go on to queue the definition screen once it
        // is idle.
        Intent definition = shadowOf(main).getNextStartedActivity();
        assertEquals(DefinitionActivity.class.getName(), definition.getComponent().getClassName());
        CharacterBaseInfo word = (CharacterBaseInfo) definition.getSerializableExtra("key_character_word");
        assertEquals("你好", word.getSc());
        // With true as the default, the assertion passes only when the extra is present and false.
        assertFalse(definition.getBooleanExtra("key_character_ts", true));
    }

    // ---- the user's part ----

    private static SearchResultActivity openSearch(MainActivity main) {
        main.findViewById(R.id.rb_search).performClick();
        AppRun.idle();
        // findByText returns null if the Search tab did not come up, and performClick then throws.
        findByText(main.getWindow().getDecorView(), main.getString(R.string.label_search_chinese_pinyin_or_english))
                .performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        android.app.Instrumentation instrumentation = InstrumentationRegistry.getInstrumentation();
        // main is paused before the results screen is built and stopped after it, so MainActivity
        // goes through paused and stopped as a screen covered by a new one.
        instrumentation.callActivityOnPause(main);
        SearchResultActivity search = Robolectric.buildActivity(SearchResultActivity.class, next).setup().get();
        instrumentation.callActivityOnStop(main);
        // The user waits for the emptied field and the keyboard before typing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(150));
        AppRun.idle();
        return search;
    }

    /** Types the text into the search field and waits for the results; returns the words listed. */
    private static List<String> type(final SearchResultActivity search, String text) {
        EditText et = (EditText) search.findViewById(R.id.etSearch);
        et.setText(text);
        // The 250 ms advance runs posts delayed by up to that long after the text change; the wait
        // then ends on either result view, so searches that find nothing also finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
        final View content = search.findViewById(R.id.llContent);
        final View none = search.findViewById(R.id.noResult);
        AppRun.until(() -> content.getVisibility() == View.VISIBLE || none.getVisibility() == View.VISIBLE);
        AppRun.idle();
        List<String> words = new ArrayList<>();
        SearchResultAdapter adapter = adapter(search);
        for (int i = 0; i < adapter.getCount(); i++) {
            // Title rows are checked first, so getCharacterInfo is asked only for rows that can
            // hold a word; null info is skipped as well.
            CharacterBaseInfo info = isTitle(adapter, i) ? null : adapter.getCharacterInfo(i);
            if (info != null) {
                words.add(info.getSc());
            }
        }
        return words;
    }

    /**
     * Gives the adapter position of the first non-title row whose word equals sc, in list order,
     * and fails the test when no row matches.
     */
    private static int rowOf(SearchResultActivity search, String sc) {
        SearchResultAdapter adapter = adapter(search);
        for (int i = 0; i < adapter.getCount(); i++) {
            CharacterBaseInfo info = isTitle(adapter, i) ? null : adapter.getCharacterInfo(i);
            if (info != null && sc.equals(info.getSc())) {
                return i;
            }
        }
        throw new AssertionError(sc + " not listed");
    }

    /** Title rows head the single-character, word and other sections; they hold no word. */
    private static boolean isTitle(SearchResultAdapter adapter, int row) {
        // A row is a title when it equals any of the adapter's three title positions.
        return row == adapter.getSingleTitle() || row == adapter.getBigramTitle() || row == adapter.getOtherTitle();
    }

    private static SearchResultAdapter adapter(SearchResultActivity search) {
        ListView list = (ListView) search.findViewById(R.id.lvSearch);
        // The ListView holds a HeaderViewListAdapter around the SearchResultAdapter, so the
        // adapter is unwrapped; if the list held the adapter directly, the cast would throw.
        return (SearchResultAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
    }

    /** Back from the results to MainActivity, which comes to the front again. */
    private static void backToMain(MainActivity main, SearchResultActivity search) {
        // The key event goes straight to onKeyDown; the results screen must answer by queuing a
        // MainActivity intent, which is checked before it is delivered.
        search.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        Intent back = shadowOf(search).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), back.getComponent().getClassName());
        android.app.Instrumentation instrumentation = InstrumentationRegistry.getInstrumentation();
        // main was stopped by openSearch, so it gets the intent through onNewIntent, then restart,
        // start and resume in that order.
        instrumentation.callActivityOnNewIntent(main, back);
        instrumentation.callActivityOnRestart(main);
        instrumentation.callActivityOnStart(main);
        instrumentation.callActivityOnResume(main);
        AppRun.idle();
    }

    /** The user leaves the app for a while and comes back to the same screen. */
    private static void background(MainActivity main) {
        android.app.ActivityManager am = (android.app.ActivityManager)
                main.getSystemService(android.content.Context.ACTIVITY_SERVICE);
        android.app.ActivityManager.RunningAppProcessInfo process = new android.app.ActivityManager.RunningAppProcessInfo(
                main.getPackageName(), android.os.Process.myPid(), null);
        // 400 is the platform's background importance, so while MainActivity is paused and
        // stopped, the app's process reads as in the background; 100, set before the restart, is
        // the foreground value.
        process.importance = 400;
        // The process list is replaced each time and holds only this process.
        shadowOf(am).setProcesses(java.util.Collections.singletonList(process));
        android.app.Instrumentation instrumentation = InstrumentationRegistry.getInstrumentation();
        instrumentation.callActivityOnPause(main);
        instrumentation.callActivityOnStop(main);
        process.importance = 100;
        shadowOf(am).setProcesses(java.util.Collections.singletonList(process));
        instrumentation.callActivityOnRestart(main);
        instrumentation.callActivityOnStart(main);
        instrumentation.callActivityOnResume(main);
        AppRun.idle();
    }

    /** The server's operator puts the words' dictionary rows among the server's records (content.json). */
    private static void publishOnServer(String... words) throws Exception {
        // The folder comes from the stubserver.data property, or target/stubserver when the
        // property is unset; an existing content.json is extended, otherwise a new object is
        // started.
        java.io.File file = new java.io.File(System.getProperty("stubserver.data", "target/stubserver"), "content.json");
        com.google.gson.JsonObject content = file.exists() ? com.google.gson.JsonParser.parseString(new String(
                java.nio.file.Files.readAllBytes(file.toPath()), java.nio.charset.StandardCharsets.UTF_8))
                .getAsJsonObject() : new com.google.gson.JsonObject();
        for (String word : words) {
            // One-character words go to tb_single_characters and longer ones to
            // tb_double_characters: 我 has length 1 and 你好 has length 2.
            String table = word.length() == 1 ? "tb_single_characters" : "tb_double_characters";
            android.content.ContentValues values = com.minetia.dictionary.db.DBManager.getInstance().getValuesList(
                    "select * from " + table + " where is_delete = 0 and sc = '" + word + "' order by id limit 1").get(0);
            // Each table gets its JSON array the first time it is used.
            if (!content.has(table)) {
                content.add(table, new com.google.gson.JsonArray());
            }
            com.google.gson.JsonObject record = new com.google.gson.JsonObject();
            for (String key : values.keySet()) {
                Object value = values.get(key);
                // Numbers keep their JSON number type, other non-null values are written as
                // strings, and null columns are left out of the record.
                if (value instanceof Number) {
                    record.addProperty(key, (Number) value);
                } else if (value != null) {
                    record.addProperty(key, value.toString());
                }
            }
            boolean known = false;
            for (com.google.gson.JsonElement element : content.getAsJsonArray(table)) {
                // Every stored record is compared and the results are ORed, so a word published
                // twice, in this run or an earlier one, adds its row only once.
                known |= record.get("id").equals(element.getAsJsonObject().get("id"));
            }
            if (!known) {
                content.getAsJsonArray(table).add(record);
            }
        }
        // Writes the whole object back, replacing the file.
        java.nio.file.Files.write(file.toPath(), content.toString().getBytes(java.nio.charset.StandardCharsets.UTF_8));
    }

    private static View meTab(MainActivity main) {
        // The Me fragment is tagged with its class name; callers click rb_me before calling this.
        return main.getSupportFragmentManager()
                .findFragmentByTag(com.minetia.dictionary.activity.fragment.MeFragment.class.getName()).getView();
    }

    /** Me → "create account" → login screen → "create a new account": signs up a new member. */
    private static void signUp(MainActivity main) {
        main.findViewById(R.id.rb_me).performClick();
        AppRun.idle();
        // nanoTime modulo 10^9 leaves at most nine digits: 12345678901234 gives top678901234.
        String name = "top" + System.nanoTime() % 1000000000L;
        meTab(main).findViewById(R.id.btn_loginAtyCreateAcc).performClick();
        Intent loginIntent = shadowOf(main).getNextStartedActivity();
        com.minetia.dictionary.activity.activity.LoginActivity login = Robolectric.buildActivity(
                com.minetia.dictionary.activity.activity.LoginActivity.class, loginIntent).setup().get();
        findByText(login.getWindow().getDecorView(), login.getString(R.string.label_create_a_new_account)).performClick();
        AppRun.idle();
        Intent registerIntent = shadowOf(login).getNextStartedActivity();
        final com.minetia.dictionary.activity.activity.RegisterAcitivity register = Robolectric.buildActivity(
                com.minetia.dictionary.activity.activity.RegisterAcitivity.class, registerIntent).setup().get();
        ((EditText) register.findViewById(R.id.editText_signUpAtyName)).setText(name);
        ((EditText) register.findViewById(R.id.editText_signUpAtyEmail)).setText(name + "@mail.example");
        ((EditText) register.findViewById(R.id.editText_signUpAtyPsw)).setText("secret12");
        register.findViewById(R.id.btn_signUpAtyCreateAcc).performClick();
        // Waits for the form to finish, then hands back RESULT_OK from the inside out: first to
        // the login screen that started the form, then to main, which started login.
        AppRun.until(register::isFinishing);
        shadowOf(login).receiveResult(registerIntent, Activity.RESULT_OK, null);
        shadowOf(main).receiveResult(loginIntent, Activity.RESULT_OK, null);
        AppRun.idle();
    }

    private static View findByText(View view, String text) {
        // A view matches only if it is a shown TextView with exactly this text, so hidden copies
        // of a label are passed over.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString()) && view.isShown()) {
            return view;
        }
        // Searches depth-first in child order and returns the first match, or null when there is
        // none.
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
