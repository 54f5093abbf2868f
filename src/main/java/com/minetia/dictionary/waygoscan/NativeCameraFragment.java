/*
 * A fragment with two tabs over one screen: the camera tab shows a live CameraPreview_e, and the
 * gallery tab stops it and shows a still image in a TouchImageView. The camera is built by
 * initCamera. onCreateView builds it when setInitcameraable(true) came first, and
 * setInitcameraable builds it at once when the view already exists. The first gallery click reads
 * all images from MediaStore and groups their paths by folder. ImageFileAdapter then shows one row
 * per folder and ImageSelectAdapter shows a horizontal strip of one folder's images. Clicking a
 * folder row or a thumbnail sends the chosen path to the TouchImageView.
 */
package com.minetia.dictionary.waygoscan;

import android.annotation.SuppressLint;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.DrawableTypeRequest;
import com.bumptech.glide.Glide;
import com.flurry.android.FlurryAgent;
import com.minetia.dictionary.activity.activity.BaseActivity;
import com.minetia.dictionary.activity.adapter.BaseRecyclerAdapter;
import com.minetia.dictionary.view.GuideView;
import com.minetia.wcc.dictionary.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressLint("NewApi")
public class NativeCameraFragment extends Fragment {
    private static final String TAG = NativeCameraFragment.class.getCanonicalName();
    private CameraPreview_e preview;
    FrameLayout previewLayout;
    View view;
    /**
     * True until the first gallery click. That click opens the thumbnail strip, and later clicks
     * toggle between the strip and the folder list.
     */
    boolean firstenterclick = true;
    TextView tv_gallery;
    TextView tv_camera;
    LinearLayout ll_gallery;
    RecyclerView rv_imagefile;
    RecyclerView rv_imageselect;
    /**
     * Set through setInitcameraable and read by onCreateView to decide whether to build the camera
     * there.
     */
    boolean initcameraable = false;
    /**
     * Stays non-null after the first gallery query even though it is closed, which is what stops
     * the MediaStore query from running again.
     */
    Cursor cursor;
    ImageFileAdapter imageFileAdapter;
    ImageSelectAdapter imageSelectAdapter;
    TouchImageView tiv_scan;
    ImageView iv_redarrow;

