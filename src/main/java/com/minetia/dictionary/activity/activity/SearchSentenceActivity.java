/*
 * Shows sentence search results in a ViewPager for the "searchText" extra, with the adapter
 * configured from stored display preferences. The VoiceUtil is created before the adapter because
 * the adapter receives it. It is stopped on each pause.
 */
package com.minetia.dictionary.activity.activity;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.minetia.dictionary.activity.adapter.SearchSentenceAdapter;
import com.minetia.dictionary.model.table.Radicals;
import com.minetia.dictionary.model.table.SingleCharacters;
import com.minetia.dictionary.util.VoiceUtil;
import com.minetia.wcc.dictionary.R;

import java.util.ArrayList;

public class SearchSentenceActivity extends BaseActivity {
    private ViewPager viewPager;
    private ArrayList<SingleCharacters> singleList;
    private ArrayList<Radicals> radicalsList;

    /**
     * Format string whose %s takes the row offset; it selects one single-character row per
     * distinct sc, ordered by id.
     */
    private String characterSql = "SELECT min(tb_single_characters.id),tb_single_characters.* FROM tb_single_characters where id > 0  group by  sc order by id ASC LIMIT 1 offset %s";
    private boolean isTc;
    private SearchSentenceAdapter defAdapter;
    private boolean isLongSearch;
    private Handler handler = new Handler();
    public VoiceUtil voiceUtil;
    private int selectPosition = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        voiceUtil = new VoiceUtil(this);
        setContentView(R.layout.activity_searchsentence);
        TextView tvLoading = (TextView) findViewById(R.id.tvLoading);
        // init builds and attaches the adapter synchronously, so the loading text is hidden as
        // soon as it returns.
        init();
        tvLoading.setVisibility(View.GONE);

    }

    @Override
    protected void onPause() {
        super.onPause();
        if (voiceUtil != null) {
            voiceUtil.stop();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void init(){
        // The "characters_set" preference decides isTc, which goes to the adapter together with
        // the tone and advanced-character flags.
        isTc = pref.getPreferenceBooleanValue("characters_set");
        boolean tone_display = pref.getPreferenceBooleanValue("tone_display");
        boolean tone_color = pref.getPreferenceBooleanValue("tone_color");
        boolean advanced_character = pref.getPreferenceBooleanValue("advanced_character");
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        viewPager.setVisibility(View.VISIBLE);
        defAdapter = new SearchSentenceAdapter(this, isTc, tone_display, tone_color, advanced_character,
                null,voiceUtil);
        String searchText = getIntent().getStringExtra("searchText");
        // The search text from the intent is given to the adapter before it is attached to the
        // pager.
        defAdapter.setSearchText(searchText);
        viewPager.setAdapter(defAdapter);
    }

}
