/*
 * Shows the user's search history in a list, with a header of five top-searched characters and a
 * footer button that erases the history. initView builds the views and fills the header from
 * top-search JSON cached in preferences. onResume calls refreshDates, which loads up to 30 history
 * rows and fetches the top-search list again, each on the IO scheduler, and delivers the results
 * to the main thread. The fetched JSON is written to the same preference key that initView reads,
 * so the next initView can use it. The clear button opens a confirm dialog whose Handler deletes
 * all history and then refreshes the list.
 */
package com.minetia.dictionary.activity.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.minetia.dictionary.activity.activity.BaseActivity;
import com.minetia.dictionary.activity.activity.SearchResultActivity;
import com.minetia.dictionary.activity.adapter.BaseRecyclerAdapter;
import com.minetia.dictionary.activity.customview.MyButton;
import com.minetia.dictionary.db.DataManageFactory;
import com.minetia.dictionary.model.json.TopSearch;
import com.minetia.dictionary.model.table.History;
import com.minetia.dictionary.util.ServerConnection;
import com.minetia.dictionary.view.CharacterUnitView;
import com.minetia.wcc.dictionary.R;
import com.google.gson.Gson;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;
import rx.Observer;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class SearchFragment extends BaseFragment {
    RecyclerView recyclerView;
    SearchAdapter searchAdapter;
    View clearView;
    View topSearchView;
    MyButton clearbutton;
    View tv_nosearchhistory;


    /**
     * Formats epoch milliseconds, in the default time zone, as a month name and a day with no
     * leading zero. For March 5, "-MM-dd" gives "-03-05". The month step then makes "March 05",
     * and the digit step makes "March 5".
     */
    public static String timeStamp2Date(long time) {
        String date = new SimpleDateFormat("-MM-dd").format(new Date(time));
        date = date.replace("-01-", "January ");
        date = date.replace("-02-", "February ");
        date = date.replace("-03-", "March ");
        date = date.replace("-04-", "April ");
        date = date.replace("-05-", "May ");
        date = date.replace("-06-", "June ");
        date = date.replace("-07-", "July ");
        date = date.replace("-08-", "August ");
        date = date.replace("-09-", "September ");
        date = date.replace("-10-", "October ");
        date = date.replace("-11-", "November ");
        date = date.replace("-12-", "December ");
        // No digits remain in the month part at this point, so these replacements only drop a
        // leading zero from the day, as in "01" becoming "1". Days 10 to 31 contain none of these
        // pairs.
        date = date.replace("01", "1");
        date = date.replace("02", "2");
        date = date.replace("03", "3");
        date = date.replace("04", "4");
        date = date.replace("05", "5");
        date = date.replace("06", "6");
        date = date.replace("07", "7");
        date = date.replace("08", "8");
        date = date.replace("09", "9");
        return date;
    }

    @Override
    protected void initView(View view) {
        recyclerView = (RecyclerView) view.findViewById(R.id.rv_search);
        searchAdapter = new SearchAdapter();
        // Both views are inflated without a parent. The clear view therefore gets explicit
        // RecyclerView layout params below, so it spans the full width when it is used as the
        // footer.
        clearView = View.inflate(getActivity(), R.layout.btn_clear_history, null);
        topSearchView = View.inflate(getActivity(), R.layout.layout_topsearch, null);
        clearbutton = (MyButton) clearView.findViewById(R.id.btn_buy_unlimited_list);
        tv_nosearchhistory = view.findViewById(R.id.tv_nosearchhistory);
        ll_topsearch = (LinearLayout) topSearchView.findViewById(R.id.ll_topsearch);

        clearbutton.setlpftext("flashcard_txt_clearhistory");
        clearbutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog texts are looked up by key through lanPref. The dialog reports its
                // result to delHisCallBack.
                String title = lanPref.getPreferenceStringValue("app_search_txt_clearhistory");
                String msg = lanPref.getPreferenceStringValue("app_search_txt_eraseallsearchhistory");
                String leftBtnText = lanPref.getPreferenceStringValue("app_button_cancel");
                String rightBtnText = lanPref.getPreferenceStringValue("app_btn_yes");
                ((BaseActivity) getActivity()).showTwoBtnsDialog("HistoryClearAllDialog",title, msg, leftBtnText, rightBtnText, delHisCallBack, -1);

            }
        });
        clearView.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
        searchAdapter.setHeaderView(topSearchView);
        // height adds up every dy since the listener was attached, so it tracks the scroll offset.
        // With a 40px v_black bar, scrolls of 25 and 20 reach 45 and hide the bar. Scrolling back
        // by 10 leaves 35 and shows it again.
        recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            int height = 0;

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                height += dy;
                int bar_height = view.findViewById(R.id.v_black).getHeight();
                    if (height >= bar_height) {
                        view.findViewById(R.id.v_black).setVisibility(View.INVISIBLE);
                    } else {
                        view.findViewById(R.id.v_black).setVisibility(View.VISIBLE);
                    }
            }
        });
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(searchAdapter);
        Gson gson = new Gson();
        String result = pref.getPreferenceStringValue("pref_topsearch");
        // The cached top-search JSON fills the header right away, before the network refresh in
        // refreshDates finishes.
        if (!TextUtils.isEmpty(result)) {
            try {
                // The parse only checks that the JSON is valid. If it is invalid, the cache is
                // cleared and the rest of initView, which is only the header fill, is skipped.
                JSONObject json = new JSONObject(result);
            } catch (JSONException e) {
                e.printStackTrace();
                pref.setPreferenceStringValue("pref_topsearch", "");
                return;
            }
            final TopSearch t = gson.fromJson(result, TopSearch.class);
            // The header has five character slots, so fewer than five entries count as unusable
            // and the cache is cleared.
            if (t == null || t.detailList == null || t.detailList.size() < 5) {
                pref.setPreferenceStringValue("pref_topsearch", "");
                return;
            }
            boolean charsSet = pref.getPreferenceBooleanValue("characters_set");
            boolean tone_color = pref.getPreferenceBooleanValue("tone_color");
            for (int x = 0; x < 5; x++) {
                // The loop index is copied to a final variable so each click listener captures its
                // own entry.
                final int index = x;
                // Character views sit at odd child indices 1, 3, 5, 7 and 9 of ll_topsearch. The
                // even indices are skipped.
                CharacterUnitView charactv = (CharacterUnitView) ll_topsearch.getChildAt(x * 2 + 1);
                charactv.setToneColor(tone_color);
                // When characters_set is true the tc text is shown; otherwise the sc text is
                // shown. Tone and pinyin are passed in either case.
                charactv.setText(charsSet ? t.detailList.get(x).tc : t.detailList.get(x).sc, t.detailList.get(x).tone, t.detailList.get(x).pinyin);
                charactv.setNomalSize();
                charactv.setOnCharViewClickListener(new CharacterUnitView.OnCharViewClickListener() {
                    @Override
                    public void onClickChar(CharacterUnitView view) {
                        Intent intent = new Intent(getContext(), SearchResultActivity.class);
                        // The search always uses the sc text, whichever form is displayed.
                        intent.putExtra("searchText", t.detailList.get(index).sc);
                        startActivity(intent);
                    }
                });
            }
        }
    }

    /**
     * 删除所有搜索历史
     */
    private Handler delHisCallBack = new Handler() {
        // Only what == 1, the confirm button, deletes history. Any other value does nothing.
        @Override
        public void handleMessage(Message msg) {
            Log.v("Dictionary", "DelALlHisCallback:" + msg.what);
            switch (msg.what) {
                case 1://确定
                    DataManageFactory.getDataManageInstance(0).deleteAllHistory();
                    // The list reloads with no delay, so the empty-history state appears right
                    // away.
                    refreshDates(0);
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * Filled in initView. It is read both there and by the network result in refreshDates.
     */
    LinearLayout ll_topsearch;

    public void showTopSearchInfo(String result) {
    }

    /**
     * Starts two independent loads, history and top searches, so their results can arrive in
     * either order. delay is in milliseconds and is slept on the IO thread before the history
     * query. An interrupt is printed and the query still runs.
     */
    public void refreshDates(final int delay) {
        Observable.create(new Observable.OnSubscribe<List<History>>() {
            @Override
            public void call(Subscriber<? super List<History>> subscriber) {
                try {
                    Thread.sleep(delay);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                //获取搜索历史
                List<History> history = DataManageFactory.getDataManageInstance().getHistory(30);
                subscriber.onNext(history);
                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<List<History>>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onNext(List<History> list) {
                // Existing rows are removed first, so each refresh replaces the list instead of
                // appending to it.
                searchAdapter.removeDatas();
                // Non-empty history hides the empty message and adds the clear button as the
                // footer.
                if (list != null && list.size() > 0) {
                    recyclerView.setVisibility(View.VISIBLE);
                    tv_nosearchhistory.setVisibility(View.GONE);
                    searchAdapter.setFooterView(clearView);

                } else {
                    // With no history the RecyclerView stays visible so the top-search header
                    // still shows. The footer is removed and the empty message is shown.
                    recyclerView.setVisibility(View.VISIBLE);
                    tv_nosearchhistory.setVisibility(View.VISIBLE);
                    searchAdapter.setFooterView(null);

                    // Replaces a null result with an empty list so addDatas always gets a list.
                    list = new ArrayList<>();
                }

                searchAdapter.addDatas(list);
            }
        });
        //获取顶部搜索
        Observable.create(new Observable.OnSubscribe<TopSearch>() {
            @Override
            public void call(Subscriber<? super TopSearch> subscriber) {
                // The raw response is stored before it is parsed. A malformed or short result is
                // then cleared by initView's checks on the next run.
                String result = ServerConnection.connect(pref.getTopSearchURL(), "", "post", "json");
                pref.setPreferenceStringValue("pref_topsearch", result);
                Gson gson = new Gson();
                // Gson returns null for a null string, and onNext rejects that case.
                subscriber.onNext(gson.fromJson(result, TopSearch.class));
                subscriber.onCompleted();

            }
        }).subscribeOn(Schedulers.io()
        ).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<TopSearch>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onNext(final TopSearch t) {
                // Uses the same five-entry rule as initView, but a short result here leaves the
                // stored preference as it is.
                if (t == null || t.detailList == null || t.detailList.size() < 5) {
                    return;
                }
                boolean charsSet = pref.getPreferenceBooleanValue("characters_set");
                boolean tone_color = pref.getPreferenceBooleanValue("tone_color");
                for (int x = 0; x < 5; x++) {
                    final int index = x;
                    CharacterUnitView charactv = (CharacterUnitView) ll_topsearch.getChildAt(x * 2 + 1);
                    charactv.setToneColor(tone_color);
                    charactv.setText(charsSet ? t.detailList.get(x).tc : t.detailList.get(x).sc, t.detailList.get(x).tone, t.detailList.get(x).pinyin);
                    charactv.setNomalSize();
                    charactv.setOnCharViewClickListener(new CharacterUnitView.OnCharViewClickListener() {
                        @Override
                        public void onClickChar(CharacterUnitView view) {
                            Intent intent = new Intent(getContext(), SearchResultActivity.class);
                            intent.putExtra("searchText", t.detailList.get(index).sc);
                            startActivity(intent);
                        }
                    });
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Every return to this fragment reloads the history and the top searches.
        refreshDates(0);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_search;
    }

    public class SearchAdapter extends BaseRecyclerAdapter<History> {
        @Override
        public RecyclerView.ViewHolder onCreate(ViewGroup parent, int type) {
            return new MyViewHolder(LayoutInflater.from(getContext()).inflate(R.layout.item_search_history, parent, false));
        }

        @Override
        public void onBind(RecyclerView.ViewHolder holder, int realPosition, History data) {
            final MyViewHolder myHolder = (MyViewHolder) holder;
            // String concatenation turns the content into text; a null content would display as
            // "null".
            myHolder.tv.setText("" + data.getSearchContent());
            myHolder.tv_time.setText(timeStamp2Date(data.getCreateTime()));
            // Rows alternate background by realPosition parity: odd positions get #fbfbfb and even
            // positions get #f3f3f3.
            if (realPosition % 2 == 1) {
                myHolder.layout.setBackgroundColor(Color.parseColor("#fbfbfb"));
            } else {
                myHolder.layout.setBackgroundColor(Color.parseColor("#f3f3f3"));
            }

        }

        class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            TextView tv;
            TextView tv_time;
            View layout;

            public MyViewHolder(View itemView) {
                super(itemView);
                layout = itemView;
                tv = (TextView) itemView.findViewById(R.id.tvNum);
                tv_time = (TextView) itemView.findViewById(R.id.tv_time);
                // Only the ll_content area of a row responds to clicks, not the whole item view.
                itemView.findViewById(R.id.ll_content).setOnClickListener(this);
            }

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), SearchResultActivity.class);
                // getRealPosition maps this holder to its index in the adapter's data list, and
                // that entry's content becomes the new search text.
                intent.putExtra("searchText", getDatas().get(getRealPosition(this)).getSearchContent());
                startActivity(intent);
            }
        }
    }
}
