/*
 * Drives the dictionary app's screens under Robolectric the way a user would, then checks what
 * each action leaves behind in views, the database, preferences, files, the clipboard and the
 * intents that were started. Most tests begin with AppRun.start(). The search, openRow and
 * openDefinition helpers chain from the Search tab to a word's DefinitionActivity. collect,
 * joined, rowWith, findText and shownWithId read or find visible views, and later and frames
 * advance the main looper by set times. Activities and services are built by hand from the intents
 * Robolectric records. Two nested classes serve as the device's GIF decoder and media store.
 */
package com.minetia.dictionary.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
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

    /**
     * Runs after every test, whether it passed or failed, so AppRun is reset before the next test
     * calls AppRun.start().
     */
    @After
    public void tearDown() {
        AppRun.reset();
    }

    /** Job 10: a searched word opens its detail page: definition, measure word, example sentence. */
    @Test
    public void searchedWordOpensDetailWithDefinitionMeasureWordAndSentence() {
        MainActivity main = AppRun.start();
        DefinitionActivity def = openDefinition(main, "好", "good friend");
        // The page's visible texts are joined into one string, so each contains check passes
        // whichever TextView on the page holds the text.
        String page = joined(currentPage(def));
        System.out.println("page " + page);
        assertTrue(page.contains("good friend / close friend"));
        assertTrue(page.contains("(general measure word)"));
        assertTrue(page.contains("He is my good friend."));

        // A tapped character shows its popup; turning the device then closes the popup, as the
        // tapped cell is gone, instead of crashing.
        int cur = ((android.support.v4.view.ViewPager) def.findViewById(R.id.viewPager)).getCurrentItem();
        AppRun.tap(AppRun.findChar(def.getDefAdapter().getItemView(cur), "好"));
        // The character popup is found only by its fragment tag "SelectDialog".
        assertNotNull(def.getSupportFragmentManager().findFragmentByTag("SelectDialog"));
        // recreate rebuilds the activity as a configuration change would; no assertion follows, so
        // the check is that idling afterwards throws nothing.
        def.recreate();
        AppRun.idle();
    }

    /** Job 11: the speaker plays the word's syllables from ext/shengyin; refused storage shows NoAccessFragment. */
    @Test
    public void speakerPlaysSyllableFilesAndShowsNoAccessWhenStorageRefused() {
        MainActivity main = AppRun.start();
        DefinitionActivity def = openDefinition(main, "好", "good friend");
        // Each DataSource the shadow MediaPlayer is asked about is recorded here, one entry per
        // sound file prepared for playback.
        final List<DataSource> played = new ArrayList<>();
        // The device's decoder: every sound file plays for half a second.
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            played.add(source);
            // A MediaInfo of (500, 0) gives each clip a 500 ms duration and no preparation delay.
            return new ShadowMediaPlayer.MediaInfo(500, 0);
        });
        speaker(def).performClick();
        // The first clip starts only after the click's work runs on the looper, so the test waits
        // until at least one source has been recorded.
        AppRun.until(() -> played.size() >= 1);
        // Each round passes 600 ms, more than one 500 ms clip, so a finished clip can hand over to
        // the next one; 3 × 600 = 1800 ms covers three clips totalling 1500 ms.
        for (int i = 0; i < 3; i++) {
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(600));
            AppRun.idle();
        }
        // "hao3 peng2 you5": each syllable's file is opened and played in turn.
        assertEquals(3, played.size());
        for (String syllable : new String[]{"hao3", "peng2", "you5"}) {
            // Each syllable's file is named by the syllable plus ".wcc" inside the sounds folder,
            // e.g. "hao3.wcc".
            assertTrue(new File(Constant.PATH_SOUNDS_FOLDER, syllable + ".wcc").isFile());
        }
        // While access is granted, the no-access fragment never appears.
        assertNull(def.getSupportFragmentManager().findFragmentByTag(NoAccessFragment.class.getSimpleName()));

        // The user refuses storage access: nothing plays, the no-access screen shows.
        shadowOf(AppRun.app()).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        speaker(def).performClick();
        AppRun.idle();
        // Robolectric does not answer the permission dialog itself, so the recorded request is
        // read back and its code and permissions are passed to onRequestPermissionsResult by hand.
        org.robolectric.shadows.ShadowActivity.PermissionsRequest request = shadowOf(def).getLastRequestedPermission();
        assertNotNull(request);
        def.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        AppRun.idle();
        Fragment noAccess = def.getSupportFragmentManager().findFragmentByTag(NoAccessFragment.class.getSimpleName());
        assertTrue(noAccess != null && noAccess.isVisible());
        // The count is still 3, so the refused tap prepared no new sound file.
        assertEquals(3, played.size());
    }

    /** Job 15: "add" on the detail page puts the word in the quick list (and takes it out again). */
    @Test
    public void addOnDetailPutsWordInQuickList() {
        MainActivity main = AppRun.start();
        DefinitionActivity def = openDefinition(main, "好", "good friend");
        // cb_add shows whether the opened word is in the quick list, and tapping it toggles that.
        CheckBox add = (CheckBox) def.findViewById(R.id.cb_add);
        assertFalse(add.isChecked());
        add.performClick();
        AppRun.idle();
        assertTrue(add.isChecked());
        // quickListRows(3, 9) counts the live mapping rows for table type 3 and word id 9, the
        // values this test expects for the opened word; one row means the word was added.
        assertEquals(1, quickListRows(3, 9));

        // The count filters on is_delete = 0, so after the second tap it drops to 0 whether the
        // row is deleted or only flagged as deleted.
        add.performClick();
        AppRun.idle();
        assertFalse(add.isChecked());
        assertEquals(0, quickListRows(3, 9));
    }

    /** Job 15's rule: a quick list holds 50 words unless unlimited lists are bought; the 51st asks to buy. */
    @Test
    public void fullQuickListAsksToBuyUnlimitedLists() {
        MainActivity main = AppRun.start();
        // The user added 50 words earlier.
        for (int i = 1; i <= 50; i++) {
            DBManager.getInstance().execSQL("INSERT INTO user_info.tb_mygroup_word_mapping"
                    + " (sync_id, group_id, table_type, table_word_id, is_delete) VALUES (?, ?, 1, ?, 0)",
                    new Object[]{"myquick_list##1##" + (1000 + i), "myquick_list", 1000 + i});
        }
        DefinitionActivity def = openDefinition(main, "好", "good friend");
        CheckBox add = (CheckBox) def.findViewById(R.id.cb_add);
        add.performClick();
        AppRun.idle();
        // With 50 rows already present, the 51st add is refused: the box stays unchecked and no
        // row for the opened word is written.
        assertFalse(add.isChecked());
        assertEquals(0, quickListRows(3, 9));
        // Instead the "flashcardBuy" fragment is shown to offer the purchase.
        assertNotNull(def.getSupportFragmentManager().findFragmentByTag("flashcardBuy"));
    }

    /**
     * Job 12: on the Writing tab a word without stroke animations offers the free stroke pack; the
     * download service fetches it from the download server, checks it and unpacks it, and the
     * Writing tab then shows the characters' stroke animations.
     */
    @Test
    @org.robolectric.annotation.Config(shadows = DeviceGifDecoder.class)
    public void strokePackDownloadsFromServerAndUnpacks() {
        MainActivity main = AppRun.start();
        SearchResultActivity search = search(main, "好");
        DefinitionActivity def = openRow(search, "good friend");
        ((android.widget.RadioButton) def.findViewById(R.id.tvCenter)).performClick();
        // 1100 ms on the main looper lets delayed work posted by the tab switch run before the
        // page is inspected.
        later(1100);
        // tvNoGif being shown means the Writing tab found no stroke animations for this word.
        View noGif = currentPageView(def, R.id.tvNoGif);
        assertTrue(noGif.isShown());
        noGif.performClick();
        AppRun.idle();
        // The free-pack offer is a plain Dialog, so it is taken from the shadow's latest dialog,
        // and its right button accepts the offer.
        android.app.Dialog gift = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        gift.findViewById(R.id.btnGiftRight).performClick();
        AppRun.idle();
        // Accepting starts DownloadActivity and the download service. downloadService checks the
        // activity and returns the service intent, which has to be run by hand because Robolectric
        // does not run started services on its own.
        Intent service = downloadService(def);

        final List<String> completed = new ArrayList<>();
        // The service reports completion by broadcast, and this receiver records the download_item
        // extra of each completion broadcast.
        AppRun.app().registerReceiver(new android.content.BroadcastReceiver() {
            @Override
            public void onReceive(android.content.Context context, Intent intent) {
                completed.add(intent.getStringExtra("download_item"));
            }
        }, new android.content.IntentFilter("com.minetia.dictionary.intent.complete"));
        // create() runs onCreate, and startCommand(0, 1) runs onStartCommand with flags 0 and
        // start id 1 on the captured intent.
        Robolectric.buildService(com.minetia.dictionary.service.DownloadServiceNew.class, service).create()
                .startCommand(0, 1);
        // "downloadingNewGif" is both the download_item the broadcast carries and the preference
        // key checked next.
        AppRun.until(() -> completed.contains("downloadingNewGif"));
        // The test expects 2 for this key after a completed download; the guest test expects 0 for
        // a download that never ran.
        assertEquals(2, com.minetia.dictionary.PreferencesWrapper.getInstanse(AppRun.app()).getPreferenceIntValue("downloadingNewGif"));
        // Each character of the word gets its own unpacked file, named by the character itself.
        for (String character : new String[]{"好", "朋", "友"}) {
            assertTrue(character, new File(Constant.PATH_NEW_GIF_FOLDER, character).isFile());
        }
        // The downloaded zip is gone once it has been unpacked.
        assertFalse(new File(Constant.PATH_NEW_GIF_ZIP).exists());

        // Back on the results, the word opens again: its Writing tab shows the stroke animation.
        def.finish();
        def = openRow(search, "good friend");
        ((android.widget.RadioButton) def.findViewById(R.id.tvCenter)).performClick();
        later(1100);
        // With the files present, the no-animation notice is hidden and gifView is shown; decoding
        // relies on the DeviceGifDecoder shadow set on this test.
        assertFalse(currentPageView(def, R.id.tvNoGif).isShown());
        assertTrue(currentPageView(def, R.id.gifView).isShown());
    }

    /**
     * Job 12, stories: a signed-in user taps the free story "Kitten Found Home" on the shelf and
     * agrees to download it; the download service fetches it with the user's token, unpacks it
     * into ext/story/45 and marks it downloaded; tapping it again opens the story on its first page.
     */
    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    public void signedInUserDownloadsFreeStory() {
        MainActivity main = AppRun.start();
        // A story download needs an account, so a new member is signed up first; signUp ends only
        // once a token exists.
        signUp(main);
        // The Study tab is opened first, then its Stories sub-tab.
        main.findViewById(R.id.rb_study).performClick();
        AppRun.idle();
        main.findViewById(R.id.rb_stories).performClick();
        AppRun.idle();
        // The stories fragment is tagged with its class name, which is what this lookup uses.
        Fragment stories = main.getSupportFragmentManager().findFragmentByTag(
                com.minetia.dictionary.activity.fragment.StudyStoruesFragment.class.getName());
        ListView shelf = (ListView) stories.getView().findViewById(R.id.listView);
        // Shelf rows arrive after asynchronous loading, so the test waits until at least one row
        // is attached.
        AppRun.until(() -> shelf.getChildCount() > 0);
        View kitten = shelf.getChildAt(0).findViewById(R.id.storytwo);
        assertEquals("Kitten Found Home", ((TextView) shelf.getChildAt(0).findViewById(R.id.storyTwoTitle)).getText().toString());
        // PATH_STORY_FOLDER is a format string that takes the story id; id 45 gives this story's
        // folder.
        File folder = new File(String.format(Constant.PATH_STORY_FOLDER, 45));
        // The folder is absent before the tap, so the files checked later can only come from this
        // download.
        assertFalse(folder.exists());
        kitten.performClick();
        AppRun.idle();
        // A signed-in user gets the "storyItem" offer fragment instead of the login prompt the
        // guest test sees.
        Fragment offer = main.getSupportFragmentManager().findFragmentByTag("storyItem");
        assertNotNull(offer);
        offer.getView().findViewById(R.id.btnOK).performClick();
        AppRun.idle();
        // Agreeing opens DownloadActivity and starts DownloadServiceNew, and the service intent is
        // taken from the main activity's record.
        Intent service = downloadService(main);

        Robolectric.buildService(com.minetia.dictionary.service.DownloadServiceNew.class, service).create()
                .startCommand(0, 1);
        com.minetia.dictionary.PreferencesWrapper pref = com.minetia.dictionary.PreferencesWrapper.getInstanse(AppRun.app());
        // Completion is tracked through the preference keyed by the story title, which the test
        // waits to reach 2.
        AppRun.until(() -> pref.getPreferenceIntValue("Kitten Found Home") == 2);
        // Page files are named by story id and page number; pages 1 and 3 are each checked for
        // both their picture and their sound.
        for (String page : new String[]{"45_1.png", "45_1.mp3", "45_3.png", "45_3.mp3"}) {
            assertTrue(page, new File(folder, page).isFile());
        }
        assertFalse(new File(String.format(Constant.PATH_STORY_ZIP, 45)).exists());

        // Downloaded, the story now opens on its first page, with the page's picture.
        shelf.getChildAt(0).findViewById(R.id.storytwo).performClick();
        AppRun.idle();
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(com.minetia.dictionary.activity.activity.StoryDefActivity.class.getName(), open.getComponent().getClassName());
        com.minetia.dictionary.activity.activity.StoryDefActivity story = Robolectric.buildActivity(
                com.minetia.dictionary.activity.activity.StoryDefActivity.class, open).setup().get();
        AppRun.idle();
        // "1/3" shows the story opens on page 1 of 3.
        assertEquals("1/3", ((TextView) story.findViewById(R.id.tvPageNum)).getText().toString());
        assertNotNull(((android.widget.ImageView) story.findViewById(R.id.ivStory)).getDrawable());
    }

    /** Job 12's rule: a story download needs an account; a guest tapping a story not yet downloaded is asked to log in. */
    @Test
    public void guestTappingStoryIsAskedToLogIn() {
        MainActivity main = AppRun.start();
        main.findViewById(R.id.rb_study).performClick();
        AppRun.idle();
        main.findViewById(R.id.rb_stories).performClick();
        AppRun.idle();
        ListView shelf = (ListView) main.getSupportFragmentManager().findFragmentByTag(
                com.minetia.dictionary.activity.fragment.StudyStoruesFragment.class.getName()).getView().findViewById(R.id.listView);
        AppRun.until(() -> shelf.getChildCount() > 0);
        shelf.getChildAt(0).findViewById(R.id.storytwo).performClick();
        AppRun.idle();
        // A guest gets no download offer at all.
        assertNull(main.getSupportFragmentManager().findFragmentByTag("storyItem"));
        // Instead the "promptDia" prompt appears, and its OK button leads to login.
        Fragment prompt = main.getSupportFragmentManager().findFragmentByTag("promptDia");
        assertNotNull(prompt);
        prompt.getView().findViewById(R.id.btnOK).performClick();
        AppRun.idle();
        // The login screen is started from the application context, so it is read from the shadow
        // application rather than from the activity.
        assertEquals(com.minetia.dictionary.activity.activity.LoginActivity.class.getName(),
                shadowOf(AppRun.app()).getNextStartedActivity().getComponent().getClassName());
        // The title's preference stays at 0, so no download began for the guest.
        assertEquals(0, com.minetia.dictionary.PreferencesWrapper.getInstanse(AppRun.app()).getPreferenceIntValue("Kitten Found Home"));
    }

    /** Me → "create account" → login screen → "create a new account": signs up a new member. */
    /** The download screen that `from` opened, and the download service it started. */
    private static Intent downloadService(Activity from) {
        // getNextStartedActivity consumes the entry, so this has to be the first activity started
        // since the last read. The service queue is then drained until DownloadServiceNew is
        // reached, skipping other services started earlier; if the queue runs out, service is null
        // and the assertion fails.
        assertEquals(com.minetia.dictionary.activity.activity.DownloadActivity.class.getName(),
                shadowOf(from).getNextStartedActivity().getComponent().getClassName());
        Intent service = shadowOf(from).getNextStartedService();
        while (service != null && !service.getComponent().getClassName().equals(
                com.minetia.dictionary.service.DownloadServiceNew.class.getName())) {
            service = shadowOf(from).getNextStartedService();
        }
        assertNotNull(service);
        return service;
    }

    /**
     * Goes from the Me tab to LoginActivity and then to RegisterAcitivity, building each activity
     * from the intent its parent recorded, because Robolectric starts none of them itself.
     */
    private static void signUp(MainActivity main) {
        main.findViewById(R.id.rb_me).performClick();
        AppRun.idle();
        Fragment me = main.getSupportFragmentManager().findFragmentByTag(
                com.minetia.dictionary.activity.fragment.MeFragment.class.getName());
        me.getView().findViewById(R.id.btn_loginAtyCreateAcc).performClick();
        Intent loginIntent = shadowOf(main).getNextStartedActivity();
        com.minetia.dictionary.activity.activity.LoginActivity login = Robolectric.buildActivity(
                com.minetia.dictionary.activity.activity.LoginActivity.class, loginIntent).setup().get();
        clickText(login.getWindow().getDecorView(), login.getString(R.string.label_create_a_new_account));
        Intent registerIntent = shadowOf(login).getNextStartedActivity();
        com.minetia.dictionary.activity.activity.RegisterAcitivity register = Robolectric.buildActivity(
                com.minetia.dictionary.activity.activity.RegisterAcitivity.class, registerIntent).setup().get();
        // The name is taken from nanoTime modulo 10^9, so repeated runs register different names;
        // for example, nanoTime 12345678901234 gives "wu678901234".
        String name = "wu" + System.nanoTime() % 1000000000L;
        ((EditText) register.findViewById(R.id.editText_signUpAtyName)).setText(name);
        ((EditText) register.findViewById(R.id.editText_signUpAtyEmail)).setText(name + "@mail.example");
        ((EditText) register.findViewById(R.id.editText_signUpAtyPsw)).setText("secret12");
        register.findViewById(R.id.btn_signUpAtyCreateAcc).performClick();
        // The register screen finishes itself once sign-up succeeds, and that is the signal to go
        // on.
        AppRun.until(register::isFinishing);
        // Results are passed back down the chain, register to login and then login to main, so
        // each caller's onActivityResult runs as it would on a device.
        shadowOf(login).receiveResult(registerIntent, android.app.Activity.RESULT_OK, null);
        shadowOf(main).receiveResult(loginIntent, android.app.Activity.RESULT_OK, null);
        AppRun.idle();
        // A non-null MemberShipManager token shows the new member is signed in.
        assertNotNull(com.minetia.dictionary.memberShip.MemberShipManager.getInstance().getToken());
    }

    /**
     * Counts the quick-list mapping rows for one table type and word id, ignoring rows whose
     * is_delete is set; the two numbers are spliced into the SQL as digits.
     */
    private static int quickListRows(int tableType, long wordId) {
        return DBManager.getInstance().getValuesList("SELECT * FROM user_info.tb_mygroup_word_mapping WHERE is_delete = 0"
                + " AND group_id = 'myquick_list' AND table_type = " + tableType + " AND table_word_id = " + wordId).size();
    }

    /**
     * Returns the visible, non-empty texts of the page on screen, parents before children.
     */
    private static List<String> currentPage(DefinitionActivity def) {
        int cur = ((android.support.v4.view.ViewPager) def.findViewById(R.id.viewPager)).getCurrentItem();
        List<String> page = new ArrayList<>();
        collect(def.getDefAdapter().getItemView(cur), page);
        return page;
    }

    private static View currentPageView(DefinitionActivity def, int id) {
        int cur = ((android.support.v4.view.ViewPager) def.findViewById(R.id.viewPager)).getCurrentItem();
        return def.getDefAdapter().getItemView(cur).findViewById(id);
    }

    /** The speaker of the page on screen. */
    private static View speaker(DefinitionActivity def) {
        // Finds views whose content description matches the play-sound label. A page can hold more
        // than one such view, so only the first one that is shown is returned; if none is shown,
        // the test fails.
        int cur = ((android.support.v4.view.ViewPager) def.findViewById(R.id.viewPager)).getCurrentItem();
        ArrayList<View> found = new ArrayList<>();
        def.getDefAdapter().getItemView(cur).findViewsWithText(found, def.getString(R.string.label_play_sound),
                View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        for (View view : found) {
            if (view.isShown()) {
                return view;
            }
        }
        throw new AssertionError("no speaker shown");
    }

    /** Job 34: "share" on the detail page stores the definition's picture and opens the share screen with the word's link. */
    @Test
    public void shareFromDetailStoresPictureAndCopiesWordLink() {
        MainActivity main = AppRun.start();
        DefinitionActivity def = openDefinition(main, "好", "good friend");
        // The old picture is deleted first, so a non-empty file afterwards can only have been
        // written by this share.
        new File(Constant.PATH_SHARE_PIC_TEMP).delete();
        clickText(def.getWindow().getDecorView(), def.getString(R.string.label_more));
        // "More" opens a PopupWindow, which is reached through the shadow application's latest
        // popup.
        android.widget.PopupWindow popup = shadowOf(AppRun.app()).getLatestPopupWindow();
        popup.getContentView().findViewById(R.id.tv_share).performClick();
        AppRun.idle();
        assertTrue(new File(Constant.PATH_SHARE_PIC_TEMP).length() > 0);
        Intent next = shadowOf(def).getNextStartedActivity();
        assertEquals(com.minetia.dictionary.activity.activity.ShareActivity.class.getName(), next.getComponent().getClassName());
        com.minetia.dictionary.activity.activity.ShareActivity share = Robolectric.buildActivity(
                com.minetia.dictionary.activity.activity.ShareActivity.class, next).setup().get();
        AppRun.idle();
        assertNotNull(((android.widget.ImageView) share.findViewById(R.id.ivShare)).getDrawable());
        // Copying puts the word's link on the clipboard, and the test compares it in full.
        share.findViewById(R.id.ivCopyLink).performClick();
        android.content.ClipboardManager clipboard = (android.content.ClipboardManager)
                share.getSystemService(android.content.Context.CLIPBOARD_SERVICE);
        assertEquals("https://www.wordlookup.example/worddetail/hao peng you/9/2/1",
                clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    /** Job 36: a screenshot taken while the app is in front opens the share screen with that picture. */
    @Test
    public void screenshotOpensShareScreen() throws Exception {
        MainActivity main = AppRun.start();
        // The device's media store.
        MediaStoreProvider media = Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        // The screenshot file sits under Pictures/Screenshots and holds a single byte, which is
        // enough for it to exist.
        File shot = new File(android.os.Environment.getExternalStorageDirectory(), "Pictures/Screenshots/Screenshot_1.png");
        shot.getParentFile().mkdirs();
        java.nio.file.Files.write(shot.toPath(), new byte[]{1});
        // Drains every activity started so far, so the null check below only sees what the media
        // changes start.
        while (shadowOf(AppRun.app()).getNextStartedActivity() != null) {
            // Screens started before this point are of no interest here.
        }
        // A camera photo is added first. notifyChange on the images URI alerts the app's observer,
        // which then reads the provider.
        media.add(new File(android.os.Environment.getExternalStorageDirectory(), "DCIM/Camera/IMG_1.jpg").getPath());
        AppRun.app().getContentResolver().notifyChange(android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null);
        AppRun.idle();
        // A new photo that is no screenshot starts nothing.
        assertNull(shadowOf(AppRun.app()).getNextStartedActivity());

        // The screenshot is added last, so it is the newest row the provider returns.
        media.add(shot.getPath());
        AppRun.app().getContentResolver().notifyChange(android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null);
        AppRun.idle();
        Intent next = shadowOf(AppRun.app()).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(com.minetia.dictionary.activity.activity.ShareActivity.class.getName(), next.getComponent().getClassName());
        // The started ShareActivity carries the screenshot path in "key_screen_shot".
        assertEquals(shot.getPath(), next.getStringExtra("key_screen_shot"));
        // Building ShareActivity with that intent checks that it starts up with the extra without
        // throwing.
        Robolectric.buildActivity(com.minetia.dictionary.activity.activity.ShareActivity.class, next).setup();
        AppRun.idle();
    }

    /** The device's GIF decoder, which Robolectric lacks: a GIF decodes to a Movie of its size. */
    @org.robolectric.annotation.Implements(android.graphics.Movie.class)
    public static class DeviceGifDecoder {
        /**
         * The size read from the GIF is stored here by nativeDecodeStream and returned by width
         * and height.
         */
        private int mWidth;
        private int mHeight;

        @org.robolectric.annotation.Implementation
        protected static android.graphics.Movie nativeDecodeStream(java.io.InputStream in) throws java.io.IOException {
            byte[] data = in.readAllBytes();
            java.awt.image.BufferedImage gif = new String(data, 0, Math.min(4, data.length), "ISO-8859-1").equals("GIF8")
                    ? javax.imageio.ImageIO.read(new java.io.ByteArrayInputStream(data)) : null;
            if (gif == null) {
                return null;
            }
            // Movie is built through its constructor that takes a long, since the real decoder
            // that would create it is not available here.
            android.graphics.Movie movie = org.robolectric.util.ReflectionHelpers.callConstructor(android.graphics.Movie.class,
                    org.robolectric.util.ReflectionHelpers.ClassParameter.from(long.class, 1L));
            // Shadow.extract returns this class's instance attached to the new Movie, which is
            // where the size is stored.
            DeviceGifDecoder shadow = org.robolectric.shadow.api.Shadow.extract(movie);
            shadow.mWidth = gif.getWidth();
            shadow.mHeight = gif.getHeight();
            return movie;
        }

        @org.robolectric.annotation.Implementation
        protected int width() {
            return mWidth;
        }

        @org.robolectric.annotation.Implementation
        protected int height() {
            return mHeight;
        }
    }

    /** The device's MediaStore: the images added, oldest first. */
    public static class MediaStoreProvider extends android.content.ContentProvider {
        /**
         * Paths are kept in the order they were added, and query reports them in that order.
         */
        private final List<String> mPaths = new ArrayList<>();

        void add(String path) {
            mPaths.add(path);
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public android.database.Cursor query(android.net.Uri uri, String[] projection, String selection,
                                             String[] selectionArgs, String sortOrder) {
            // Ignores the URI, projection, selection and sort order and always returns every path.
            // Ids are 1-based and DATE_ADDED rises with the index, so the second path gets id 2
            // and date 1500000001, making later adds newer.
            android.database.MatrixCursor cursor = new android.database.MatrixCursor(new String[]{
                    android.provider.MediaStore.Images.ImageColumns._ID, android.provider.MediaStore.Images.ImageColumns.DATA,
                    android.provider.MediaStore.Images.ImageColumns.DATE_ADDED});
            for (int i = 0; i < mPaths.size(); i++) {
                cursor.addRow(new Object[]{i + 1, mPaths.get(i), 1500000000L + i});
            }
            return cursor;
        }

        @Override
        public String getType(android.net.Uri uri) {
            // Every URI is reported as an image type.
            return "image/*";
        }

        @Override
        public android.net.Uri insert(android.net.Uri uri, ContentValues values) {
            // Writes are not supported: insert, delete and update change nothing and report
            // nothing done.
            return null;
        }

        @Override
        public int delete(android.net.Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(android.net.Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    /** Job 9: Me → handwriting help explains the steps; its link opens the handwriting keyboard's store page. */
    @Test
    public void handwritingHelpFromMeTabLinksToKeyboard() {
        MainActivity main = AppRun.start();
        main.findViewById(R.id.rb_me).performClick();
        AppRun.idle();
        main.findViewById(R.id.tv_HandWritting).performClick();
        AppRun.idle();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(com.minetia.dictionary.activity.activity.HandWrittingActivity.class.getName(), next.getComponent().getClassName());
        com.minetia.dictionary.activity.activity.HandWrittingActivity help = Robolectric.buildActivity(
                com.minetia.dictionary.activity.activity.HandWrittingActivity.class, next).setup().get();
        // The first step's text must contain the download string and carry exactly one link.
        TextView stepOne = (TextView) help.findViewById(R.id.tvStepOneDes);
        assertTrue(stepOne.getText().toString().contains(help.getString(R.string.handwritting_Download_str)));
        android.text.Spanned text = (android.text.Spanned) stepOne.getText();
        android.text.style.ClickableSpan[] links = text.getSpans(0, text.length(), android.text.style.ClickableSpan.class);
        assertEquals(1, links.length);
        // Clicking the span directly starts an ACTION_VIEW intent whose data URI names the
        // handwriting keyboard's package id.
        links[0].onClick(stepOne);
        Intent store = shadowOf(help).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertTrue(store.getData().toString().contains("id=com.google.android.apps.handwriting.ime"));
    }

    /**
     * Job 8: scan is gated by the camera-translation purchase; unbought, ten scans a day open the scanner and the
     * eleventh asks to buy.
     */
    @Test
    public void scanOpensScannerWhileTodaysTriesRemain() {
        MainActivity main = AppRun.start();
        main.findViewById(R.id.rb_search).performClick();
        AppRun.idle();
        // The camera-translation product is not bought, so the daily limit applies.
        assertFalse(com.minetia.dictionary.db.IDAO.getProductIsBuy("com.minetia.wccdictionary.belvirel_translate"));
        Intent next = null;
        // Each of the first ten taps starts ScanActivity and shows no purchase fragment; next
        // keeps the last intent for use below.
        for (int scan = 1; scan <= 10; scan++) {
            clickText(main.getWindow().getDecorView(), main.getString(R.string.label_scan));
            next = shadowOf(main).getNextStartedActivity();
            assertNotNull("scan " + scan, next);
            assertEquals(com.minetia.dictionary.waygoscan.ScanActivity.class.getName(), next.getComponent().getClassName());
            assertNull(main.getSupportFragmentManager().findFragmentByTag("purchaseBelvirel"));
        }
        // The eleventh tap starts nothing and shows the "purchaseBelvirel" fragment instead.
        clickText(main.getWindow().getDecorView(), main.getString(R.string.label_scan));
        assertNull(shadowOf(main).getNextStartedActivity());
        assertNotNull(main.getSupportFragmentManager().findFragmentByTag("purchaseBelvirel"));
        // The scanner opens, but its engine has no licence files: the licence check keeps it from starting.
        Robolectric.buildActivity(com.minetia.dictionary.waygoscan.ScanActivity.class, next).setup();
        AppRun.idle();
        // g_belvirel stays null after setup, which shows the engine was never started.
        assertNull(com.minetia.dictionary.waygoscan.CameraPreview_e.g_belvirel);
    }

    /**
     * Job 14: from the detail page's menu the user opens the section layout screen, drags
     * "Antonyms" down into the hidden part and goes back: the layout is stored and the detail page
     * no longer shows that section. (A tall phone, so both parts of the list fit on the screen.)
     */
    @Test
    @org.robolectric.annotation.Config(qualifiers = "w360dp-h900dp")
    public void draggedSectionIsHiddenOnDetailPage() {
        MainActivity main = AppRun.start();
        DefinitionActivity def = openDefinition(main, "好", "good friend");
        // The section-order preference is compared as a whole string, once before the drags and
        // once after them.
        assertEquals("32145#", com.minetia.dictionary.PreferencesWrapper.getInstanse(AppRun.app())
                .getPreferenceStringValue(com.minetia.dictionary.activity.helper.DetailDisplayInfoHelper.Key_Definition));
        clickText(def.getWindow().getDecorView(), def.getString(R.string.label_more));
        // tv_detailDisplay in the "More" popup starts the layout screen for a result, so it is
        // read back as an IntentForResult.
        shadowOf(AppRun.app()).getLatestPopupWindow().getContentView().findViewById(R.id.tv_detailDisplay).performClick();
        AppRun.idle();
        org.robolectric.shadows.ShadowActivity.IntentForResult layoutIntent = shadowOf(def).getNextStartedActivityForResult();
        assertEquals(com.minetia.dictionary.activity.activity.DetailDiplayActivity.class.getName(),
                layoutIntent.intent.getComponent().getClassName());
        com.minetia.dictionary.activity.activity.DetailDiplayActivity layout = Robolectric.buildActivity(
                com.minetia.dictionary.activity.activity.DetailDiplayActivity.class, layoutIntent.intent).setup().get();
        // Each short wait lets work posted by the layout screen run before the next step.
        later(100);
        // The user leaves the app and comes back to the layout screen first.
        AppRun.backTo(layout);
        later(100);
        android.support.v7.widget.RecyclerView rows = (android.support.v7.widget.RecyclerView) layout.findViewById(R.id.rvContent);
        // The user drags "Antonyms" by its handle down onto "drag here to hide", then "Measure
        // words" up onto "Memory notes".
        drag(rows, rowWith(rows, "Antonyms"), rowWith(rows, layout.getString(R.string.app_txt_dragheretohide)));
        drag(rows, rowWith(rows, "Measure words"), rowWith(rows, "Memory notes"));

        // Going back stores the new order and sets RESULT_OK.
        layout.onBackPressed();
        assertEquals(android.app.Activity.RESULT_OK, shadowOf(layout).getResultCode());
        assertEquals("1324#5", com.minetia.dictionary.PreferencesWrapper.getInstanse(AppRun.app())
                .getPreferenceStringValue(com.minetia.dictionary.activity.helper.DetailDisplayInfoHelper.Key_Definition));
        // Handing the result to DefinitionActivity makes it rebuild its sections from the stored
        // order.
        shadowOf(def).receiveResult(layoutIntent.intent, android.app.Activity.RESULT_OK, null);
        later(100);
        assertNull(shownOnPage(def, R.id.rlAntonym));
        assertNotNull(shownOnPage(def, R.id.rlHomoionym));
        View measure = shownOnPage(def, R.id.ll_measure);
        View sentences = shownOnPage(def, R.id.llSentenceFrame);
        // Measure words now sit above the sentences, which shows the order as well as what is
        // hidden.
        assertTrue(measure.getTop() < sentences.getTop());
    }

    /** Holds the row's drag handle, moves the finger onto the target row in small steps, lets go. */
    private static void drag(View list, View row, View target) {
        View handle = row.findViewById(R.id.ivDrag);
        // Coordinates are in the list's frame: x is the middle of the row's handle, and y is the
        // middle of the row.
        float x = row.getLeft() + handle.getLeft() + handle.getWidth() / 2f;
        float y = row.getTop() + row.getHeight() / 2f;
        // A little past the target's middle, so the dragged row passes it.
        float to = target.getTop() + target.getHeight() / 2f + Math.signum(target.getTop() - row.getTop()) * target.getHeight() / 4f;
        touch(list, android.view.MotionEvent.ACTION_DOWN, x, y);
        // Eight moves of one eighth of the distance each, with frames between them, let the list
        // follow the finger the way it does on a device.
        for (int step = 1; step <= 8; step++) {
            touch(list, android.view.MotionEvent.ACTION_MOVE, x, y + (to - y) * step / 8);
            frames();
        }
        touch(list, android.view.MotionEvent.ACTION_UP, x, to);
        frames();
    }

    /** The view with the id that shows on the page on screen, or null. */
    private static View shownOnPage(DefinitionActivity def, int id) {
        int cur = ((android.support.v4.view.ViewPager) def.findViewById(R.id.viewPager)).getCurrentItem();
        return shownWithId(def.getDefAdapter().getItemView(cur), id);
    }

    /**
     * Depth-first search that returns the first VISIBLE view with the id; any view under an
     * invisible or gone parent counts as not shown.
     */
    private static View shownWithId(View view, int id) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view.getId() == id) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = shownWithId(group.getChildAt(i), id);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** A finger on the list at (x, y) of the list. */
    private static void touch(View list, int action, float x, float y) {
        long now = android.os.SystemClock.uptimeMillis();
        // Down time and event time are the same and meta state is 0; the event is recycled after
        // dispatch because obtain takes it from a pool.
        android.view.MotionEvent event = android.view.MotionEvent.obtain(now, now, action, x, y, 0);
        list.dispatchTouchEvent(event);
        event.recycle();
    }

    /**
     * A few frames pass. While a row is dragged the list keeps redrawing itself frame after frame,
     * so the looper is run for a while rather than until it is empty.
     */
    private static void frames() {
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
    }

    /**
     * Matches a row only when one of its visible texts equals the text exactly, and fails the test
     * if no attached row matches.
     */
    private static View rowWith(android.support.v7.widget.RecyclerView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            List<String> out = new ArrayList<>();
            collect(list.getChildAt(i), out);
            if (out.contains(text)) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + text);
    }

    // ---- helpers: the user's way from the Search tab to a word's detail ----

    /** Search tab → search bar → types the word → taps the result row that shows the definition part. */
    private static DefinitionActivity openDefinition(MainActivity main, String word, String definitionPart) {
        return openRow(search(main, word), definitionPart);
    }

    /** Taps the result row that shows the definition part. */
    private static DefinitionActivity openRow(SearchResultActivity search, String definitionPart) {
        // Search results load asynchronously, so the test waits until a row containing the text is
        // attached.
        final ListView list = (ListView) search.findViewById(R.id.lvSearch);
        AppRun.until(() -> rowWith(list, definitionPart) >= 0);
        int row = rowWith(list, definitionPart);
        // row is an adapter position, and subtracting the first visible position gives the child
        // index; for example, position 5 with first visible 2 is child 3.
        list.performItemClick(list.getChildAt(row - list.getFirstVisiblePosition()), row, 0);
        Intent next = shadowOf(search).getNextStartedActivity();
        assertEquals(DefinitionActivity.class.getName(), next.getComponent().getClassName());
        DefinitionActivity def = Robolectric.buildActivity(DefinitionActivity.class, next).setup().get();
        // 200 ms lets the detail page's delayed loading run before it is used.
        later(200);
        return def;
    }

    private static SearchResultActivity search(MainActivity main, String word) {
        main.findViewById(R.id.rb_search).performClick();
        AppRun.idle();
        // The search bar is found by its hint-like label text and tapped, which starts
        // SearchResultActivity.
        clickText(main.getWindow().getDecorView(), main.getString(R.string.label_search_chinese_pinyin_or_english));
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(SearchResultActivity.class.getName(), intent.getComponent().getClassName());
        SearchResultActivity search = Robolectric.buildActivity(SearchResultActivity.class, intent).setup().get();
        ((EditText) search.findViewById(R.id.etSearch)).setText(word);
        // Typing the word starts the search, and 300 ms on the looper lets delayed search work run
        // before the results are read.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(300));
        AppRun.idle();
        return search;
    }

    /** Lets the given time pass on the main looper. */
    private static void later(long millis) {
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(millis));
        AppRun.idle();
    }

    /**
     * Returns the adapter position of the first attached row whose joined visible text contains
     * the text, or −1 when none does, which is what openRow polls on.
     */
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
        // Fails the test when no shown TextView has exactly this text; the click's work runs
        // before returning.
        View view = findText(root, text);
        assertNotNull("no view with text " + text, view);
        view.performClick();
        AppRun.idle();
    }

    private static View findText(View view, String text) {
        // Needs exact equality and a shown view; the search is depth-first and the first match
        // wins.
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
        // Anything under a view that is not VISIBLE is skipped, and empty texts are left out; a
        // parent's text comes before its children's.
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
        // The " | " separator keeps texts apart, so ["a", "b"] gives "a | b" and a contains check
        // crosses a boundary only if it includes the separator.
        return String.join(" | ", texts);
    }
}
