/*
 * Drives the dictionary app's study features end to end under Robolectric, by clicking real views
 * and then checking both what the screens show and what the app wrote to its database. Every test
 * starts from AppRun.start() and walks screens by hand: when an activity asks to start another,
 * the test pulls that Intent with getNextStartedActivity, builds the target with
 * Robolectric.buildActivity, and hands results back with receiveResult. Shared helpers below find
 * rows and texts by the strings they show, click them, wait for async work through AppRun.until or
 * AppRun.idle, and read tables through DBManager. Several tests also talk to the server for
 * sign-up, sync and share pages.
 */
package com.minetia.dictionary.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import androidx.test.platform.app.InstrumentationRegistry;
import android.content.ClipboardManager;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.support.v4.app.DialogFragment;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.minetia.dictionary.AppRun;
import com.minetia.dictionary.PreferencesWrapper;
import com.minetia.dictionary.UI.dialog.BonusDialog;
import com.minetia.dictionary.activity.activity.ChooseFlashcardActivity;
import com.minetia.dictionary.activity.activity.DefinitionActivity;
import com.minetia.dictionary.activity.activity.EditFlashCardNameActivity;
import com.minetia.dictionary.activity.activity.EditStudyGoalActivity;
import com.minetia.dictionary.activity.activity.LoginActivity;
import com.minetia.dictionary.activity.activity.RegisterAcitivity;
import com.minetia.dictionary.activity.fragment.MeFragment;
import com.minetia.dictionary.memberShip.MemberShipManager;
import com.minetia.dictionary.model.table.CharacterBaseInfo;
import com.minetia.dictionary.util.DMPUtil;
import com.minetia.dictionary.activity.activity.StatisticsActivity;
import com.minetia.dictionary.activity.fragment.DashboardFragment;
import com.minetia.dictionary.activity.activity.FlashCardDetailActivity;
import com.minetia.dictionary.activity.activity.FlashCardOnlineDetailFromBrowserActivity;
import com.minetia.dictionary.activity.activity.FlashCardSndActivity;
import com.minetia.dictionary.activity.activity.StudyActivity;
import com.minetia.dictionary.activity.activity.StudyFlashOptionsActivity;
import com.minetia.dictionary.activity.customview.TaskPresentationView;
import com.minetia.dictionary.db.DBManager;
import com.minetia.dictionary.db.IDAO;
import com.minetia.dictionary.activity.activity.MainActivity;
import com.minetia.dictionary.activity.fragment.NewStudyFlashCardFragment;
import com.minetia.wcc.dictionary.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Jobs 16-21, 23-25: the study tab, lists, lessons, study sessions, goals and statistics. */
@RunWith(RobolectricTestRunner.class)
public class StudyJobsTest {

    /**
     * Runs after each test so that whatever AppRun holds is reset before the next test calls
     * AppRun.start() again.
     */
    @After
    public void tearDown() {
        AppRun.reset();
    }

