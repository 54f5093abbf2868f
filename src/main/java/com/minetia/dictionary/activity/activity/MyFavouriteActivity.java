/*
 * Shows the user's saved blog posts and liked memory notes on a two-page swipe view, each page a
 * pull-to-refresh list grouped into Today, Yesterday, Last week and Previous weeks sections.
 * Pulling down on a page calls getBlogs(true) or getNotes(true), which empty that page's lists and
 * so request page 0; pulling up requests the next page of 10. Each response is appended to a
 * master list and sorted into four bucket lists by like time. The page's section adapter then
 * derives its sections from which buckets are non-empty. Note cells also load their character
 * entry from the local database off the main thread and bind it when it arrives.
 */
package com.minetia.dictionary.activity.activity;

import android.content.Intent;
import android.database.DatabaseUtils;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.util.SparseIntArray;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.jalvedex.PullToRefreshNew.PullToRefreshLayout;
import com.jalvedex.commonadapter.BaseItemAdapter.BaseViewHolder;
import com.jalvedex.commonadapter.BaseSectionItemAdapter;
import com.minetia.core.http.BasicResponse;
import com.minetia.core.util.BaseUtils;
import com.minetia.dictionary.Constant;
import com.minetia.dictionary.PreferencesWrapper;
import com.minetia.dictionary.activity.helper.NoteDataHelper;
import com.minetia.dictionary.db.DBManager;
import com.minetia.dictionary.memberShip.MemberShipManager;
import com.minetia.dictionary.model.table.Blog;
import com.minetia.dictionary.model.table.CharacterBaseInfo;
import com.minetia.dictionary.model.table.MdbgCharacters;
import com.minetia.dictionary.util.SafeArrayList;
import com.minetia.dictionary.util.http.DicHttp;
import com.minetia.dictionary.view.BaseViewPagerIndicator;
import com.minetia.dictionary.view.CharacterUnitView;
import com.minetia.dictionary.view.TextIndicator;
import com.minetia.wcc.dictionary.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Hosts the pager and owns all list state; the two inner adapters read the outer lists directly
 * instead of holding their own data, so any change to a bucket list must be followed by
 * notifySectionItemsChanged on the matching adapter.
 */
public class MyFavouriteActivity extends BaseActivity {

    /**
     * Tab strip with the two page titles, linked to vpContent in onCreate.
     */
    @BindView(R.id.tabContent)
    TextIndicator tabContent;

    @BindView(R.id.vpContent)
    ViewPager vpContent;
    /**
     * Written by the tab strip's listener; its only read is when the strip is linked to the pager,
     * where it is still 0.
     */
    private int mCurrentIndex;

    /**
     * All blogs loaded so far across pages. Its size gives the next page index, and whether it is
     * empty decides both which indicator a finished request closes and whether the adapter shows
     * the tip row.
     */
    private final ArrayList<Blog> mBlogs = new SafeArrayList<>();
    /**
     * Today, Yesterday, Last week and Previous weeks buckets partitioning mBlogs; filled only in
     * getBlogs and cleared together with mBlogs on refresh.
     */
    private final ArrayList<Blog> mBlogsToday = new SafeArrayList<>();
    private final ArrayList<Blog> mBlogsYesterday = new SafeArrayList<>();
    private final ArrayList<Blog> mBlogsLastWeek = new SafeArrayList<>();
    private final ArrayList<Blog> mBlogsPreviousWeeks = new SafeArrayList<>();

