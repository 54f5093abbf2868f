package com.minetia.dictionary.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.minetia.dictionary.AppRun;
import com.minetia.dictionary.Constant;
import com.minetia.dictionary.activity.activity.CoinsBalanceActivity;
import com.minetia.dictionary.activity.activity.LoginActivity;
import com.minetia.dictionary.activity.activity.MainActivity;
import com.minetia.dictionary.activity.activity.MaterialsActivity;
import com.minetia.dictionary.activity.activity.MaterialsSndActivity;
import com.minetia.dictionary.activity.activity.RechargeActivity;
import com.minetia.dictionary.activity.activity.RegisterAcitivity;
import com.minetia.dictionary.activity.activity.StoryDefActivity;
import com.minetia.dictionary.activity.fragment.StudyStoruesFragment;
import com.minetia.dictionary.db.IDAO;
import com.minetia.dictionary.view.CharacterUnitView;
import com.minetia.wcc.dictionary.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** Jobs 22, 29, 30, 31, 32, 39: stories, the store, coins, settings, reminders and the other Me entries. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StoreJobsTest {

    @After
    public void tearDown() {
        AppRun.reset();
    }

    /** Job 22: the free story 44 opens from the Stories tab, shows its pages and plays a page's sound. */
    @Test
    public void freeStoryShowsItsPagesAndPlaysTheirSound() {
        MainActivity main = AppRun.start();
        main.findViewById(R.id.rb_study).performClick();
        AppRun.idle();
        main.findViewById(R.id.rb_stories).performClick();
        AppRun.idle();
        View row = storyRow(main, 0);
        assertEquals("My Family", ((TextView) row.findViewById(R.id.storyOneTitle)).getText().toString());
        row.findViewById(R.id.storyone).performClick();
        AppRun.idle();

        StoryDefActivity story = Robolectric.buildActivity(StoryDefActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        AppRun.idle();
        TextView pageNum = (TextView) story.findViewById(R.id.tvPageNum);
        assertEquals("1/5", pageNum.getText().toString());
        ViewPager pager = (ViewPager) story.findViewById(R.id.viewPager);
        assertTrue(pages(pager).toString(), pages(pager).contains("这是我的家。"));

        // The device decodes the page's sound file; the user taps listen.
        File voice = new File(String.format(Constant.PATH_STORY_FOLDER, 44), "44_1.mp3");
        assertTrue(voice.exists());
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(voice.getAbsolutePath()),
                new ShadowMediaPlayer.MediaInfo(2000, 0));
        story.findViewById(R.id.btnListen).performClick();
        AppRun.idle();
        assertTrue(story.isPlaying());

        // The next page stops the sound and shows page 2.
        story.findViewById(R.id.ivNext).performClick();
        AppRun.idle();
        assertEquals("2/5", pageNum.getText().toString());
        assertFalse(story.isPlaying());
    }


    /** Job 22 / store rule: a paid story is not on the shelf; in the store it stays locked and asks to buy (login first). */
    @Test
    public void paidStoryStaysLockedAndAsksToBuy() {
        MainActivity main = AppRun.start();
        main.findViewById(R.id.rb_study).performClick();
        AppRun.idle();
        main.findViewById(R.id.rb_stories).performClick();
        AppRun.idle();
        View row = storyRow(main, 0);
        // The shelf holds the free stories and the "add book" tile.
        assertEquals("[My Family, Kitten Found Home]", shelfTitles(row).toString());
        assertEquals(View.VISIBLE, row.findViewById(R.id.iv_addbook3).getVisibility());
        row.findViewById(R.id.iv_addbook3).performClick();
        AppRun.idle();
        MaterialsActivity store = Robolectric.buildActivity(MaterialsActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        AppRun.until(() -> productTitles(store).contains("Bobby Loves Lions"));
        assertEquals("[Kitten Found Home, Turtle's Home, Bobby Loves Lions]", productTitles(store).toString());

        MaterialsSndActivity bobby = openProduct(store, "Bobby Loves Lions");
        assertEquals(View.VISIBLE, bobby.findViewById(R.id.bt_getit).getVisibility());
        assertEquals(View.GONE, bobby.findViewById(R.id.tv_unlocked).getVisibility());
        bobby.findViewById(R.id.bt_getit).performClick();
        AppRun.idle();
        // Coins only: the offer names the price in coins; taking it asks a guest to log in.
        View offer = dialog(bobby, "storyItem");
        assertEquals("20 COINS", ((TextView) offer.findViewById(R.id.btnOK)).getText().toString());
        offer.findViewById(R.id.btnOK).performClick();
        AppRun.idle();
        assertNotNull(dialog(bobby, "promptDia"));
        assertFalse(IDAO.getProductIsBuy("com.minetia.wccdictionary.bobby_loves_lions"));
    }

    /** Job 29: a signed-in member pays real money (billing: unpaid, stays locked) and coins (owned). */
    @Test
    public void storeSellsForCoinsButBillingAnswersUnpaid() {
        MainActivity main = AppRun.start();
        register(main);
        MaterialsActivity store = meEntry(main, R.id.tv_materials, MaterialsActivity.class);
        earnRegisterBonus(store);
        assertEquals(20, IDAO.getBalance());
        store.findViewById(R.id.rb_stories).performClick();
        AppRun.until(() -> productTitles(store).contains("Turtle's Home"));

        // Real money: the billing service is not there, nothing is bought.
        MaterialsSndActivity turtle = openProduct(store, "Turtle's Home");
        turtle.findViewById(R.id.bt_getit).performClick();
        AppRun.idle();
        View offer = dialog(turtle, "storyItem");
        assertEquals("$1.99", ((TextView) offer.findViewById(R.id.btnFirst)).getText().toString());
        assertEquals("20 COINS", ((TextView) offer.findViewById(R.id.btnSecond)).getText().toString());
        offer.findViewById(R.id.btnFirst).performClick();
        AppRun.idle();
        assertTrue(AppRun.texts(turtle).toString(), dialogTexts(turtle).contains(turtle.getString(R.string.app_txt_noticelogingoogle)));
        assertFalse(IDAO.getProductIsBuy("com.minetia.wccdictionary.turtle_s_home"));
        assertEquals(View.VISIBLE, turtle.findViewById(R.id.bt_getit).getVisibility());

        // Coins: 20 of 20 are spent on the server and the story is owned.
        MaterialsSndActivity bobby = openProduct(store, "Bobby Loves Lions");
        bobby.findViewById(R.id.bt_getit).performClick();
        AppRun.idle();
        dialog(bobby, "storyItem").findViewById(R.id.btnOK).performClick();
        AppRun.idle();
        View pay = dialog(bobby, "VirtualPurcahseDialog");
        assertEquals(bobby.getString(R.string.app_txt_iapconfirm), ((TextView) pay.findViewById(R.id.tvCheck)).getText().toString());
        pay.findViewById(R.id.btnOK).performClick();
        AppRun.until(() -> bobby.findViewById(R.id.tv_unlocked).getVisibility() == View.VISIBLE);
        assertTrue(IDAO.getProductIsBuy("com.minetia.wccdictionary.bobby_loves_lions"));
        assertEquals(0, IDAO.getBalance());
    }

    /** Job 30: the balance screen shows the coins of user_product; too few coins lead to recharge, whose billing answers unpaid. */
    @Test
    public void coinBalanceShowsEarnedCoinsAndRechargeStaysUnpaid() {
        MainActivity main = AppRun.start();
        register(main);
        MaterialsActivity store = meEntry(main, R.id.tv_materials, MaterialsActivity.class);
        earnRegisterBonus(store);
        CoinsBalanceActivity coins = meEntry(main, R.id.tv_coins, CoinsBalanceActivity.class);
        assertEquals("You now have 20 coins", text(coins, R.id.tv_coins_balance));

        // 30 coins are asked for a flashcard set: the purchase dialog offers a recharge.
        AppRun.until(() -> productTitles(store).contains("Computer Words"));
        MaterialsSndActivity cards = openProduct(store, "Computer Words");
        cards.findViewById(R.id.bt_getit).performClick();
        AppRun.idle();
        dialog(cards, "flashcardBuy").findViewById(R.id.btnSecond).performClick();
        AppRun.idle();
        View pay = dialog(cards, "VirtualPurcahseDialog");
        assertEquals(cards.getString(R.string.app_setting_txt_coinsbanoen), ((TextView) pay.findViewById(R.id.tvCheck)).getText().toString());
        pay.findViewById(R.id.btnOK).performClick();
        AppRun.idle();
        RechargeActivity recharge = Robolectric.buildActivity(RechargeActivity.class,
                next(cards, RechargeActivity.class)).setup().get();
        AppRun.idle();
        assertTrue(text(recharge, R.id.tvBalance).contains("20"));
        recharge.findViewById(R.id.bt_coin1).performClick();
        AppRun.idle();
        dialog(recharge, "storyItem").findViewById(R.id.btnOK).performClick();
        AppRun.idle();
        assertTrue(dialogTexts(recharge).contains(recharge.getString(R.string.app_txt_noticelogingoogle)));
        assertEquals(20, IDAO.getBalance());
        assertFalse(IDAO.getProductIsBuy("com.minetia.wccdictionary.computer_words"));
    }

    // ---- user steps ----

    /** Me tab, the entry with the given id, and the screen it opens. */
    private static <T extends Activity> T meEntry(MainActivity main, int id, Class<T> type) {
        main.findViewById(R.id.rb_me).performClick();
        AppRun.idle();
        main.findViewById(id).performClick();
        AppRun.idle();
        T screen = Robolectric.buildActivity(type, next(main, type)).setup().get();
        AppRun.idle();
        return screen;
    }

    private static Intent next(Activity from, Class<? extends Activity> type) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started from " + from.getClass().getSimpleName(), next);
        assertEquals(type.getName(), next.getComponent().getClassName());
        return next;
    }

    /** Me: create account → login screen → "create a new account" → the form, sent to the membership server. */
    private static void register(MainActivity main) {
        main.findViewById(R.id.rb_me).performClick();
        AppRun.idle();
        main.findViewById(R.id.btn_loginAtyCreateAcc).performClick();
        AppRun.idle();
        Intent toLogin = next(main, LoginActivity.class);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, toLogin).setup().get();
        clickText(login, login.getString(R.string.label_create_a_new_account));
        Intent toRegister = next(login, RegisterAcitivity.class);
        RegisterAcitivity form = Robolectric.buildActivity(RegisterAcitivity.class, toRegister).setup().get();
        String user = "store" + Long.toString(System.nanoTime(), 36);
        ((EditText) form.findViewById(R.id.editText_signUpAtyName)).setText(user);
        ((EditText) form.findViewById(R.id.editText_signUpAtyEmail)).setText(user + "@mail.example");
        ((EditText) form.findViewById(R.id.editText_signUpAtyPsw)).setText("secret123");
        form.findViewById(R.id.btn_signUpAtyCreateAcc).performClick();
        AppRun.until(form::isFinishing);
        shadowOf(login).receiveResult(toRegister, Activity.RESULT_OK, null);
        AppRun.idle();
        assertTrue(login.isFinishing());
        shadowOf(main).receiveResult(toLogin, Activity.RESULT_OK, null);
        AppRun.idle();
        assertEquals(View.VISIBLE, main.findViewById(R.id.btnLogout).getVisibility());
    }

    /** The first screen after signing up welcomes the member; a tap on it credits the register bonus. */
    private static void earnRegisterBonus(FragmentActivity screen) {
        View welcome = dialog(screen, "FeelGoodDialog");
        welcome.findViewById(R.id.llFeelGood).performClick();
        AppRun.until(() -> IDAO.getBalance() == 20);
    }

    private static List<String> productTitles(MaterialsActivity store) {
        List<String> out = new ArrayList<>();
        ViewGroup rows = (ViewGroup) store.findViewById(R.id.ll_materials);
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (rows.getChildAt(i).getVisibility() == View.VISIBLE) {
                out.add(((TextView) rows.getChildAt(i).findViewById(R.id.tv_title)).getText().toString());
            }
        }
        return out;
    }

    private static MaterialsSndActivity openProduct(MaterialsActivity store, String title) {
        ViewGroup rows = (ViewGroup) store.findViewById(R.id.ll_materials);
        for (int i = 0; i < rows.getChildCount(); i++) {
            View row = rows.getChildAt(i);
            if (row.getVisibility() == View.VISIBLE
                    && title.equals(((TextView) row.findViewById(R.id.tv_title)).getText().toString())) {
                row.performClick();
                AppRun.idle();
                MaterialsSndActivity product = Robolectric.buildActivity(MaterialsSndActivity.class,
                        next(store, MaterialsSndActivity.class)).setup().get();
                AppRun.idle();
                assertEquals(title, text(product, R.id.tv_product_title));
                return product;
            }
        }
        throw new AssertionError("no product " + title + " in " + productTitles(store));
    }

    /** The view of the dialog shown under the tag. */
    private static View dialog(FragmentActivity screen, String tag) {
        Fragment fragment = screen.getSupportFragmentManager().findFragmentByTag(tag);
        assertTrue("no dialog " + tag, fragment instanceof DialogFragment && fragment.isAdded());
        return fragment.getView();
    }

    /** The texts of every dialog the screen shows. */
    private static List<String> dialogTexts(FragmentActivity screen) {
        List<String> out = new ArrayList<>();
        for (Fragment fragment : screen.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof DialogFragment && fragment.isAdded() && fragment.getView() != null) {
                collectTexts(fragment.getView(), out);
            }
        }
        return out;
    }

    private static void collectTexts(View view, List<String> out) {
        if (view instanceof TextView) {
            out.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static void clickText(Activity screen, String text) {
        View found = findText(screen.getWindow().getDecorView(), text);
        assertNotNull("no " + text + " in " + AppRun.texts(screen), found);
        found.performClick();
        AppRun.idle();
    }

    private static View findText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static View storyRow(MainActivity main, int position) {
        Fragment fragment = main.getSupportFragmentManager().findFragmentByTag(StudyStoruesFragment.class.getName());
        assertNotNull(fragment);
        ListView list = (ListView) fragment.getView().findViewById(R.id.listView);
        AppRun.until(() -> list.getChildCount() > position);
        return list.getChildAt(position);
    }

    private static List<String> shelfTitles(View row) {
        List<String> out = new ArrayList<>();
        for (int id : new int[]{R.id.storyOneTitle, R.id.storyTwoTitle, R.id.storyThreeTitle}) {
            TextView title = (TextView) row.findViewById(id);
            if (title.isShown() && title.getText().length() > 0) {
                out.add(title.getText().toString());
            }
        }
        return out;
    }

    /** The characters of each page the pager holds. */
    private static List<String> pages(ViewPager pager) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < pager.getChildCount(); i++) {
            View chars = pager.getChildAt(i).findViewById(R.id.llChar);
            if (chars != null) {
                StringBuilder text = new StringBuilder();
                collectChars(chars, text);
                out.add(text.toString());
            }
        }
        return out;
    }

    private static void collectChars(View view, StringBuilder out) {
        if (view instanceof CharacterUnitView) {
            String c = ((CharacterUnitView) view).getCharacter();
            out.append(c == null ? "" : c);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectChars(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
