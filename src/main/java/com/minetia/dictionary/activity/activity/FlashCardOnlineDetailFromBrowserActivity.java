/*
 * Shows a flashcard group that another user shared, fetched by the sync id passed in the intent,
 * and lets the user save it locally. init builds the list and its header, then starts two requests
 * with the same sync id. The chapter request fills the header and keeps the group in
 * groupCardShare, and the lesson request appends one card per lesson to mLessons. A single loading
 * dialog is opened when the first request starts and closed when the second one finishes or fails.
 * Saving turns groupCardShare into a database record, stores it, closes the screen and broadcasts
 * a refresh.
 */
package com.minetia.dictionary.activity.activity;

import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.OnClick;

import com.minetia.core.http.BasicResponse;
import com.minetia.core.util.BaseUtils;
import com.minetia.dictionary.UI.dialog.SearchDialog;
import com.minetia.dictionary.activity.fragment.NewStudyFlashCardFragment;
import com.minetia.dictionary.db.DataManageFactory;
import com.minetia.dictionary.model.FlashCardBean;
import com.minetia.dictionary.model.MyGroupCardShareInServer;
import com.minetia.dictionary.model.table.MyGroupCardShare;
import com.minetia.dictionary.util.http.DicHttp;
import com.minetia.dictionary.view.Swipelistview.SwipeMenu;
import com.minetia.dictionary.view.Swipelistview.SwipeMenuCreator;
import com.minetia.wcc.dictionary.R;

import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Action1;
import rx.functions.Func1;

public class FlashCardOnlineDetailFromBrowserActivity extends FlashCardDetailActivity {
    public static final String Key_SyncID = "Key_SyncID";
    public static final String Key_UserID = "Key_UserID";
    public static final String Key_Name = "Key_Name";

    private TextView tvTitle;
    private TextView tvWords;
    private TextView tvCreater;
    private TextView tvCount;

    private MyGroupCardShareInServer groupCardShare;

