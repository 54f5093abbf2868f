/*
 * Builds the account and settings page: every TextView in the layout goes to one click handler,
 * which opens a sub-page, rates the app, drafts a feedback mail, runs a backup or logs out. The
 * membership manager's nickname decides whether the login button or the sync and logout buttons
 * are shown. Several entries clear a preference flag when opened, and refresh, run on each resume,
 * reads the same flags to show or hide the matching red dots. Backup and logout chain asynchronous
 * sync and membership callbacks behind a loading dialog, and their failures go through errorCodeDo
 * into a one-button tip dialog.
 */
package com.minetia.dictionary.activity.fragment;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.MailTo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.minetia.common.platforms.GBUserInfo;
import com.minetia.core.util.BaseUtils;
import com.minetia.core.util.VersionUtil;
import com.minetia.dictionary.UI.dialog.ReInputPasswordDialog;
import com.minetia.dictionary.UI.dialog.SearchDialog;
import com.minetia.dictionary.UI.dialog.memberShipTipDialog;
import com.minetia.dictionary.activity.activity.BaseActivity;
import com.minetia.dictionary.activity.activity.CoinsBalanceActivity;
import com.minetia.dictionary.activity.activity.CopyRightActivity;
import com.minetia.dictionary.activity.activity.HandWrittingActivity;
import com.minetia.dictionary.activity.activity.LoginActivity;
import com.minetia.dictionary.activity.activity.MainActivity;
import com.minetia.dictionary.activity.activity.MaterialsActivity;
import com.minetia.dictionary.activity.activity.MyFavouriteActivity;
import com.minetia.dictionary.activity.activity.MyMemoryNoteActivity;
import com.minetia.dictionary.activity.activity.PostsActivity;
import com.minetia.dictionary.activity.activity.ReminderActivity;
import com.minetia.dictionary.activity.activity.ResourcesActivity;
import com.minetia.dictionary.activity.activity.SettingActivity;
import com.minetia.dictionary.activity.activity.StudyRecordActivity;
import com.minetia.dictionary.datasync.impl.DoSyncManagerImpl;
import com.minetia.dictionary.datasync.inf.AfterSyncCallBack;
import com.minetia.dictionary.db.DataManageFactory;
import com.minetia.dictionary.memberShip.MemberShipManager;
import com.minetia.dictionary.util.DMPUtil;
import com.minetia.dictionary.util.http.DicHttp;
import com.minetia.dictionary.util.permission.PermissionHelper;
import com.minetia.wcc.dictionary.R;

