/*
 * Shows the user's story library as a list and reacts to taps forwarded from the list adapter.
 * initData loads every story from the database, moves the story with id 44 to the front, drops the
 * other stories that are not bought or are hidden in preferences, and appends an "addBook"
 * placeholder; the same storyList instance is handed to the adapter, so refresh only reloads it
 * and notifies. The adapter sends Messages to handler carrying a Story, which open its detail
 * screen, start a download, or show purchase and download dialogs hosted by the BaseActivity.
 * initView must run before onResume, since onResume reads the preference objects that initData
 * sets.
 */
package com.minetia.dictionary.activity.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ListView;

import com.minetia.core.util.LanguagePreferences;
import com.minetia.dictionary.PreferencesWrapper;
import com.minetia.dictionary.UI.dialog.TipsDialog;
import com.minetia.dictionary.activity.activity.BaseActivity;
import com.minetia.dictionary.activity.activity.DownloadActivity;
import com.minetia.dictionary.activity.activity.StoryDefActivity;
import com.minetia.dictionary.adapter.StoryListAdapterNew;
import com.minetia.dictionary.db.DataManageFactory;
import com.minetia.dictionary.model.DownloadBean;
import com.minetia.dictionary.model.table.Product;
import com.minetia.dictionary.model.table.Story;
import com.minetia.dictionary.service.DownloadServiceNew;
import com.minetia.dictionary.util.DMPUtil;
import com.minetia.dictionary.util.SafeArrayList;
import com.minetia.wcc.dictionary.R;

import java.util.ArrayList;

public class StudyStoruesFragment extends BaseFragment {

    /**
     * Shared with the adapter, which reads this exact instance, so it is cleared and refilled in
     * place rather than replaced.
     */
    private final SafeArrayList<Story> storyList = new SafeArrayList<Story>();
    /**
     * Story from the most recent handler message; the download dialog's inner handler reads this
     * field when its button is pressed.
     */
    private Story story = null;
    private StoryListAdapterNew adapter;

    private PreferencesWrapper pref;

    /**
     * Holds the story moved to the top of the list; rebuilt on every initData call.
     */
    private ArrayList<Story> changeStoryList;

    private LanguagePreferences lanPref;

    long tim;

    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Every message is expected to carry a Story in obj; it is stored before the switch so
            // each case and later dialog callbacks can use it.
            story = (Story) msg.obj;

            final BaseActivity ctx = (BaseActivity) getActivity();