    /**
     * Timestamps for the timing logs: t1 marks the end of the previous step, t2 the current one,
     * and t1 is reset after each log.
     */
    private long t1,t2;

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState)  {

        view =inflater.inflate(R.layout.fragment_native_camera, container, false);

        // Start time for the onCreateView timing log below.
        long t0=System.currentTimeMillis();

        // If setInitcameraable(true) ran before this view existed, the camera is built now. view
        // must already be assigned, because initCamera reads it.
        if(initcameraable)initCamera();
        tv_camera=(TextView)view.findViewById(R.id.tv_camera);
        tv_gallery=(TextView)view.findViewById(R.id.tv_gallery);
        rv_imagefile=(RecyclerView)view.findViewById(R.id.rv_imagefile);
        ll_gallery=(LinearLayout)view.findViewById(R.id.ll_gallery);
        iv_redarrow = (ImageView) view.findViewById(R.id.iv_redarrow);
        rv_imageselect=(RecyclerView)view.findViewById(R.id.rv_imageselect);
        tiv_scan=(TouchImageView)view.findViewById(R.id.tiv_scan);
        // The folder list scrolls vertically and the thumbnail strip scrolls horizontally.
        rv_imagefile.setLayoutManager(new LinearLayoutManager(getContext()));
        rv_imageselect.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        imageFileAdapter=new ImageFileAdapter();
        imageSelectAdapter=new ImageSelectAdapter();
        rv_imagefile.setAdapter(imageFileAdapter);
        rv_imageselect.setAdapter(imageSelectAdapter);

        tv_gallery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The guide dialog appears only while has_new_gallery is true, and the flag is
                // cleared right after, so it shows on the first click after the flag was set.
                if (BaseActivity.pref.getPreferenceBooleanValue("has_new_gallery")) {
                    ((BaseActivity) getActivity()).showGuideDialog(tv_gallery, GuideView.ShowPlace.BOTTOM, BaseActivity.lanPref.getPreferenceStringValue("tutorial_txt_1entergallery"), true);
                }
                BaseActivity.pref.setPreferenceBooleanValue("has_new_gallery", false);
                tiv_scan.setVisibility(View.VISIBLE);
                // previewLayout and preview are set only by initCamera, so they are skipped when
                // the camera was never initialised.
                if(preview!=null){
                    previewLayout.setVisibility(View.GONE);
                    preview.stopcamera(true);
                }

                Drawable drawable=getResources().getDrawable(R.drawable.bottom_line_t);
                // The underline spans the tab's current width and is 1dp tall converted to pixels,
                // for example 3px at density 3. setCompoundDrawables uses these bounds exactly as
                // set.
                drawable.setBounds(0, 0, tv_gallery.getWidth(),(int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, getContext().getResources().getDisplayMetrics()));
                tv_camera.setCompoundDrawables(null, null, null, null);
                tv_gallery.setCompoundDrawables(null, null, null, drawable);
                // The query runs only on the first gallery click and returns images ordered newest
                // first.
                if(cursor==null){
                    cursor = getContext().getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, null, null, MediaStore.Images.ImageColumns.DATE_ADDED + " desc");
                    // The map finds a folder's list by its path, while the list keeps folders in
                    // the order they were first met. Both hold the same list objects, so adding a
                    // path through the map also updates the list. With newest-first order, the
                    // folder holding the newest image comes first.
                    Map<String, List<String>> mGruopMap = new HashMap<String, List<String>>();
                    List<List<String>> mGroupMap = new ArrayList<List<String>>();
                    while (cursor.moveToNext()) {
                        //获取图片的路径
                        String path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
                        int degree = cursor.getInt(cursor.getColumnIndex(MediaStore.Images.Media.ORIENTATION));

                        //获取该图片的父路径名
                        String parentName = path.substring(0, path.lastIndexOf("/"));

                        //根据父路径名将图片放入到mGruopMap中
                        if (!mGruopMap.containsKey(parentName)) {
                            // For /sdcard/DCIM/Camera/a.jpg the key is /sdcard/DCIM/Camera. A
                            // folder seen for the first time gets a fresh list that starts with
                            // this path.
                            List<String> chileList = new ArrayList<String>();
                            chileList.add(path);
                            mGruopMap.put(parentName, chileList);
                            mGroupMap.add(chileList);
                        } else {
                            mGruopMap.get(parentName).add(path);
                        }

                    }
                    cursor.close();
                    imageFileAdapter.removeDatas();
                    imageFileAdapter.addDatas(mGroupMap);
                    imageSelectAdapter.removeDatas();
                    // With no images on the device, both lists stay empty and no image is shown.
                    // Otherwise the first folder fills the strip and its first, newest image is
                    // displayed.
                    if (!mGroupMap.isEmpty()) {
                        imageSelectAdapter.addDatas(mGroupMap.get(0));
                        tiv_scan.setImagePath(mGroupMap.get(0).get(0));
                    }
                }

                // The first click shows the strip with the up arrow and hides the folder list.
                // Later clicks toggle: if the list is hidden, it opens on a white background with
                // the down arrow and the click is logged; otherwise the view goes back to the
                // strip.
                if(firstenterclick){
                    FlurryAgent.logEvent("user_click_on_gallery_button");
                    iv_redarrow.setVisibility(View.VISIBLE);
                    iv_redarrow.setImageResource(R.mipmap.orange_red_arrow_up);
                    rv_imageselect.setVisibility(View.VISIBLE);
                    ll_gallery.setBackgroundColor(Color.TRANSPARENT);
                    rv_imagefile.setVisibility(View.GONE);
                    firstenterclick=false;
                } else{
                    if(rv_imagefile.getVisibility()==View.GONE){
                        FlurryAgent.logEvent("user_click_on_gallery_button");
                        iv_redarrow.setImageResource(R.mipmap.orange_red_arrow_down);
                        ll_gallery.setBackgroundColor(Color.WHITE);
                        rv_imagefile.setVisibility(View.VISIBLE);
                        rv_imageselect.setVisibility(View.GONE);
                    }else{
                        iv_redarrow.setImageResource(R.mipmap.orange_red_arrow_up);
                        rv_imageselect.setVisibility(View.VISIBLE);
                        ll_gallery.setBackgroundColor(Color.TRANSPARENT);
                        rv_imagefile.setVisibility(View.GONE);
                    }

                }

            }
        });

        tv_camera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The camera tab reverses the gallery tab. The arrow, scan image, folder list and
                // strip are hidden, and the preview layout is shown again if the camera was built.
                iv_redarrow.setVisibility(View.INVISIBLE);
                if(preview!=null){
                    preview.stopcamera(false);
                    previewLayout.setVisibility(View.VISIBLE);
                }
                tiv_scan.setVisibility(View.GONE);
                Drawable drawable=getResources().getDrawable(R.drawable.bottom_line_t);
                drawable.setBounds(0, 0, tv_camera.getWidth(),(int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, getContext().getResources().getDisplayMetrics()));
                tv_gallery.setCompoundDrawables(null, null, null, null);
                tv_camera.setCompoundDrawables(null, null, null, drawable);
                ll_gallery.setBackgroundColor(Color.TRANSPARENT);
                rv_imagefile.setVisibility(View.GONE);
                rv_imageselect.setVisibility(View.GONE);
            }
        });

        // t1 now marks the end of onCreateView, so onStart can log the gap.
        t1 = System.currentTimeMillis();
        Log.e("ScanAcitvity", "NativeCameraFragment:" +(t1 - t0) + "ms" );


        // The red arrow points to the gallery only while has_new_gallery is still true.
        if (BaseActivity.pref.getPreferenceBooleanValue("has_new_gallery")) {
            iv_redarrow.setVisibility(View.VISIBLE);
        } else {
            iv_redarrow.setVisibility(View.INVISIBLE);
        }

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Logs the time since onCreateView ended, then resets t1 for the onResume log.
        t2 = System.currentTimeMillis();
        Log.e("ScanAcitvity", "NativeCameraFragmt:onStart" +(t2 - t1) + "ms" );
        t1 = System.currentTimeMillis();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Logs the time since onStart, measured from the t1 that onStart reset.
        t2 = System.currentTimeMillis();
        Log.e("ScanAcitvity", "NativeCameraFragmt:onRusume" +(t2 - t1) + "ms" );
        t1 = System.currentTimeMillis();
    }



    /**
     * Needs view to be set, because both the preview and the lookup of camera_preview use it. Each
     * call adds one more preview to the layout.
     */
    public void initCamera(){
        // Create the camera preview and add it to the preview layout.
        preview = new CameraPreview_e(getActivity(),view);
        previewLayout = (FrameLayout) view.findViewById(R.id.camera_preview);
        previewLayout.addView(preview);
    }

    /**
     * Stores the flag for onCreateView. When the view already exists, it calls initCamera at once.
     */
    public void setInitcameraable(boolean initcameraable) {
        this.initcameraable = initcameraable;
        if(view!=null)initCamera();
    }

    @Override
    public void onDestroy() {
        // preview is null when the camera was never built, so there is nothing to release.
        if(preview!=null) preview.releaseCameraAndPreview();
        super.onDestroy();
    }

    /**
     * Each item is one folder's list of image paths, newest first, as built by the gallery query.
     */
    public class ImageFileAdapter extends BaseRecyclerAdapter<List<String>> {
        @Override
        public RecyclerView.ViewHolder onCreate(final ViewGroup parent, int viewType) {
            return new MyViewHolder(LayoutInflater.from(getContext()).inflate(R.layout.item_imagefile, parent, false));
        }

        @Override
        public void onBind(RecyclerView.ViewHolder viewHolder, int RealPosition, final List<String> data) {
            MyViewHolder holder = (MyViewHolder) viewHolder;
            // The row shows the image count, the folder's last path segment and the first image as
            // its cover. For /sdcard/DCIM/Camera/a.jpg, path is /sdcard/DCIM/Camera and file is
            // Camera.
            holder.tv_num.setText(""+data.size());
            final String path = data.get(0).substring(0, data.get(0).lastIndexOf("/"));
            String file=path.substring(path.lastIndexOf("/")+1);
            holder.tv_path.setText(file);
            Glide.with(getContext()).load(data.get(0)).into(holder.iv_file);
        }

        class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            View layout;
            TextView tv_num;
            ImageView iv_file;
            TextView tv_path;

            public MyViewHolder(View itemView) {
                super(itemView);
                layout = itemView;
                tv_num=(TextView)itemView.findViewById(R.id.tvNum);
                iv_file=(ImageView)itemView.findViewById(R.id.iv_file);
                tv_path=(TextView)itemView.findViewById(R.id.tv_path);
                // Only the ll_content area reacts to clicks, not the whole row.
                itemView.findViewById(R.id.ll_content).setOnClickListener(this);
            }

            @Override
            public void onClick(View view) {
                // Picking a folder swaps the folder list for the strip, loads that folder's paths
                // into the strip and shows its first image.
                rv_imageselect.setVisibility(View.VISIBLE);
                ll_gallery.setBackgroundColor(Color.TRANSPARENT);
                rv_imagefile.setVisibility(View.GONE);
                imageSelectAdapter.checkview=0;
                imageSelectAdapter.removeDatas();
                imageSelectAdapter.addDatas(getDatas().get(getRealPosition(MyViewHolder.this)));
                tiv_scan.setImagePath(getDatas().get(getRealPosition(MyViewHolder.this)).get(0));
            }
        }
    }

    /**
     * Each item is a single image path, shown as a thumbnail in the horizontal strip.
     */
    public class ImageSelectAdapter extends BaseRecyclerAdapter<String> {
        /**
         * Position of the highlighted thumbnail. It starts at 0 and is reset to 0 when another
         * folder is loaded, so the first thumbnail is highlighted.
         */
        int checkview;
        @Override
        public RecyclerView.ViewHolder onCreate(final ViewGroup parent, int viewType) {
            return new MyViewHolder(LayoutInflater.from(getContext()).inflate(R.layout.item_imageselect, parent, false));
        }

        @Override
        public void onBind(RecyclerView.ViewHolder viewHolder, int RealPosition, final String data) {
            // Each path is turned into a file URI before Glide loads it.
            Uri uri = Uri.fromFile(new File(data));
            DrawableTypeRequest<Uri> holdson= Glide.with(getContext()).load(uri);
            MyViewHolder holder=(MyViewHolder)viewHolder;
            holdson.into(holder.iv_select);
            // Only the row at checkview shows the highlight. Every other row hides it explicitly,
            // because a recycled holder may still show it from earlier use.
            if(RealPosition==checkview)holder.v_check.setVisibility(View.VISIBLE);
            else holder.v_check.setVisibility(View.GONE);
        }

        class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            View layout;
            ImageView iv_select;
            View v_check;

            public MyViewHolder(View itemView) {
                super(itemView);
                layout = itemView;
                iv_select = (ImageView) itemView.findViewById(R.id.iv_select);
                v_check = itemView.findViewById(R.id.v_check);
                layout.setOnClickListener(this);
            }

            @Override
            public void onClick(View view) {
                // Moves the highlight to this row and shows this image. notifyDataSetChanged
                // rebinds every row, so the old highlight is cleared.
                checkview=getRealPosition(MyViewHolder.this);
                tiv_scan.setImagePath(getDatas().get(getRealPosition(MyViewHolder.this)));
                notifyDataSetChanged();
            }
        }
    }




}
