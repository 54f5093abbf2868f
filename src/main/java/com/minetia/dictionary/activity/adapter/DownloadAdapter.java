/*
 * Backs a ListView of downloadable packages. Each row reads the package's state integer from
 * preferences, keyed by the bean's key, and shows title, size, a status label or icon and, while
 * downloading, a progress bar. Tapping a row asks for storage permission, then starts
 * DownloadServiceNew for the bean or offers an update, depending on that state. A slide-in action
 * panel offers reload and delete, both confirmed through the host activity's two-button dialog,
 * whose Handler acts only on message what 1. Reload and delete remove the stored and unzipped
 * folders on a ThreadWrap worker and reset the preference state. Several paths cast the context to
 * Activity, BaseActivity and DownloadActivity.
 */
package com.minetia.dictionary.activity.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.minetia.core.util.BaseUtils;
import com.minetia.dictionary.DicApplication;
import com.minetia.dictionary.PreferencesWrapper;
import com.minetia.dictionary.UI.dialog.SearchDialog;
import com.minetia.dictionary.activity.activity.BaseActivity;
import com.minetia.dictionary.activity.activity.DownloadActivity;
import com.minetia.dictionary.model.DownloadBean;
import com.minetia.dictionary.service.DownloadServiceNew;
import com.minetia.dictionary.util.FileUtil;
import com.minetia.dictionary.util.ThreadWrap;
import com.minetia.dictionary.util.permission.PermissionHelper;
import com.minetia.wcc.dictionary.R;

import java.util.ArrayList;

public class DownloadAdapter extends BaseAdapter {
    /**
     * The adapter reads this list by position; setDownloadList swaps it, and a null list counts as
     * empty in getCount.
     */
    private ArrayList<DownloadBean> downloadList;
    private Context context;
    /**
     * Becomes true once the user confirms downloading off Wi-Fi. It never goes back to false in
     * this adapter, so later taps skip the prompt.
     */
    private boolean allowMobileData;

    public DownloadAdapter(ArrayList<DownloadBean> downloadList, Context context) {
        this.downloadList = downloadList;
        this.context = context;
    }

    @Override
    public int getCount() {

        return downloadList == null ? 0 : downloadList.size();
    }

    @Override
    public Object getItem(int position) {

        return downloadList.get(position);
    }

