package com.minetia.dictionary.rules;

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
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.minetia.dictionary.AppRun;
import com.minetia.dictionary.activity.activity.LoginActivity;
import com.minetia.dictionary.activity.activity.MainActivity;
import com.minetia.dictionary.activity.activity.RegisterAcitivity;
import com.minetia.dictionary.activity.fragment.MeFragment;
import com.minetia.dictionary.memberShip.MemberShipManager;
import com.minetia.wcc.dictionary.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** Rules the jobs rest on: the start's dictionary check (jobs 1, 2) and sign-up's refusals (job 26). */
@RunWith(RobolectricTestRunner.class)
public class DataRulesTest {

    private static final String PASSWORD = "secret12";

    @After
    public void tearDown() {
        AppRun.reset();
    }

    /**
     * Job 1's rule: a dictionary.db that is too small, or whose tables hold no live rows, is thrown
     * away at the next start, which unpacks the bundled one again and goes on to MainActivity.
     */
    @Test
    public void nextStartRestoresADictionaryThatIsTooSmallOrHasNoLiveRows() {
        MainActivity main = AppRun.start();
        File db = new File(main.getFilesDir().getParent(), "databases/dictionary.db");
        long bundled = db.length();
        assertTrue(live(db, "tb_blog") > 0);

        // While the app is not running the file is cut down to a small database.
        AppRun.reset();
        assertTrue(db.delete());
        SQLiteDatabase small = SQLiteDatabase.openOrCreateDatabase(db, null);
        small.execSQL("CREATE TABLE tb_blog (id INTEGER, is_delete INTEGER)");
        small.execSQL("INSERT INTO tb_blog (id, is_delete) VALUES (1, 0)");
        small.close();
        relaunch();
        assertEquals(bundled, db.length());
        assertTrue(live(db, "tb_single_characters") > 0);

        // Next the posts are all marked deleted: the size is right, the content is not.
        AppRun.reset();
        SQLiteDatabase file = SQLiteDatabase.openDatabase(db.getPath(), null, SQLiteDatabase.OPEN_READWRITE);
        file.execSQL("UPDATE tb_blog SET is_delete = 1");
        file.close();
        assertEquals(0, live(db, "tb_blog"));
        relaunch();
        assertTrue(live(db, "tb_blog") > 0);
    }

    /**
     * Job 26's rule: signing up with an e-mail address that already has an account shows the
     * server's refusal and leaves the user on the sign-up screen, signed out.
     */
    @Test
    public void signingUpWithATakenEmailShowsTheErrorAndSignsNobodyIn() {
        MainActivity main = AppRun.start();
        View me = meTab(main);
        String name = "lee" + System.nanoTime() % 1000000000L;
        String email = name + "@mail.example";
        me.findViewById(R.id.btn_loginAtyCreateAcc).performClick();
        Intent loginIntent = shadowOf(main).getNextStartedActivity();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, loginIntent).setup().get();
        Intent registerIntent = createAccount(login);
        RegisterAcitivity register = Robolectric.buildActivity(RegisterAcitivity.class, registerIntent).setup().get();
        fill(register, name, email);
        register.findViewById(R.id.btn_signUpAtyCreateAcc).performClick();
        AppRun.until(register::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(register).getResultCode());
        shadowOf(login).receiveResult(registerIntent, Activity.RESULT_OK, null);
        shadowOf(main).receiveResult(loginIntent, Activity.RESULT_OK, null);
        AppRun.idle();
        assertEquals(email, MemberShipManager.getInstance().getEmail());
        me.findViewById(R.id.btnLogout).performClick();
        AppRun.until(() -> me.findViewById(R.id.btn_loginAtyCreateAcc).isShown());
        assertNull(MemberShipManager.getInstance().getToken());

        // A second sign-up with the same address (another user name) is refused.
        RegisterAcitivity again = openRegister(main, me);
        fill(again, name + "x", email);
        again.findViewById(R.id.btn_signUpAtyCreateAcc).performClick();
        String taken = again.getString(R.string.memberShip_Email_Existed);
        AppRun.until(() -> dialogText(again).contains(taken));
        assertFalse(again.isFinishing());
        assertNull(MemberShipManager.getInstance().getToken());
        assertTrue(me.findViewById(R.id.btn_loginAtyCreateAcc).isShown());
    }

    // ---- the device and the user ----

    /** A new process: Android creates the application again, then the user taps the launcher. */
    private static void relaunch() {
        AppRun.app().onCreate();
        assertNotNull(AppRun.start());
    }

    private static View meTab(MainActivity main) {
        main.findViewById(R.id.rb_me).performClick();
        AppRun.idle();
        Fragment fragment = main.getSupportFragmentManager().findFragmentByTag(MeFragment.class.getName());
        assertNotNull(fragment);
        return fragment.getView();
    }

    /** Me → "create account" → login screen → "create a new account". */
    private static RegisterAcitivity openRegister(MainActivity main, View me) {
        me.findViewById(R.id.btn_loginAtyCreateAcc).performClick();
        Intent loginIntent = shadowOf(main).getNextStartedActivity();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, loginIntent).setup().get();
        return Robolectric.buildActivity(RegisterAcitivity.class, createAccount(login)).setup().get();
    }

    /** Taps "create a new account" on the login screen; returns the intent it starts. */
    private static Intent createAccount(LoginActivity login) {
        View create = findText(login.getWindow().getDecorView(), login.getString(R.string.label_create_a_new_account));
        assertNotNull(create);
        create.performClick();
        AppRun.idle();
        return shadowOf(login).getNextStartedActivity();
    }

    private static void fill(RegisterAcitivity register, String name, String email) {
        ((EditText) register.findViewById(R.id.editText_signUpAtyName)).setText(name);
        ((EditText) register.findViewById(R.id.editText_signUpAtyEmail)).setText(email);
        ((EditText) register.findViewById(R.id.editText_signUpAtyPsw)).setText(PASSWORD);
    }

    private static View findText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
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

    /** The texts of the dialogs the activity shows. */
    private static List<String> dialogText(FragmentActivity activity) {
        List<String> out = new ArrayList<>();
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof DialogFragment && ((DialogFragment) f).getDialog() != null && f.getView() != null) {
                collect(f.getView(), out);
            }
        }
        return out;
    }

    private static void collect(View view, List<String> out) {
        if (view instanceof TextView) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out);
            }
        }
    }

    /** Rows with is_delete = 0 in the table of the database file (read as the file it is). */
    private static int live(File file, String table) {
        SQLiteDatabase db = SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.OPEN_READONLY);
        try (Cursor c = db.rawQuery("select count(*) from " + table + " where is_delete = 0", null)) {
            c.moveToFirst();
            return c.getInt(0);
        } finally {
            db.close();
        }
    }
}
