/*
 * Lets the user pick one image from the device's media store and returns its file path to the
 * caller. Once storage permission is granted, AlbumInfoLoadTask queries all images off the main
 * thread and groups them into AlbumBean entries by folder in the shared mAlbums list.
 * onPostExecute then selects the first album. PhotoListAdapter lays out the album's photos four
 * per row, and a tap on one goes through toSelectPhoto, which moves mSelectedPhotoPosition,
 * redraws the affected rows and loads the large preview. The album list slides in and out from
 * below over the grid, and tvPost finishes the activity with the chosen path as the result.
 */
package com.minetia.dictionary.activity.activity;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.design.widget.AppBarLayout;
import android.support.v4.view.animation.FastOutSlowInInterpolator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.jalvedex.commonadapter.CommonRecyclerViewAdapter;
import com.jalvedex.commonadapter.CommonRecyclerViewHolder;
import com.minetia.core.util.BaseUtils;
import com.minetia.dictionary.util.permission.PermissionHelper;
import com.minetia.wcc.dictionary.R;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public class GalleryActivity extends BaseActivity {

    @BindView(R.id.rvPhoto)
    RecyclerView   rvPhoto;
    @BindView(R.id.ablPhoto)
    AppBarLayout   ablPhoto;
    @BindView(R.id.ivSelectedPhoto)
    ImageView      ivSelectedPhoto;
    @BindView(R.id.rvAlbum)
    RecyclerView   rvAlbum;
    @BindView(R.id.tvTitle)
    TextView       tvTitle;
    @BindView(R.id.rlNoAccess)
    View           rlNoAccess;
    @BindView(R.id.tvPost)
    View           tvPost;

    public static final int    GalleryAty_RqstCode                = 1110;
    /**
     * Request code used when opening the system settings page for this app; this class's
     * onActivityResult only forwards to super.
     */
    public static final int    GalleryAty_ACCESS_RqstCode         = 17761;

    /**
     * Result extra key; onClickNext stores the selected photo's absolute file path under it.
     */
    public static final String GalleryAty_PhotoFilePath           = "GalleryAty_PhotoFilePath";
    /**
     * Intent extra key; onCreate only checks whether any string is present under it, and if so
     * shows the no-access panel instead of asking for permission.
     */
    public static final String GalleryAty_SHOW_ACCESS_INVAILD     = "GalleryAty_SHOW_ACCESS_INVAILD";


    /**
     * Both adapters start with no data; setDataSet fills them once the load task has finished.
     */
    private final PhotoListAdapter mPhotosAdapter = new PhotoListAdapter(null);
    private final AlbumListAdapter mAblumsAdapter = new AlbumListAdapter(null);
    /**
     * Filled by addImageFile on the background thread and read on the main thread from
     * onPostExecute onward. Index 0 is the album met first while walking the cursor backwards.
     */
    private final ArrayList<AlbumBean> mAlbums    = new ArrayList<>();
    /**
     * An AsyncTask instance can be executed only once, so work() must not start it a second time
     * on the same activity.
     */
    private final AlbumInfoLoadTask mTask = new AlbumInfoLoadTask();
    /**
     * Null until the first album is selected; onClickNext checks for that before reading it.
     */
    private AlbumBean mSelectedAlbum;
    /**
     * Index into mSelectedAlbum.photoBeanList, not a row index; the photo adapter compares each
     * cell's index with it to dim the selected cell.
     */
    public int mSelectedPhotoPosition = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gallery);
        ButterKnife.bind(this, findViewById(android.R.id.content));
        // Any non-null value for the extra skips the permission request entirely and shows the
        // no-access panel with the post button hidden.
        if(getIntent().getStringExtra(GalleryAty_SHOW_ACCESS_INVAILD) == null){
            work();
        }else{
            rlNoAccess.setVisibility(View.VISIBLE);
            tvPost.setVisibility(View.GONE);
        }
    }

    private void work() {
        // Everything that touches the media store waits for this callback; on refusal the same
        // no-access state as in onCreate is shown.
        PermissionHelper.requestStorage(this, new PermissionHelper.PermissionHelperResult() {
            @Override
            public void onResult(boolean success) {
                if (success) {
                    mTask.execute(new Object());
                    rvPhoto.setLayoutManager(new LinearLayoutManager(GalleryActivity.this));
                    rvPhoto.setAdapter(mPhotosAdapter);
                    // Item animators are removed so the notifyItemChanged calls from toSelectPhoto
                    // redraw rows in place without the default change animation.
                    rvPhoto.setItemAnimator(null);
                    rvAlbum.setLayoutManager(new LinearLayoutManager(GalleryActivity.this));
                    rvAlbum.setAdapter(mAblumsAdapter);
                    rvAlbum.setItemAnimator(null);
                    mAblumsAdapter.setOnItemClickListener(new CommonRecyclerViewAdapter.OnItemClickListener<AlbumBean>() {
                        @Override
                        public void onClick(AlbumBean albumBean, int position) {
                            // The list is hidden first, then the chosen album replaces the grid
                            // contents and the selection resets to its first photo.
                            hideAlbumList();
                            toSelectAlbum(position);
                        }
                    });
                }else{
                    rlNoAccess.setVisibility(View.VISIBLE);
                    tvPost.setVisibility(View.GONE);
                }
            }
        });


    }

    /**
     * Opens the system details page for this app so the user can grant storage access there. On
     * API 9 and later the settings action with a package URI is used; on older releases the
     * settings component is addressed directly and the package name is passed as an extra.
     */
    @OnClick({R.id.tvEnableAccess})
    public void onClickEnableAccess(){

        Intent intent=new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if(Build.VERSION.SDK_INT>=9){
            intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
            intent.setData(Uri.fromParts("package",getPackageName(),null));
        }else if(Build.VERSION.SDK_INT<=8){
            intent.setAction(Intent.ACTION_VIEW);
            intent.setClassName("com.android.settings","com.android.settings.InstalledAppDetails");
            intent.putExtra("com.android.settings.ApplicationPkgName",getPackageName());
        }
        // onActivityResult here only forwards to super, so returning from settings does not
        // restart loading in this class.
        startActivityForResult(intent, GalleryAty_ACCESS_RqstCode);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // After cancel, onPostExecute does not run, so a finished query cannot touch the views of
        // a destroyed activity; true also interrupts the worker if it is still querying.
        mTask.cancel(true);
    }

    /**
     * Shared by the title and the arrow, this toggles the album list based on its current
     * visibility. During a hide animation the list is still VISIBLE, so a tap then calls
     * hideAlbumList again, which returns early.
     */
    @OnClick({R.id.tvTitle,R.id.ivDown})
    public void onClickedDown() {
        if (rvAlbum.getVisibility() == View.VISIBLE) {
            hideAlbumList();
        } else {
            showAlbumList();
        }
    }

    /**
     * Finishes with RESULT_OK and the selected photo's path only when an album with at least one
     * photo is selected; otherwise the tap does nothing.
     */
    @OnClick(R.id.tvPost)
    public void onClickNext(){
        if(mSelectedAlbum != null && !BaseUtils.isNullOrEmpty(mSelectedAlbum.photoBeanList)) {

            Intent intent = new Intent();
            intent.putExtra(GalleryAty_PhotoFilePath, mSelectedAlbum.photoBeanList.get(mSelectedPhotoPosition).imageFile);
            setResult(RESULT_OK,intent);
            finish();
        }
    }

    /**
     * Kept in a field so a second show request made while this one is still running is ignored.
     */
    ValueAnimator inAnimator;

    private void showAlbumList() {
        if (inAnimator != null && inAnimator.isStarted()) {
            return;
        }
        // Starts the list shifted down by its own measured height, then slides it to 0 over 400
        // ms. Example: a 600 px tall list animates translationY from 600 to 0.
        rvAlbum.setTranslationY(rvAlbum.getMeasuredHeight());
        inAnimator = ValueAnimator.ofFloat(rvAlbum.getTranslationY(), 0);
        inAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();
                rvAlbum.setTranslationY(value);
                rvAlbum.postInvalidate();
            }
        });
        inAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // Visibility is switched when the animation starts so the list is drawn while it
                // slides in.
                rvAlbum.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {

            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        inAnimator.setInterpolator(new FastOutSlowInInterpolator());
        inAnimator.setDuration(400);
        inAnimator.start();
    }

    /**
     * Kept in a field so a hide request made while one is still running is ignored.
     */
    ValueAnimator outAnimator;

    private void hideAlbumList() {
        if (outAnimator != null && outAnimator.isStarted()) {
            return;
        }
        // Mirrors showAlbumList: translationY goes from 0 down to the list's measured height.
        outAnimator = ValueAnimator.ofFloat(0, rvAlbum.getMeasuredHeight());
        outAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();
                rvAlbum.setTranslationY(value);
                rvAlbum.postInvalidate();
            }
        });
        outAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // INVISIBLE is set only after the slide ends, so the list stays drawn while it
                // moves out; onClickedDown reads this state.
                rvAlbum.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        outAnimator.setInterpolator(new FastOutSlowInInterpolator());
        outAnimator.setDuration(400);
        outAnimator.start();
    }

    /**
     * Selection is tracked as a photo index, but the grid adapter's items are rows of four, so
     * index / 4 is the row to rebind. Example: moving from photo 5 to photo 9 rebinds row 2 for
     * the new cell and row 1 to clear the old dimming, while moving from 5 to 6 rebinds only row
     * 1.
     */
    private void toSelectPhoto(int position) {
        int preSelectedPosition = mSelectedPhotoPosition;
        mSelectedPhotoPosition = position;
        mPhotosAdapter.notifyItemChanged(mSelectedPhotoPosition / 4);
        if (preSelectedPosition > -1) {
            int rowId = preSelectedPosition / 4;
            if (rowId != mSelectedPhotoPosition / 4) {
                mPhotosAdapter.notifyItemChanged(rowId);
            }
        }
        // Expands the app bar so the large preview shows after a pick, even if scrolling the grid
        // had collapsed it.
        ablPhoto.setExpanded(true);
        Glide
                .with(this)
                .load(mSelectedAlbum.photoBeanList.get(mSelectedPhotoPosition).imageFile)
                .centerCrop()
                .into(ivSelectedPhoto);
    }

    /**
     * The title shows the folder's last path segment. The whole grid is refreshed before
     * toSelectPhoto(0), so the new album's first photo becomes both the selection and the preview.
     */
    private void toSelectAlbum(int position) {
        mSelectedAlbum = mAlbums.get(position);
        tvTitle.setText(mSelectedAlbum.imageLastFileName);
        mPhotosAdapter.setDataSet(mSelectedAlbum.photoBeanList);
        mPhotosAdapter.notifyDataSetChanged();
        toSelectPhoto(0);
    }

    /**
     * doInBackground reads the image rows and fills mAlbums; onPostExecute then shows the result
     * on the main thread.
     */
    private class AlbumInfoLoadTask extends AsyncTask<Object, Object, Object> {
        @Override
        protected Object doInBackground(Object... params) {
            // Only the file path, the folder (bucket) display name and the MIME type are read.
            String[] projection = {
                    MediaStore.Images.ImageColumns.DATA, MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME, MediaStore.Images.ImageColumns.MIME_TYPE
            };

            // Content resolver query
            Cursor cursor = getContentResolver().query(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, null,
                    null, null);

            try {
            // getColumnIndexOrThrow throws if a projected column is missing rather than returning
            // -1.
            int idx_file_name = cursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.DATA);
            int bucket_display_name = cursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME);
            int idx_mime_type = cursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.MIME_TYPE);

            // Walk the rows from last to first, skipping GIFs
            cursor.moveToLast();

            // The count check keeps an empty result out of the loop; otherwise the loop ends only
            // through the breaks at the first row.
            while (cursor.getCount() != 0) {
                String mimeType = cursor.getString(idx_mime_type);
                // Rows with a null MIME type are skipped along with GIFs.
                if (mimeType != null && !mimeType.equals("image/gif")) {
                    String fileName = cursor.getString(idx_file_name);
                    String ablumName = cursor.getString(bucket_display_name);
                    // The folder path is rebuilt as everything before /bucket/ in the file path,
                    // plus the bucket name. Example: /storage/emulated/0/DCIM/Camera/a.jpg with
                    // bucket Camera splits on /Camera/ into /storage/emulated/0/DCIM and a.jpg,
                    // giving /storage/emulated/0/DCIM/Camera. Pattern.quote keeps regex characters
                    // in a bucket name literal.
                    String parent = fileName.split(Pattern.quote("/" + cursor.getString(bucket_display_name) + "/"))[0] + "/" + ablumName;
                    addImageFile(parent, fileName);
                    if (!cursor.isFirst()) {
                        cursor.moveToPrevious();
                    } else {
                        break;
                    }
                } else {
                    if (!cursor.isFirst())
                        cursor.moveToPrevious();
                    else {
                        // It is the 1st row and it is not what we want
                        break;
                    }
                }
            }
            } finally {
                // Closing in finally releases the cursor even when a column lookup throws.
                cursor.close();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Object result) {
            // With no images found, the grid and album list stay empty and mSelectedAlbum stays
            // null.
            if (mAlbums.isEmpty()) {
                return;
            }
            // Album 0 holds the image from the cursor's last row, because the rows were walked
            // backwards.
            toSelectAlbum(0);
            mAblumsAdapter.setDataSet(mAlbums);
            mAblumsAdapter.notifyDataSetChanged();
        }

        // Add image file name to specific AlbumBean
        private void addImageFile(String parent, String fileName) {
            // Albums are looked up linearly by full folder path, so two folders with the same name
            // under different parents stay separate albums. Photos are appended in walk order,
            // starting from the last cursor row.
            for (AlbumBean bean : mAlbums) {
                if (bean.imageLastFileAbsoluteName.equals(parent)) {
                    // Album already exists
                    PhotoBean photoBean = new PhotoBean();
                    photoBean.setImageFile(fileName);
                    bean.photoBeanList.add(photoBean);
                    return;
                }
            }
            // Note this is first time insert image file of this directory
            // So create it first
            ArrayList<PhotoBean> photoBeanList = new ArrayList<>();
            PhotoBean photoBean = new PhotoBean();
            photoBean.setImageFile(fileName);
            photoBeanList.add(photoBean);
            AlbumBean albumBean = new AlbumBean();
            albumBean.imageLastFileAbsoluteName = parent;
            albumBean.photoBeanList = photoBeanList;
            // The display name is the last segment of the folder path, for example Camera.
            String[] paths = parent.split("/");
            albumBean.imageLastFileName = paths[paths.length - 1];
            // A new album always starts with one photo, which lets AlbumListAdapter read photo 0
            // as its cover.
            mAlbums.add(albumBean);
        }
    }


    /**
     * Holds one image's absolute file path as read from the media store.
     */
    private class PhotoBean {
        public String imageFile;

        public void setImageFile(String imageFile) {
            this.imageFile = imageFile;
        }

    }

    /**
     * imageLastFileAbsoluteName is the folder path used as the grouping key; imageLastFileName is
     * its last segment, shown as the title and as the list label.
     */
    private class AlbumBean {
        public String imageLastFileAbsoluteName;
        public String imageLastFileName;
        public ArrayList<PhotoBean> photoBeanList;
    }

    /**
     * Binds rows of up to four photos: item pos covers photo indices pos*4 through pos*4+3 of the
     * data set. Clicks are handled per image through this adapter's onClick.
     */
    private class PhotoListAdapter extends CommonRecyclerViewAdapter<PhotoBean, CommonRecyclerViewHolder>
            implements View.OnClickListener {


        /**
         * The same key stores a cell's photo index during binding and reads it back in onClick.
         */
        private final int TAG_KEY = 272629760;

        public PhotoListAdapter(List<PhotoBean> dataSet) {
            super(dataSet);
        }

        @Override
        protected void bindDataToItemView(CommonRecyclerViewHolder holder, PhotoBean bean, int pos) {

            // The first cell is always filled, because getItemCount creates a row only when at
            // least one photo falls into it.
            int id = pos * 4;
            {
                ImageView ivPhoto = (ImageView) holder.itemView.findViewById(R.id.ivOne);
                Glide
                        .with(GalleryActivity.this)
                        .load(mDataSet.get(id).imageFile)
                        .centerCrop()
                        .into(ivPhoto);
                ivPhoto.setTag(TAG_KEY, id);
                ivPhoto.setOnClickListener(this);
                // The selected photo is drawn at half opacity, and every other cell is reset to
                // full because views are recycled.
                ivPhoto.setAlpha(id == mSelectedPhotoPosition ? 0.5f : 1.0f);
            }

            id++;
            // Cells past the end of the data set are made INVISIBLE, not GONE, so the remaining
            // cells keep their positions. Example: with 10 photos, row 2 shows photos 8 and 9 and
            // hides its third and fourth cells.
            if (id < mDataSet.size()) {
                holder.itemView.findViewById(R.id.ivTwo).setVisibility(View.VISIBLE);
                ImageView ivPhoto = (ImageView) holder.itemView.findViewById(R.id.ivTwo);
                Glide
                        .with(GalleryActivity.this)
                        .load(mDataSet.get(id).imageFile)
                        .centerCrop()
                        .into(ivPhoto);
                ivPhoto.setTag(TAG_KEY, id);
                ivPhoto.setOnClickListener(this);
                ivPhoto.setAlpha(id == mSelectedPhotoPosition ? 0.5f : 1.0f);
            } else {
                holder.itemView.findViewById(R.id.ivTwo).setVisibility(View.INVISIBLE);
            }

            id++;
            if (id < mDataSet.size()) {
                holder.itemView.findViewById(R.id.ivThree).setVisibility(View.VISIBLE);
                ImageView ivPhoto = (ImageView) holder.itemView.findViewById(R.id.ivThree);
                Glide
                        .with(GalleryActivity.this)
                        .load(mDataSet.get(id).imageFile)
                        .centerCrop()
                        .into(ivPhoto);
                ivPhoto.setTag(TAG_KEY, id);
                ivPhoto.setOnClickListener(this);
                ivPhoto.setAlpha(id == mSelectedPhotoPosition ? 0.5f : 1.0f);
            } else {
                holder.itemView.findViewById(R.id.ivThree).setVisibility(View.INVISIBLE);
            }

            id++;
            if (id < mDataSet.size()) {
                holder.itemView.findViewById(R.id.ivFour).setVisibility(View.VISIBLE);
                ImageView ivPhoto = (ImageView) holder.itemView.findViewById(R.id.ivFour);
                Glide
                        .with(GalleryActivity.this)
                        .load(mDataSet.get(id).imageFile)
                        .centerCrop()
                        .into(ivPhoto);
                ivPhoto.setTag(TAG_KEY, id);
                ivPhoto.setOnClickListener(this);
                ivPhoto.setAlpha(id == mSelectedPhotoPosition ? 0.5f : 1.0f);
            } else {
                holder.itemView.findViewById(R.id.ivFour).setVisibility(View.INVISIBLE);
            }

        }

        /**
         * Left empty so a whole-row click does nothing; selection comes only from the per-cell
         * listeners.
         */
        @Override
        protected void setupItemViewClickListener(CommonRecyclerViewHolder holder, PhotoBean bean, int pos) {

        }

        @Override
        public void onClick(View v) {
            // The tag holds the absolute photo index set during binding, not the row position.
            int id = (int) v.getTag(TAG_KEY);
            toSelectPhoto(id);
        }

        @Override
        public CommonRecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new CommonRecyclerViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_gallery, parent, false));
        }

        @Override
        public int getItemCount() {
            // Rounds photos / 4 up. Example: 10 photos give 2 + 1 = 3 rows, and 8 photos give
            // exactly 2.
            return mDataSet.size() / 4 + (mDataSet.size() % 4 == 0 ? 0 : 1);
        }
    }

    /**
     * Lists the albums, each with its first photo as cover, its folder name and its photo count.
     */
    private class AlbumListAdapter extends CommonRecyclerViewAdapter<AlbumBean, CommonRecyclerViewHolder> {

        public AlbumListAdapter(List<AlbumBean> dataSet) {
            super(dataSet);
        }

        @Override
        protected void bindDataToItemView(CommonRecyclerViewHolder holder, AlbumBean bean, int pos) {
            // Looked up inside the item view, so this tvPost is the item layout's label, not the
            // activity's post button.
            TextView tvAlbumName = (TextView) holder.itemView.findViewById(R.id.tvPost);
            ImageView ivAlbum = (ImageView) holder.itemView.findViewById(R.id.ivAlbum);
            TextView tvCount = (TextView) holder.itemView.findViewById(R.id.tvCount);
            Glide
                    .with(GalleryActivity.this)
                    .load(bean.photoBeanList.get(0).imageFile)
                    .centerCrop()
                    .into(ivAlbum);
            tvAlbumName.setText(bean.imageLastFileName);
            tvCount.setText(bean.photoBeanList.size() + "");
        }

        @Override
        public CommonRecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new CommonRecyclerViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_album, parent, false));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }
}