    @Override
    public long getItemId(int position) {

        // The position doubles as the id, so ids are not stable across list changes.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final DownloadBean downloadBean = downloadList.get(position);
        int itemState;
        final String downloadItem = downloadBean.getKey();
        // Read once per getView call to choose the row's look below; the listeners read the state
        // again when they fire, since it may have changed by then.
        itemState = PreferencesWrapper.getInstanse(context).getPreferenceIntValue(downloadItem);
        final ViewHolder holder;
        if (convertView == null) {
            // Inflated without a parent; the holder then caches every child view so recycled rows
            // skip findViewById.
            convertView = LayoutInflater.from(context).inflate(R.layout.download_item, null);
            holder = new ViewHolder();
            holder.iv_download_more = (ImageView) convertView.findViewById(R.id.iv_download_more);
            holder.tv_size = (TextView) convertView.findViewById(R.id.tv_size);
            holder.tvTitle = (TextView) convertView.findViewById(R.id.tvTitle);
            holder.tvState = (TextView) convertView.findViewById(R.id.tvState);
            holder.ll_more = (LinearLayout) convertView.findViewById(R.id.ll_moreaction);
            holder.tvreload = (TextView) convertView.findViewById(R.id.tv_reload);
            holder.tvdelete = (TextView) convertView.findViewById(R.id.tv_delete);
            holder.progress = (ProgressBar) convertView.findViewById(R.id.progressDownload);
            holder.iv_state = (ImageView) convertView.findViewById(R.id.iv_download_state);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final ViewHolder finalViewHolder = holder;
        // holder.bean is what the progress listener compares against, so it has to be set before
        // the listener is registered.
        holder.bean = downloadBean;
        // Each getView call registers another listener on the bean, including for recycled rows.
        downloadBean.addProgressChangeListener(new DownloadBean.ProgressChangeListener() {
            @Override
            public void onProgressChanged() {
                // The row may show another bean by now.
                if (finalViewHolder.bean != downloadBean) {
                    return;
                }
                int state = PreferencesWrapper.getInstanse(context).getPreferenceIntValue(downloadItem);
                // Only state 1 touches the bar, using raw byte sizes cast to int as max and
                // progress rather than a percentage.
                if (state == 1) {
                    finalViewHolder.progress.setVisibility(View.VISIBLE);
                    finalViewHolder.progress.setMax((int) downloadBean.getTotalSize());
                    finalViewHolder.progress.setProgress((int) downloadBean.getCurrentSize());
                }
            }
        });

        holder.tv_size.setText(downloadBean.getSizefortitle());
        // An ACTION_DOWN anywhere on the row slides an open action panel away; returning false
        // lets the same touch go on to the click listener.
        convertView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    if (finalViewHolder.ll_more.getVisibility() == View.VISIBLE) {
                        dissrl(finalViewHolder.ll_more);
                    }
                }
                return false;
            }
        });
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps while the action panel is visible start nothing.
                if (finalViewHolder.ll_more.getVisibility() != View.VISIBLE) {
                    PermissionHelper.requestStorage((Activity) context, new PermissionHelper.PermissionHelperResult() {
                        @Override
                        public void onResult(boolean result) {
                            if (result) {
                                // Key and state are read again inside the permission callback,
                                // which may arrive later than the tap, and this time through
                                // BaseActivity.pref.
                                String downloadItem = downloadList.get(position).getKey();
                                int itemState = BaseActivity.pref.getPreferenceIntValue(downloadItem);

                                // State 2 is shown as complete below, so tapping a finished
                                // package does nothing.
                                if (itemState == 2) {
                                    return;
                                } else if (itemState == 1 || itemState == -2
                                        || itemState == 0 || itemState == 3) {
                                    // Off Wi-Fi and without earlier consent, the service starts
                                    // only from the dialog's handler; confirming also sets
                                    // allowMobileData for the rest of this adapter's life.
                                    if (!allowMobileData && !((DownloadActivity) context).isConnectedWIFI()) {
                                        String text = ((DownloadActivity) context).lanPref.getPreferenceStringValue("app_error_txt_networknotwifi");
                                        String noText = ((DownloadActivity) context).lanPref.getPreferenceStringValue("app_btn_no");
                                        String yesText = ((DownloadActivity) context).lanPref.getPreferenceStringValue("app_btn_yes");
                                        Handler handler = new Handler() {
                                            @Override
                                            public void handleMessage(Message msg) {
                                                if (msg.what == 1) {
                                                    allowMobileData = true;
                                                    Intent intent = new Intent(context, DownloadServiceNew.class);
                                                    // The bean itself travels to DownloadServiceNew as
                                                    // the key_download_bean extra.
                                                    intent.putExtra("key_download_bean", downloadList.get(position));
                                                    context.startService(intent);
                                                }
                                            }
                                        };
                                        ((BaseActivity) context).showTwoBtnsDialog("downloadDialog", "",
                                                text, noText, yesText, handler, -1);
                                    } else {
                                        Intent intent = new Intent(context, DownloadServiceNew.class);
                                        intent.putExtra("key_download_bean", downloadList.get(position));
                                        context.startService(intent);
                                    }

                                } else if (itemState == 66) {
                                    // The language preference text is a format string filled with
                                    // the package name, and confirming calls reload to fetch the
                                    // package again.
                                    String msg = String.format(((DownloadActivity) context).lanPref.getPreferenceStringValue("app_txt_updatedpackagemsg"), downloadList.get(position).getName());
                                    String update = ((DownloadActivity) context).lanPref.getPreferenceStringValue("common_btn_downloadnow");
                                    String later = ((DownloadActivity) context).lanPref.getPreferenceStringValue("app_btn_later");
                                    Handler handler = new Handler() {
                                        @Override
                                        public void handleMessage(Message msg) {
                                            if (msg.what == 1) {
                                                reload(downloadBean);
                                            }
                                        }
                                    };
                                    ((BaseActivity) context).showTwoBtnsDialog("updateDialog", "",
                                            msg, later, update, handler, -1);
                                }
                                // Runs as soon as a dialog is shown or the service start is
                                // requested, not when the download finishes.
                                notifyDataSetChanged();
                            }
                        }
                    });
                }
            }
        });
        holder.iv_download_more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Slides the action panel in from the right; the row's touch listener slides it
                // out again.
                showrl(finalViewHolder.ll_more);
            }
        });
        holder.tvreload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PermissionHelper.requestStorage((Activity) context, new PermissionHelper.PermissionHelperResult() {
                    @Override
                    public void onResult(boolean result) {
                        if (result) {
                            String title = ((BaseActivity) context).lanPref.getPreferenceStringValue("app_dl_reloadpackage");
                            String text = ((BaseActivity) context).lanPref.getPreferenceStringValue("app_dl_txt_reloadconfirm");
                            String no = ((BaseActivity) context).lanPref.getPreferenceStringValue("app_button_cancel");
                            String yes = ((BaseActivity) context).lanPref.getPreferenceStringValue("app_btn_reload");
                            Handler handler = new Handler() {
                                @Override
                                public void handleMessage(Message msg) {
                                    // The panel slides away whichever button was pressed; only
                                    // what 1 goes on to reload.
                                    dissrl(finalViewHolder.ll_more);
                                    if (msg.what == 1) {
                                        reload(downloadBean);
                                    }
                                }
                            };
                            ((BaseActivity) context).showTwoBtnsDialog("ReloadDownloadsDialog", title, text, no, yes, handler, -1);
                        }
                    }
                });

            }
        });
        holder.tvdelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PermissionHelper.requestStorage((Activity) context, new PermissionHelper.PermissionHelperResult() {
                    @Override
                    public void onResult(boolean result) {
                        if (result) {
                            String title = ((BaseActivity) context).lanPref.getPreferenceStringValue("app_dl_txt_deletepackage");
                            String text = ((BaseActivity) context).lanPref.getPreferenceStringValue("app_dl_txt_deleteconfirm");
                            String no = ((BaseActivity) context).lanPref.getPreferenceStringValue("app_button_cancel");
                            String yes = ((BaseActivity) context).lanPref.getPreferenceStringValue("app_button_delete");
                            Handler handler = new Handler() {
                                @Override
                                public void handleMessage(Message msg) {
                                    if (msg.what == 1) {
                                        ((BaseActivity) context).showLoadingDialog("operateDownloadDialog", SearchDialog.class);
                                        dissrl(finalViewHolder.ll_more);
                                        // Both folders are deleted and the state reset to 0 on a
                                        // worker thread; a refresh broadcast is sent and the
                                        // loading dialog closed from that worker.
                                        new ThreadWrap(new Runnable() {
                                            @Override
                                            public void run() {
                                                Log.e("currentThread", Thread.currentThread().getName());
                                                FileUtil.deleteFolder(downloadBean.getStorePath());
                                                FileUtil.deleteFolder(downloadBean.getUnzipPath());
                                                // State 0 makes the row show the start label on its
                                                // next bind.
                                                PreferencesWrapper.getInstanse(DicApplication.getContext()).setPreferenceIntValue(downloadBean.getKey(), 0);
                                                DicApplication.sendBroadCast(new Intent("com.minetia.dictionary.intent.refresh.ui"));
                                                ((BaseActivity) context).dismissDialog("operateDownloadDialog");
                                            }
                                        }).start();
                                        // Runs on the handler's thread right away, while the
                                        // worker may still be deleting. Beans whose key contains
                                        // "Gif" stay in the activity's list and are only reset to
                                        // state 0.
                                        if (!downloadBean.getKey().contains("Gif")) {
                                            ((DownloadActivity) context).getDownloadList().remove(downloadBean);
                                            ((DownloadActivity) context).fresh();
                                        }
                                    }
                                }
                            };
                            ((BaseActivity) context).showTwoBtnsDialog("deleteDownloadsDialog", title, text, no, yes, handler, -1);
                        }
                    }
                });
            }
        });// 删除区域设置点击事件
        // 必须设置text的出现
        holder.tvState.setVisibility(View.VISIBLE);
        // Visibility and drawables are reset before the switch because a recycled row may still
        // carry another state's settings, such as the right-hand drawable and padding set for
        // state 66.
        holder.iv_state.setVisibility(View.VISIBLE);
        holder.tvState.setCompoundDrawablePadding(0);
        holder.tvState.setCompoundDrawables(null, null, null, null);
        // 0 shows the start label, -2 and 3 the stopped label and icon, 2 the complete label and
        // done icon, 1 the progress bar, 66 the update label with an 8dp-padded drawable. Any
        // other value sets no title or label.
        switch (itemState) {
            case 0:
                holder.progress.setVisibility(View.GONE);
                holder.tvTitle.setText(downloadBean.getName()); // 设置文字
                holder.tvState.setText(context.getString(R.string.start));
                holder.iv_state.setVisibility(View.INVISIBLE);
                break;
            case -2:
            case 3:
                holder.tvTitle.setText(downloadBean.getName());
                holder.tvState.setText(context.getString(R.string.stopped));
                holder.progress.setVisibility(View.GONE);
                holder.iv_state.setImageResource(R.drawable.download_stopped);
                break;
            case 2: // 下载完成
                holder.iv_state.setImageResource(R.mipmap.done_icon_copy);
                holder.progress.setVisibility(View.GONE);
                holder.tvTitle.setText(downloadBean.getName());
                holder.tvState.setText(context.getResources().getString(R.string.complete));
                break;
            case 1: // 下载中
                holder.tvState.setVisibility(View.GONE);
                holder.tvTitle.setText(downloadBean.getName());
                holder.iv_state.setVisibility(View.INVISIBLE);
                holder.progress.setVisibility(View.VISIBLE);
                holder.progress.setMax((int) downloadBean.getTotalSize());// 设置最大值，具体大小，而不是百分比
                holder.progress.setProgress((int) downloadBean.getCurrentSize());// 设置当前进度
                break;
            case 66:
                holder.progress.setVisibility(View.GONE);
                holder.tvTitle.setText(downloadBean.getName());
                holder.tvState.setText(context.getString(R.string.update));
                holder.iv_state.setVisibility(View.INVISIBLE);
                holder.tvState.setCompoundDrawablePadding((int) BaseUtils.dp2px(8));
                holder.tvState.setCompoundDrawablesWithIntrinsicBounds(null, null,
                        convertView.getResources().getDrawable(R.drawable.dian), null);
                break;
            default:// 异常
                break;
        }
        return convertView;
    }

    /**
     * Slides the panel from an offset of its own width to 0 over 500 ms; fillAfter keeps it at the
     * end position once the animation stops.
     */
    public void showrl(final LinearLayout linearLayout) {
        linearLayout.setVisibility(View.VISIBLE);
        linearLayout.clearAnimation();
        Animation tran = new TranslateAnimation(
                linearLayout.getWidth(), 0, 0, 0);
        tran.setDuration(500);
        tran.setFillAfter(true);
        linearLayout.startAnimation(tran);
    }


    public void dissrl(final LinearLayout linearLayout) {
        // Starts from the panel's translationX, not from the position the slide-in animation left
        // it at.
        Animation tranDiss = new TranslateAnimation(linearLayout.getTranslationX()
                , linearLayout.getWidth(), 0, 0);
        linearLayout.clearAnimation();
        // Duration scales with the distance left: width 300 and translationX 0 gives 300 * 500 /
        // 300 = 500 ms, translationX 150 gives 250 ms.
        tranDiss.setDuration((long) ((linearLayout.getWidth() - linearLayout.getTranslationX()) * 500f / linearLayout.getWidth()));
        tranDiss.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Only hidden once the slide ends, and as INVISIBLE, so the panel keeps its layout
                // space and the visibility checks see it as open until then.
                linearLayout.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        linearLayout.startAnimation(tranDiss);

    }

    /**
     * Behind a loading dialog, deletes both folders, sets the state to -2 and starts
     * DownloadServiceNew with the bean, all on a worker thread that also dismisses the dialog.
     */
    private void reload(final DownloadBean downloadBean) {
        ((BaseActivity) context).showLoadingDialog("EditDownloadDialog", SearchDialog.class);
        new ThreadWrap(new Runnable() {
            @Override
            public void run() {
                FileUtil.deleteFolder(downloadBean.getStorePath());
                FileUtil.deleteFolder(downloadBean.getUnzipPath());
                // State -2 is shown as stopped, and a tap in that state starts the download again.
                PreferencesWrapper.getInstanse(DicApplication.getContext()).setPreferenceIntValue(downloadBean.getKey(), -2);
                Intent intent = new Intent(context, DownloadServiceNew.class);
                intent.putExtra("key_download_bean", downloadBean);
                context.startService(intent);
                ((BaseActivity) context).dismissDialog("EditDownloadDialog");
            }
        }).start();
    }

    public void setDownloadList(ArrayList<DownloadBean> downloadList) {
        // Only replaces the reference; notifyDataSetChanged is not called here.
        this.downloadList = downloadList;
    }

    /**
     * Caches a row's child views in its tag, plus the bean the row is showing at the moment.
     */
    public static class ViewHolder {
        TextView tvTitle;
        TextView tvState;
        TextView tv_size;
        ProgressBar progress;
        ImageView iv_download_more;
        LinearLayout ll_more;
        TextView tvdelete;
        TextView tvreload;
        ImageView iv_state;
        /**
         * Compared by identity in the progress listener to ignore updates for a bean the row no
         * longer shows.
         */
        DownloadBean bean;
    }
}