            switch (msg.what) {
                case 13:
                    // Starts the download service directly, without opening the download screen
                    // the way downloadStory does.
                    Intent intent = new Intent(getActivity(), DownloadServiceNew.class);
                    intent.putExtra("key_download_bean", DMPUtil.getDBManager().storyToDownloadBean(story));
                    getActivity().startService(intent);
                    break;

                case 10:
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("story", story);
                    Intent i = new Intent(getActivity(), StoryDefActivity.class);
                    i.putExtras(bundle);
                    startActivity(i);

                    break;

                case 12:
                    // Stories without a product get no dialog at all.
                    if (story.getpProduct() != null) {
                        String payId = story.getpProduct().getPriceAndroidId();
                        String title = story.getTitle();
                        String info = story.getIntroduction();

                        // The purchase details are stored on the activity before the dialog opens,
                        // so the activity's purchase handlers can read what is being bought.
                        ctx.payId = payId;
                        ctx.price = story.getpProduct().getVirtualMoney();
                        ctx.purchaseDialogTitle = title;

                        String virtualPriceStirng = story.getpProduct().getVirtualMoney() + " COINS";
                        String realPriceString = pref.getPreferenceStringValue(payId);
                        String cancel = lanPref.getPreferenceStringValue("app_button_cancel");
                        // Prefers a localized price saved under the pay id; if none is stored and
                        // the product price is 2.99, the button reads "$2.99".
                        realPriceString = TextUtils.isEmpty(realPriceString) ? "$" + story.getpProduct().getPrice() : realPriceString;

                        // Buy type 0 offers only the real-money price, 1 only the coin price, 2
                        // both; any other value shows nothing.
                        switch (story.getpProduct().getSupportBuyType()) {
                            case 0:
                                ctx.showTwoBtnsDialog("storyItem", title, info, cancel, realPriceString, ctx.initRealPurchaseHandler);
                                break;

                            case 1:
                                ctx.showTwoBtnsDialog("storyItem", title, info, cancel, virtualPriceStirng, ctx.initVirtualPurchaseHandler);
                                break;

                            case 2:
                                ctx.showThreeBtnsDialog("storyItem", title, info, virtualPriceStirng,
                                        realPriceString, cancel, ctx.initBothPurchaseHandler, -1);
                                break;
                        }
                    }

                    break;

                case 11:
                    ctx.showTwoBtnsDialog("storyItem", story.getTitle(), story.getIntroduction(), getResources().getString(R.string.Cancel),
                            getResources().getString(R.string.download), new Handler() {
                                @Override
                                public void handleMessage(Message msg) {
                                    // what == 1 comes from the dialog's download button; it
                                    // downloads the story held in the field at that moment.
                                    if (msg.what == 1) {
                                        downloadStory(story);
                                    }
                                }
                            });

                    break;
            }

        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_study_stories;
    }

    protected void initView(View container) {
        tim = System.currentTimeMillis();
        // Must come before the adapter is built because it fills storyList and sets pref and
        // lanPref.
        initData();
        ListView listView = (ListView) container.findViewById(R.id.listView);
        adapter = new StoryListAdapterNew(getActivity(), storyList, handler);
        listView.setAdapter(adapter);
        // A cache color hint of 0 makes the list's scroll cache transparent.
        listView.setCacheColorHint(0);
    }

    /**
     * 数据集合
     */
    private void initData() {
        storyList.clear();
        storyList.addAll(DMPUtil.getDBManager().getAllStory());
        pref = PreferencesWrapper.getInstanse(getActivity());
        lanPref = LanguagePreferences.getInstanse(getActivity());

        /**把id为44的书置于第一个*/
        changeStoryList = new ArrayList<Story>();
        // Only the first story with id 44 is moved; if none exists, changeStoryList stays empty
        // and get(0) throws IndexOutOfBoundsException.
        for (Story temp : storyList) {
            if (temp.getId() == 44) {
                changeStoryList.add(temp);
                storyList.remove(temp);
                break;
            }
        }
        storyList.add(0, changeStoryList.get(0));

        /**去除未购买的书和已标记隐藏的书*/
        for (int i = storyList.size() - 1; i >= 1; i--) {
            if (!storyList.get(i).isHaveBuy() || pref.getPreferenceBooleanValue("pref_show_study" + storyList.get(i).getName())) {
                storyList.remove(i);
            }
        }

        // The placeholder is appended last, after filtering, so it always ends the list.
        Story addStory = new Story();
        addStory.setTitle("addBook");
        storyList.add(addStory);
    }


    public void refresh() {
        initData();
        // adapter is null until initView has run, so a refresh before that only reloads the data.
        if (adapter != null) {
            adapter.setStoryList(storyList);
            adapter.notifyDataSetChanged();
        }
    }

    public void onResume() {
        long a = System.currentTimeMillis();
        // The tips dialog opens only when getValueAddOne returns 1 for the "storyList" key.
        if (pref.getValueAddOne("storyList") == 1) {
            Bundle bundle = new Bundle();
            bundle.putString("title", lanPref.getPreferenceStringValue("app_story_txt_urstorylib"));
            bundle.putString("content", lanPref.getPreferenceStringValue("app_story_txt_urstorylibinfo"));
            bundle.putString("closeButton", lanPref.getPreferenceStringValue("app_btn_close"));

            showDialog(TipsDialog.class, bundle);
        }

        super.onResume();
        refresh();
        Log.v("StoryFragment", "onResume : " + (System.currentTimeMillis() - a));
    }


    /**
     * Uses the class's simple name as the fragment tag, so repeated calls find and reuse the same
     * dialog.
     */
    public <T extends DialogFragment> void showDialog(Class<T> clazz, Bundle bundle) {
        showDialog(clazz.getSimpleName(), clazz, bundle);
    }


    public <T extends DialogFragment> void showDialog(String Tag, Class<T> clazz, Bundle bundle) {
        // An existing fragment under the tag is reused only if it is a DialogFragment; otherwise a
        // new instance is created by class name.
        Fragment object = getChildFragmentManager().findFragmentByTag(Tag);
        DialogFragment dialog = null;
        if (object instanceof DialogFragment) {
            dialog = (DialogFragment) object;
        }

        if (dialog == null) {
            dialog = (DialogFragment) DialogFragment.instantiate(getActivity(), clazz.getName());
        }

        // A visible instance is dismissed before its arguments are replaced and it is shown again.
        if (dialog.isVisible()) {
            dialog.dismissAllowingStateLoss();
        }

        if (bundle != null) {
            dialog.setArguments(bundle);
        }

        dialog.show(getChildFragmentManager(), Tag);
    }

    public void unlockStory(final String androidId) {
        Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Marks only the first story whose unbought product matches androidId, saves that
                // product and starts its download; the list is redrawn even when nothing matches.
                for (Story story : storyList) {
                    Product product = story.getpProduct();
                    if (product != null && !product.isBuy() && androidId.equals(product.getPriceAndroidId())) {
                        product.setBuy(true);
                        DataManageFactory.getDataManageInstance(0).updateProduct(product.getPriceAndroidId());
                        downloadStory(story);
                        break;
                    }
                }
                adapter.notifyDataSetChanged();
            }
        };
        ((BaseActivity) getActivity()).showFeelGoodDialog(R.layout.dialog_after_buy_book,
                lanPref.getPreferenceStringValue("tutorial_txt_afpurchahsebook"), handler);
    }


    /**
     * 下载图书时调用该方法
     */
    public void downloadStory(Story story) {
        // Resets the integer preference stored under the story name to 0 before the download
        // starts.
        pref.setPreferenceIntValue(story.getName(), 0);
        Bundle bundle = new Bundle();
        DownloadBean downloadBean = DMPUtil.getDBManager().storyToDownloadBean(story);
        bundle.putSerializable("key_download_bean", downloadBean);

        ((BaseActivity) getActivity()).gotoPager(DownloadActivity.class, bundle);

        // The same DownloadBean goes both to the download screen and to the service that performs
        // the download.
        Intent intent = new Intent(getActivity(), DownloadServiceNew.class);
        intent.putExtra("key_download_bean", downloadBean);
        getActivity().startService(intent);
    }


}
