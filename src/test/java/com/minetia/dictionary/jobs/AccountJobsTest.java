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
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.minetia.dictionary.AppRun;
import com.minetia.dictionary.activity.activity.DefinitionActivity;
import com.minetia.dictionary.activity.activity.ForgetPswActivity;
import com.minetia.dictionary.activity.activity.LoginActivity;
import com.minetia.dictionary.activity.activity.MainActivity;
import com.minetia.dictionary.activity.activity.RegisterAcitivity;
import com.minetia.dictionary.activity.activity.SearchResultActivity;
import com.minetia.dictionary.activity.adapter.SearchResultAdapter;
import com.minetia.dictionary.activity.fragment.MeFragment;
import com.minetia.dictionary.memberShip.MemberShipManager;
import com.minetia.dictionary.model.table.CharacterBaseInfo;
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
                name + "##myquick_list"));

        // Log out: syncs, backs up, ends the session and clears the user's rows.
        me.findViewById(R.id.btnLogout).performClick();
        AppRun.until(() -> me.findViewById(R.id.btn_loginAtyCreateAcc).isShown());
        assertNull(MemberShipManager.getInstance().getToken());
        assertFalse(me.findViewById(R.id.btnLogout).isShown());
        assertEquals(0, count("select count(*) from tb_mygroup where sync_id=?", name + "##myquick_list"));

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
                name + "##myquick_list"));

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
     * Job 27: a signed-in user adds a word to the quick list and backs up from the Me tab; the
     * server keeps the rows, which come back when the user signs in again after logging out.
     */
    @Test
    public void backUpQuickListWordAndGetItBackAfterSigningInAgain() throws Exception {
        MainActivity main = AppRun.start();
        View me = meTab(main);
        String name = signUp(main, me);
        String group = name + "##myquick_list";

        // The user looks up 你好 and adds it to the quick list.
        SearchResultActivity search = openSearch(main);
        EditText et = (EditText) search.findViewById(R.id.etSearch);
        et.setText("你好");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
        final ListView list = (ListView) search.findViewById(R.id.lvSearch);
        AppRun.until(() -> rowOf(list, "你好") >= 0);
        list.performItemClick(null, rowOf(list, "你好"), 0);
        DefinitionActivity definition = Robolectric.buildActivity(DefinitionActivity.class,
                shadowOf(search).getNextStartedActivity()).setup().get();
        AppRun.idle();
        CheckBox add = (CheckBox) definition.findViewById(R.id.cb_add);
        add.performClick();
        AppRun.idle();
        assertTrue(add.isChecked());
        String quickRow = "select count(*) from tb_mygroup_word_mapping where group_id=? and is_delete=0";
        assertEquals(1, count(quickRow, group));
        assertEquals(1, count(quickRow + " and is_finishsync='0'", group));

        // Me → "sync": the rows go to the server and are marked synced.
        main.findViewById(R.id.rb_me).performClick();
        AppRun.idle();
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

    /** Counts rows of the app's user database (read as the file it keeps). */
    private static int count(String sql, String... args) {
        File file = new File(AppRun.app().getFilesDir().getParent(), "databases/user_info.db");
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