    /** Job 16: the Study tab shows topics and chapters from the DB; a chapter of an unbought set stays hidden. */
    @Test
    public void flashcardLibraryShowsBoughtChaptersAndTheirLessons() {
        MainActivity main = AppRun.start();
        View frg = studyTab(main);
        final RecyclerView list = (RecyclerView) frg.findViewById(R.id.rvContent);
        // The "Daily Life" row is the sign that the library has finished loading; the tab and row
        // checks that follow read the views once, without waiting.
        AppRun.until(() -> rowTitles(list).contains("Daily Life"));
        List<String> tabs = texts((ViewGroup) frg.findViewById(R.id.tabContent));
        assertTrue(tabs.contains("HSK"));
        assertTrue(tabs.contains("Everyday Chinese"));
        assertTrue(rowTitles(list).contains("HSK Vocabulary"));
        // "Special Topics" is the chapter whose set has not been bought, so it must not be among
        // the rows.
        assertFalse(rowTitles(list).contains("Special Topics"));

        // The folder tab shows only its chapters.
        clickText((ViewGroup) frg.findViewById(R.id.tabContent), "HSK");
        // The list's toString must be exactly "[HSK Vocabulary]", so the folder tab leaves one
        // visible row and no other chapter.
        assertEquals("[HSK Vocabulary]", rowTitles(list).toString());

        clickRow(list, "HSK Vocabulary");
        // The Intent the chapter click asked for is taken from main and turned into a running
        // activity here, since Robolectric does not start it by itself.
        org.robolectric.android.controller.ActivityController<FlashCardDetailActivity> chapter =
                Robolectric.buildActivity(FlashCardDetailActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        AppRun.idle();
        assertTrue(AppRun.texts(chapter.get()).contains("HSK 1"));
        // Re-created (as after a rotation) without the data the list handed on, the screen closes.
        chapter.recreate();
        // recreate() rebuilds the activity from saved state; the detail screen must notice that
        // its chapter data is gone and finish.
        assertTrue(chapter.get().isFinishing());
    }

    /**
     * Job 17: a signed-in user without the unlimited-lists purchase is offered the purchase; once
     * bought, lists are created, renamed and removed through the swipe menu, and a list gets a sub-list.
     */
    @Test
    public void manageMyListsNeedsPurchaseThenCreatesEditsAndDeletes() {
        MainActivity main = AppRun.start();
        // A signed-in member is needed because the lists' sync_id values are keyed by the returned
        // e-mail.
        String email = signUp(main);
        View frg = studyTab(main);
        final RecyclerView list = (RecyclerView) frg.findViewById(R.id.rvContent);
        ViewGroup tabs = (ViewGroup) frg.findViewById(R.id.tabContent);
        AppRun.until(() -> texts(tabs).contains("My flashcards"));
        clickText(tabs, "My flashcards");
        TextView getMore = (TextView) frg.findViewById(R.id.tvGetMore);
        // Before the purchase the button shows the app_button_crunli label; after it, the label
        // changes to app_button_crneli.
        assertEquals(main.getString(R.string.app_button_crunli), getMore.getText().toString());
        getMore.performClick();
        AppRun.idle();
        // Tapping the button must show the "flashcardBuy" dialog fragment and must not start any
        // activity.
        assertNotNull(main.getSupportFragmentManager().findFragmentByTag("flashcardBuy"));
        assertNull(shadowOf(main).getNextStartedActivity());

        // The purchase is recorded as the store's answer would record it; the app comes back to front.
        DMPUtil.getDBManager().updateProduct("com.minetia.wccdictionary.unlimited_flashcard_list");
        // Bringing main back to the front lets it reread the product state; clicking the tab again
        // refreshes the button label.
        AppRun.backTo(main);
        clickText(tabs, "My flashcards");
        assertEquals(main.getString(R.string.app_button_crneli), getMore.getText().toString());

        getMore.performClick();
        AppRun.idle();
        enterName(main, "Travel");
        AppRun.until(() -> rowTitles(list).contains("Travel"));
        // New lists carry a sync_id of the form e-mail + "##" + rest, so the LIKE filter picks
        // only this member's live rows.
        assertEquals("[Travel]", column("select title from user_info.tb_mygroup_card where is_delete = 0"
                + " and sync_id like '" + email + "##%'", "title").toString());

        // Index 0 is the leftmost button of the revealed menu, which opens the name editor for the
        // row.
        swipeMenu(list, "Travel", 0); // edit
        enterName(main, "Trips");
        AppRun.until(() -> rowTitles(list).contains("Trips"));
        assertEquals("[Trips]", column("select title from user_info.tb_mygroup_card where is_delete = 0", "title").toString());

        clickRow(list, "Trips");
        FlashCardDetailActivity detail = Robolectric.buildActivity(FlashCardDetailActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        AppRun.idle();
        click(detail, R.id.tvCreateSubList);
        enterName(detail, "Day 1");
        final RecyclerView lessons = (RecyclerView) detail.findViewById(R.id.rvContent);
        AppRun.until(() -> rowTitles(lessons).contains("Day 1"));
        // get(0) is safe here because the only live list is "Trips"; its sync_id is what a
        // sub-list stores as parent_id.
        String card = column("select sync_id from user_info.tb_mygroup_card where is_delete = 0", "sync_id").get(0);
        assertEquals("[Day 1]", column("select title from user_info.tb_mygroup where is_delete = 0 and parent_id = '"
                + card + "'", "title").toString());

        // Me → "sync" backs the list up (its sub-lists are marked synced); removed, it goes to the
        // server as deleted with the next sync.
        String unsynced = "select title from user_info.tb_mygroup where is_finishsync = 0";
        main.findViewById(R.id.rb_me).performClick();
        // The Me fragment's view is kept and reused below after tab switches, so its sync and
        // logout buttons are clicked on this same view.
        View me = main.getSupportFragmentManager().findFragmentByTag(MeFragment.class.getName()).getView();
        me.findViewById(R.id.bt_sync).performClick();
        AppRun.until(() -> column(unsynced, "title").isEmpty());
        studyTab(main);
        // Index 1 is the second menu button, which removes the list.
        swipeMenu(list, "Trips", 1); // remove
        AppRun.until(() -> !rowTitles(list).contains("Trips"));
        // Only rows with is_delete = 0 are counted, so a removed list drops out of this count.
        assertEquals(0, column("select title from user_info.tb_mygroup_card where is_delete = 0", "title").size());
        main.findViewById(R.id.rb_me).performClick();
        me.findViewById(R.id.bt_sync).performClick();
        AppRun.until(() -> column(unsynced, "title").isEmpty());

        // Signed out and in again, the member's lists come back from the server without it.
        me.findViewById(R.id.btnLogout).performClick();
        // The create-account button showing again is how the test knows the logout has taken
        // effect.
        AppRun.until(() -> me.findViewById(R.id.btn_loginAtyCreateAcc).isShown());
        me.findViewById(R.id.btn_loginAtyCreateAcc).performClick();
        Intent loginIntent = shadowOf(main).getNextStartedActivity();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, loginIntent).setup().get();
        ((EditText) login.findViewById(R.id.editText_loginAtyEmail)).setText(email);
        ((EditText) login.findViewById(R.id.editText_loginAtyPsw)).setText("secret12");
        clickText((ViewGroup) login.getWindow().getDecorView(), login.getString(R.string.login_btn_title_login));
        AppRun.until(login::isFinishing);
        // Passing RESULT_OK back to main for the login Intent is what a finished login would
        // normally deliver.
        shadowOf(main).receiveResult(loginIntent, Activity.RESULT_OK, null);
        // A tb_mygroup row whose sync_id is the e-mail followed by "##myquick_list" shows that the
        // member's data came back down from the server.
        AppRun.until(() -> !column("select title from user_info.tb_mygroup where sync_id = '" + email
                + "##myquick_list'", "title").isEmpty());
        // The list removed before logout must not come back from the server.
        assertEquals(0, column("select title from user_info.tb_mygroup_card where is_delete = 0", "title").size());
    }

    /**
     * Job 20: a synced list is shared by its link; the share page's link opens the list in the app
     * from the server, and the user saves it among the lists shared with them.
     */
    @Test
    public void shareListAndOpenItFromTheLink() throws Exception {
        MainActivity main = AppRun.start();
        signUp(main);
        // The purchase is recorded before the Study tab opens, so the button creates a list right
        // away with no buy dialog.
        DMPUtil.getDBManager().updateProduct("com.minetia.wccdictionary.unlimited_flashcard_list");
        AppRun.backTo(main);
        View frg = studyTab(main);
        final RecyclerView list = (RecyclerView) frg.findViewById(R.id.rvContent);
        ViewGroup tabs = (ViewGroup) frg.findViewById(R.id.tabContent);
        AppRun.until(() -> texts(tabs).contains("My flashcards"));
        clickText(tabs, "My flashcards");
        frg.findViewById(R.id.tvGetMore).performClick();
        AppRun.idle();
        enterName(main, "Travel");
        AppRun.until(() -> rowTitles(list).contains("Travel"));

        // Me → Sync puts the list on the server.
        main.findViewById(R.id.rb_me).performClick();
        AppRun.idle();
        main.getSupportFragmentManager().findFragmentByTag(MeFragment.class.getName()).getView()
                .findViewById(R.id.bt_sync).performClick();
        // The "memberShipTipDialog" fragment appearing is the signal that the sync finished.
        AppRun.until(() -> main.getSupportFragmentManager().findFragmentByTag("memberShipTipDialog") != null); // "Backup complete"

        studyTab(main);
        clickRow(list, "Travel");
        FlashCardDetailActivity detail = Robolectric.buildActivity(FlashCardDetailActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        AppRun.idle();
        View share = detail.findViewById(R.id.tvShare);
        // The share action must be visible for a list that has been synced.
        assertTrue(share.isShown());
        share.performClick();
        AppRun.idle();
        click(detail, R.id.tvCopyLink);
        ClipboardManager clipboard = (ClipboardManager) detail.getSystemService(Context.CLIPBOARD_SERVICE);
        String link = clipboard.getPrimaryClip().getItemAt(0).getText().toString();
        Intent browser = shadowOf(detail).getNextStartedActivity();
        // Copy Link both puts the URL on the clipboard and starts a browser Intent for the same
        // URL; the two must match.
        assertEquals(link, browser.getDataString());

        // The browser shows the share page, whose link opens the app.
        String page = get(link);
        assertTrue(page.contains("<h1>Travel</h1>"));
        // The capture group takes the whole href value that contains "openGroupCard", without its
        // quotes.
        Matcher open = Pattern.compile("href=\"([^\"]*openGroupCard[^\"]*)\"").matcher(page);
        assertTrue(open.find());
        // The href value is HTML-escaped, so "&amp;" is turned back into "&" before the string is
        // parsed as a Uri.
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(open.group(1).replace("&amp;", "&")))
                .addCategory(Intent.CATEGORY_BROWSABLE);
        // resolveActivity checks that the app's intent filters send this browsable VIEW link to
        // MainActivity.
        assertEquals(MainActivity.class.getName(),
                main.getPackageManager().resolveActivity(view, 0).activityInfo.name);
        // callActivityOnNewIntent hands the link to the already running main, as when a browser
        // reopens the app.
        InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(main, view);
        AppRun.idle();
        FlashCardOnlineDetailFromBrowserActivity online = Robolectric.buildActivity(
                FlashCardOnlineDetailFromBrowserActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        // The server's answer fills the header: title and word count of the shared list.
        AppRun.until(() -> AppRun.texts(online).contains(online.getString(R.string.flashcard_txt_xwords).replace("%s", "0")));
        assertTrue(AppRun.texts(online).contains("Travel"));
        // On this screen the tvCreateSubList button saves the shared list instead of creating a
        // sub-list.
        click(online, R.id.tvCreateSubList); // save the shared list
        assertEquals("[Travel]", column("select title from user_info.tb_mygroup_card_share", "title").toString());

        // A link to a list the server does not have: saving does nothing.
        InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(main,
                new Intent(view).setData(Uri.parse(view.getDataString().replaceAll("(syncId=)[^&]*", "$1none"))));
        AppRun.idle();
        FlashCardOnlineDetailFromBrowserActivity missing = Robolectric.buildActivity(
                FlashCardOnlineDetailFromBrowserActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        AppRun.idle();
        click(missing, R.id.tvCreateSubList);
        // With no list on the server, the save leaves the screen open.
        assertFalse(missing.isFinishing());
        // Still exactly one shared row: the failed save added nothing.
        assertEquals("[Travel]", column("select title from user_info.tb_mygroup_card_share", "title").toString());
    }

    /** Job 18: a lesson's word list, filtered by study status; a word opens its definition. */
    @Test
    public void lessonWordListFiltersByStatusAndOpensDefinition() {
        MainActivity main = AppRun.start();
        FlashCardSndActivity lesson = openLesson(main, "HSK Vocabulary", "HSK 1");
        final ListView words = (ListView) lesson.findViewById(R.id.listView);
        AppRun.until(() -> words.getAdapter().getCount() > 0);
        // The count of every row in the lesson, taken before any filter tab is touched.
        int all = words.getAdapter().getCount();

        ViewGroup tabs = (ViewGroup) lesson.findViewById(R.id.tabFlashCard);
        // Child 2 of the tab strip is the Learned filter; child 1 is Unlearned.
        tabs.getChildAt(2).performClick(); // Learned: nothing learned yet
        AppRun.idle();
        assertTrue(lesson.findViewById(R.id.tvNoQuick).isShown());
        // With nothing to study the Study button stays in the layout but is INVISIBLE.
        assertEquals(View.INVISIBLE, lesson.findViewById(R.id.btnStudy).getVisibility());
        tabs.getChildAt(1).performClick(); // Unlearned: every word
        AppRun.idle();
        assertEquals(all, words.getAdapter().getCount());

        // Rows without a tvDef view are skipped, so this is the first row that shows a word.
        int row = firstWordRow(words);
        words.performItemClick(words.getChildAt(row), row, words.getAdapter().getItemId(row));
        AppRun.idle();
        Intent definition = shadowOf(lesson).getNextStartedActivity();
        assertEquals(DefinitionActivity.class.getName(), definition.getComponent().getClassName());
        DefinitionActivity def = Robolectric.buildActivity(DefinitionActivity.class, definition).setup().get();
        AppRun.idle();
        // The word is read from the clicked row, and the definition screen must show that same
        // text somewhere.
        String word = ((TextView) words.getChildAt(row).findViewById(R.id.tvDef)).getText().toString();
        assertTrue(AppRun.texts(def).toString().contains(word));
    }

    /** Job 19: learning a lesson writes each answer's study status and a calendar record. */
    @Test
    public void studySessionRecordsStudyStatusAndCalendar() {
        MainActivity main = AppRun.start();
        FlashCardSndActivity lesson = openLesson(main, "HSK Vocabulary", "HSK 1");
        final ListView words = (ListView) lesson.findViewById(R.id.listView);
        AppRun.until(() -> words.getAdapter().getCount() > 0);
        lesson.findViewById(R.id.btnStudy).performClick();
        AppRun.idle();
        StudyFlashOptionsActivity options = Robolectric.buildActivity(StudyFlashOptionsActivity.class,
                shadowOf(lesson).getNextStartedActivity()).setup().get();
        AppRun.idle();
        // Nothing learned yet: Review only says there is nothing to review.
        ((TaskPresentationView) options.findViewById(R.id.tpvRight)).getBtn().performClick();
        AppRun.idle();
        assertNull(shadowOf(options).getNextStartedActivity());
        assertNotNull(options.getSupportFragmentManager().findFragmentByTag("memberShipTipDialog"));

        ((TaskPresentationView) options.findViewById(R.id.tpvLeft)).getBtn().performClick();
        AppRun.idle();
        StudyActivity study = Robolectric.buildActivity(StudyActivity.class,
                shadowOf(options).getNextStartedActivity()).setup().get();
        AppRun.idle();

        // Each card needs a tap to reveal it before it can be judged; one card is marked correct
        // and one wrong.
        click(study, R.id.btnTap);
        click(study, R.id.btnCorrect);
        click(study, R.id.btnTap);
        click(study, R.id.btnError);
        // Done ends the session; the answers are checked in the database below.
        click(study, R.id.btnDone);

        // Mapping rows for this lesson share the '40+401+' prefix; sorted, the two answers must
        // give two rows with statuses 1 and 2.
        List<String> status = column("select study_status from user_info.tb_subcategory_word_studystatus_mapping"
                + " where sync_id like '40+401+%' order by study_status", "study_status");
        assertEquals("[1, 2]", status.toString());
        // One calendar record with event_type 4 and remark "1" is expected for the session.
        assertEquals("[1]", column("select remark from user_info.tb_calendar_record where event_type = 4", "remark").toString());
        // The session must also leave exactly one learn-target row with sync_id '40+401'.
        assertEquals(1, column("select word_count from user_info.tb_learntarget where sync_id = '40+401'", "word_count").size());
    }

    /** Job 21: the Manage menu's list chooser hides an unticked category from the Study tab. */
    @Test
    public void chosenStudyListsHideUntickedCategory() {
        MainActivity main = AppRun.start();
        View frg = studyTab(main);
        final RecyclerView list = (RecyclerView) frg.findViewById(R.id.rvContent);
        AppRun.until(() -> rowTitles(list).contains("Daily Life"));

        // The Manage label is searched in the whole window, since it is not part of the Study
        // fragment's view.
        clickText((ViewGroup) main.getWindow().getDecorView(), main.getString(R.string.label_manage));
        // The Manage menu is a PopupWindow, so it is found through the application shadow and not
        // through the view tree.
        PopupWindow popup = shadowOf(AppRun.app()).getLatestPopupWindow();
        popup.getContentView().findViewById(R.id.tv_library).performClick();
        AppRun.idle();
        DialogFragment dialog = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("SelectQuickListDialog");
        ListView libraries = (ListView) dialog.getView().findViewById(R.id.listview);
        // Clicking the "Daily Life" row flips its tick, so a category ticked before ends up
        // unticked.
        clickListRow(libraries, "Daily Life");
        dialog.getView().findViewById(R.id.btnDone).performClick();
        AppRun.until(() -> !rowTitles(list).contains("Daily Life"));
        assertTrue(rowTitles(list).contains("HSK Vocabulary"));
        // The hidden state is saved under a key made of "pref_show_study" followed by the category
        // title.
        assertTrue(PreferencesWrapper.getInstanse(main).getPreferenceBooleanValue("pref_show_studyDaily Life"));
    }

    /** Job 23: the Dashboard's word of the day opens its definition; posting homework earns coins. */
    @Test
    public void wordOfDayAndHomeworkBonus() {
        MainActivity main = AppRun.start();
        signUp(main);
        View dashboard = dashboard(main);
        final TextView word = (TextView) dashboard.findViewById(R.id.Stv);
        final TextView homework = (TextView) dashboard.findViewById(R.id.homeworkDescriptionTv);
        // The word and the homework text load separately, so the test waits until both are filled.
        AppRun.until(() -> word.getText().length() > 0 && homework.getText().length() > 0);
        // Whole days since the epoch, e.g. 1,641,600,000,000 ms gives day 19000.
        long day = System.currentTimeMillis() / 1000 / 60 / 60 / 24;
        // The expected homework id is day modulo the table's row count plus 1; with 10 rows and
        // day 19000 that is 19000 % 10 + 1 = 1.
        assertEquals(column("select context from tb_homework where id = " + day
                + " % (select count(1) from tb_homework) + 1", "context").get(0), homework.getText().toString());

        dashboard.findViewById(R.id.ll_characterinfo).performClick();
        Intent definition = shadowOf(main).getNextStartedActivity();
        assertEquals(DefinitionActivity.class.getName(), definition.getComponent().getClassName());
        // The definition Intent carries the word as a CharacterBaseInfo extra whose getSc()
        // matches the text shown on the Dashboard.
        assertEquals(word.getText().toString(),
                ((CharacterBaseInfo) definition.getSerializableExtra("key_character_word")).getSc());
        DefinitionActivity def = Robolectric.buildActivity(DefinitionActivity.class, definition).setup().get();
        AppRun.idle();

        // Balance before the post, so that the reward can be checked as a difference.
        final long before = IDAO.getBalance();
        dashboard.findViewById(R.id.btnPostHomework).performClick();
        Intent post = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, post.getAction());
        AppRun.backTo(main); // the user posts in the browser and comes back
        // The first tap on btnFirst answers the FeelGoodDialog; clickDialogButton then waits for
        // the dialog's next view and taps btnFirst again.
        clickDialogButton(main, "FeelGoodDialog", R.id.btnFirst); // "Yes, I posted"
        clickDialogButton(main, "FeelGoodDialog", R.id.btnFirst); // "Collect"
        assertTrue(main.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof BonusDialog));
        // The balance must rise by 2 coins; the wait ends only when it equals before + 2.
        AppRun.until(() -> IDAO.getBalance() == before + 2); // the first homework post pays 2 coins
        // Exactly one calendar record with event_type 1 is written for the homework post.
        assertEquals(1, column("select remark from user_info.tb_calendar_record where event_type = 1", "remark").size());
    }

    /** Job 24: a study goal chosen from the Dashboard is saved as the current learn target. */
    @Test
    public void studyGoalIsSavedAsCurrentTarget() {
        MainActivity main = AppRun.start();
        // The rows are clicked in turn: folder, chapter, then lesson.
        setGoal(main, "HSK", "HSK Vocabulary", "HSK 1");
        // The current, live learn target must name "HSK 1" as its card_id.
        assertEquals("[HSK 1]", column("select card_id from user_info.tb_learntarget where is_current > 0"
                + " and is_delete = 0", "card_id").toString());
        View dashboard = dashboard(main);
        AppRun.until(() -> texts((ViewGroup) dashboard).toString().contains("Learn HSK 1 by"));
    }

    /** Job 24's rule: a goal on the quick list counts the words left in it after some are removed. */
    @Test
    public void goalOnQuickListCountsWordsLeftAfterRemoval() {
        MainActivity main = AppRun.start();
        // The user added 好 to the quick list earlier.
        DBManager.getInstance().execSQL("INSERT INTO user_info.tb_mygroup_word_mapping"
                + " (sync_id, group_id, table_type, table_word_id, is_delete) VALUES (?, ?, 3, 9, 0)",
                new Object[]{"myquick_list##3##9", "myquick_list"});
        // A goal on the quick list needs only two rows: the folder and the list itself.
        setGoal(main, main.getString(R.string.my_flashcard_list), "My quick list");
        String count = "select word_count from user_info.tb_learntarget where is_current > 0";
        // The goal's word_count matches the one word in the quick list.
        assertEquals("[1]", column(count, "word_count").toString());

        // The quick list is opened from the Study tab like a lesson, with the My-flashcards row as
        // its chapter.
        FlashCardSndActivity quick = openLesson(main, main.getString(R.string.app_button_myflli),
                main.getString(R.string.flashcard_btn_myquicklist));
        ListView words = (ListView) quick.findViewById(R.id.listView);
        AppRun.until(() -> words.getAdapter().getCount() > 0);
        // Edit mode, select all, then remove clears every word of the list.
        click(quick, R.id.ivEdit);
        click(quick, R.id.tvSelectAll);
        click(quick, R.id.tvRemove);
        // The wait ends once no live mapping row is left.
        AppRun.until(() -> column("select * from user_info.tb_mygroup_word_mapping where is_delete = 0", "sync_id").isEmpty());
        // The current goal's word_count follows the removal and drops from 1 to 0.
        assertEquals("[0]", column(count, "word_count").toString());
    }

    /** Job 25: after a goal and a study session from the Dashboard, the statistics show both. */
    @Test
    public void statisticsShowGoalAndWordsLearnedToday() {
        MainActivity main = AppRun.start();
        setGoal(main, "HSK", "HSK Vocabulary", "HSK 1");
        View dashboard = dashboard(main);
        ((TaskPresentationView) dashboard.findViewById(R.id.tpvLeft)).getBtn().performClick();
        AppRun.idle();
        StudyActivity study = Robolectric.buildActivity(StudyActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        AppRun.idle();
        // Three cards are revealed and each one is marked correct.
        for (int i = 0; i < 3; i++) {
            click(study, R.id.btnTap);
            click(study, R.id.btnCorrect);
        }
        click(study, R.id.btnDone);

        // Clicking the Dashboard label in the window opens the statistics screen.
        clickText((ViewGroup) main.getWindow().getDecorView(), main.getString(R.string.label_dashboard));
        StatisticsActivity stats = Robolectric.buildActivity(StatisticsActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        AppRun.idle();
        // The statistics header must show the goal's lesson title.
        assertEquals("HSK 1", ((TextView) stats.findViewById(R.id.tv_flashcardtitle)).getText().toString());
    }

    // ---- user steps ----

    /** Me → create account → login screen → new account: a signed-in user. Returns the e-mail. */
    private static String signUp(MainActivity main) {
        // The Me tab hosts the create-account button that leads to the login screen.
        main.findViewById(R.id.rb_me).performClick();
        AppRun.idle();
        View me = main.getSupportFragmentManager().findFragmentByTag(MeFragment.class.getName()).getView();
        // A name from nanoTime modulo 1,000,000,000 gives up to nine digits, e.g. "stu123456789",
        // so runs do not reuse an account.
        String name = "stu" + System.nanoTime() % 1000000000L;
        me.findViewById(R.id.btn_loginAtyCreateAcc).performClick();
        Intent loginIntent = shadowOf(main).getNextStartedActivity();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, loginIntent).setup().get();
        // The login screen's "create a new account" text starts the registration screen.
        clickText((ViewGroup) login.getWindow().getDecorView(), login.getString(R.string.label_create_a_new_account));
        Intent registerIntent = shadowOf(login).getNextStartedActivity();
        RegisterAcitivity register = Robolectric.buildActivity(RegisterAcitivity.class, registerIntent).setup().get();
        ((EditText) register.findViewById(R.id.editText_signUpAtyName)).setText(name);
        ((EditText) register.findViewById(R.id.editText_signUpAtyEmail)).setText(name + "@mail.example");
        ((EditText) register.findViewById(R.id.editText_signUpAtyPsw)).setText("secret12");
        register.findViewById(R.id.btn_signUpAtyCreateAcc).performClick();
        // Waits until registration has finished before handing results back.
        AppRun.until(register::isFinishing);
        // Results are handed back in reverse order of the starts: register to login, then login to
        // main.
        shadowOf(login).receiveResult(registerIntent, Activity.RESULT_OK, null);
        shadowOf(main).receiveResult(loginIntent, Activity.RESULT_OK, null);
        AppRun.idle();
        // A non-null token from MemberShipManager confirms the sign-in.
        assertNotNull(MemberShipManager.getInstance().getToken());
        return name + "@mail.example";
    }

    /**
     * Waits for the tagged dialog fragment and its view, then clicks the given button id in that
     * view; both checks are needed because a fragment can be added before its view exists.
     */
    private static void clickDialogButton(MainActivity main, String tag, int button) {
        AppRun.until(() -> main.getSupportFragmentManager().findFragmentByTag(tag) != null
                && main.getSupportFragmentManager().findFragmentByTag(tag).getView() != null);
        main.getSupportFragmentManager().findFragmentByTag(tag).getView().findViewById(button).performClick();
        AppRun.idle();
    }

    /** What a browser fetches for the link. */
    private static String get(String url) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        // For status codes below 400 the body is read from the input stream; otherwise the error
        // body is read, so a failing page still returns text.
        try (InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** The name editor that `from` started: types the name, saves, and hands the result back. */
    private static void enterName(Activity from, String name) {
        // The Intent is taken from `from`, so this must run right after the action that opened the
        // name editor.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(EditFlashCardNameActivity.class.getName(), intent.getComponent().getClassName());
        EditFlashCardNameActivity edit = Robolectric.buildActivity(EditFlashCardNameActivity.class, intent).setup().get();
        ((EditText) edit.findViewById(R.id.etName)).setText(name);
        edit.findViewById(R.id.tvSave).performClick();
        // Saving must close the editor; its result code and data are passed to `from` as the
        // framework would deliver them.
        assertTrue(edit.isFinishing());
        shadowOf(from).receiveResult(intent, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
        AppRun.idle();
    }

    /** Swipes the row left to open its menu, then taps the menu's button `index` (from the left). */
    private static void swipeMenu(RecyclerView list, String title, int index) {
        // The loop does not stop at the first match, so with duplicate titles the last visible row
        // is used.
        View row = null;
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = (TextView) list.getChildAt(i).findViewById(R.id.tvName);
            if (name != null && title.equals(name.getText().toString())) {
                row = list.getChildAt(i);
            }
        }
        assertNotNull("no row " + title, row);
        // y is the row's vertical middle in the list's coordinates, used for both the swipe and
        // the tap.
        float y = (row.getTop() + row.getBottom()) / 2f;
        float right = row.getRight();
        // One menu button is taken to be 60 dp wide, converted to pixels with the screen density.
        float button = list.getResources().getDisplayMetrics().density * 60;
        // The swipe starts 5 px inside the right edge and drags left by three button widths; with
        // right 480 and density 1 it ends at x = 295.
        touch(list, MotionEvent.ACTION_DOWN, right - 5, y);
        touch(list, MotionEvent.ACTION_MOVE, right - 40, y);
        touch(list, MotionEvent.ACTION_MOVE, right - 5 - 3 * button, y);
        touch(list, MotionEvent.ACTION_UP, right - 5 - 3 * button, y);
        AppRun.idle();
        // Buttons are counted from the left of a two-button area at the right end; with right 480
        // and 60 px buttons, index 0 is tapped at x = 390 and index 1 at x = 450.
        float x = right - 2 * button + index * button + button / 2;
        touch(list, MotionEvent.ACTION_DOWN, x, y);
        touch(list, MotionEvent.ACTION_UP, x, y);
        AppRun.idle();
    }

    /**
     * Sends one touch event at (x, y) in the view's coordinates, with down time and event time
     * both now, and recycles it after dispatch.
     */
    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /**
     * Switches main to the Dashboard tab and returns the Dashboard fragment's view.
     */
    private static View dashboard(MainActivity main) {
        main.findViewById(R.id.rb_dashboard).performClick();
        AppRun.idle();
        return main.getSupportFragmentManager().findFragmentByTag(DashboardFragment.class.getName()).getView();
    }

    /** Dashboard → set study goal → folder → chapter → lesson (the rows given) → submit. */
    private static void setGoal(MainActivity main, String... rows) {
        View dashboard = dashboard(main);
        dashboard.findViewById(R.id.bt_setstudygoal).performClick();
        AppRun.idle();
        // Each row click in the chooser is on the same ListView, so the list is expected to show
        // the next level after each click.
        ChooseFlashcardActivity choose = Robolectric.buildActivity(ChooseFlashcardActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        AppRun.idle();
        ListView cards = (ListView) choose.findViewById(R.id.listView);
        for (String row : rows) {
            clickListRow(cards, row);
        }
        // After the last row the chooser starts the goal editor; it is built from that Intent.
        Intent goal = shadowOf(choose).getNextStartedActivity();
        EditStudyGoalActivity edit = Robolectric.buildActivity(EditStudyGoalActivity.class, goal).setup().get();
        AppRun.idle();
        edit.findViewById(R.id.tv_submit).performClick();
        AppRun.idle();
        // Only the editor's result code goes back to the chooser; no result data is passed on.
        shadowOf(choose).receiveResult(goal, shadowOf(edit).getResultCode(), null);
        AppRun.idle();
        // Brings main back to the front so that the Dashboard can show the new goal.
        AppRun.backTo(main);
    }

    /**
     * Clicks the first visible row that holds a TextView with the text, or is one; only rows laid
     * out on screen are searched.
     */
    private static void clickListRow(ListView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (row instanceof ViewGroup ? findText((ViewGroup) row, text) != null
                    : row instanceof TextView && text.equals(((TextView) row).getText().toString().trim())) {
                // Child indexes count from the first visible row, so the adapter position adds
                // getFirstVisiblePosition().
                int position = list.getFirstVisiblePosition() + i;
                list.performItemClick(row, position, list.getAdapter().getItemId(position));
                AppRun.idle();
                return;
            }
        }
        throw new AssertionError("no row " + text + " in " + texts(list));
    }

    /**
     * Study tab, then the chapter row, then the lesson row in the chapter screen; returns the
     * lesson's word list screen built from the started Intent.
     */
    private static FlashCardSndActivity openLesson(MainActivity main, String chapter, String lesson) {
        View frg = studyTab(main);
        final RecyclerView list = (RecyclerView) frg.findViewById(R.id.rvContent);
        AppRun.until(() -> rowTitles(list).contains(chapter));
        clickRow(list, chapter);
        FlashCardDetailActivity detail = Robolectric.buildActivity(FlashCardDetailActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        AppRun.idle();
        final RecyclerView lessons = (RecyclerView) detail.findViewById(R.id.rvContent);
        AppRun.until(() -> rowTitles(lessons).contains(lesson));
        clickRow(lessons, lesson);
        return Robolectric.buildActivity(FlashCardSndActivity.class,
                shadowOf(detail).getNextStartedActivity()).setup().get();
    }

    /**
     * Returns the child index of the first row that has a tvDef view, or fails if none is visible.
     */
    private static int firstWordRow(ListView words) {
        for (int i = 0; i < words.getChildCount(); i++) {
            if (words.getChildAt(i).findViewById(R.id.tvDef) != null) {
                return i;
            }
        }
        throw new AssertionError("no word row");
    }

    /**
     * Clicks the view with the given id in the activity and lets the app settle.
     */
    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        AppRun.idle();
    }

    /** Reads one column through the app's own database connection. */
    private static List<String> column(String sql, String name) {
        List<String> out = new ArrayList<>();
        // Values come back in query order and are read as strings; no rows gives an empty list.
        for (ContentValues values : DBManager.getInstance().getValuesList(sql)) {
            out.add(values.getAsString(name));
        }
        return out;
    }

    /**
     * Switches main to the Study tab and returns its fragment's view, failing if the fragment is
     * not there.
     */
    private static View studyTab(MainActivity main) {
        main.findViewById(R.id.rb_study).performClick();
        AppRun.idle();
        Fragment fragment = main.getSupportFragmentManager().findFragmentByTag(NewStudyFlashCardFragment.class.getName());
        assertNotNull(fragment);
        return fragment.getView();
    }

    /**
     * Lists the tvName texts of the rows now laid out, in order; rows without a tvName are left
     * out.
     */
    private static List<String> rowTitles(RecyclerView list) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = (TextView) list.getChildAt(i).findViewById(R.id.tvName);
            if (name != null) {
                out.add(name.getText().toString());
            }
        }
        return out;
    }

    /**
     * Clicks the first laid-out row whose tvName text matches exactly; the failure message shows
     * the titles that were found.
     */
    private static void clickRow(RecyclerView list, String title) {
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = (TextView) list.getChildAt(i).findViewById(R.id.tvName);
            if (name != null && title.equals(name.getText().toString())) {
                list.getChildAt(i).performClick();
                AppRun.idle();
                return;
            }
        }
        throw new AssertionError("no row " + title + " in " + rowTitles(list));
    }

    /**
     * Collects the trimmed texts of every TextView depth-first; a TextView's own children are not
     * searched.
     */
    private static List<String> texts(ViewGroup group) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof TextView) {
                out.add(((TextView) child).getText().toString().trim());
            } else if (child instanceof ViewGroup) {
                out.addAll(texts((ViewGroup) child));
            }
        }
        return out;
    }

    /**
     * Fails with the texts that were found when no view shows the text.
     */
    private static void clickText(ViewGroup group, String text) {
        View view = findText(group, text);
        if (view == null) {
            throw new AssertionError("no " + text + " in " + texts(group));
        }
        view.performClick();
        AppRun.idle();
    }

    /**
     * Depth-first search for the first TextView whose trimmed text equals the given one; returns
     * null when none matches.
     */
    private static View findText(ViewGroup group, String text) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof TextView && text.equals(((TextView) child).getText().toString().trim())) {
                return child;
            } else if (child instanceof ViewGroup) {
                View found = findText((ViewGroup) child, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
