/*
 * Drives the story, store, coin, settings, reminder and Me screens through Robolectric, and checks
 * what the user sees, which intents start, and what IDAO reports as balance and ownership. Each
 * test starts with AppRun.start and builds each screen from the intent that the previous screen
 * queued. It reads that intent through next, which fails unless an intent for the expected class
 * is waiting. Coin purchases come after register and earnRegisterBonus, whose wait requires
 * exactly 20 coins. Dialogs are found by fragment tag, and the text helpers walk view trees
 * depth-first. The class runs in Robolectric's native graphics mode.
 */
package com.minetia.dictionary.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.TransitionDrawable;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.minetia.dictionary.AppRun;
import com.minetia.dictionary.PreferencesWrapper;
import com.minetia.dictionary.Constant;
import com.minetia.dictionary.activity.activity.ChoosesetActivity;
import com.minetia.dictionary.activity.activity.CoinsBalanceActivity;
import com.minetia.dictionary.activity.activity.CoinsGuideActivity;
import com.minetia.dictionary.activity.activity.CopyRightActivity;
import com.minetia.dictionary.activity.activity.LoginActivity;
import com.minetia.dictionary.activity.activity.MainActivity;
import com.minetia.dictionary.activity.activity.MaterialsActivity;
import com.minetia.dictionary.activity.activity.MaterialsSndActivity;
import com.minetia.dictionary.activity.activity.RechargeActivity;
import com.minetia.dictionary.activity.activity.RegisterAcitivity;
import com.minetia.dictionary.activity.activity.ReminderActivity;
import com.minetia.dictionary.activity.activity.ResourcesActivity;
import com.minetia.dictionary.activity.activity.SearchResultActivity;
import com.minetia.dictionary.activity.activity.SettingActivity;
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
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/** Jobs 22, 29, 30, 31, 32, 39: stories, the store, coins, settings, reminders and the other Me entries. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StoreJobsTest {

    @After
    public void tearDown() {
        // Runs after each test, even one that failed, so AppRun.reset is always reached.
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
        // The first laid-out row of the Stories list holds the first story tile; its title is
        // checked before the tile is clicked.
        View row = storyRow(main, 0);
        assertEquals("My Family", ((TextView) row.findViewById(R.id.storyOneTitle)).getText().toString());
        row.findViewById(R.id.storyone).performClick();
        AppRun.idle();

        // The story screen is built from the intent that the tile queued.
        StoryDefActivity story = Robolectric.buildActivity(StoryDefActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        AppRun.idle();
        TextView pageNum = (TextView) story.findViewById(R.id.tvPageNum);
        assertEquals("1/5", pageNum.getText().toString());
        ViewPager pager = (ViewPager) story.findViewById(R.id.viewPager);
        // pages reads only the pages the pager has created, which here must include the first
        // page's text.
        assertTrue(pages(pager).toString(), pages(pager).contains("这是我的家。"));

        // The device decodes the page's sound file; the user taps listen.
        File voice = new File(String.format(Constant.PATH_STORY_FOLDER, 44), "44_1.mp3");
        assertTrue(voice.exists());
        // Registers the file with ShadowMediaPlayer so the shadow has a description for it: a 2000
        // ms track with no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(voice.getAbsolutePath()),
                new ShadowMediaPlayer.MediaInfo(2000, 0));
        story.findViewById(R.id.btnListen).performClick();
        AppRun.idle();
        assertTrue(story.isPlaying());

        // The next page stops the sound and shows page 2.
        story.findViewById(R.id.ivNext).performClick();
        AppRun.idle();
        assertEquals("2/5", pageNum.getText().toString());
        // Turning the page must stop playback as well as move the counter to 2/5.
        assertFalse(story.isPlaying());
    }

    /** Job 22 / store rule: a paid story is not on the shelf; in the store it shows its picture, stays locked and asks to buy (login first). */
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
        // The add-book tile must show before it is clicked, since performClick ignores visibility.
        assertEquals(View.VISIBLE, row.findViewById(R.id.iv_addbook3).getVisibility());
        row.findViewById(R.id.iv_addbook3).performClick();
        AppRun.idle();
        MaterialsActivity store = Robolectric.buildActivity(MaterialsActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        // The product list fills later; the wait ends when the last expected title appears, and
        // the full list, order included, is then compared.
        AppRun.until(() -> productTitles(store).contains("Bobby Loves Lions"));
        assertEquals("[Kitten Found Home, Turtle's Home, Bobby Loves Lions]", productTitles(store).toString());

        MaterialsSndActivity bobby = openProduct(store, "Bobby Loves Lions");
        // The product's picture replaces the loading image once it has loaded.
        ImageView picture = (ImageView) bobby.findViewById(R.id.iv_product);
        // Either drawable type counts as the loaded picture; the wait ends once the image view no
        // longer holds anything else.
        AppRun.until(() -> picture.getDrawable() instanceof TransitionDrawable || picture.getDrawable() instanceof GlideDrawable);
        assertEquals(View.VISIBLE, bobby.findViewById(R.id.bt_getit).getVisibility());
        // Locked state: the get-it button shows and the unlocked label is gone.
        assertEquals(View.GONE, bobby.findViewById(R.id.tv_unlocked).getVisibility());
        bobby.findViewById(R.id.bt_getit).performClick();
        AppRun.idle();
        // Coins only: the offer names the price in coins; taking it asks a guest to log in.
        View offer = dialog(bobby, "storyItem");
        // A product sold only for coins shows a single OK button labelled with the price.
        assertEquals("20 COINS", ((TextView) offer.findViewById(R.id.btnOK)).getText().toString());
        offer.findViewById(R.id.btnOK).performClick();
        AppRun.idle();
        // Taking the offer as a guest shows the login prompt, and the product stays unbought.
        assertNotNull(dialog(bobby, "promptDia"));
        assertFalse(IDAO.getProductIsBuy("com.minetia.wccdictionary.bobby_loves_lions"));

        // Started again by Android in a new process, where no product was clicked, it closes.
        MaterialsActivity.productclick = null;
        assertTrue(Robolectric.buildActivity(MaterialsSndActivity.class, bobby.getIntent()).setup().get().isFinishing());
    }

    /** Job 29: a signed-in member pays real money (billing: unpaid, stays locked) and coins (owned). */
    @Test
    public void storeSellsForCoinsButBillingAnswersUnpaid() {
        MainActivity main = AppRun.start();
        register(main);
        MaterialsActivity store = meEntry(main, R.id.tv_materials, MaterialsActivity.class);
        earnRegisterBonus(store);
        // The register bonus is the only source of coins here, so the balance is exactly 20.
        assertEquals(20, IDAO.getBalance());
        store.findViewById(R.id.rb_stories).performClick();
        // Switches the store to its stories and waits for Turtle's Home to be listed.
        AppRun.until(() -> productTitles(store).contains("Turtle's Home"));

        // Real money: the billing service is not there, nothing is bought.
        MaterialsSndActivity turtle = openProduct(store, "Turtle's Home");
        turtle.findViewById(R.id.bt_getit).performClick();
        AppRun.idle();
        View offer = dialog(turtle, "storyItem");
        assertEquals("$1.99", ((TextView) offer.findViewById(R.id.btnFirst)).getText().toString());
        // This product offers both prices: the first button is money, the second coins.
        assertEquals("20 COINS", ((TextView) offer.findViewById(R.id.btnSecond)).getText().toString());
        offer.findViewById(R.id.btnFirst).performClick();
        AppRun.idle();
        // The notice is looked for among the texts of every shown dialog; the product stays
        // unbought and the get-it button still shows.
        assertTrue(dialogTexts(turtle).contains(turtle.getString(R.string.app_txt_noticelogingoogle)));
        assertFalse(IDAO.getProductIsBuy("com.minetia.wccdictionary.turtle_s_home"));
        assertEquals(View.VISIBLE, turtle.findViewById(R.id.bt_getit).getVisibility());

        // Coins: 20 of 20 are spent on the server and the story is owned.
        MaterialsSndActivity bobby = openProduct(store, "Bobby Loves Lions");
        bobby.findViewById(R.id.bt_getit).performClick();
        AppRun.idle();
        dialog(bobby, "storyItem").findViewById(R.id.btnOK).performClick();
        AppRun.idle();
        View pay = dialog(bobby, "VirtualPurcahseDialog");
        // With 20 coins against a price of 20, the check text is the confirm string rather than
        // the not-enough-coins one.
        assertEquals(bobby.getString(R.string.app_txt_iapconfirm), ((TextView) pay.findViewById(R.id.tvCheck)).getText().toString());
        pay.findViewById(R.id.btnOK).performClick();
        AppRun.until(() -> bobby.findViewById(R.id.tv_unlocked).getVisibility() == View.VISIBLE);
        assertTrue(IDAO.getProductIsBuy("com.minetia.wccdictionary.bobby_loves_lions"));
        // 20 coins less 20 for the story leaves 0.
        assertEquals(0, IDAO.getBalance());
    }

    /**
     * Job 30: a bonus is credited once; the balance screen shows the coins of user_product; too few coins lead to
     * recharge, whose billing answers unpaid; "How to get coins" leads to the coin guide.
     */
    @Test
    public void coinBalanceShowsEarnedCoinsAndRechargeStaysUnpaid() throws Exception {
        MainActivity main = AppRun.start();
        // With no coins yet, the dialog's recharge leads to the packs, which count "0 coins".
        CoinsBalanceActivity empty = meEntry(main, R.id.tv_coins, CoinsBalanceActivity.class);
        empty.findViewById(R.id.bt_how_to_get_coins).performClick();
        AppRun.idle();
        // With no coins yet, the dialog's purchase button leads to the recharge packs.
        dialog(empty, "GetMoreCoinDialog").findViewById(R.id.btnPurchase).performClick();
        AppRun.idle();
        RechargeActivity none = Robolectric.buildActivity(RechargeActivity.class,
                next(empty, RechargeActivity.class)).setup().get();
        // startsWith lets the balance text go on after the count.
        assertTrue(text(none, R.id.tvBalance).startsWith("You have 0 coins."));
        register(main);
        MaterialsActivity store = meEntry(main, R.id.tv_materials, MaterialsActivity.class);
        earnRegisterBonus(store);
        // The store stops and starts again while the bonus dialog still shows: the bonus is credited once.
        AppRun.backTo(store);
        AppRun.backTo(store);
        AppRun.settle();
        // The bonus dialog stayed up through both restarts; a second credit would show as 40
        // instead of 20.
        assertEquals(20, IDAO.getBalance());
        // The balance screen is opened again after the bonus so that it reads the new count.
        CoinsBalanceActivity coins = meEntry(main, R.id.tv_coins, CoinsBalanceActivity.class);
        assertEquals("You now have 20 coins", text(coins, R.id.tv_coins_balance));
        // "How to get coins" shows the dialog; "Get coins for free" opens the coin guide's page.
        coins.findViewById(R.id.bt_how_to_get_coins).performClick();
        AppRun.idle();
        View how = dialog(coins, "GetMoreCoinDialog");
        assertEquals(coins.getString(R.string.app_setting_howtogetcoins), ((TextView) how.findViewById(R.id.tvDialogTitle)).getText().toString());
        how.findViewById(R.id.btnGetMore).performClick();
        AppRun.idle();
        CoinsGuideActivity guide = Robolectric.buildActivity(CoinsGuideActivity.class,
                next(coins, CoinsGuideActivity.class)).setup().get();
        // The guide's WebView loads an asset page; cutting off the asset URL prefix leaves the
        // asset path, which is then opened and read.
        String url = shadowOf((android.webkit.WebView) guide.findViewById(R.id.webview)).getLastLoadedUrl();
        // try-with-resources closes the asset stream even when an assertion fails.
        try (java.io.InputStream page = guide.getAssets().open(url.substring("file:///android_asset/".length()))) {
            String html = new String(page.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
            assertTrue(html.contains(guide.getString(R.string.app_setting_howtogetcoins)));
            assertTrue(html.contains(guide.getString(R.string.app_setting_btn_getforfree)));
        }

        // 30 coins are asked for a flashcard set: the purchase dialog offers a recharge.
        AppRun.until(() -> productTitles(store).contains("Computer Words"));
        MaterialsSndActivity cards = openProduct(store, "Computer Words");
        cards.findViewById(R.id.bt_getit).performClick();
        AppRun.idle();
        // In the flashcard offer the second button is the coin option.
        dialog(cards, "flashcardBuy").findViewById(R.id.btnSecond).performClick();
        AppRun.idle();
        View pay = dialog(cards, "VirtualPurcahseDialog");
        // 20 coins against a price of 30: the dialog shows the not-enough-coins text, and OK leads
        // to recharge instead of a purchase.
        assertEquals(cards.getString(R.string.app_setting_txt_coinsbanoen), ((TextView) pay.findViewById(R.id.tvCheck)).getText().toString());
        pay.findViewById(R.id.btnOK).performClick();
        AppRun.idle();
        RechargeActivity recharge = Robolectric.buildActivity(RechargeActivity.class,
                next(cards, RechargeActivity.class)).setup().get();
        AppRun.idle();
        // The recharge screen shows the current 20; the first coin pack asks billing, which
        // answers with the notice.
        assertTrue(text(recharge, R.id.tvBalance).contains("20"));
        recharge.findViewById(R.id.bt_coin1).performClick();
        AppRun.idle();
        dialog(recharge, "storyItem").findViewById(R.id.btnOK).performClick();
        AppRun.idle();
        assertTrue(dialogTexts(recharge).contains(recharge.getString(R.string.app_txt_noticelogingoogle)));
        assertEquals(20, IDAO.getBalance());
        // The failed recharge leaves the balance at 20 and the set unbought.
        assertFalse(IDAO.getProductIsBuy("com.minetia.wccdictionary.computer_words"));
    }

    /** Job 31: traditional characters and numbered pinyin chosen in settings show in the search results; restore asks billing, which owns nothing. */
    @Test
    public void settingsChangeHowResultsShowAndRestoreFindsNothing() {
        MainActivity main = AppRun.start();
        SettingActivity setting = meEntry(main, R.id.tv_setting, SettingActivity.class);
        // Option 1 is the second child of each chooser: traditional characters and numbered tones,
        // as the two checks below confirm.
        choose(setting, R.id.ll_characterset, 1);
        choose(setting, R.id.ll_tonedisplay, 1);
        setting.findViewById(R.id.rb_textsize2).performClick();
        assertEquals(setting.getString(R.string.worddetails_txt_traditional), text(setting, R.id.tv_simplified));
        assertEquals(setting.getString(R.string.app_setting_txt_tonenum), text(setting, R.id.tv_tone));
        // The text-size radio button stores 2 under fontSize at once, with no confirm step.
        assertEquals(2, PreferencesWrapper.getInstanse(setting).getPreferenceIntValue("fontSize"));

        SearchResultActivity search = openSearch(main);
        type(search, "国");
        // findChar matches only shown views, so 國 must be on screen and 国 must not; guo2 is the
        // pinyin with a numbered tone.
        CharacterUnitView guo = findChar(search.getWindow().getDecorView(), "國");
        assertNotNull(guo);
        assertEquals("guo2", guo.getPinyin());
        assertNull(findChar(search.getWindow().getDecorView(), "国"));

        // Restore purchases: the billing service is not there, so nothing becomes owned.
        setting.findViewById(R.id.bt_purchase).performClick();
        AppRun.idle();
        // Restore needs a confirm in the restorePurchases dialog before billing is asked.
        dialog(setting, "restorePurchases").findViewById(R.id.btnOK).performClick();
        AppRun.idle();
        assertTrue(dialogTexts(setting).contains(setting.getString(R.string.app_txt_noticelogingoogle)));
        assertFalse(IDAO.getProductIsBuy("com.minetia.wccdictionary.turtle_s_home"));

        // Defaults bring simplified characters back.
        setting.findViewById(R.id.bt_defaults).performClick();
        AppRun.idle();
        dialog(setting, "restoreDefaults").findViewById(R.id.btnOK).performClick();
        AppRun.idle();
        // After confirming the defaults, the character-set row reads simplified again.
        assertEquals(setting.getString(R.string.worddetails_txt_simplified), text(setting, R.id.tv_simplified));
    }

    /** Job 32: a reminder time sets a daily alarm; its broadcast posts a notification while reminders are on. */
    @Test
    public void reminderSetsDailyAlarmThatPostsNotification() {
        MainActivity main = AppRun.start();
        ReminderActivity reminder = meEntry(main, R.id.tv_reminder, ReminderActivity.class);
        TimePicker picker = (TimePicker) reminder.findViewById(R.id.timePic);
        picker.setHour(21);
        picker.setMinute(30);
        // Setting the hour and minute is enough to schedule the alarm; no confirm button is
        // pressed.
        AppRun.idle();

        AlarmManager alarms = (AlarmManager) reminder.getSystemService(Context.ALARM_SERVICE);
        // Takes the alarm due first among those scheduled, or null if there is none.
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).getNextScheduledAlarm();
        assertNotNull(alarm);
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
        // 24 × 60 × 60 × 1000 = 86,400,000 ms, one day between repeats.
        assertEquals(24 * 60 * 60 * 1000L, alarm.getIntervalMs());
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(alarm.getTriggerAtMs());
        assertEquals(21, at.get(Calendar.HOUR_OF_DAY));
        // Only the hour and minute of the trigger are checked, in the device's time zone; the date
        // may be today or tomorrow.
        assertEquals(30, at.get(Calendar.MINUTE));

        NotificationManager notifications = (NotificationManager) reminder.getSystemService(Context.NOTIFICATION_SERVICE);
        // Setting the time leaves reminders off, as the switch shows: the alarm posts nothing.
        CheckBox onOff = (CheckBox) reminder.findViewById(R.id.cbSwitch);
        assertFalse(onOff.isChecked());
        fire(alarm);
        assertEquals(0, shadowOf(notifications).getAllNotifications().size());
        // The user switches reminders on and off again: still nothing.
        onOff.performClick();
        // Two clicks turn the switch on and back off, ending where it started.
        onOff.performClick();
        fire(alarm);
        assertEquals(0, shadowOf(notifications).getAllNotifications().size());

        onOff.performClick();
        fire(alarm);
        // A third click leaves reminders on; one fire now posts exactly one notification.
        assertEquals(1, shadowOf(notifications).getAllNotifications().size());
        Notification posted = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals(reminder.getString(R.string.app_setting_remindernotification),
                posted.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        // Tapping it brings the running app's main screen.
        Intent open = shadowOf(posted.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
    }

    /** Job 39: resources open their links, copyright shows, rating opens the market and earns coins, feedback writes an email. */
    @Test
    public void meResourcesCopyrightRateAndFeedback() {
        MainActivity main = AppRun.start();
        ResourcesActivity resources = meEntry(main, R.id.tv_resources, ResourcesActivity.class);
        resources.findViewById(R.id.podcastFl).performClick();
        Intent podcast = shadowOf(resources).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, podcast.getAction());
        // Each resource tile starts an ACTION_VIEW intent; only its data string is compared.
        assertEquals("http://www.sampledict.example/category/2-white-chicks-in-china/", podcast.getDataString());
        resources.findViewById(R.id.twitterFl).performClick();
        assertEquals("twitter://user?screen_name=sampledict", shadowOf(resources).getNextStartedActivity().getDataString());

        CopyRightActivity copyright = meEntry(main, R.id.tv_copyright, CopyRightActivity.class);
        assertTrue(AppRun.texts(copyright).contains(copyright.getString(R.string.label_copyright)));

        // Rating: the market opens; back in the app a member earns the review bonus.
        register(main);
        main.findViewById(R.id.bt_rate_us).performClick();
        AppRun.idle();
        Intent market = shadowOf(main).getNextStartedActivity();
        assertEquals("market://details?id=" + main.getPackageName(), market.getDataString());
        // The market screen hands back RESULT_CANCELED with no data.
        shadowOf(main).receiveResult(market, Activity.RESULT_CANCELED, null);
        // The wait requires exactly 10, so no other bonus may have been credited to this member.
        AppRun.until(() -> IDAO.getBalance() == 10);

        main.findViewById(R.id.bt_sent_us).performClick();
        AppRun.idle();
        Intent mail = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("support@feedback.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        // Recipients come as a String array under EXTRA_EMAIL; the body must mention Android.
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("Android"));
    }

    // ---- user steps ----

    /** Opens the chooser behind the setting row, picks the option and goes back. */
    private static void choose(SettingActivity setting, int row, int option) {
        // option is a 0-based child index of the chooser's ll_main; pressing back closes the
        // chooser.
        setting.findViewById(row).performClick();
        AppRun.idle();
        Intent toChooser = next(setting, ChoosesetActivity.class);
        ChoosesetActivity chooser = Robolectric.buildActivity(ChoosesetActivity.class, toChooser).setup().get();
        ((ViewGroup) chooser.findViewById(R.id.ll_main)).getChildAt(option).performClick();
        chooser.onBackPressed();
        // The chooser's result code and intent go to the setting screen through receiveResult,
        // matched to the intent that opened it.
        shadowOf(setting).receiveResult(toChooser, shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
        AppRun.idle();
    }

    /** The search bar of the Search tab, then the typed word; waits for the results. */
    private static SearchResultActivity openSearch(MainActivity main) {
        // MainActivity gets no pause or stop callbacks here; the 150 ms clock advance runs delayed
        // posts on the main looper before idling.
        main.findViewById(R.id.rb_search).performClick();
        AppRun.idle();
        findText(main.getWindow().getDecorView(), main.getString(R.string.label_search_chinese_pinyin_or_english)).performClick();
        SearchResultActivity search = Robolectric.buildActivity(SearchResultActivity.class,
                next(main, SearchResultActivity.class)).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(150));
        AppRun.idle();
        return search;
    }

    private static void type(SearchResultActivity search, String text) {
        ((EditText) search.findViewById(R.id.etSearch)).setText(text);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
        View content = search.findViewById(R.id.llContent);
        // Only the content view ends this wait, so callers type text that has results.
        AppRun.until(() -> content.getVisibility() == View.VISIBLE);
        AppRun.idle();
    }

    private static CharacterUnitView findChar(View view, String character) {
        // Depth-first search for a shown CharacterUnitView holding exactly character; hidden ones
        // are skipped, so an alternate form that is not on screen does not count.
        if (view instanceof CharacterUnitView && view.isShown()
                && character.equals(((CharacterUnitView) view).getCharacter())) {
            return (CharacterUnitView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                CharacterUnitView found = findChar(((ViewGroup) view).getChildAt(i), character);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The alarm goes off: its broadcast reaches the app. */
    private static void fire(ShadowAlarmManager.ScheduledAlarm alarm) {
        try {
            // send delivers the alarm's broadcast; a cancelled PendingIntent becomes an
            // AssertionError so the test fails, and idling then runs the receiver.
            alarm.operation.send();
        } catch (PendingIntent.CanceledException e) {
            throw new AssertionError(e);
        }
        AppRun.idle();
    }

    /** Me tab, the entry with the given id, and the screen it opens. */
    private static <T extends Activity> T meEntry(MainActivity main, int id, Class<T> type) {
        // Opens the Me tab, clicks the entry and builds the screen from the queued intent, after
        // next has checked its class; the screen is returned set up and idle.
        main.findViewById(R.id.rb_me).performClick();
        AppRun.idle();
        main.findViewById(id).performClick();
        AppRun.idle();
        T screen = Robolectric.buildActivity(type, next(main, type)).setup().get();
        AppRun.idle();
        return screen;
    }

    private static Intent next(Activity from, Class<? extends Activity> type) {
        // Takes the oldest queued intent, and fails with the sender's name when nothing was
        // started or with both class names when a different activity was started.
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
        // Base-36 nanoTime gives a short unique name: nanoTime 1000 becomes store + rs.
        String user = "store" + Long.toString(System.nanoTime(), 36);
        ((EditText) form.findViewById(R.id.editText_signUpAtyName)).setText(user);
        ((EditText) form.findViewById(R.id.editText_signUpAtyEmail)).setText(user + "@mail.example");
        ((EditText) form.findViewById(R.id.editText_signUpAtyPsw)).setText("secret123");
        form.findViewById(R.id.btn_signUpAtyCreateAcc).performClick();
        AppRun.until(form::isFinishing);
        // RESULT_OK goes to login first, which must finish in turn, then to main.
        shadowOf(login).receiveResult(toRegister, Activity.RESULT_OK, null);
        AppRun.idle();
        assertTrue(login.isFinishing());
        shadowOf(main).receiveResult(toLogin, Activity.RESULT_OK, null);
        AppRun.idle();
        // The logout button showing on the Me tab proves the member is signed in.
        assertEquals(View.VISIBLE, main.findViewById(R.id.btnLogout).getVisibility());
    }

    /** The first screen after signing up welcomes the member; a tap on it credits the register bonus. */
    private static void earnRegisterBonus(FragmentActivity screen) {
        // The welcome dialog must already show; the wait requires a balance of exactly 20, so
        // callers use this before any other coins are earned.
        View welcome = dialog(screen, "FeelGoodDialog");
        welcome.findViewById(R.id.llFeelGood).performClick();
        AppRun.until(() -> IDAO.getBalance() == 20);
    }

    /**
     * Only visible rows count, in layout order; each row's tv_title gives its title.
     */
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

    /**
     * Clicks the first visible row with exactly this title, builds the product screen and checks
     * that its title matches; the failure lists the visible titles.
     */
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
        // Fails unless a DialogFragment is added under the tag; the returned view can still be
        // null if the dialog has not created one.
        Fragment fragment = screen.getSupportFragmentManager().findFragmentByTag(tag);
        assertTrue("no dialog " + tag, fragment instanceof DialogFragment && fragment.isAdded());
        return fragment.getView();
    }

    /** The texts of every dialog the screen shows. */
    private static List<String> dialogTexts(FragmentActivity screen) {
        // Every added dialog that has a view adds all of its TextView texts, buttons included,
        // since Button extends TextView.
        List<String> out = new ArrayList<>();
        for (Fragment fragment : screen.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof DialogFragment && fragment.isAdded() && fragment.getView() != null) {
                collectTexts(fragment.getView(), out);
            }
        }
        return out;
    }

    /**
     * Walks depth-first in child order; views that are neither TextViews nor groups add nothing.
     */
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

    /**
     * Fails and lists every text on the screen when the label is not found; otherwise clicks it
     * and idles.
     */
    private static void clickText(Activity screen, String text) {
        View found = findText(screen.getWindow().getDecorView(), text);
        assertNotNull("no " + text + " in " + AppRun.texts(screen), found);
        found.performClick();
        AppRun.idle();
    }

    private static View findText(View view, String text) {
        // Unlike findChar this ignores visibility, so a hidden TextView holding the text can be
        // returned first.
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
        // The Stories fragment is tagged with its class name.
        Fragment fragment = main.getSupportFragmentManager().findFragmentByTag(StudyStoruesFragment.class.getName());
        assertNotNull(fragment);
        ListView list = (ListView) fragment.getView().findViewById(R.id.listView);
        // Waits until the list has laid out more than position children; getChildAt counts
        // laid-out children from the first visible one.
        AppRun.until(() -> list.getChildCount() > position);
        return list.getChildAt(position);
    }

    private static List<String> shelfTitles(View row) {
        List<String> out = new ArrayList<>();
        // Reads the three title slots of a shelf row in order and keeps those that are shown and
        // have text.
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
        // Reads only the page views the pager currently holds, and skips children that have no
        // llChar.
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
            // A null character adds nothing, so a page's text is the characters that are set,
            // joined depth-first.
            out.append(c == null ? "" : c);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectChars(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