public class MeFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Root view stored by initView; checklogin and refresh look up their child views through it,
     * and checklogin does nothing while it is still null.
     */
    View view;

    private final int Rqst_ToMarket = 801;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_me;
    }

    @Override
    protected void initView(View view) {
        // The root is kept before initchidren and checklogin run, because checklogin reads it and
        // skips all work while it is null.
        this.view = view;
        tv_vertion = (TextView) this.view.findViewById(R.id.tv_vertion);
        // The localized format string gets "V" plus the version name, so version name 3.2 fills
        // its placeholder with "V3.2".
        tv_vertion.setText(String.format(lanPref.getPreferenceStringValue("me_txt_wccdictversion"), "V" + VersionUtil.getVersionName(getContext())));
        // Registers this fragment as the click listener of every TextView under the root, which is
        // what routes those views into onClick.
        initchidren(this.view);
        // Sets the initial visibility of the login, sync and logout buttons from the current login
        // state.
        checklogin();
    }

    TextView tv_vertion;

    @Override
    public void onClick(View view) {
        // Only TextViews receive this listener, through initchidren, so the cast below holds for
        // every view that can reach this method. The clicked view's text is passed as "title" to
        // whichever page is opened.
        Bundle bundle = new Bundle();
        bundle.putString("title", ((TextView) view).getText().toString());
        switch (view.getId()) {
            case R.id.tvMemoryNote:
                // An empty or missing token sends the user to the login screen. The MAIN_LOGIN
                // request code lets the result come back to this fragment, and the method returns
                // before the page is opened.
                if (BaseUtils.isNullOrEmpty(MemberShipManager.getInstance().getToken())) {
                    startActivityForResult(new Intent(getContext(), LoginActivity.class), MainActivity.MAIN_LOGIN);
                    return;
                }
                FlurryAgent.logEvent("user_click_on_mymemorynote_button");
                // Clearing this flag hides the memory-note red dot the next time refresh runs on
                // resume. Each dot-clearing case in this switch pairs with one check in refresh.
                pref.setPreferenceBooleanValue("PREF_Me_MYMEMORY_DOT_HAS_SHOW", false);
                ((BaseActivity) getActivity()).gotoPager(MyMemoryNoteActivity.class, bundle);
                break;
            case R.id.tvMyFavourite:
                if (BaseUtils.isNullOrEmpty(MemberShipManager.getInstance().getToken())) {
                    startActivityForResult(new Intent(getContext(), LoginActivity.class), MainActivity.MAIN_LOGIN);
                    return;
                }
                FlurryAgent.logEvent("user_click_on_myfavorite_button");
                pref.setPreferenceBooleanValue("PREF_Me_MYFAVOURITE_DOT_HAS_SHOW", false);
                ((BaseActivity) getActivity()).gotoPager(MyFavouriteActivity.class, bundle);
                break;
            case R.id.tv_reminder:
                ((BaseActivity) getActivity()).gotoPager(ReminderActivity.class, bundle);
                break;
            case R.id.tv_materials:
                pref.setPreferenceBooleanValue("PREF_Me_MATER_DOT_HAS_SHOW", false);
                ((BaseActivity) getActivity()).gotoPager(MaterialsActivity.class, bundle);
                break;
            case R.id.tv_record:
                // Clears the flag that refresh reads for the study-record red dot.
                pref.setPreferenceBooleanValue("has_new_record", false);
                FlurryAgent.logEvent("user_click_on_studyrecord_button");
                ((BaseActivity) getActivity()).gotoPager(StudyRecordActivity.class, bundle);
                break;
            case R.id.tv_posts:
                pref.setPreferenceBooleanValue("has_new_posts", false);
                ((BaseActivity) getActivity()).gotoPager(PostsActivity.class, bundle);
                break;
            case R.id.tv_coins:
                ((BaseActivity) getActivity()).gotoPager(CoinsBalanceActivity.class, bundle);
                break;
            case R.id.tv_resources:
                ((BaseActivity) getActivity()).gotoPager(ResourcesActivity.class, bundle);
                break;
            case R.id.tv_setting:
                pref.setPreferenceBooleanValue("PREF_Me_APPSETTING_DOT_HAS_SHOW", false);
                ((BaseActivity) getActivity()).gotoPager(SettingActivity.class, bundle);
                break;
            case R.id.tv_HandWritting:
                ((BaseActivity) getActivity()).gotoPager(HandWrittingActivity.class, bundle);
                break;
            case R.id.tv_copyright:
                ((BaseActivity) getActivity()).gotoPager(CopyRightActivity.class, bundle);
                break;
            case R.id.bt_rate_us:
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(String.format("market://details?id=%s", getActivity().getPackageName())));
                try {
                    getActivity().startActivityForResult(intent, BaseActivity.Rqst_ToMarket);
                } catch (ActivityNotFoundException e) {
                    DMPUtil.log("No market app: " + e.getMessage());
                }
                break;
            case R.id.bt_sent_us:
                // MailTo splits the fixed mailto string into its To and Cc parts, which become the
                // recipients and the copy list of the send intent.
                MailTo mailTo = MailTo.parse("mailto:support@feedback.example");
                final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
                emailIntent.putExtra(Intent.EXTRA_SUBJECT, lanPref.getPreferenceStringValue("feedback_txt_feedackforwccdict"));
                emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{mailTo.getTo()});
                emailIntent.putExtra(Intent.EXTRA_CC, mailTo.getCc());
                String email = "";
                // The body's email slot stays empty when the membership manager says a login is
                // needed or when no user info is available. Otherwise it holds the stored account
                // email.
                if (MemberShipManager.getInstance().needToLogin()) {
                   email = "";
                } else {
                    GBUserInfo userInfo = MemberShipManager.getInstance().getUserInfo();
                    if (userInfo != null) {
                        email = userInfo.getEmail();
                    }
                }
                // The localized body template is filled in order with the user's email, the app
                // version name, the device model, the literal "Android" and the OS release.
                emailIntent.putExtra(Intent.EXTRA_TEXT,
                        String.format(lanPref.getPreferenceStringValue("feedback_txt_feedackforwccdictinfo"),
                                email,
                                VersionUtil.getVersionName(getActivity()),
                                Build.MODEL,
                                "Android",
                                Build.VERSION.RELEASE));
                emailIntent.setType("plain/text");
                try {
                    startActivity(emailIntent);
                    // The click_feedback flag is set only after startActivity returns without
                    // throwing. When no app handles the intent, the exception is caught, the flag
                    // stays unchanged, and only a log line is written.
                    pref.setPreferenceBooleanValue("click_feedback", true);
                } catch (ActivityNotFoundException e) {
                    DMPUtil.log("No mail app: " + e.getMessage());
                }
                break;
            case R.id.bt_sync:
                // The backup runs only after storage permission is granted. A refusal shows a long
                // toast and skips the backup entirely.
                PermissionHelper.requestStorage(getActivity(), new PermissionHelper.PermissionHelperResult() {
                    @Override
                    public void onResult(boolean result) {
                        if(result){
                            sync();
                        }else{
                            Toast.makeText(getContext(),"Need Storage Permission", Toast.LENGTH_LONG).show();
                        }
                    }
                });
                break;
            case R.id.btnLogout:
                //上传设置信息
                DicHttp.uploadSettingInfo(null);
                ((BaseActivity) getActivity()).showLoadingDialog("logOutLoading", SearchDialog.class);
                // Every non-success callback in this chain dismisses "logOutLoading", so the
                // loading dialog never stays up after a failure, a cancel or a timeout.
                DoSyncManagerImpl.getInstance().doSyncByTime(new AfterSyncCallBack() {
                    @Override
                    public void onSuccess() {
                        // Owned products are backed up only after the sync succeeds, so a failed
                        // sync stops the logout before any membership call is made.
                        MemberShipManager.getInstance().backUpOwnedProducts(new MemberShipManager.memberShipCallBack() {
                            @Override
                            public void success(Object msg) {
                                // Logout is the last network step. Its success handler alone
                                // clears local state, and it moves that work onto the UI thread.
                                MemberShipManager.getInstance().logout(new MemberShipManager.memberShipCallBack() {
                                    @Override
                                    public void success(Object msg) {
                                        ((BaseActivity) getActivity()).dismissDialog("logOutLoading");
                                        ((BaseActivity) getActivity()).runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                DMPUtil.showWhiteToast("Log out success!");
                                                // Clears the local data for data-manager instance 0.
                                                // The preference writes that follow force the
                                                // download list to refresh and reset the coin flags,
                                                // and MainActivity then updates the visible buttons
                                                // through its checklogin.
                                                DataManageFactory.getDataManageInstance(0).logout();
                                                //退出之后需要更新下载列表
                                                pref.setPreferenceBooleanValue("pref_refresh_downloadlist", true);
                                                pref.setPreferenceBooleanValue("pref_has_coins", false);
                                                pref.setPreferenceIntValue("not_adding_coins", 0);
                                                ((MainActivity) getActivity()).checklogin();
                                            }
                                        });
                                    }

                                    @Override
                                    public void fail(Object error) {
                                        ((BaseActivity) getActivity()).dismissDialog("logOutLoading");
                                        // The error object is cast to String before errorCodeDo
                                        // maps it to a message.
                                        errorCodeDo((String) error);
                                    }

                                    @Override
                                    public void cancel() {
                                        ((BaseActivity) getActivity()).dismissDialog("logOutLoading");
                                        errorCodeDo("GB2411055");
                                    }

                                    @Override
                                    public void timeOut() {
                                        ((BaseActivity) getActivity()).dismissDialog("logOutLoading");
                                        errorCodeDo("GB2411059");
                                    }
                                });
                            }

                            @Override
                            public void fail(Object error) {
                                ((BaseActivity) getActivity()).dismissDialog("logOutLoading");
                                errorCodeDo((String) error);
                            }

                            @Override
                            public void cancel() {
                                ((BaseActivity) getActivity()).dismissDialog("logOutLoading");
                                errorCodeDo("GB2411055");
                            }

                            @Override
                            public void timeOut() {
                                ((BaseActivity) getActivity()).dismissDialog("logOutLoading");
                                errorCodeDo("GB2411059");
                            }
                        });
                    }

                    @Override
                    public void onError(String error) {
                        // An "error_syncing" result shows a fixed "Syncing error" tip instead of a
                        // mapped error message. Any other code goes through errorCodeDo.
                        if (error.equals("error_syncing")) {
                            showMemberShipNoTitleDialog("Syncing error");
                        } else {
                            errorCodeDo(error);
                        }
                        ((BaseActivity) getActivity()).dismissDialog("logOutLoading");
                    }

                    @Override
                    public void onTimeOut() {
                        ((BaseActivity) getActivity()).dismissDialog("logOutLoading");
                        errorCodeDo("GB2411059");
                    }

                    @Override
                    public void onException() {
                        ((BaseActivity) getActivity()).dismissDialog("logOutLoading");
                        errorCodeDo("GB2411055");
                    }

                    @Override
                    public void inputNewPwd() {
                        ((BaseActivity) getActivity()).dismissDialog("logOutLoading");
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The Handler is created on the UI thread inside runOnUiThread.
                                // Any message from ReInputPasswordDialog calls this callback's
                                // onSuccess again, which resumes the logout at the product backup
                                // step.
                                Handler handler = new Handler() {
                                    @Override
                                    public void handleMessage(Message msg) {
                                        onSuccess();
                                    }
                                };
                                ((BaseActivity) getActivity()).showCallBackDialog("ReInputPasswordDialog", ReInputPasswordDialog.class, handler, null);
                            }
                        });
                    }
                });

                break;
            case R.id.btn_loginAtyCreateAcc:
                ((BaseActivity) getActivity()).startActivityForResult(new Intent(getActivity(), LoginActivity.class), MainActivity.MAIN_LOGIN);
                break;
            default:
                break;
        }
    }


    /**
     * 同步 需要弹出提示框的地方
     */
    private void sync() {
        // Only a non-null token counts as logged in here. An empty token still takes this branch,
        // unlike the isNullOrEmpty checks in onClick.
        if (MemberShipManager.getInstance().getToken() != null) {
            ((BaseActivity) getActivity()).showLoadingDialog("syncingDialog", SearchDialog.class);
            // The product sync and the user-info update are started with no result handling. Their
            // outcomes never affect the dialogs shown below.
            MemberShipManager.getInstance().syncProduct(null);
            MemberShipManager.getInstance().updateUserInfo(new MemberShipManager.memberShipCallBack() {
                @Override
                public void success(Object msg) {

                }

                @Override
                public void fail(Object error) {

                }

                @Override
                public void cancel() {

                }

                @Override
                public void timeOut() {

                }
            });
            long endTime = System.currentTimeMillis();
            // The sync callbacks are the only ones here that dismiss "syncingDialog". Success and
            // a completed password re-entry both show the backup-success tip.
            DoSyncManagerImpl.getInstance().doSyncByTime(new AfterSyncCallBack() {
                @Override
                public void onSuccess() {
                    ((BaseActivity) getActivity()).dismissDialog("syncingDialog");
                    showMemberShipNoTitleDialog(getResources().getString(R.string.backup_success));
                }

                @Override
                public void onError(String error) {
                    ((BaseActivity) getActivity()).dismissDialog("syncingDialog");
                    // An "error_syncing" result only dismisses the dialog and shows no message.
                    // Every other code is mapped by errorCodeDo.
                    if (error.equals("error_syncing")) {
                    } else {
                        errorCodeDo(error);
                    }
                }

                @Override
                public void onTimeOut() {
                    ((BaseActivity) getActivity()).dismissDialog("syncingDialog");
                    errorCodeDo("GB2411059");
                }

                @Override
                public void onException() {
                    ((BaseActivity) getActivity()).dismissDialog("syncingDialog");
                    errorCodeDo("GB2411055");
                }

                @Override
                public void inputNewPwd() {
                    ((BaseActivity) getActivity()).dismissDialog("syncingDialog");
                    ((BaseActivity) getActivity()).runOnUiThread(new Runnable() {
                        public void run() {
                            // When the re-entered-password dialog sends its message, this Handler
                            // shows the backup-success tip without running the sync callbacks
                            // again.
                            Handler myHandler = new Handler() {
                                @Override
                                public void handleMessage(Message msg) {
                                    showMemberShipNoTitleDialog(getResources().getString(R.string.backup_success));
                                }
                            };
                            ((BaseActivity) getActivity()).showCallBackDialog("ReInputPasswordDialog", ReInputPasswordDialog.class, myHandler, null);
                        }
                    });
                }
            });
            // The product backup is started right after doSyncByTime returns, not from its
            // callbacks. Each of its failure paths shows the backup-fail tip and then the mapped
            // error tip.
            MemberShipManager.getInstance().backUpOwnedProducts(new MemberShipManager.memberShipCallBack() {
                @Override
                public void success(Object msg) {
                }

                @Override
                public void fail(Object error) {
                    showMemberShipNoTitleDialog(getResources().getString(R.string.backup_fail));
                    errorCodeDo((String) error);
                }

                @Override
                public void cancel() {
                    showMemberShipNoTitleDialog(getResources().getString(R.string.backup_fail));
                    errorCodeDo("GB2411055");
                }

                @Override
                public void timeOut() {
                    showMemberShipNoTitleDialog(getResources().getString(R.string.backup_fail));
                    errorCodeDo("GB2411059");
                }
            });

        } else {
            // Without a token, the user is sent to the login page and a toast explains that the
            // backup needs an account.
            MemberShipManager.getInstance().gotoLoginPage();
            DMPUtil.showWhiteToast("Login to your account to backup your data.");
        }
    }

    /**
     * 初始化 tv的点击事件
     *
     * @param view
     */
    public void initchidren(View view) {
        // The tree is walked depth-first. Each TextView gets this fragment as its listener,
        // including subclasses such as buttons. The walk stops at a TextView and recurses only
        // into ViewGroups, and other views are skipped.
        if (view instanceof TextView) {
            view.setOnClickListener(this);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                initchidren(((ViewGroup) view).getChildAt(i));
            }
        }
    }


    /**
     * 检查是否需要显示 退出账户等
     */
    public void checklogin() {
        if (view != null) {
            // A null nickname counts as logged out. In that state only the login or create-account
            // button shows. When a nickname exists, the sync and logout buttons show instead.
            if (MemberShipManager.getInstance().getNickName() == null) {
                view.findViewById(R.id.btn_loginAtyCreateAcc).setVisibility(View.VISIBLE);
                view.findViewById(R.id.bt_sync).setVisibility(View.GONE);
                view.findViewById(R.id.btnLogout).setVisibility(View.GONE);
            } else {
                view.findViewById(R.id.btn_loginAtyCreateAcc).setVisibility(View.GONE);
                view.findViewById(R.id.bt_sync).setVisibility(View.VISIBLE);
                view.findViewById(R.id.btnLogout).setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * 针对对应的错误代码进行处理
     *
     * @param errorCode 保存着错误信息
     */
    protected void errorCodeDo(String errorCode) {
        // errorCode must be non-null, because equals is called on it. Codes fall into four
        // specific messages. Both GB2411059 and any unlisted code, including GB2411055, end in a
        // sync-failure message: GB2411059 gets app_setting_txt_syfa and the rest get
        // appsetting_txt_syncfailed.
        DMPUtil.log("memberShip网络请求收到错误码:" + errorCode);
        if (errorCode.equals("GB0105113")) {
            showMemberShipNoTitleDialog(getResources().getString(R.string.memberShip_EmailPsw_MatchError));
        } else if (errorCode.equals("GB0105101")) {
            showMemberShipNoTitleDialog(getResources().getString(R.string.memberShip_EmailPsw_MatchError));
        } else if (errorCode.equals("GB2411059")) {
            showMemberShipNoTitleDialog(getResources().getString(R.string.app_setting_txt_syfa));
        } else if (errorCode.equals("GB0105121")) {
            showMemberShipNoTitleDialog(getResources().getString(R.string.memberShip_Email_Existed));
        } else if (errorCode.equals("GB0105109")) {
            showMemberShipNoTitleDialog(getResources().getString(R.string.memberShip_Email_Existed));
        } else if (errorCode.equals("GB0103201")) {
            showMemberShipNoTitleDialog(getResources().getString(R.string.memberShip_Email_FormatError));
        } else if (errorCode.equals("GB0105104")) {
            showMemberShipNoTitleDialog(getResources().getString(R.string.memberShip_EmailPsw_MatchError));
        } else if (errorCode.equals("GB0103203")) {
            showMemberShipNoTitleDialog(getResources().getString(R.string.memberShip_Email_FormatError));
        } else if (errorCode.equals("GB0105105")) {
            showMemberShipNoTitleDialog(getResources().getString(R.string.memberShip_EmailPsw_MatchError));
        } else {
            showMemberShipNoTitleDialog(getResources().getString(R.string.appsetting_txt_syncfailed));
        }
    }

    /**
     * 显示信息
     * 没有标题 只有一个按钮
     *
     * @param cont 对话框要显示的内容
     */
    public void showMemberShipNoTitleDialog(final String cont) {
        // Posting through runOnUiThread lets the membership and sync callbacks call this method
        // directly, whatever thread they run on.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Bundle bundle = new Bundle();
                // A null message leaves the content key out of the bundle, so the dialog gets an
                // empty bundle.
                if (cont != null) {
                    bundle.putString("memberShipDialogContentTextBundleKey", cont);
                }
                ((BaseActivity) getActivity()).showDialog(memberShipTipDialog.class, bundle);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshing on every resume updates the red dots after a sub-page clears its flag, and
        // after any other code sets a flag while this page is in the background.
        refresh();
    }

    public void refresh() {
        // Each block shows one red dot while its preference flag is true. The keys match the flags
        // that onClick clears when the user opens the related page. This method uses the root view
        // stored by initView.
        if (pref.getPreferenceBooleanValue("PREF_Me_MATER_DOT_HAS_SHOW")) {
            view.findViewById(R.id.iv_me_mater_redbot).setVisibility(View.VISIBLE);
        } else {
            view.findViewById(R.id.iv_me_mater_redbot).setVisibility(View.GONE);
        }
        if (pref.getPreferenceBooleanValue("has_new_posts")) {
            view.findViewById(R.id.iv_me_post_redbot).setVisibility(View.VISIBLE);
        } else {
            view.findViewById(R.id.iv_me_post_redbot).setVisibility(View.GONE);
        }
        if (pref.getPreferenceBooleanValue("has_new_record")) {
            view.findViewById(R.id.iv_me_record_redbot).setVisibility(View.VISIBLE);
        } else {
            view.findViewById(R.id.iv_me_record_redbot).setVisibility(View.GONE);
        }

        if (pref.getPreferenceBooleanValue("PREF_Me_MYMEMORY_DOT_HAS_SHOW")) {
            view.findViewById(R.id.iv_me_memory_redbot).setVisibility(View.VISIBLE);
        } else {
            view.findViewById(R.id.iv_me_memory_redbot).setVisibility(View.GONE);
        }

        if (pref.getPreferenceBooleanValue("PREF_Me_MYFAVOURITE_DOT_HAS_SHOW")) {
            view.findViewById(R.id.iv_me_favourite_redbot).setVisibility(View.VISIBLE);
        } else {
            view.findViewById(R.id.iv_me_favourite_redbot).setVisibility(View.GONE);
        }

        if (pref.getPreferenceBooleanValue("PREF_Me_APPSETTING_DOT_HAS_SHOW")) {
            view.findViewById(R.id.iv_me_setting_redbot).setVisibility(View.VISIBLE);
        } else {
            view.findViewById(R.id.iv_me_setting_redbot).setVisibility(View.GONE);
        }
    }

}
