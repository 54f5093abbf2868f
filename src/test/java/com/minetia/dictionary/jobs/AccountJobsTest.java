package com.minetia.dictionary.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.TransitionDrawable;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.minetia.dictionary.AppRun;
import com.minetia.dictionary.UI.dialog.UpdateDialogNew;
import com.minetia.dictionary.activity.activity.AddNoteActivity;
import com.minetia.dictionary.activity.activity.DefinitionActivity;
import com.minetia.dictionary.activity.activity.ForgetPswActivity;
import com.minetia.dictionary.activity.activity.LoginActivity;
import com.minetia.dictionary.activity.activity.MainActivity;
import com.minetia.dictionary.activity.activity.MyFavouriteActivity;
import com.minetia.dictionary.activity.activity.MyMemoryNoteActivity;
import com.minetia.dictionary.activity.activity.PostsActivity;
import com.minetia.dictionary.activity.activity.RegisterAcitivity;
import com.minetia.dictionary.activity.activity.SearchResultActivity;
import com.minetia.dictionary.activity.activity.ShareToActivity;
import com.minetia.dictionary.activity.activity.WebBrowserActivity;
import com.minetia.dictionary.activity.adapter.SearchResultAdapter;
import com.minetia.dictionary.activity.fragment.MeFragment;
import com.minetia.dictionary.memberShip.MemberShipManager;
import com.minetia.dictionary.model.table.CharacterBaseInfo;
import com.minetia.dictionary.service.DataService;
import com.minetia.dictionary.service.UpgradeAppService;
import com.minetia.wcc.dictionary.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;

