/*
 * Shows the user's saved notes in a sectioned list grouped by creation date, loading them page by
 * page from the server through a pull-to-refresh layout. getData appends each page to mNotes and
 * sorts every new note into one of four buckets: today, yesterday, last week or previous weeks.
 * The adapter numbers only the non-empty buckets as sections, in that fixed order, and reads the
 * same lists to count rows, title headers and find the note for a cell. Each note cell shows its
 * text and photo at once. It then loads the note's character record from the local database on an
 * io thread and fills the character strip and tap action on the main thread.
 */
package com.minetia.dictionary.activity.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.jalvedex.PullToRefreshNew.PullToRefreshLayout;
import com.jalvedex.commonadapter.BaseItemAdapter;
import com.jalvedex.commonadapter.BaseSectionItemAdapter;
import com.minetia.core.http.BasicResponse;
import com.minetia.core.util.BaseUtils;
import com.minetia.dictionary.Constant;
import com.minetia.dictionary.activity.helper.NoteDataHelper;
import com.minetia.dictionary.activity.helper.NoteDataHelper.NoteBean;
import com.minetia.dictionary.db.DBManager;
import com.minetia.dictionary.model.table.CharacterBaseInfo;
import com.minetia.dictionary.model.table.MdbgCharacters;
import com.minetia.dictionary.util.SafeArrayList;
import com.minetia.dictionary.util.http.DicHttp;
import com.minetia.dictionary.view.CharacterUnitView;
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

public class MyMemoryNoteActivity extends BaseActivity {

    /**
     * Page size: each request asks for this many notes, and a response shorter than this turns off
     * pull-up loading.
     */
    private final int mPage = 10;
    @BindView(R.id.rvContent)
    RecyclerView rvContent;
    @BindView(R.id.prlCotent)
    PullToRefreshLayout prlCotent;
    /**
     * Cell view types: mType_Item for a note cell, mType_Tip for every cell while mNotes is empty,
     * which shows the no-data message.
     */
    private final int mType_Item = 1;
    private final int mType_Tip = 2;

    /**
     * mNotes holds every loaded note and sets the next page index; the four lists below split the
     * same notes by creation date and drive the sections.
     */
    private final ArrayList<NoteBean> mNotes = new SafeArrayList<>();
    private final ArrayList<NoteBean> mNotesToday = new SafeArrayList<>();
    private final ArrayList<NoteBean> mNotesYesterday = new SafeArrayList<>();
    private final ArrayList<NoteBean> mNotesLastWeek = new SafeArrayList<>();
    private final ArrayList<NoteBean> mNotesPreviousWeeks = new SafeArrayList<>();