    /**
     * Notes counterpart of mBlogs, with the four buckets below filled only in getNotes.
     */
    private final ArrayList<NoteDataHelper.NoteBean> mNotes = new SafeArrayList<>();
    private final ArrayList<NoteDataHelper.NoteBean> mNotesToday = new SafeArrayList<>();
    private final ArrayList<NoteDataHelper.NoteBean> mNotesYesterday = new SafeArrayList<>();
    private final ArrayList<NoteDataHelper.NoteBean> mNotesLastWeek = new SafeArrayList<>();
    private final ArrayList<NoteDataHelper.NoteBean> mNotesPreviousWeeks = new SafeArrayList<>();
    /**
     * Page size sent with every request. The page index is the loaded count divided by this, e.g.
     * 23 items loaded gives page 2; the pull-up cut-off in the callbacks compares against a
     * literal 10 that matches it.
     */
    private final int mPage = 10;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_myfavourite);
        // Binding must come after setContentView so the annotated views exist in the inflated
        // layout.
        ButterKnife.bind(this);
        // Titles are in page order: index 0 is the blog page and index 1 the notes page, matching
        // prls slots and the position checks in instantiateItem.
        tabContent.setDataSource(Arrays.asList("Blog Posts", "Memory Notes"));
        tabContent.setOnPageChangeListener(new BaseViewPagerIndicator.PageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                mCurrentIndex = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }
        });
        tabContent.setViewPager(vpContent, mCurrentIndex);

        // Both pages inflate the same list layout; position alone decides which adapter, which
        // fetch method and which prls slot belong to a page.
        vpContent.setAdapter(new PagerAdapter() {

            @Override
            public int getCount() {
                // Fixed at two pages; prls has exactly two slots to match.
                return 2;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                super.destroyItem(container, position, object);
            }

            @Override
            public Object instantiateItem(final ViewGroup container, final int position) {
                View view = LayoutInflater.from(container.getContext()).inflate(R.layout.view_list, container, false);
                // Kept so the fetch callbacks can close this page's indicator and toggle pull-up
                // by page index.
                prls[position] = (PullToRefreshLayout) view.findViewById(R.id.prlCotent);
                prls[position].setPullDownEnable(true);
                prls[position].setOnPullListener(new PullToRefreshLayout.OnPullListener() {
                    // Pull-down reloads the page from scratch; pull-up appends the next page to
                    // it.
                    @Override
                    public void onRefresh(PullToRefreshLayout pullToRefreshLayout, boolean isLoadingData) {
                        if (position == 0) {
                            getBlogs(true);
                        } else {
                            getNotes(true);
                        }
                    }

                    @Override
                    public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
                        if (position == 0) {
                            getBlogs(false);
                        } else {
                            getNotes(false);
                        }
                    }
                });
                RecyclerView rv = view.findViewById(R.id.rvContent);
                // Page 0 shows blogs, page 1 notes; the adapters are shared fields, so the fetch
                // callbacks notify the same instances the lists display.
                rv.setAdapter(position == 0 ? mBlogsAdapter : mNotesAdapter);
                RecyclerView rvc = view.findViewById(R.id.rvContent);
                rvc.setLayoutManager(new LinearLayoutManager(container.getContext()));
                // -1 is MATCH_PARENT, so each page fills the pager in both directions.
                view.setLayoutParams(new ViewGroup.LayoutParams(-1, -1));
                // The page view is added here and returned as the key object, which
                // isViewFromObject then matches by identity.
                container.addView(view);
                return view;
            }
        });
        // Waits until the pager is about to draw, by which point instantiateItem is expected to
        // have filled both prls slots, then starts the first load of each page through the
        // layout's own refresh path.
        vpContent.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // Removing the listener first makes this run once; left in place it would
                // retrigger both refreshes before every frame.
                vpContent.getViewTreeObserver().removeOnPreDrawListener(this);
                prls[0].autoRefresh();
                prls[1].autoRefresh();
                // Returning false cancels only this draw pass; later frames draw normally.
                return false;
            }
        });
    }

    /**
     * Fetches one page of liked notes. With isRefresh the lists are emptied first, so the request
     * asks for page 0 and the callbacks treat the result as a refresh; otherwise the page index is
     * the count already loaded divided by mPage.
     */
    private void getNotes(final boolean isRefresh) {
        if (isRefresh) {
            mNotes.clear();
            mNotesToday.clear();
            mNotesYesterday.clear();
            mNotesPreviousWeeks.clear();
            mNotesLastWeek.clear();
            // A short earlier page may have switched pull-up off, so a refresh turns it back on.
            prls[1].setPullUpEnable(true);
        }
        // Integer division: 30 notes loaded with mPage 10 asks for page 3.
        DicHttp.getLikedNotes(mNotes.size() / mPage, mPage, new Subscriber<BasicResponse<List<NoteDataHelper.NoteBean>>>() {
            @Override
            public void onCompleted() {

            }

            // The adapter is still notified so a refresh that already cleared the lists is redrawn
            // from that empty state.
            @Override
            public void onError(Throwable e) {
                // Status 1 is reported on the indicator that started this request. Nothing is
                // appended, so the page index and the pull-up state stay as they were.
                if (mNotes.isEmpty()) {
                    prls[1].refreshFinish(1);
                } else {
                    prls[1].loadmoreFinish(1);
                }
                mNotesAdapter.notifySectionItemsChanged();
            }

            @Override
            public void onNext(BasicResponse<List<NoteDataHelper.NoteBean>> result) {
                // Checked before appending: an empty list means this response answers a refresh,
                // so the refresh indicator is closed, otherwise the load-more one; 0 is passed on
                // this path and 1 on the error path.
                if (mNotes.isEmpty()) {
                    prls[1].refreshFinish(0);
                } else {
                    prls[1].loadmoreFinish(0);
                }
                // The master list grows by the whole page, which advances the next page index by
                // one for a full page of 10.
                mNotes.addAll(result.getData());
                if (!BaseUtils.isNullOrEmpty(result.getData())) {
                    // Days are compared as formatted date strings in the device's default time
                    // zone, so likes at 23:59 and 00:01 fall on different days.
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                    Calendar c = Calendar.getInstance();
                    String today = sdf.format(c.getTime());
                    long timeMillis = c.getTimeInMillis();
                    // Now rounded down to a multiple of 86,400,000 ms; because epoch millis count
                    // from UTC, this is midnight UTC rather than local midnight.
                    long currentTime = timeMillis - timeMillis % (1000 * 60 * 60 * 24);

                    for (NoteDataHelper.NoteBean note : result.getData()) {
                        // Buckets are tested in order: same date as now is Today; a date that
                        // becomes today after adding one day is Yesterday; anything else liked
                        // less than 8 days before currentTime is Last week; the rest is Previous
                        // weeks. Example: a like 7.5 days before currentTime gives likeTime plus 8
                        // days equal to currentTime plus half a day, so Last week; 8.5 days before
                        // falls to Previous weeks.
                        if (sdf.format(new Date(note.getLikeTime())).equals(today)) {
                            mNotesToday.add(note);
                        } else if (sdf.format(new Date(note.getLikeTime() + 1000 * 60 * 60 * 24)).equals(today)) {
                            mNotesYesterday.add(note);
                        } else if (note.getLikeTime() + (1000 * 60 * 60 * 24 * 8) > currentTime) {
                            mNotesLastWeek.add(note);
                        } else {
                            mNotesPreviousWeeks.add(note);
                        }
                    }
                }
                // Fewer than 10 items, or none, means there is no further page, so pull-up stays
                // off until the next refresh re-enables it.
                if (BaseUtils.isNullOrEmpty(result.getData()) || result.getData().size() < 10) {
                    prls[1].setPullUpEnable(false);
                }
                // The adapter reads the bucket lists directly, so this one call is enough to show
                // the new page.
                mNotesAdapter.notifySectionItemsChanged();
            }
        });
    }

    /**
     * Cell view types: a real item row or the single no-data tip row; both adapters report both in
     * cellTypes.
     */
    private final int mType_Item = 1;
    private final int mType_Tip = 2;

    /**
     * Built once as fields so pager pages and fetch callbacks always refer to the same adapter
     * instances.
     */
    private final BlogsAdapter mBlogsAdapter = new BlogsAdapter(null);
    private final NotesAdapter mNotesAdapter = new NotesAdapter(null);
    /**
     * Slot 0 belongs to the blog page and slot 1 to the notes page; both stay null until
     * instantiateItem fills them.
     */
    private final PullToRefreshLayout[] prls = new PullToRefreshLayout[2];

    /**
     * Section adapter over the four blog buckets. A section number is not stored: it is the index
     * among the non-empty buckets in Today, Yesterday, Last week, Previous weeks order.
     * numberOfRowInSection, bindDataToSectionView and getBlog each repeat that selection, so they
     * must be edited together.
     */
    private class BlogsAdapter extends BaseSectionItemAdapter<Blog> {

        protected BlogsAdapter(View view) {
            super(view);
        }

        @Override
        protected int numberOfSection() {

            // With nothing loaded there are no sections; the row count and cell type below then
            // answer 1 and the tip type.
            if (mBlogs.isEmpty()) {
                return 0;
            }
            // One section per non-empty bucket, so between 0 and 4.
            return (mBlogsToday.isEmpty() ? 0 : 1)
                    + (mBlogsYesterday.isEmpty() ? 0 : 1)
                    + (mBlogsLastWeek.isEmpty() ? 0 : 1)
                    + (mBlogsPreviousWeeks.isEmpty() ? 0 : 1);
        }

        @Override
        protected int numberOfRowInSection(int section) {
            if (mBlogs.isEmpty()) {
                return 1;
            }
            switch (section) {
                case 0:
                    // Section 0 is the first non-empty bucket in order.
                    List<Blog> data0 = mBlogsToday.isEmpty() ? (mBlogsYesterday.isEmpty() ? (mBlogsLastWeek.isEmpty() ? mBlogsPreviousWeeks : mBlogsLastWeek) : mBlogsYesterday) : mBlogsToday;
                    return data0.size();
                case 1:
                    // Section 1 is Yesterday when Today is also present; otherwise Last week when
                    // it is present and some bucket precedes it; otherwise Previous weeks.
                    // Example: only Today and Previous weeks non-empty gives two sections, and
                    // section 1 resolves to Previous weeks.
                    List<Blog> data1 = !(mBlogsYesterday.isEmpty() || mBlogsToday.isEmpty()) ? mBlogsYesterday : (!mBlogsLastWeek.isEmpty() && (!mBlogsToday.isEmpty() || !mBlogsYesterday.isEmpty()) ? mBlogsLastWeek : mBlogsPreviousWeeks);
                    return data1.size();
                case 2:
                    // Section 2 is Last week only when all three earlier buckets are non-empty;
                    // with three sections and any of those missing, the third is Previous weeks.
                    List<Blog> data2 = !(mBlogsLastWeek.isEmpty() || mBlogsYesterday.isEmpty() || mBlogsToday.isEmpty()) ? mBlogsLastWeek : mBlogsPreviousWeeks;
                    return data2.size();
                default:
                    // A fourth section exists only when all four buckets are non-empty, so it is
                    // Previous weeks.
                    return mBlogsPreviousWeeks.size();
            }
        }

        @Override
        protected void bindDataToSectionView(RecyclerView.ViewHolder holder, int section) {
            switch (section) {
                case 0:
                    TextView tv = holder.itemView.findViewById(R.id.tvSection);
                    // Header text follows the same bucket choice as numberOfRowInSection for
                    // section 0; the keys are resolved through localStr.
                    tv.setText(localStr((mBlogsToday.isEmpty() ? (mBlogsYesterday.isEmpty() ? (mBlogsLastWeek.isEmpty() ? "flashcard_txt_previousweeks" : "flashcard_txt_lastweek") : "flashcard_txt_yesterday") : "flashcard_txt_today")));
                    break;
                case 1:
                    TextView tv1 = holder.itemView.findViewById(R.id.tvSection);
                    tv1.setText(localStr((!mBlogsYesterday.isEmpty() && !mBlogsToday.isEmpty() ? "flashcard_txt_yesterday" : (!mBlogsLastWeek.isEmpty() && (!mBlogsToday.isEmpty() || !mBlogsYesterday.isEmpty()) ? "flashcard_txt_lastweek" : "flashcard_txt_previousweeks"))));
                    break;
                case 2:
                    TextView tv2 = holder.itemView.findViewById(R.id.tvSection);
                    tv2.setText(localStr((!mBlogsLastWeek.isEmpty() && !mBlogsYesterday.isEmpty() && !mBlogsToday.isEmpty()) ? "flashcard_txt_lastweek" : "flashcard_txt_previousweeks"));
                    break;
                default:
                    TextView tv3 = holder.itemView.findViewById(R.id.tvSection);
                    tv3.setText(localStr("flashcard_txt_previousweeks"));
                    break;
            }
        }

        @Override
        protected void bindDataToCellView(RecyclerView.ViewHolder holder, final IndexPath indexPath) {

            // The tip row shows only the no-data message and gets no click handler.
            if (indexPath.viewType == mType_Tip) {
                BaseViewHolder bevh = (BaseViewHolder) holder;
                bevh.setText(R.id.tvContent, localStr("app_txt_savedblognodata"));
                return;
            }

            View itemView = holder.itemView;
            // The listener re-resolves the blog from indexPath on click, so it reads the buckets
            // as they are at click time rather than at bind time.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Blog blog = getBlog(indexPath);
                    Intent intent = new Intent(MyFavouriteActivity.this, WebBrowserActivity.class);
                    intent.putExtra("WebBrowserActivity_Blog", (Parcelable) blog);
                    startActivity(intent);
                }
            });
            Blog blog = getBlog(indexPath);

            TextView tvTitle = (TextView) itemView.findViewById(R.id.tv_title);
            TextView tvContent = (TextView) itemView.findViewById(R.id.tv_content);
            TextView tvTags = (TextView) itemView.findViewById(R.id.tv_tips);
            TextView tv_tipin = (TextView) itemView.findViewById(R.id.tv_tipin);
            // Title and body are treated as HTML through Html.fromHtml; tags arrive
            // comma-separated and are shown as "a | b".
            tvTitle.setText(Html.fromHtml(blog.getTitle()));
            tvContent.setText(Html.fromHtml(blog.getContent()));
            tvTags.setText(blog.getTag().replace(",", " | "));
            // getTextSizeId returns pixels, hence COMPLEX_UNIT_PX. Title is 8/7 of the base, body
            // 7/8, tags and tipin 4/5; a 28 px base gives 32, 24.5 and 22.4 px.
            tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, (getTextSizeId() * 8) / 7);
            tvContent.setTextSize(TypedValue.COMPLEX_UNIT_PX, (getTextSizeId() * 7) / 8);
            tvTags.setTextSize(TypedValue.COMPLEX_UNIT_PX, (getTextSizeId() * 4) / 5);
            tv_tipin.setTextSize(TypedValue.COMPLEX_UNIT_PX, (getTextSizeId() * 4) / 5);
            // INVISIBLE rather than GONE keeps the image slot's space, so rows with and without a
            // photo share one layout.
            if (BaseUtils.isNullOrEmpty(blog.getPhoto())) {
                holder.itemView.findViewById(R.id.ivPost).setVisibility(View.INVISIBLE);
            } else {
                holder.itemView.findViewById(R.id.ivPost).setVisibility(View.VISIBLE);
                Glide.with(MyFavouriteActivity.this)
                        .load(blog.getPhoto()).centerCrop()
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .placeholder(getResources().getDrawable(R.color.gray_232_232_232))
                        .into((ImageView) holder.itemView.findViewById(R.id.ivPost));
            }
        }

        /**
         * Maps section and row to a blog with the same bucket choice as numberOfRowInSection; a
         * row past the bucket's size throws from List.get.
         */
        private Blog getBlog(IndexPath indexPath) {
            Blog blog;
            switch (indexPath.section) {
                case 0:
                    List<Blog> data0 = mBlogsToday.isEmpty() ? (mBlogsYesterday.isEmpty() ? (mBlogsLastWeek.isEmpty() ? mBlogsPreviousWeeks : mBlogsLastWeek) : mBlogsYesterday) : mBlogsToday;
                    blog = data0.get(indexPath.row);
                    break;
                case 1:
                    List<Blog> data1 = !(mBlogsYesterday.isEmpty() || mBlogsToday.isEmpty()) ? mBlogsYesterday : (!mBlogsLastWeek.isEmpty() && (!mBlogsToday.isEmpty() || !mBlogsYesterday.isEmpty()) ? mBlogsLastWeek : mBlogsPreviousWeeks);
                    blog = data1.get(indexPath.row);
                    break;
                case 2:
                    List<Blog> data2 = !(mBlogsLastWeek.isEmpty() || mBlogsYesterday.isEmpty() || mBlogsToday.isEmpty()) ? mBlogsLastWeek : mBlogsPreviousWeeks;
                    blog = data2.get(indexPath.row);
                    break;
                default:
                    blog = mBlogsPreviousWeeks.get(indexPath.row);
                    break;
            }
            return blog;
        }

        @Override
        protected BaseViewHolder onCreateSectionViewHolder(ViewGroup parent) {
            return new BaseViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_section, parent, false));
        }

        @Override
        protected BaseViewHolder onCreateCellViewHolder(ViewGroup parent, int viewType) {
            // Tip and item cells inflate different layouts, while section headers use item_section
            // in both adapters.
            if (viewType == mType_Tip) {
                return new BaseViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_nothing, parent, false));
            } else {
                return new BaseViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_blogpost, parent, false));
            }
        }

        @Override
        protected int typeForCell(int section, int row) {
            // Every cell is the tip type exactly when no blogs are loaded; section and row are not
            // consulted.
            if (mBlogs.isEmpty()) {
                return mType_Tip;
            } else {
                return mType_Item;
            }
        }

        @Override
        protected List<Integer> cellTypes() {
            return Arrays.asList(mType_Item, mType_Tip);
        }
    }

    /**
     * Blog counterpart of getNotes with the same paging rules, driving prls slot 0 and
     * mBlogsAdapter. A refresh empties mBlogs so the request goes out for page 0, and the
     * callbacks use mBlogs.isEmpty() to decide which indicator to close.
     */
    private void getBlogs(final boolean isRefresh) {
        if (isRefresh) {
            mBlogs.clear();
            mBlogsToday.clear();
            mBlogsYesterday.clear();
            mBlogsPreviousWeeks.clear();
            mBlogsLastWeek.clear();
            // Re-enabled here because a short earlier page may have turned it off.
            prls[0].setPullUpEnable(true);
        }
        // With 10 blogs loaded this asks for page 1 of size 10.
        DicHttp.getMarkedBlogs(mBlogs.size() / mPage, mPage, new Subscriber<BasicResponse<List<Blog>>>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                // Status 1 is reported on the indicator that started this request, and the
                // pull-up state is left as it was.
                if (mBlogs.isEmpty()) {
                    prls[0].refreshFinish(1);
                } else {
                    prls[0].loadmoreFinish(1);
                }
                // Redrawn on failure too, so a refresh that cleared the lists shows its empty
                // state.
                mBlogsAdapter.notifySectionItemsChanged();
            }

            @Override
            public void onNext(BasicResponse<List<Blog>> result) {

                if (mBlogs.isEmpty()) {
                    prls[0].refreshFinish(0);
                } else {
                    prls[0].loadmoreFinish(0);
                }
                mBlogs.addAll(result.getData());
                // Bucketing runs only when there is data; an empty page adds nothing and goes
                // straight to the pull-up check.
                if (!BaseUtils.isNullOrEmpty(result.getData())) {
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                    Calendar c = Calendar.getInstance();
                    String today = sdf.format(c.getTime());
                    long timeMillis = c.getTimeInMillis();
                    long currentTime = timeMillis - timeMillis % (1000 * 60 * 60 * 24);

                    for (Blog blog : result.getData()) {
                        if (sdf.format(new Date(blog.getLikeTime())).equals(today)) {
                            mBlogsToday.add(blog);
                        } else if (sdf.format(new Date(blog.getLikeTime() + 1000 * 60 * 60 * 24)).equals(today)) {
                            mBlogsYesterday.add(blog);
                        } else if (blog.getLikeTime() + (1000 * 60 * 60 * 24 * 8) > currentTime) {
                            mBlogsLastWeek.add(blog);
                        } else {
                            mBlogsPreviousWeeks.add(blog);
                        }
                    }
                }
                // A full page of 10 leaves pull-up on even if it was the last one; the following
                // load-more then returns an empty page and switches it off.
                if (BaseUtils.isNullOrEmpty(result.getData()) || result.getData().size() < 10) {
                    prls[0].setPullUpEnable(false);
                }
                mBlogsAdapter.notifySectionItemsChanged();
            }
        });
    }

    /**
     * Reads the stored font size choice: 1 and 2 each select their own dimension, and any other
     * value selects the third. Resources.getDimension returns a size already scaled to pixels for
     * the screen.
     */
    private float getTextSizeId() {

        int fontSizeValue = PreferencesWrapper.getInstanse(this).getPreferenceIntValue("fontSize");

        if (fontSizeValue == 1) {
            return getResources().getDimension(R.dimen.tv_flashcards_size);
        } else if (fontSizeValue == 2) {
            return getResources().getDimension(R.dimen.tv_flashcardn_size);
        } else {
            return getResources().getDimension(R.dimen.tv_flashcardl_size);
        }
    }


    /**
     * Notes counterpart of BlogsAdapter with the same four-bucket section mapping over the mNotes
     * lists; its cells also load the noted character from the local database and show the author
     * when another user shared the note.
     */
    private class NotesAdapter extends BaseSectionItemAdapter<NoteDataHelper.NoteBean> {

        protected NotesAdapter(View view) {
            super(view);
        }

        @Override
        protected int numberOfSection() {

            // Same empty rule as BlogsAdapter: zero sections, with one tip-type row reported.
            if (mNotes.isEmpty()) {
                return 0;
            }
            return (mNotesToday.isEmpty() ? 0 : 1)
                    + (mNotesYesterday.isEmpty() ? 0 : 1)
                    + (mNotesLastWeek.isEmpty() ? 0 : 1)
                    + (mNotesPreviousWeeks.isEmpty() ? 0 : 1);
        }

        @Override
        protected int numberOfRowInSection(int section) {
            if (mNotes.isEmpty()) {
                return 1;
            }
            switch (section) {
                case 0:
                    List<NoteDataHelper.NoteBean> data0 = mNotesToday.isEmpty() ? (mNotesYesterday.isEmpty() ? (mNotesLastWeek.isEmpty() ? mNotesPreviousWeeks : mNotesLastWeek) : mNotesYesterday) : mNotesToday;
                    return data0.size();
                case 1:
                    // Same rule as BlogsAdapter section 1: Yesterday if Today is also present,
                    // else Last week if present after an earlier bucket, else Previous weeks.
                    List<NoteDataHelper.NoteBean> data1 = !(mNotesYesterday.isEmpty() || mNotesToday.isEmpty()) ? mNotesYesterday : (!mNotesLastWeek.isEmpty() && (!mNotesToday.isEmpty() || !mNotesYesterday.isEmpty()) ? mNotesLastWeek : mNotesPreviousWeeks);
                    return data1.size();
                case 2:
                    List<NoteDataHelper.NoteBean> data2 = !(mNotesLastWeek.isEmpty() || mNotesYesterday.isEmpty() || mNotesToday.isEmpty()) ? mNotesLastWeek : mNotesPreviousWeeks;
                    return data2.size();
                default:
                    return mNotesPreviousWeeks.size();
            }
        }

        @Override
        protected void bindDataToSectionView(RecyclerView.ViewHolder holder, int section) {
            switch (section) {
                case 0:
                    TextView tv = holder.itemView.findViewById(R.id.tvSection);
                    tv.setText(localStr((mNotesToday.isEmpty() ? (mNotesYesterday.isEmpty() ? (mNotesLastWeek.isEmpty() ? "flashcard_txt_previousweeks" : "flashcard_txt_lastweek") : "flashcard_txt_yesterday") : "flashcard_txt_today")));
                    break;
                case 1:
                    TextView tv1 = holder.itemView.findViewById(R.id.tvSection);
                    tv1.setText(localStr((!mNotesYesterday.isEmpty() && !mNotesToday.isEmpty() ? "flashcard_txt_yesterday" : (!mNotesLastWeek.isEmpty() && (!mNotesToday.isEmpty() || !mNotesYesterday.isEmpty()) ? "flashcard_txt_lastweek" : "flashcard_txt_previousweeks"))));
                    break;
                case 2:
                    TextView tv2 = holder.itemView.findViewById(R.id.tvSection);
                    tv2.setText(localStr((!mNotesLastWeek.isEmpty() && !mNotesYesterday.isEmpty() && !mNotesToday.isEmpty()) ? "flashcard_txt_lastweek" : "flashcard_txt_previousweeks"));
                    break;
                default:
                    TextView tv3 = holder.itemView.findViewById(R.id.tvSection);
                    tv3.setText(localStr("flashcard_txt_previousweeks"));
                    break;
            }
        }

        @Override
        protected void bindDataToCellView(final RecyclerView.ViewHolder holder, final IndexPath indexPath) {
            // The tip row only shows the no-data message and skips the lookup below.
            if (indexPath.viewType == mType_Tip) {
                BaseViewHolder bevh = (BaseViewHolder) holder;
                bevh.setText(R.id.tvContent, localStr("app_txt_savednotenodata"));
                return;
            }

            final NoteDataHelper.NoteBean note = getNote(indexPath);
            // Tags the row with the note it now shows; both async callbacks compare this tag by
            // identity so a recycled row ignores a result meant for an earlier note.
            holder.itemView.setTag(R.id.llCharacter, note);
            // The user's own notes hide the author strip; notes from other users show "<name>
            // shared".
            if (note.getUserId().equals(MemberShipManager.getInstance().getUserInfo().getUserId())) {
                holder.itemView.findViewById(R.id.flAuthor).setVisibility(View.GONE);
            } else {
                holder.itemView.findViewById(R.id.flAuthor).setVisibility(View.VISIBLE);
                ((BaseViewHolder) holder).setText(R.id.tvAuthor, note.getUserName() + " shared");
            }
            ((BaseViewHolder) holder).setText(R.id.tvDes, note.getContent());

            // Loads the noted character on the io scheduler and delivers it on the main thread.
            // The table and entity class come from the note's table type, and the id is quoted
            // with sqlEscapeString. Only onNext is emitted; onCompleted is never called.
            Observable.unsafeCreate(new Observable.OnSubscribe<CharacterBaseInfo>() {
                @Override
                public void call(Subscriber<? super CharacterBaseInfo> subscriber) {

                    String countOfStroke = "select * from";
                    String tableName = Constant.getTableTableNameByTypeNumber(note.getTabelType());
                    String sql = countOfStroke + " " + tableName + " " + "where id = " + DatabaseUtils.sqlEscapeString(String.valueOf(note.getTabelId()));
                    Class claz = Constant.getTableTableInfoClassByTypeNumber(note.getTabelType());
                    // The cast assumes the class chosen for that table type is a CharacterBaseInfo
                    // subtype.
                    CharacterBaseInfo characterInfo = (CharacterBaseInfo) DBManager.getInstance().getOne(sql, claz);

                    subscriber.onNext(characterInfo);
                }
            }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<CharacterBaseInfo>() {
                @Override
                public void onCompleted() {

                }

                @Override
                public void onError(Throwable e) {
                    // Dropped if the row has since been rebound to another note.
                    if (holder.itemView.getTag(R.id.llCharacter) != note) {
                        return;
                    }
                    ((LinearLayout) holder.itemView.findViewById(R.id.llCharacter)).removeAllViews();
                    ((BaseViewHolder) holder).setText(R.id.tvCharacterDes, "");
                    // Without clearing, a recycled row would keep the characters and click target
                    // of the note it showed before.
                    holder.itemView.setOnClickListener(null);
                }

                @Override
                public void onNext(final CharacterBaseInfo characterInfo) {
                    if (holder.itemView.getTag(R.id.llCharacter) != note) {
                        return;
                    }
                    LinearLayout lLayoutContainer = (LinearLayout) holder.itemView.findViewById(R.id.llCharacter);
                    ((BaseViewHolder) holder).setText(R.id.tvCharacterDes, characterInfo.getDefinition());

                    // A recycled row may still hold character views from an earlier note, so they
                    // are removed before new ones are added.
                    lLayoutContainer.removeAllViews();

                    // characters_set picks traditional over simplified characters, and
                    // tone_display picks tone-marked pinyin over numbered pinyin.
                    boolean isTraditional = BaseActivity.pref.getPreferenceBooleanValue("characters_set");
                    boolean isToneSet = BaseActivity.pref.getPreferenceBooleanValue("tone_display");
                    new SparseIntArray();

                    if (characterInfo instanceof MdbgCharacters) {
                        MdbgCharacters mdbgCharacters = (MdbgCharacters) characterInfo;
                        if (isTraditional && !TextUtils.isEmpty(mdbgCharacters.getUn_top_tc())) {
                            mdbgCharacters.getUn_top_tc().split(",");
                        } else if (!isTraditional && !TextUtils.isEmpty(mdbgCharacters.getUn_top_sc())) {
                            mdbgCharacters.getUn_top_sc().split(",");
                        }
                    }

                    // Pinyin strings are split on single spaces and indexed by character position,
                    // so each needs at least as many tokens as sc has characters, and tc must be
                    // at least as long as sc.
                    String[] pinyins = characterInfo.getPinyinTone().split(" ");
                    String[] pinyinNums = characterInfo.getPinyinNum().split(" ");

                    String characterShow;
                    String pinyinShow;

                    // One CharacterUnitView per character: with pinyin "nǐ hǎo" and "ni3 hao3",
                    // the first view shows its character with "nǐ" when tones are on or "ni3" when
                    // off, and the numbered form is passed as the third argument either way.
                    for (int i = 0; i < characterInfo.getSc().length(); i++) {
                        String scShow = characterInfo.getSc().substring(i, i + 1);
                        String tcShow = characterInfo.getTc().substring(i, i + 1);
                        CharacterUnitView characterUnitView = new CharacterUnitView(MyFavouriteActivity.this);
                        characterUnitView.setSmallSize();
                        characterUnitView.setShowPinyin(true);
                        pinyinShow = isToneSet ? pinyins[i] : pinyinNums[i];
                        characterShow = isTraditional ? tcShow : scShow;
                        characterUnitView.setText(characterShow, pinyinShow, pinyinNums[i]);
                        lLayoutContainer.addView(characterUnitView);
                    }

                    // Click for detail
                    holder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The detail screen receives a one-item list, so the selected position
                            // is 0.
                            int clickPosition = 0;
                            Intent gotoDetail = new Intent(MyFavouriteActivity.this, DefinitionActivity.class);
                            gotoDetail.putExtra("selectPosition", clickPosition);
                            gotoDetail.putExtra("characterList", new ArrayList<CharacterBaseInfo>(Arrays.asList(characterInfo)));
                            startActivity(gotoDetail);
                        }
                    });

                }
            });

            // Presence is tested on getPhoto, while the URL actually loaded is built by
            // NoteDataHelper.getImageUrl.
            if (BaseUtils.isNullOrEmpty(note.getPhoto())) {
                holder.itemView.findViewById(R.id.ivPost).setVisibility(View.INVISIBLE);
            } else {
                holder.itemView.findViewById(R.id.ivPost).setVisibility(View.VISIBLE);
                Glide.with(MyFavouriteActivity.this)
                        .load(NoteDataHelper.getImageUrl(note)).centerCrop()
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .placeholder(getResources().getDrawable(R.color.gray_232_232_232))
                        .into((ImageView) holder.itemView.findViewById(R.id.ivPost));
            }
        }

        /**
         * Resolves section and row to a note; section 2 writes the condition the other way round
         * from the other methods but picks the same bucket.
         */
        private NoteDataHelper.NoteBean getNote(IndexPath indexPath) {
            NoteDataHelper.NoteBean note;
            switch (indexPath.section) {
                case 0:
                    List<NoteDataHelper.NoteBean> data0 = mNotesToday.isEmpty() ? (mNotesYesterday.isEmpty() ? (mNotesLastWeek.isEmpty() ? mNotesPreviousWeeks : mNotesLastWeek) : mNotesYesterday) : mNotesToday;
                    note = data0.get(indexPath.row);
                    break;
                case 1:
                    List<NoteDataHelper.NoteBean> data1 = !(mNotesYesterday.isEmpty() || mNotesToday.isEmpty()) ? mNotesYesterday : ((!mNotesLastWeek.isEmpty() && (!mNotesToday.isEmpty() || !mNotesYesterday.isEmpty())) ? mNotesLastWeek : mNotesPreviousWeeks);
                    note = data1.get(indexPath.row);
                    break;
                case 2:
                    List<NoteDataHelper.NoteBean> data2 = (mNotesLastWeek.isEmpty() || mNotesYesterday.isEmpty() || mNotesToday.isEmpty()) ? mNotesPreviousWeeks : mNotesLastWeek;
                    note = data2.get(indexPath.row);
                    break;
                default:
                    note = mNotesPreviousWeeks.get(indexPath.row);
                    break;
            }
            return note;
        }

        @Override
        protected BaseViewHolder onCreateSectionViewHolder(ViewGroup parent) {
            return new BaseViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_section, parent, false));
        }

        @Override
        protected BaseViewHolder onCreateCellViewHolder(ViewGroup parent, int viewType) {
            if (viewType == mType_Tip) {
                return new BaseViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_nothing, parent, false));
            } else {
                return new BaseViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_memorynote_item, parent, false));
            }
        }

        @Override
        protected int typeForCell(int section, int row) {
            if (mNotes.isEmpty()) {
                return mType_Tip;
            } else {
                return mType_Item;
            }
        }

        /**
         * Lists both cell types that typeForCell can return.
         */
        @Override
        protected List<Integer> cellTypes() {
            return Arrays.asList(mType_Item, mType_Tip);
        }
    }

}
