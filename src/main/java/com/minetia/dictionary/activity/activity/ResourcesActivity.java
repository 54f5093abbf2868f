/*
 * Shows a list of outside resources, loads each entry's icon from a base URL kept in preferences,
 * and opens the matching app or web page when an entry is tapped. init binds each layout to its
 * own inner listener class. Each listener first sets its own boolean preference flag and then
 * starts a view intent. Social entries try the service's app URI scheme and fall back to a web
 * address when startActivity throws. The match game entry launches an installed package instead,
 * and the remaining entries open web pages directly.
 */
package com.minetia.dictionary.activity.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.minetia.wcc.dictionary.R;

public class ResourcesActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_resources);
        init();

    }

    private void init() {
        // Icon URLs are built by plain string concatenation with a file name. Nothing is inserted
        // between the base and the file name, so any trailing slash has to be part of the stored
        // value.
        String imgURL = pref.getPreferenceStringValue("imageresource_url");
        LinearLayout matchgameFl = (LinearLayout) findViewById(R.id.matchgameFl);
        LinearLayout nameGeneratorFl = (LinearLayout) findViewById(R.id.nameGeneratorFl);
        LinearLayout onlinetutorFl = (LinearLayout) findViewById(R.id.onlinetutorFl);
        LinearLayout onlinedictionaryFl = (LinearLayout) findViewById(R.id.onlinedictionaryFl);
        LinearLayout facebookFl = (LinearLayout) findViewById(R.id.facebookFl);
        LinearLayout instagramFl = (LinearLayout) findViewById(R.id.instagramFl);
        LinearLayout twitterFl = (LinearLayout) findViewById(R.id.twitterFl);
        LinearLayout podcastFl = (LinearLayout) findViewById(R.id.podcastFl);
        LinearLayout googleFl = (LinearLayout) findViewById(R.id.googleFl);
        LinearLayout youTubeFl = (LinearLayout) findViewById(R.id.youTubeFl);
        LinearLayout pinterestFl = (LinearLayout) findViewById(R.id.pinterestFl);

        // Each listener is a non-static inner class, so it can reach pref and startActivity on
        // this activity.
        matchgameFl.setOnClickListener(new matchGameListener());
        nameGeneratorFl.setOnClickListener(new nameGeneratorListener());
        onlinetutorFl.setOnClickListener(new onlinetutorListener());
        onlinedictionaryFl.setOnClickListener(new onlinedictionaryListener());
        facebookFl.setOnClickListener(new facebookListener());
        instagramFl.setOnClickListener(new instagramListener());
        twitterFl.setOnClickListener(new twitterListener());
        podcastFl.setOnClickListener(new podcastListener());
        googleFl.setOnClickListener(new googleListener());
        youTubeFl.setOnClickListener(new youTubeListener());
        pinterestFl.setOnClickListener(new pinterestListener());
        // Glide.with(this) ties each load to this activity's lifecycle, and images arrive
        // asynchronously after init returns.
        Glide.with(this).load(imgURL + "tool_generator.png").into((ImageView) findViewById(R.id.iv_tool_generator));
        Glide.with(this).load(imgURL + "tool_onlinetutor.png").into((ImageView) findViewById(R.id.iv_tool_onlinetutor));
        Glide.with(this).load(imgURL + "tool_onlinedictionary.png").into((ImageView) findViewById(R.id.iv_tool_onlinedictionary));

        // All social icons share one base URL and differ only by file name, so renaming an image
        // on the server means editing the matching string here.
        Glide.with(this).load(imgURL + "facebook_icon_300x300.png").into((ImageView) findViewById(R.id.iv_facebook_icon_300x300));
        Glide.with(this).load(imgURL + "instagram_icon_300x300.png").into((ImageView) findViewById(R.id.iv_instagram_icon_300x300));
        Glide.with(this).load(imgURL + "twitter_icon_300x300.png").into((ImageView) findViewById(R.id.iv_twitter_icon_300x300));
        Glide.with(this).load(imgURL + "podcast_icon_300x300.png").into((ImageView) findViewById(R.id.iv_podcast_icon_300x300));
        Glide.with(this).load(imgURL + "google_plus_icon_300x300.png").into((ImageView) findViewById(R.id.iv_google_plus_icon_300x300));
        Glide.with(this).load(imgURL + "youtube_icon_300x300.png").into((ImageView) findViewById(R.id.iv_youtube_icon_300x300));
        Glide.with(this).load(imgURL + "pinterest_icon_300x300.png").into((ImageView) findViewById(R.id.iv_pinterest_icon_300x300));
        Glide.with(this).load(imgURL + "wcc_match_game_logo_300x300.png").into((ImageView) findViewById(R.id.iv_wcc_match_game_logo_300x300));

    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Opens the Pinterest profile in its app through the URI scheme. When no installed app handles
     * the scheme, startActivity throws ActivityNotFoundException, and the catch opens the same
     * profile in a browser.
     */
    public class pinterestListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // The flag is written before any launch is tried, so it stays set even if both intents
            // fail.
            pref.setPreferenceBooleanValue("pinterestNB", true);
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("pinterest://user/sampledict/"));
                startActivity(intent);
            } catch (Exception e) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.pinterest.com/SampleDict/"));
                startActivity(intent);
            }

        }
    }

    /**
     * Uses the same app-then-web pattern as pinterestListener, with the YouTube app scheme tried
     * first.
     */
    public class youTubeListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            pref.setPreferenceBooleanValue("youTubeNB", true);
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("youtube://www.youtube.com/user/sampledict"));
                startActivity(intent);
            } catch (Exception e) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.youtube.com/user/SampleDict/"));
                startActivity(intent);
            }
        }
    }

    /**
     * Uses the same app-then-web pattern, trying the Google+ scheme and then the matching web
     * posts page. The catch handles any exception, not only a missing handler.
     */
    public class googleListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            pref.setPreferenceBooleanValue("googleNB", true);
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("gplus://plus.google.com/u/0/+SampleDict/posts"));
                startActivity(intent);
            } catch (Exception e) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://plus.google.com/u/0/+SampleDict/posts"));
                startActivity(intent);
            }
        }
    }

    /**
     * Web-only entry: it opens the podcast page in a browser directly, with no app attempt and no
     * catch.
     */
    public class podcastListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            pref.setPreferenceBooleanValue("podcastNB", true);
            Uri uri = Uri.parse("http://www.sampledict.example/category/2-white-chicks-in-china/");
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(intent);
        }
    }

    /**
     * Tries the Twitter app with a screen_name query first, then falls back to the web profile.
     */
    public class twitterListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            pref.setPreferenceBooleanValue("twitterNB", true);
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("twitter://user?screen_name=sampledict"));
                startActivity(intent);
            } catch (Exception e) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://twitter.com/SampleDict"));
                startActivity(intent);
            }
        }
    }

    /**
     * Tries the Instagram app with a username query first, then falls back to the web profile.
     */
    public class instagramListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            pref.setPreferenceBooleanValue("instagramNB", true);
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("instagram://user?username=sampledict"));
                startActivity(intent);
            } catch (Exception e) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://instagram.com/sampledict/"));
                startActivity(intent);
            }

        }
    }

    /**
     * The app URI addresses the profile by numeric id, while the fallback uses the page name, so
     * the two must be changed together to keep pointing at the same profile.
     */
    public class facebookListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            pref.setPreferenceBooleanValue("facebookNB", true);
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("fb://profile/100000000000000"));
                startActivity(intent);
            } catch (Exception e) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.facebook.com/sampledict"));
                startActivity(intent);
            }
        }
    }

    /**
     * Web-only entry: it sets its flag and opens the online dictionary site without trying an app
     * first.
     */
    public class onlinedictionaryListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            pref.setPreferenceBooleanValue("DicNB", true);
            Uri uri = Uri.parse("http://www.dictionary.sampledict.example");
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(intent);
        }
    }

    /**
     * Web-only entry for the tutor page, flagged under "tutorNB".
     */
    public class onlinetutorListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            pref.setPreferenceBooleanValue("tutorNB", true);
            Uri uri = Uri.parse("http://www.sampledict.example/italki");
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(intent);
        }
    }

    /**
     * Web-only entry for the name generator page, flagged under "nameNB".
     */
    public class nameGeneratorListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            pref.setPreferenceBooleanValue("nameNB", true);
            Uri uri = Uri.parse("http://www.sampledict.example/chinese-name-generator/");
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(intent);
        }
    }

    /**
     * Launches the match game app by package name with the launcher category. Any exception,
     * including the missing-app case, sends control to the game's web page instead.
     */
    public class matchGameListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            pref.setPreferenceBooleanValue("matchGameNB", true);
            try {
                // A missing app yields a null intent, which lands in the web fallback below
                Intent intent = getPackageManager().getLaunchIntentForPackage("com.minetia.game.wcc.match");
                // FLAG_ACTIVITY_NEW_TASK starts the game in its own task instead of on top of this
                // activity's back stack.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addCategory(Intent.CATEGORY_LAUNCHER);
                startActivity(intent);
            } catch (Exception e) {
                Uri uri = Uri.parse("http://www.sampledict.example/apps/chinese-match-game/");
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            }
        }
    }
}
