/*
 * Robolectric tests drive the app from its launcher. AppRun.start returns the MainActivity that is
 * reached, and each tab is then tapped through click and checked with assertShown. The @After
 * reset runs after every test so each one starts from a fresh AppRun state. The second test
 * reports low free space before the splash is built, then checks for a toast, no next activity and
 * no database file.
 */
package com.minetia.dictionary.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;

import android.support.v4.app.Fragment;

import com.minetia.dictionary.AppRun;
import com.minetia.dictionary.activity.activity.MainActivity;
import com.minetia.dictionary.activity.activity.SplashActivity;
import com.minetia.dictionary.activity.fragment.DashboardFragment;
import com.minetia.dictionary.activity.fragment.MeFragment;
import com.minetia.dictionary.activity.fragment.NewStudyFlashCardFragment;
import com.minetia.dictionary.activity.fragment.SearchFragment;
import com.minetia.dictionary.activity.fragment.StudyStoruesFragment;
import com.minetia.wcc.dictionary.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** Job 1 and the start: the launcher reaches MainActivity, whose tabs each show their fragment. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @After
    public void tearDown() {
        // Without this reset, state from one test, such as the copied database or a signed-in
        // member, would carry into the next.
        AppRun.reset();
    }

    @Test
    public void launcherReachesMainActivityAndEachTabShowsItsFragment() {
        MainActivity main = AppRun.start();
        System.out.println("Screen reached: " + main.getClass().getSimpleName() + " " + AppRun.texts(main));
        assertShown(main, DashboardFragment.class);
        // The check is on size, not just existence: 39L << 20 is 40,894,464 bytes, so a partly
        // copied database fails it.
        assertTrue(new File(main.getFilesDir().getParent(), "databases/dictionary.db").length() > 39L << 20);

        // Each click idles the looper, so the fragment transaction has run by the time assertShown
        // checks it.
        click(main, R.id.rb_study);
        assertShown(main, NewStudyFlashCardFragment.class);
        click(main, R.id.rb_stories);
        assertShown(main, StudyStoruesFragment.class);
        click(main, R.id.rb_search);
        assertShown(main, SearchFragment.class);
        click(main, R.id.rb_me);
        assertShown(main, MeFragment.class);
        click(main, R.id.rb_dashboard);
        assertShown(main, DashboardFragment.class);

        // A second launch finds the data in place and goes on to MainActivity again.
        SplashActivity again = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // This relaunch runs with the database already in place, so it must reach MainActivity
        // rather than stop at the splash.
        assertEquals(MainActivity.class.getName(),
                AppRun.waitForStarted(again, MainActivity.class).getComponent().getClassName());
    }

    @Test
    public void withoutFreeSpaceTheSplashSaysSoAndStays() {
        AppRun.device();
        // The device reports 100 MB free, less than the 120 MB the databases need.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 1 << 20, 25600, 25600);
        // The stats are registered before the splash is built, so the free-space check made during
        // startup reads 100 MB.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        AppRun.until(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(splash.getString(R.string.no_space), ShadowToast.getTextOfLatestToast());
        // Idling first lets any queued activity start run, so the null that follows shows the
        // splash really stayed.
        AppRun.idle();
        assertNull(shadowOf(splash).getNextStartedActivity());
        assertFalse(new File(splash.getFilesDir().getParent(), "databases/dictionary.db").exists());
    }

    private static void click(MainActivity main, int id) {
        main.findViewById(id).performClick();
        AppRun.idle();
    }

    private static void assertShown(MainActivity main, Class<? extends Fragment> type) {
        // The lookup relies on each tab fragment having been added with its class name as its tag.
        Fragment fragment = main.getSupportFragmentManager().findFragmentByTag(type.getName());
        // A tab fragment that is still attached but hidden fails this check, because isVisible is
        // then false.
        assertTrue(type.getSimpleName() + " shown", fragment != null && fragment.isVisible());
    }
}
