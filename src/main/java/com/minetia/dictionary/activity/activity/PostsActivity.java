/*
 * Lists posts in a ListView that loads more as the user scrolls to the bottom, under a footer that
 * shows loading text. Reaching the end calls getMoreResults, which sets loading and starts a
 * LoadDateThread that fetches posts from the adapter's current count. Results are appended on the
 * UI thread and loading is cleared. A null or empty result instead swaps the footer text for the
 * all-loaded message.
 */
package com.minetia.dictionary.activity.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.minetia.dictionary.activity.customview.FontTView;
import com.minetia.dictionary.adapter.PostsAdapter;
import com.minetia.dictionary.db.DataManageFactory;
import com.minetia.wcc.dictionary.R;

import java.util.List;

public class PostsActivity extends BaseActivity {
    PostsAdapter adapter;
    ListView listView;
    TextView moretextView;
    /**
     * Stops a second fetch from starting while one runs; it stays true after an empty result, so
     * no further fetch starts.
     */
    boolean loading = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_posts);
        adapter = new PostsAdapter(PostsActivity.this);
        listView = (ListView)findViewById(R.id.downloadlistview);
        LayoutInflater inflater = LayoutInflater.from(PostsActivity.this);
        LinearLayout loadmorelayout = (LinearLayout)inflater.inflate(R.layout.loading_layout, null);
        moretextView = new FontTView(PostsActivity.this);
        listView.setOnScrollListener(new AbsListView.OnScrollListener()
        {
            public void onScrollStateChanged(AbsListView view, int scrollState)
            {

            }
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
            {
                // Fires when the last visible row is the last row, the footer included, and no
                // fetch is running.
                if(firstVisibleItem + visibleItemCount == totalItemCount && !loading)
                {
                    getMoreResults();
                }
            }
        });
        moretextView.setText(lanPref.getPreferenceStringValue("common_txt_loading"));
        moretextView.setTextSize(16);
        moretextView.setTextColor(Color.parseColor("#6E6D70"));
        loadmorelayout.addView(moretextView);
        listView.addFooterView(loadmorelayout);
        listView.setAdapter(adapter);

    }



    @Override
    protected void onResume() {
        adapter.notifyDataSetInvalidated();
        super.onResume();
    }

    public void getMoreResults(){
        loading = true;
        // The offset is the number of posts the adapter already holds, so each fetch continues
        // after them.
        new LoadDateThread(adapter.getCount()).start();
    }
    public class LoadDateThread extends Thread{
        int position;

        public LoadDateThread(int position){
            this.position = position;
        }
        @Override
        public void run() {
            // Runs off the UI thread; every adapter and view change is posted back with
            // runOnUiThread.
            final List list = DataManageFactory.getDataManageInstance(0).getExampleBlogs(position);
            if(list != null && list.size()>0) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        adapter.adddate(list);
                        adapter.notifyDataSetChanged();
                        loading = false;
                    }
                });
            }
            else {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        moretextView.setText(lanPref.getPreferenceStringValue("search_txt_allpostloaded"));
                        LinearLayout cutlayout = (LinearLayout) moretextView.getParent();
                        // Hides the footer's first child (8 is View.GONE).
                        cutlayout.getChildAt(0).setVisibility(8);
                    }
                });
            }
        }
    }

}