    /**
     * Section k is the k-th non-empty bucket in the order today, yesterday, last week, previous
     * weeks; numberOfRowInSection, bindDataToSectionView and getNote each rebuild this mapping
     * with the same emptiness tests, so a change to the order must be made in all three.
     */
    private final BaseSectionItemAdapter mAdapter = new BaseSectionItemAdapter(null) {
        @Override
        protected int numberOfSection() {
            if (mNotes.isEmpty()) {
                return 0;
            } else {
                // Counts non-empty buckets, e.g. today empty and the other three filled gives 3
                // sections.
                return (mNotesToday.isEmpty() ? 0 : 1)
                        + (mNotesYesterday.isEmpty() ? 0 : 1)
                        + (mNotesLastWeek.isEmpty() ? 0 : 1)
                        + (mNotesPreviousWeeks.isEmpty() ? 0 : 1);
            }
        }

        @Override
        protected int numberOfRowInSection(int section) {
            // With no notes every section reports one row, and typeForCell makes that row the
            // no-data tip.
            if (mNotes.isEmpty()) {
                return 1;
            }
            switch (section) {
                case 0:
                    // Section 0 is the first non-empty bucket.
                    return ((mNotesToday.isEmpty() ?
                            (mNotesYesterday.isEmpty()
                                    ? (mNotesLastWeek.isEmpty()
                                    ? mNotesPreviousWeeks
                                    : mNotesLastWeek)
                                    : mNotesYesterday)
                            : mNotesToday)).size();
                case 1:
                    // Section 1 is yesterday only when today is also filled. Otherwise it is last
                    // week if that is filled and today or yesterday holds section 0, else previous
                    // weeks. Example: today empty, yesterday and last week filled gives last week
                    // here.
                    return ((mNotesYesterday.isEmpty() || mNotesToday.isEmpty()
                            ? (mNotesLastWeek.isEmpty() || (mNotesToday.isEmpty() && mNotesYesterday.isEmpty())
                            ? mNotesPreviousWeeks
                            : mNotesLastWeek)
                            : mNotesYesterday)).size();
                case 2:
                    // Section 2 is last week only when today, yesterday and last week are all
                    // filled; otherwise previous weeks.
                    return ((mNotesLastWeek.isEmpty() || mNotesYesterday.isEmpty() || mNotesToday.isEmpty()
                            ? mNotesPreviousWeeks
                            : mNotesLastWeek)).size();
                default:
                    // A fourth section exists only when all four buckets are filled, so it is
                    // always previous weeks.
                    return mNotesPreviousWeeks.size();
            }
        }

        @Override
        protected void bindDataToSectionView(RecyclerView.ViewHolder viewHolder, int section) {
            // Header titles follow the same section-to-bucket mapping as numberOfRowInSection,
            // using localized string keys.
            switch (section) {
                case 0: {
                    TextView tvSection = (TextView) viewHolder.itemView.findViewById(R.id.tvSection);
                    String title;
                    if (mNotesToday.isEmpty()) {
                        if (mNotesYesterday.isEmpty()) {
                            if (mNotesLastWeek.isEmpty()) {
                                title = localStr("flashcard_txt_previousweeks");
                            } else {
                                title = localStr("flashcard_txt_lastweek");
                            }
                        } else {
                            title = localStr("flashcard_txt_yesterday");
                        }
                    } else {
                        title = localStr("flashcard_txt_today");
                    }
                    tvSection.setText(title);
                }
                break;
                case 1: {
                    TextView tvSection = (TextView) viewHolder.itemView.findViewById(R.id.tvSection);
                    String title;
                    if (!mNotesYesterday.isEmpty() && !mNotesToday.isEmpty()) {
                        title = localStr("flashcard_txt_yesterday");
                    } else if (!mNotesLastWeek.isEmpty() && (!mNotesToday.isEmpty() || !mNotesYesterday.isEmpty())) {
                        title = localStr("flashcard_txt_lastweek");
                    } else {
                        title = localStr("flashcard_txt_previousweeks");
                    }
                    tvSection.setText(title);
                }
                break;
                case 2: {
                    TextView tvSection = (TextView) viewHolder.itemView.findViewById(R.id.tvSection);
                    String title;
                    if (!mNotesLastWeek.isEmpty() && !mNotesYesterday.isEmpty() && !mNotesToday.isEmpty()) {
                        title = localStr("flashcard_txt_lastweek");
                    } else {
                        title = localStr("flashcard_txt_previousweeks");
                    }
                    tvSection.setText(title);
                }
                break;
                default: {
                    TextView tvSection = (TextView) viewHolder.itemView.findViewById(R.id.tvSection);
                    tvSection.setText(localStr("flashcard_txt_previousweeks"));
                }
                break;
            }
        }

        @Override
        protected void bindDataToCellView(RecyclerView.ViewHolder viewHolder, IndexPath indexPath) {
            // The tip cell only shows the localized no-data message and has no note behind it.
            if (indexPath.viewType == mType_Tip) {
                ((BaseItemAdapter.BaseViewHolder) viewHolder).setText(R.id.tvContent, localStr("app_txt_mynotenodata"));
                return;
            }
            final NoteBean one = getNote(indexPath);
            viewHolder.itemView.findViewById(R.id.flAuthor).setVisibility(View.GONE);
            ((BaseItemAdapter.BaseViewHolder) viewHolder).setText(R.id.tvDes, one.getContent());
            final NoteBean note = one;
            // Tags the recycled item view with the note it now shows; both async callbacks compare
            // this tag and drop a result if the view has since been rebound to another note.
            viewHolder.itemView.setTag(R.id.llCharacter, note);
            Observable.unsafeCreate(new Observable.OnSubscribe<CharacterBaseInfo>() {
                @Override
                public void call(Subscriber<? super CharacterBaseInfo> subscriber) {
                    // Runs on an io thread: looks up the note's character row by id in the table
                    // named by its table type number, mapped to that table's info class.
                    CharacterBaseInfo model = (CharacterBaseInfo) DBManager.getInstance().getOne("select * from " + Constant.getTableTableNameByTypeNumber(one.getTabelType()) + " where id = " + one.getTabelId(), Constant.getTableTableInfoClassByTypeNumber(one.getTabelType()));
                    subscriber.onNext(model);
                }
            }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<CharacterBaseInfo>() {
                @Override
                public void onCompleted() {

                }

                @Override
                public void onError(Throwable e) {
                    // A failed lookup clears the character strip, description and tap action, but
                    // only if the view still shows this note.
                    if (viewHolder.itemView.getTag(R.id.llCharacter) != note) {
                        return;
                    }
                    ((LinearLayout) viewHolder.itemView.findViewById(R.id.llCharacter)).removeAllViews();
                    ((BaseItemAdapter.BaseViewHolder) viewHolder).setText(R.id.tvCharacterDes, "");
                    viewHolder.itemView.setOnClickListener(null);
                }

                @Override
                public void onNext(CharacterBaseInfo one) {
                    if (viewHolder.itemView.getTag(R.id.llCharacter) != note) {
                        return;
                    }
                    final LinearLayout llCharacter = (LinearLayout) viewHolder.itemView.findViewById(R.id.llCharacter);
                    ((BaseItemAdapter.BaseViewHolder) viewHolder).setText(R.id.tvCharacterDes, one.getDefinition());
                    llCharacter.removeAllViews();
                    boolean tranditional = pref.getPreferenceBooleanValue("characters_set");  //false: simplified
                    boolean numberedPinyin = pref.getPreferenceBooleanValue("tone_display"); //false: use numbers
                    String[] simplifies;
                    SparseIntArray simpToTra = new SparseIntArray();
                    if (one instanceof MdbgCharacters) {
                        MdbgCharacters tmp = (MdbgCharacters) one;
                        if (tranditional && !TextUtils.isEmpty(tmp.getUn_top_tc())) {
                            simplifies = tmp.getUn_top_tc().split(",");
                        } else if (!tranditional && !TextUtils.isEmpty(tmp.getUn_top_sc())) {
                            simplifies = tmp.getUn_top_sc().split(",");
                        }
                    }
                    // The loop indexes the traditional string and both pinyin arrays by the same i
                    // as the simplified string, so each must have an entry for every simplified
                    // character.
                    String[] words = one.getPinyinTone().split(" ");
                    String[] tonenum = one.getPinyinNum().split(" ");
                    for (int i = 0; i < one.getSc().length(); i++) {
                        String sim = one.getSc().substring(i, i + 1);
                        String tra = one.getTc().substring(i, i + 1);
                        CharacterUnitView unitView = new CharacterUnitView(MyMemoryNoteActivity.this);
                        unitView.setSmallSize();
                        unitView.setShowPinyin(true);
                        // The shown syllable comes from the tone-mark or numbered form depending
                        // on tone_display, while the numbered form is always passed as the third
                        // argument.
                        String pinyinStr = (numberedPinyin ? words[i] : tonenum[i]);
                        String chineseStr = (tranditional ? tra : sim);
                        unitView.setText(chineseStr, pinyinStr, tonenum[i]);
                        llCharacter.addView(unitView);
                    }
                    // Tapping the cell opens DefinitionActivity with a one-item characterList
                    // holding this record and selectPosition 0.
                    viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent startSearchResultdetailactivity = new Intent(MyMemoryNoteActivity.this, DefinitionActivity.class);
                            startSearchResultdetailactivity.putExtra("selectPosition", 0);
                            ArrayList select = new ArrayList(Arrays.asList(one));
                            startSearchResultdetailactivity.putExtra("characterList", select);
                            startActivity(startSearchResultdetailactivity);
                        }
                    });
                }
            });
            // Without a photo the image slot is INVISIBLE, so it keeps its space. Otherwise Glide
            // loads the URL built by NoteDataHelper, centre-cropped and disk-cached, over a grey
            // placeholder.
            if (BaseUtils.isNullOrEmpty(one.getPhoto())) {
                viewHolder.itemView.findViewById(R.id.ivPost).setVisibility(View.INVISIBLE);
            } else {
                viewHolder.itemView.findViewById(R.id.ivPost).setVisibility(View.VISIBLE);
                Glide.with(MyMemoryNoteActivity.this).load(NoteDataHelper.getImageUrl(one)).centerCrop()
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .placeholder(getResources().getDrawable(R.color.gray_232_232_232))
                        .into((ImageView) viewHolder.itemView.findViewById(R.id.ivPost));
            }
        }

        // Maps a section and row to a note with the same bucket choice as numberOfRowInSection;
        // the row indexes straight into the chosen list, so the two must agree or get throws.
        private NoteBean getNote(IndexPath indexPath) {
            NoteBean one;
            switch (indexPath.section) {
                case 0:
                    one = (mNotesToday.isEmpty() ?
                            (mNotesYesterday.isEmpty()
                                    ? (mNotesLastWeek.isEmpty()
                                    ? mNotesPreviousWeeks
                                    : mNotesLastWeek)
                                    : mNotesYesterday)
                            : mNotesToday).get(indexPath.row);
                    break;
                case 1:
                    one = (mNotesYesterday.isEmpty() || mNotesToday.isEmpty()
                            ? (mNotesLastWeek.isEmpty() || (mNotesToday.isEmpty() && mNotesYesterday.isEmpty())
                            ? mNotesPreviousWeeks
                            : mNotesLastWeek)
                            : mNotesYesterday).get(indexPath.row);
                    break;
                case 2:
                    one = (mNotesLastWeek.isEmpty() || mNotesYesterday.isEmpty() || mNotesToday.isEmpty()
                            ? mNotesPreviousWeeks
                            : mNotesLastWeek).get(indexPath.row);
                    break;
                default:
                    one = mNotesPreviousWeeks.get(indexPath.row);
                    break;
            }
            return one;
        }

        @Override
        protected BaseItemAdapter.BaseViewHolder onCreateSectionViewHolder(ViewGroup parent) {
            return new BaseItemAdapter.BaseViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_section, parent, false));
        }

        @Override
        protected BaseItemAdapter.BaseViewHolder onCreateCellViewHolder(ViewGroup parent, int viewType) {
            if (viewType == mType_Tip) {
                return new BaseItemAdapter.BaseViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_nothing, parent, false));
            } else {
                return new BaseItemAdapter.BaseViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_memorynote_item, parent, false));
            }
        }

        @Override
        protected int typeForCell(int section, int row) {
            if (mNotes.isEmpty()) {
                return mType_Tip;
            }
            return mType_Item;
        }

        @Override
        protected List<Integer> cellTypes() {
            // Lists both cell view types that onCreateCellViewHolder can inflate.
            return Arrays.asList(mType_Item, mType_Tip);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mymemorynote);
        ButterKnife.bind(this);
        rvContent.setLayoutManager(new LinearLayoutManager(this));
        rvContent.setAdapter(mAdapter);
        // Pull-down restarts from the first page; pull-up appends the next page.
        prlCotent.setOnPullListener(new PullToRefreshLayout.OnPullListener() {
            @Override
            public void onRefresh(PullToRefreshLayout pullToRefreshLayout, boolean more) {
                getData(true);
            }

            @Override
            public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
                getData(false);
            }
        });
        // Triggers the refresh indicator on opening; the pull listener above is what calls
        // getData.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                prlCotent.autoRefresh();
            }
        });
    }

    /**
     * refresh true clears all notes and buckets and re-enables pull-up before asking for page 0;
     * false asks for the page after the notes already held. The page index is mNotes.size() /
     * mPage, e.g. 20 loaded notes with mPage 10 requests page 2 of size 10.
     */
    public void getData(boolean refresh) {
        if (refresh) {
            mNotes.clear();
            mNotesToday.clear();
            mNotesYesterday.clear();
            mNotesPreviousWeeks.clear();
            mNotesLastWeek.clear();
            prlCotent.setPullUpEnable(true);
        }
        DicHttp.getMyNotes(mNotes.size() / mPage, mPage, new Subscriber<BasicResponse<List<NoteBean>>>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                // Status 1 is reported on the indicator that started this request, and the
                // pull-up state is left as it was.
                if (mNotes.isEmpty()) {
                    prlCotent.refreshFinish(1);
                } else {
                    prlCotent.loadmoreFinish(1);
                }
                mAdapter.notifySectionItemsChanged();
            }

            @Override
            public void onNext(BasicResponse<List<NoteBean>> response) {
                // A refresh cleared mNotes, so an empty mNotes here means this response answers a
                // refresh; status 0 closes the matching indicator as a success.
                if (mNotes.isEmpty()) {
                    prlCotent.refreshFinish(0);
                } else {
                    prlCotent.loadmoreFinish(0);
                }
                mNotes.addAll(response.getData());
                if (!BaseUtils.isNullOrEmpty(response.getData())) {
                    // Today and yesterday are decided by comparing yyyy-MM-dd strings formatted in
                    // the device's default time zone.
                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
                    Calendar calendar = Calendar.getInstance();
                    String today = simpleDateFormat.format(calendar.getTime());
                    // currentDate rounds now down to a whole multiple of a day in epoch
                    // milliseconds, which is midnight UTC, not local midnight.
                    long currentDate = calendar.getTimeInMillis() - calendar.getTimeInMillis() % (1000 * 60 * 60 * 24);
                    for (NoteBean noteBean : response.getData()) {
                        if (simpleDateFormat.format(new Date(noteBean.getCreateTime())).equals(today)) {
                            mNotesToday.add(noteBean);
                        } else if (simpleDateFormat.format(new Date(noteBean.getCreateTime() + 1000 * 60 * 60 * 24)).equals(today)) {
                            mNotesYesterday.add(noteBean);
                        } else if (noteBean.getCreateTime() + 8L * 1000 * 60 * 60 * 24 > currentDate) {
                            mNotesLastWeek.add(noteBean);
                        } else {
                            mNotesPreviousWeeks.add(noteBean);
                        }
                    }
                }

                // An empty page or one shorter than mPage counts as the end of the data, so
                // pull-up stays off until the next refresh.
                if (BaseUtils.isNullOrEmpty(response.getData()) || response.getData().size() < mPage) {
                    prlCotent.setPullUpEnable(false);
                }
                // Rebinds all sections, since each page can fill a bucket that was empty and so
                // shift the section numbering.
                mAdapter.notifySectionItemsChanged();
            }
        });
    }
}