/** Jobs 26, 27, 28, 13, 33, 38: the account, backup/sync, content update, notes, posts and app update. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

    private static final String PASSWORD = "secret12";

    @After
    public void tearDown() {
        AppRun.reset();
    }

    /** Job 26: sign up from the Me tab, log out, sign in again (a wrong password first), and ask for a reset mail. */
    @Test
    public void signUpLogOutSignInAndResetPassword() throws Exception {
        MainActivity main = AppRun.start();
        View me = meTab(main);
        assertTrue(me.findViewById(R.id.btn_loginAtyCreateAcc).isShown());

        // Sign up: Me → "create account" → login screen → "create a new account".
        String name = signUp(main, me);
        String email = name + "@mail.example";
        assertEquals(email, MemberShipManager.getInstance().getEmail());
        assertTrue(me.findViewById(R.id.btnLogout).isShown());
        assertFalse(me.findViewById(R.id.btn_loginAtyCreateAcc).isShown());
        // The app keyed the user's quick list to the new member.
        assertEquals(1, count("select count(*) from tb_mygroup where sync_id=? and is_delete=0",
                name + "@mail.example##myquick_list"));

        // Log out: syncs, backs up, ends the session and clears the user's rows.
        me.findViewById(R.id.btnLogout).performClick();
        AppRun.until(() -> me.findViewById(R.id.btn_loginAtyCreateAcc).isShown());
        assertNull(MemberShipManager.getInstance().getToken());
        assertFalse(me.findViewById(R.id.btnLogout).isShown());
        assertEquals(0, count("select count(*) from tb_mygroup where sync_id=?", name + "@mail.example##myquick_list"));

        // Sign in with a wrong password: the error shows and nobody is signed in.
        me.findViewById(R.id.btn_loginAtyCreateAcc).performClick();
        Intent loginIntent = shadowOf(main).getNextStartedActivity();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, loginIntent).setup().get();
        type(login, R.id.editText_loginAtyEmail, email);
        type(login, R.id.editText_loginAtyPsw, "wrong123");
        clickText(login, login.getString(R.string.login_btn_title_login));
        String error = login.getString(R.string.memberShip_EmailPsw_MatchError);
        final LoginActivity shown = login;
        AppRun.until(() -> dialogText(shown).contains(error));
        assertFalse(login.isFinishing());
        assertNull(MemberShipManager.getInstance().getToken());

        // The right password signs in.
        type(login, R.id.editText_loginAtyPsw, PASSWORD);
        clickText(login, login.getString(R.string.login_btn_title_login));
        AppRun.until(shown::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        shadowOf(main).receiveResult(loginIntent, Activity.RESULT_OK, null);
        AppRun.idle();
        assertTrue(me.findViewById(R.id.btnLogout).isShown());
        assertEquals(1, count("select count(*) from tb_mygroup where sync_id=? and is_delete=0",
                name + "@mail.example##myquick_list"));

        // Forgot password: the server mails a reset link to the member.
        me.findViewById(R.id.btnLogout).performClick();
        AppRun.until(() -> me.findViewById(R.id.btn_loginAtyCreateAcc).isShown());
        me.findViewById(R.id.btn_loginAtyCreateAcc).performClick();
        login = Robolectric.buildActivity(LoginActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        login.findViewById(R.id.tv_loginAtyForgetPsw).performClick();
        ForgetPswActivity forget = Robolectric.buildActivity(ForgetPswActivity.class,
                shadowOf(login).getNextStartedActivity()).setup().get();
        type(forget, R.id.editText_forgetPswAtyEmail, email);
        forget.findViewById(R.id.btn_forgetPswAtyContinue).performClick();
        AppRun.until(() -> forget.findViewById(R.id.ll_sucess).getVisibility() == View.VISIBLE);
        assertTrue(mailTo(email).contains("/member/resetPsw.action?key="));
    }

    /**
     * Job 27: a member adds a word to the quick list; "sync" on the Me tab backs it up, and it
     * comes back from the server when the member signs in again after logging out.
     */
    @Test
    public void quickListWordIsBackedUpAndRestoredAfterSigningInAgain() throws Exception {
        MainActivity main = AppRun.start();
        View me = meTab(main);

        // Before signing up, the user looks up 你好 and adds it to the quick list.
        SearchResultActivity search = openSearch(main);
        final ListView list = (ListView) search.findViewById(R.id.lvSearch);
        list.performItemClick(null, search(search, "你好", "你好"), 0);
        DefinitionActivity definition = Robolectric.buildActivity(DefinitionActivity.class,
                shadowOf(search).getNextStartedActivity()).setup().get();
        AppRun.idle();
        CheckBox add = (CheckBox) definition.findViewById(R.id.cb_add);
        add.performClick();
        AppRun.idle();
        assertTrue(add.isChecked());

        // Signing up moves it into the member's quick list, named after the email, where it stays
        // through the sync that follows.
        main.findViewById(R.id.rb_me).performClick();
        AppRun.idle();
        String name = signUp(main, me);
        String group = name + "@mail.example##myquick_list";
        String quickRow = "select count(*) from tb_mygroup_word_mapping where group_id=? and is_delete=0";
        assertEquals(1, count(quickRow, group));
        // Me → "sync": the rows go to the server and are marked synced.
        me.findViewById(R.id.bt_sync).performClick();
        String done = main.getString(R.string.backup_success);
        AppRun.until(() -> dialogText(main).contains(done));
        assertEquals(1, count(quickRow + " and is_finishsync='1'", group));

        // Logging out clears the user's rows here; signing in again brings them back from the server.
        me.findViewById(R.id.btnLogout).performClick();
        AppRun.until(() -> me.findViewById(R.id.btn_loginAtyCreateAcc).isShown());
        assertEquals(0, count(quickRow, group));
        signIn(main, me, name + "@mail.example", PASSWORD);
        AppRun.until(() -> count(quickRow, group) == 1);
        // The word shows as in the quick list again.
        list.performItemClick(null, rowOf(list, "你好"), 0);
        definition = Robolectric.buildActivity(DefinitionActivity.class,
                shadowOf(search).getNextStartedActivity()).setup().get();
        AppRun.idle();
        assertTrue(((CheckBox) definition.findViewById(R.id.cb_add)).isChecked());
    }

    /**
     * Job 28: the server's operator adds a word to the dictionary content; opening the Study tab
     * starts the content update, after which the word is found by the search.
     */
    @Test
    public void contentUpdateBringsANewWordFromTheServer() throws Exception {
        JsonObject record = new JsonObject();
        record.addProperty("id", 9001);
        record.addProperty("sc", "熊猫");
        record.addProperty("tc", "熊貓");
        record.addProperty("pinyin_num", "xiong2 mao1");
        record.addProperty("pinyin_tone", "xióng māo");
        record.addProperty("pinyin_sort", "xiong mao");
        record.addProperty("pinyin_search", "Ť xiong2 mao1 Ť xiong mao Ť xióng māo Ť xiong2mao1 Ť xiongmao Ť xióngmāo Ť");
        record.addProperty("definition", "/ panda /");
        record.addProperty("definition_search", " panda ");
        record.addProperty("sound_files", "xiong2 mao1");
        record.addProperty("sound_files_play", "xiong2 mao1");
        record.addProperty("sound_tone", "xióng māo");
        record.addProperty("create_time", System.currentTimeMillis());
        record.addProperty("update_time", System.currentTimeMillis());
        record.addProperty("is_delete", false);
        record.addProperty("last_action", 1);
        record.addProperty("is_finishsync", 1);
        String before = serverRecords("content.json", "tb_double_characters", record);
        try {
            MainActivity main = AppRun.start();
            SearchResultActivity search = openSearch(main);
            assertEquals(-1, search(search, "panda", "熊猫"));

            // The Study tab starts the content update (DataService), as Android runs it.
            main.findViewById(R.id.rb_study).performClick();
            AppRun.idle();
            Intent service = startedService(DataService.class);
            Robolectric.buildService(DataService.class, service).create();
            AppRun.until(() -> countDictionary("select count(*) from tb_double_characters where id=9001") == 1);

            assertTrue(search(search, "panda", "熊猫") >= 0);
            assertTrue(search(search, "xiongmao", "熊猫") >= 0);
        } finally {
            restore("content.json", before);
        }
    }

    /**
     * Job 38: the server announces a newer version; the update check at start opens the update
     * prompt with the server's message, and "update" opens the store page.
     */
    @Test
    public void updateCheckShowsTheServersNewVersion() throws Exception {
        JsonObject app = new JsonObject();
        app.addProperty("versionName", "9.9.9");
        app.addProperty("type", 1);
        app.addProperty("message", "Version 9.9.9 brings 2000 new words.");
        String before = serverJson("app.json", app);
        try {
            MainActivity main = AppRun.start();
            Intent service = startedService(UpgradeAppService.class);
            Robolectric.buildService(UpgradeAppService.class, service).create().startCommand(0, 1);
            Intent prompt = AppRun.waitForStarted(main, UpdateDialogNew.class);
            UpdateDialogNew dialog = Robolectric.buildActivity(UpdateDialogNew.class, prompt).setup().get();
            assertTrue(AppRun.texts(dialog).toString(), AppRun.texts(dialog).contains("Version 9.9.9 brings 2000 new words."));

            dialog.findViewById(R.id.btnOK).performClick();
            Intent store = shadowOf(dialog).getNextStartedActivity();
            assertEquals("market://details?id=" + main.getPackageName(), store.getDataString());
            assertTrue(dialog.isFinishing());
        } finally {
            restore("app.json", before);
        }
    }

    /**
     * Job 13 (and job 33's memory notes): a signed-in user writes a memory note on a word for anonymous
     * readers; the server keeps it so, and Me → "memory notes" lists it.
     */
    @Test
    public void memoryNoteOnAWordIsPostedAndListed() throws Exception {
        MainActivity main = AppRun.start();
        View me = meTab(main);
        signUp(main, me);

        SearchResultActivity search = openSearch(main);
        int row = search(search, "hello", "你好");
        assertTrue(row >= 0);
        ((ListView) search.findViewById(R.id.lvSearch)).performItemClick(null, row, 0);
        DefinitionActivity definition = Robolectric.buildActivity(DefinitionActivity.class,
                shadowOf(search).getNextStartedActivity()).setup().get();
        AppRun.idle();
        // The user opens the "memory notes" section of the word and taps "add a memory note".
        View page = currentPage((ViewPager) definition.findViewById(R.id.viewPager));
        shownView(page, R.id.tvMemoryNote).performClick();
        AppRun.idle();
        shownView(page, R.id.rlAddNote).performClick();
        Intent addIntent = shadowOf(definition).getNextStartedActivity();
        AddNoteActivity add = Robolectric.buildActivity(AddNoteActivity.class, addIntent).setup().get();
        String note = "你好 sounds like knee how " + System.nanoTime() % 100000;
        type(add, R.id.etContent, note);
        // "Who sees it": only Public is ticked; the user chooses Anonymity, which alone is ticked the next time.
        for (boolean chosen : new boolean[]{false, true}) {
            add.findViewById(R.id.tvShareTo).performClick();
            Intent whoIntent = shadowOf(add).getNextStartedActivity();
            ShareToActivity who = Robolectric.buildActivity(ShareToActivity.class, whoIntent).setup().get();
            assertEquals(!chosen, who.findViewById(R.id.ivPublicSelected).isShown());
            assertEquals(chosen, who.findViewById(R.id.ivAnonymitySelected).isShown());
            who.findViewById(R.id.flAnonymity).performClick();
            shadowOf(add).receiveResult(whoIntent, shadowOf(who).getResultCode(), shadowOf(who).getResultIntent());
            AppRun.idle();
        }
        add.findViewById(R.id.tvPost).performClick();
        AppRun.idle();
        assertTrue(add.isFinishing());
        shadowOf(definition).receiveResult(addIntent, shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());
        AppRun.until(() -> AppRun.texts(definition).contains(note));
        AppRun.until(() -> keptAnonymous(note));

        // Me → "memory notes": the server lists the note the user wrote.
        definition.finish();
        main.findViewById(R.id.rb_me).performClick();
        AppRun.idle();
        me.findViewById(R.id.tvMemoryNote).performClick();
        MyMemoryNoteActivity notes = Robolectric.buildActivity(MyMemoryNoteActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        AppRun.until(() -> AppRun.texts(notes).contains(note));
    }

    /**
     * Job 33: Me → "posts" lists the posts with their photos; a signed-in user marks two as
     * favourites in the browser, and Me → "my favourites" lists both.
     */
    @Test
    public void postMarkedAsFavouriteIsListedInMyFavourites() {
        MainActivity main = AppRun.start();
        View me = meTab(main);
        // Favourites need an account: signed out, the login screen opens instead.
        me.findViewById(R.id.tvMyFavourite).performClick();
        assertEquals(LoginActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        signUp(main, me);

        me.findViewById(R.id.tv_posts).performClick();
        PostsActivity posts = Robolectric.buildActivity(PostsActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        AppRun.until(() -> AppRun.texts(posts).contains("Tones made simple"));
        assertTrue(AppRun.texts(posts).contains("How to use 了 (le)"));
        // The photo replaces the grey placeholder once it has loaded.
        ImageView photo = (ImageView) posts.findViewById(R.id.ivPost);
        AppRun.until(() -> photo.getDrawable() instanceof TransitionDrawable || photo.getDrawable() instanceof GlideDrawable);
        for (String title : new String[]{"Tones made simple", "How to use 了 (le)"}) {
            clickRow((ListView) posts.findViewById(R.id.downloadlistview), title);
            Intent browse = shadowOf(posts).getNextStartedActivity();
            WebBrowserActivity browser = Robolectric.buildActivity(WebBrowserActivity.class, browse).setup().get();
            AppRun.idle();
            View mark = browser.findViewById(R.id.ivMark);
            assertFalse(mark.isSelected());
            mark.performClick();
            AppRun.idle();
            AppRun.until(mark::isSelected);
            AppRun.idle();
            // Refresh on a page that is not loading reloads it.
            browser.findViewById(R.id.ivRefresh).performClick();
            assertEquals(1, shadowOf((android.webkit.WebView) browser.findViewById(R.id.wbContent)).getReloadInvocations());
            browser.finish();
        }

        me.findViewById(R.id.tvMyFavourite).performClick();
        MyFavouriteActivity favourites = Robolectric.buildActivity(MyFavouriteActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        AppRun.until(() -> AppRun.texts(favourites).contains("Tones made simple"));
        assertTrue(AppRun.texts(favourites).contains("How to use 了 (le)"));
    }

    // ---- user steps ----

    /** Me → "create account" → login screen → "create a new account": signs up a new member; returns the user name. */
    private static String signUp(MainActivity main, View me) {
        String name = "lin" + System.nanoTime() % 1000000000L;
        me.findViewById(R.id.btn_loginAtyCreateAcc).performClick();
        Intent loginIntent = shadowOf(main).getNextStartedActivity();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, loginIntent).setup().get();
        clickText(login, login.getString(R.string.label_create_a_new_account));
        Intent registerIntent = shadowOf(login).getNextStartedActivity();
        RegisterAcitivity register = Robolectric.buildActivity(RegisterAcitivity.class, registerIntent).setup().get();
        type(register, R.id.editText_signUpAtyName, name);
        type(register, R.id.editText_signUpAtyEmail, name + "@mail.example");
        type(register, R.id.editText_signUpAtyPsw, PASSWORD);
        register.findViewById(R.id.btn_signUpAtyCreateAcc).performClick();
        AppRun.until(register::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(register).getResultCode());
        shadowOf(login).receiveResult(registerIntent, Activity.RESULT_OK, null);
        assertTrue(login.isFinishing());
        shadowOf(main).receiveResult(loginIntent, Activity.RESULT_OK, null);
        AppRun.idle();
        return name;
    }

    /** Me → "create account" → login screen: signs in. */
    private static void signIn(MainActivity main, View me, String email, String password) {
        me.findViewById(R.id.btn_loginAtyCreateAcc).performClick();
        Intent loginIntent = shadowOf(main).getNextStartedActivity();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, loginIntent).setup().get();
        type(login, R.id.editText_loginAtyEmail, email);
        type(login, R.id.editText_loginAtyPsw, password);
        clickText(login, login.getString(R.string.login_btn_title_login));
        AppRun.until(login::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        shadowOf(main).receiveResult(loginIntent, Activity.RESULT_OK, null);
        AppRun.idle();
    }

    private static SearchResultActivity openSearch(MainActivity main) {
        main.findViewById(R.id.rb_search).performClick();
        AppRun.idle();
        findText(main.getWindow().getDecorView(), main.getString(R.string.label_search_chinese_pinyin_or_english))
                .performClick();
        SearchResultActivity search = Robolectric.buildActivity(SearchResultActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        AppRun.idle();
        return search;
    }

    /** The row of the word in the search results, or -1. */
    private static int rowOf(ListView list, String sc) {
        SearchResultAdapter adapter = (SearchResultAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            boolean title = i == adapter.getSingleTitle() || i == adapter.getBigramTitle() || i == adapter.getOtherTitle();
            CharacterBaseInfo info = title ? null : adapter.getCharacterInfo(i);
            if (info != null && sc.equals(info.getSc())) {
                return i;
            }
        }
        return -1;
    }

    private static View meTab(MainActivity main) {
        main.findViewById(R.id.rb_me).performClick();
        AppRun.idle();
        Fragment fragment = main.getSupportFragmentManager().findFragmentByTag(MeFragment.class.getName());
        assertNotNull(fragment);
        return fragment.getView();
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static void clickText(Activity activity, String text) {
        View view = findText(activity.getWindow().getDecorView(), text);
        assertNotNull("no view " + text + " in " + AppRun.texts(activity), view);
        view.performClick();
        AppRun.idle();
    }

    private static View findText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = findText(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The texts of the dialogs the activity shows. */
    private static java.util.List<String> dialogText(FragmentActivity activity) {
        java.util.List<String> out = new java.util.ArrayList<>();
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof DialogFragment && ((DialogFragment) f).getDialog() != null && f.getView() != null) {
                collect(f.getView(), out);
            }
        }
        return out;
    }

    private static void collect(View view, java.util.List<String> out) {
        if (view instanceof TextView) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out);
            }
        }
    }

    /** Types into the search field; returns the row of the word in the results, or -1. */
    private static int search(SearchResultActivity search, String text, String word) {
        EditText et = (EditText) search.findViewById(R.id.etSearch);
        et.setText(text);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
        final View content = search.findViewById(R.id.llContent);
        final View none = search.findViewById(R.id.noResult);
        AppRun.until(() -> content.getVisibility() == View.VISIBLE || none.getVisibility() == View.VISIBLE);
        AppRun.idle();
        return none.getVisibility() == View.VISIBLE ? -1 : rowOf((ListView) search.findViewById(R.id.lvSearch), word);
    }

    /** Taps the row of the list that shows the text. */
    private static void clickRow(ListView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (findText(row, text) != null) {
                row.performClick();
                AppRun.idle();
                return;
            }
        }
        throw new AssertionError("no row " + text);
    }

    /** The view of that id that shows within the root. */
    private static View shownView(View root, int id) {
        if (root.getId() == id && root.isShown()) {
            return root;
        }
        if (root instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = shownView(group.getChildAt(i), id);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The page the pager shows. */
    private static View currentPage(ViewPager pager) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            View child = pager.getChildAt(i);
            if (child.getLeft() == pager.getScrollX()) {
                return child;
            }
        }
        throw new AssertionError("no page shown");
    }

    /** The intent of the service the app started (Android then creates it). */
    private static Intent startedService(Class<?> type) {
        Intent intent;
        while ((intent = shadowOf(AppRun.app()).getNextStartedService()) != null) {
            if (intent.getComponent().getClassName().equals(type.getName())) {
                return intent;
            }
        }
        throw new AssertionError(type.getSimpleName() + " not started");
    }

    // ---- the server's operator ----

    private static File serverFile(String name) {
        return new File(System.getProperty("stubserver.data", "target/stubserver"), name);
    }

    /** Whether the server keeps the note as one for anonymous readers (contentType 1). */
    private static boolean keptAnonymous(String content) {
        try {
            JsonObject notes = JsonParser.parseString(new String(Files.readAllBytes(serverFile("state.json").toPath()),
                    StandardCharsets.UTF_8)).getAsJsonObject().getAsJsonObject("notes");
            return notes.entrySet().stream().anyMatch(n -> content.equals(n.getValue().getAsJsonObject().get("content").getAsString())
                    && n.getValue().getAsJsonObject().get("contentType").getAsInt() == 1);
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }

    /** Adds the record to the table in the server's file; returns the file's text before, or null. */
    private static String serverRecords(String name, String table, JsonObject record) throws Exception {
        File file = serverFile(name);
        String before = file.isFile() ? new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8) : null;
        JsonObject root = before == null ? new JsonObject() : JsonParser.parseString(before).getAsJsonObject();
        if (!root.has(table)) {
            root.add(table, new JsonArray());
        }
        root.getAsJsonArray(table).add(record);
        Files.write(file.toPath(), root.toString().getBytes(StandardCharsets.UTF_8));
        return before;
    }

    /** Sets the members in the server's file; returns the file's text before, or null. */
    private static String serverJson(String name, JsonObject members) throws Exception {
        File file = serverFile(name);
        file.getParentFile().mkdirs(); // the server may not have started yet
        String before = file.isFile() ? new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8) : null;
        JsonObject root = before == null ? new JsonObject() : JsonParser.parseString(before).getAsJsonObject();
        for (String key : members.keySet()) {
            root.add(key, members.get(key));
        }
        Files.write(file.toPath(), root.toString().getBytes(StandardCharsets.UTF_8));
        return before;
    }

    private static void restore(String name, String before) throws Exception {
        File file = serverFile(name);
        if (before == null) {
            Files.deleteIfExists(file.toPath());
        } else {
            Files.write(file.toPath(), before.getBytes(StandardCharsets.UTF_8));
        }
    }

    /** Counts rows of the app's user database (read as the file it keeps). */
    private static int count(String sql, String... args) {
        return countIn("user_info.db", sql, args);
    }

    private static int countDictionary(String sql, String... args) {
        return countIn("dictionary.db", sql, args);
    }

    private static int countIn(String name, String sql, String... args) {
        File file = new File(AppRun.app().getFilesDir().getParent(), "databases/" + name);
        SQLiteDatabase db = SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.OPEN_READONLY);
        try (Cursor c = db.rawQuery(sql, args)) {
            c.moveToFirst();
            return c.getInt(0);
        } finally {
            db.close();
        }
    }

    /** The mail the server last sent to the address (the server's outbox), or "". */
    private static String mailTo(String email) throws Exception {
        File[] mails = new File(System.getProperty("stubserver.data", "target/stubserver"), "outbox").listFiles();
        String found = "";
        if (mails != null) {
            for (File mail : mails) {
                String text = new String(Files.readAllBytes(mail.toPath()), StandardCharsets.UTF_8);
                if (text.startsWith("To: " + email + "\n")) {
                    found = text;
                }
            }
        }
        return found;
    }
}