    @Override
    protected void init() {
        // An empty creator adds no menu items, so rows in this read-only view have no swipe
        // actions.
        rvContent.setMenuCreator(new SwipeMenuCreator() {
            @Override
            public void create(SwipeMenu menu) {
            }
        });

        rvContent.setLayoutManager(new LinearLayoutManager(this));
        // configHeaderView assigns tvTitle, tvWords and tvCount, which the chapter callback writes
        // to, so it must run before the requests start.
        configHeaderView();
        rvContent.setAdapter(mAdapter);

        // The adapter is bound to the same mLessons list that the lesson callback appends to, so
        // later notifications show the added cards.
        mAdapter.setDataSet(mLessons);
        rvContent.getAdapter().notifyDataSetChanged();

        tvCreateSubList.setText("+ " + getString(R.string.share_txt_savesshareflashcard));
        // Hiding the edit bar leaves only the save action, whose label was set just above.
        vEditBar.setVisibility(View.GONE);
        configSelectOperateText();
        // Both requests below use this one sync id, one for the group header and one for its
        // lessons.
        String syncId = getIntent().getStringExtra(Key_SyncID);
        DicHttp.getShareToMeChapter(syncId, new Subscriber<BasicResponse<List<MyGroupCardShareInServer>>>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
            }

            @Override
            public void onStart() {
                // The "loginLoading" key is the one the lesson subscriber dismisses, so this
                // dialog stays up until the second request finishes.
                showLoadingDialog("loginLoading", SearchDialog.class);
                super.onStart();
            }

            @Override
            public void onNext(BasicResponse<List<MyGroupCardShareInServer>> listBasicResponse) {
                List<MyGroupCardShareInServer> ls = listBasicResponse.getData();
                if (!BaseUtils.isNullOrEmpty(ls)) {
                    // Only the first element is used: if the server returns two groups, the second
                    // is ignored.
                    MyGroupCardShareInServer g = ls.get(0);
                    groupCardShare = g;
                    FlashCardBean f = new FlashCardBean();
                    f.cardType = FlashCardBean.CardType.TOP_GROUP;
                    f.title = g.getTitle();
                    f.syncId = g.getSyncId();
                    f.count = g.getCount();
                    f.tag = -1;
                    f.id = -1;
                    // The header card replaces mChapter, and the header views are then filled from
                    // that card's title and count.
                    mChapter = f;
                    tvTitle.setText(f.title);
                    tvWords.setText(String.valueOf(f.count));
                    // The count is turned into a string and placed into the localized "x words"
                    // template.
                    tvCount.setText(String.format(getString(R.string.flashcard_txt_xwords), f.count +""));
                    rvContent.getAdapter().notifyDataSetChanged();
                }

            }
        });

        DicHttp.getShareToMeLesson(syncId, new Subscriber<BasicResponse<List<MyGroupCardShareInServer>>>() {
            @Override
            public void onCompleted() {
                // The dialog is closed here and in onError, which covers both a normal finish and
                // a failure of this request.
                dismissDialog("loginLoading");
            }

            @Override
            public void onError(Throwable e) {
                dismissDialog("loginLoading");
                e.printStackTrace();
            }

            @Override
            public void onNext(BasicResponse<List<MyGroupCardShareInServer>> listBasicResponse) {
                List<MyGroupCardShareInServer> ls = listBasicResponse.getData();
                if (!BaseUtils.isNullOrEmpty(ls)) {
                    // Each returned item becomes a USER_CARD appended to mLessons, with no check
                    // for duplicates, and the adapter is refreshed once after the loop.
                    for (MyGroupCardShareInServer l : ls) {
                        FlashCardBean f = new FlashCardBean();
                        f.cardType = FlashCardBean.CardType.USER_CARD;
                        f.syncId = l.getSyncId();
                        f.tag = -1;
                        f.id = -1;
                        f.title = l.getTitle();
                        f.count = l.getCount();
                        mLessons.add(f);

                    }
                    mAdapter.setDataSet(mLessons);
                    rvContent.getAdapter().notifyDataSetChanged();
                }
            }
        });
    }

    @Override
    @OnClick(R.id.tvCreateSubList)
    public void onClickCreateSubList() {
        // Nothing to save until the chapter request has delivered the shared group.
        if (groupCardShare == null) {
            return;
        }
        // No scheduler is set, so the conversion, the database write and the subscriber all run at
        // once on the thread that handled the click.
        Observable.just(groupCardShare)
                .flatMap(new Func1<MyGroupCardShareInServer, Observable<MyGroupCardShare>>() {
                    @Override
                    public Observable<MyGroupCardShare> call(MyGroupCardShareInServer myGroupCardShareInServer) {
                        MyGroupCardShare t = myGroupCardShareInServer.toDBBean();
                        // The record returned by createMyGroupCardShare on data manager 0 replaces
                        // the converted one and is passed on.
                        t = DataManageFactory.getDataManageInstance(0).createMyGroupCardShare(t);
                        return Observable.just(t);
                    }
                }).subscribe(new Action1<MyGroupCardShare>() {
            @Override
            public void call(MyGroupCardShare myGroupCardShare) {
                goBack();
                // The broadcast uses NewStudyFlashCardFragment's refresh action so that screen can
                // reload and show the saved group.
                sendBroadcast(new Intent(NewStudyFlashCardFragment.Action_Refresh));
            }
        });
    }

    @Override
    protected void configHeaderView() {
        View headerView;
        // The content view is passed only to supply layout parameters; with false the header stays
        // detached until setHeaderView adds it to the adapter.
        headerView = LayoutInflater.from(this)
                .inflate(R.layout.item_header_flashcarddetail, (ViewGroup) findViewById(android.R.id.content), false);
        View share = headerView.findViewById(R.id.tvShare);
        // INVISIBLE rather than GONE keeps the share button's space, so the header layout does not
        // shift.
        share.setVisibility(View.INVISIBLE);
        tvTitle = (TextView) headerView.findViewById(R.id.tvTitle);
        tvWords = (TextView) headerView.findViewById(R.id.tvWords);
        tvCreater = (TextView) headerView.findViewById(R.id.tvCreater);
        tvCount = (TextView) headerView.findViewById(R.id.tvCount);

        String name = getIntent().getStringExtra(Key_Name);
        tvTitle.setText(name);
        // The creator line shows the user id from the intent, prefixed with "By".
        tvCreater.setText("By " + getIntent().getStringExtra(Key_UserID));
        mAdapter.setHeaderView(headerView);

    }
}
