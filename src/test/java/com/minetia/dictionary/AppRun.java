package com.minetia.dictionary;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.RectF;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.minetia.dictionary.activity.activity.LoginActivity;
import com.minetia.dictionary.activity.activity.MainActivity;
import com.minetia.dictionary.activity.activity.SplashActivity;
import com.minetia.dictionary.view.CharacterUnitView;
import com.minetia.wcc.dictionary.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

import stubserver.StubServer;

/**
 * Starts the app the way Android does and plays the device's and the user's part only: the free
 * space the device reports, the permissions the user grants, a tap, waiting for the screen.
 */
public final class AppRun {
    private AppRun() {
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** The device: 4 GB free on the data partition; the user: grants what the app asks for. */
    public static void device() {
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 1 << 20, 1 << 20, 1 << 20);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1 << 20, 1 << 20, 1 << 20);
        shadowOf(app()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA,
                Manifest.permission.READ_PHONE_STATE);
        try {
            StubServer.start(new File(System.getProperty("stubserver.data", "target/stubserver")));
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
        // A new process runs DMPUtil's static initialiser again, with the new application.
        try {
            Field pref = Class.forName("com.minetia.dictionary.util.DMPUtil").getDeclaredField("pref");
            pref.setAccessible(true);
            pref.set(null, PreferencesWrapper.getInstanse(app()));
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Launches SplashActivity from the launcher and follows the app to MainActivity. */
    public static MainActivity start() {
        device();
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(app(), SplashActivity.class.getName());
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class, launch).setup();
        Intent next = waitForStarted(splash.get(), MainActivity.class);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        idle();
        // A first start asks the user to sign in: the user taps "skip".
        Intent login = shadowOf(main).peekNextStartedActivity();
        if (login != null && login.getComponent().getClassName().equals(LoginActivity.class.getName())) {
            shadowOf(main).getNextStartedActivity();
            LoginActivity activity = Robolectric.buildActivity(LoginActivity.class, login).setup().get();
            activity.findViewById(R.id.tv_loginAtySkipLogin).performClick();
            idle();
        }
        return main;
    }

    /** Runs the main looper until the activity starts one of the given class; taps the tour's last page. */
    public static Intent waitForStarted(Activity from, Class<? extends Activity> target) {
        long deadline = System.currentTimeMillis() + 60000;
        while (System.currentTimeMillis() < deadline) {
            idle();
            Intent next = shadowOf(app()).getNextStartedActivity();
            if (next != null && next.getComponent() != null
                    && next.getComponent().getClassName().equals(target.getName())) {
                return next;
            }
            ViewPager tour = (ViewPager) from.findViewById(R.id.viewpager);
            if (tour != null && tour.getVisibility() == View.VISIBLE && tour.getAdapter() != null) {
                tour.setCurrentItem(tour.getAdapter().getCount() - 1);
                idle();
                View last = tour.getChildAt(tour.getChildCount() - 1);
                if (last != null) {
                    last.performClick();
                }
            }
        }
        throw new AssertionError("not started: " + target.getSimpleName() + "; screen: " + texts(from));
    }

    /** Lets the app's threads run and the main looper handle what they post. */
    public static void idle() {
        for (int i = 0; i < 5; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The user comes back to an activity that other screens covered: Android stops and resumes it. */
    public static void backTo(Activity activity) {
        android.app.Instrumentation instrumentation = androidx.test.platform.app.InstrumentationRegistry.getInstrumentation();
        instrumentation.callActivityOnPause(activity);
        instrumentation.callActivityOnStop(activity);
        idle();
        instrumentation.callActivityOnRestart(activity);
        instrumentation.callActivityOnStart(activity);
        instrumentation.callActivityOnResume(activity);
        idle();
    }

    /** Idles until the condition holds (10 s at most). */
    public static void until(java.util.function.BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("timed out");
            }
            idle();
        }
    }

    /** The user taps the character cell: a touch down and up in its middle. */
    public static void tap(CharacterUnitView view) {
        RectF rect = view.getSelectRect();
        float x = rect.centerX();
        float y = rect.centerY();
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    /** The first character cell under the view that shows the character. */
    public static CharacterUnitView findChar(View view, String character) {
        if (view instanceof CharacterUnitView && character.equals(((CharacterUnitView) view).getCharacter())) {
            return (CharacterUnitView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                CharacterUnitView found = findChar(group.getChildAt(i), character);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The texts that show on the activity's screen, in order. */
    public static List<String> texts(Activity activity) {
        List<String> out = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        if (!view.isShown()) {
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

    /**
     * A new process starts with no static state: clears what the app keeps in static fields, so
     * the next test's app starts afresh.
     */
    public static void reset() {
        settle();
        if (get("com.minetia.dictionary.db.DBManager", "db") != null) {
            com.minetia.dictionary.db.DBManager.closeDatabase();
        }
        clear("com.minetia.dictionary.DicApplication", "queue", "context", "searchDataManager", "searchManager",
                "havepictruewords", "singleLineView", "gifBean", "dbManager", "characterInfoList",
                "mDefaultTypeface", "mBoldTypeface", "mItalicTypeface", "topActivityName");
        clear("com.minetia.dictionary.db.DBManager", "db");
        clear("com.minetia.dictionary.db.DataManageFactory", "dataManagerDB", "dataManagerMemory");
        clear("com.minetia.dictionary.search.TaskManager", "taskManager");
        clear("com.minetia.dictionary.datasync.impl.DoSyncManagerImpl", "doSyncManager", "pref");
        clear("com.minetia.dictionary.activity.activity.BaseActivity", "frontActivity", "lanPref", "pref");
        clear("com.minetia.dictionary.activity.activity.MainActivity", "mainActivity");
        clear("com.minetia.core.util.LanguagePreferences", "languagePreferencesWrapper", "language", "languageFlag");
        clear("com.minetia.dictionary.PreferencesWrapper", "preferencesWrapper");
        clear("com.minetia.dictionary.memberShip.MemberShipManager", "instance");
        clear("com.minetia.core.http.HttpRequest", "sInstance", "sContext");
    }

    /**
     * Lets the app's background work (requests, syncs, uploads on its pools) end before the app is
     * put away, so none of it writes into the next test's files; gives up after 10 s.
     */
    public static void settle() {
        long deadline = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < deadline && appThreadsBusy()) {
            idle();
        }
    }

    private static boolean appThreadsBusy() {
        for (java.util.Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
            if (thread.getKey() == Thread.currentThread()) {
                continue;
            }
            String name = thread.getKey().getName();
            if ((name.startsWith("ThreadUtil-") || name.startsWith("RxIoScheduler-"))
                    && thread.getKey().getState() == Thread.State.RUNNABLE) {
                return true;
            }
            for (StackTraceElement frame : thread.getValue()) {
                if (frame.getClassName().startsWith("com.minetia.")) {
                    return true;
                }
            }
        }
        return false;
    }

    private static Object get(String className, String name) {
        try {
            Field field = Class.forName(className).getDeclaredField(name);
            field.setAccessible(true);
            return field.get(null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private static void clear(String className, String... fields) {
        for (String field : fields) {
            set(className, field, null);
        }
    }

    private static void set(String className, String name, Object value) {
        try {
            Field field = Class.forName(className).getDeclaredField(name);
            field.setAccessible(true);
            if (Modifier.isFinal(field.getModifiers())) {
                throw new AssertionError(className + "." + name + " is final");
            }
            field.set(null, field.getType().isPrimitive() ? field.get(null) : value);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
