/*
 * Builds and drives the flashcard home list: a flat list of rows (user-list header, folders, top
 * categories, card sets, user lists) that the list view shows as an expandable tree. initData
 * rebuilds the top-level rows from the database and preferences, refresh re-runs it and pushes the
 * result to the adapter, and onItemClick expands or collapses a row by inserting or removing child
 * rows right after it in the same list. Expanded rows are lost whenever refresh runs, since the
 * list is rebuilt from scratch. Purchase callbacks and the create-list dialog come back through
 * unlockFlashCard and reOpen.
 */
package com.minetia.dictionary.activity.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;

import com.flurry.android.FlurryAgent;
import com.minetia.common.platforms.GBUserInfo;
import com.minetia.core.util.LanguagePreferences;
import com.minetia.dictionary.PreferencesWrapper;
import com.minetia.dictionary.UI.dialog.CreateNewListDialog;
import com.minetia.dictionary.UI.dialog.OperateMyGroupDialog;
import com.minetia.dictionary.activity.activity.BaseActivity;
import com.minetia.dictionary.activity.activity.FlashCardSndActivity;
import com.minetia.dictionary.activity.activity.MaterialsActivity;
import com.minetia.dictionary.activity.adapter.FlashCardAdapter;
import com.minetia.dictionary.db.DataManageFactory;
import com.minetia.dictionary.db.IDAO;
import com.minetia.dictionary.db.IDataManage;
import com.minetia.dictionary.memberShip.MemberShipManager;
import com.minetia.dictionary.model.FlashCardBean;
import com.minetia.dictionary.model.table.CardGroup;
import com.minetia.dictionary.model.table.CardgroupSubCategory;
import com.minetia.dictionary.model.table.Folderforcard;
import com.minetia.dictionary.model.table.MyGroup;
import com.minetia.dictionary.model.table.TopCategory;
import com.minetia.dictionary.util.DMPUtil;
import com.minetia.dictionary.util.SafeArrayList;
import com.minetia.wcc.dictionary.R;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 卡片分组一级界面
 */
public class StudyFlashcardsFragment extends BaseFragment implements AdapterView.OnItemClickListener,
        AdapterView.OnItemLongClickListener {

    /**
     * Top categories that passed the filter in initData; TOP_GROUP rows keep their index into this
     * list, so it must not change while they are expanded.
     */
    private final SafeArrayList<TopCategory> topCategoryList = new SafeArrayList<TopCategory>();
    private final SafeArrayList<Folderforcard> folderforcardList = new SafeArrayList<Folderforcard>();
    /**
     * The single flat list backing the adapter; list positions map straight onto indexes here, and
     * expanding a row inserts its children directly after it.
     */
    private final SafeArrayList<FlashCardBean> cardItemList = new SafeArrayList<FlashCardBean>();
    String userEmail;
    ImageView redbod;
    private PreferencesWrapper pref;
    private LanguagePreferences lanPref;
    private FlashCardAdapter adapter;
    /**
     * True only when a user is signed in and the unlimited-list product is recorded as bought; it
     * picks the header row, the create-row label and what tapping that row does.
     */
    private boolean hasBuyCreateList;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        pref = PreferencesWrapper.getInstanse(getActivity());
        lanPref = LanguagePreferences.getInstanse(getActivity());
    }

    /**
     * Loads categories and folders, drops what should not be shown, then builds the top-level
     * rows. Child rows are only added later, by onItemClick.
     */
    public void initData() {
        IDataManage manage = DataManageFactory.getDataManageInstance(0);
        topCategoryList.clear();
        folderforcardList.clear();
        topCategoryList.addAll(manage.getTopCategory(null, 0));

        folderforcardList.addAll(IDAO.getFolderforcardList());

        // Keep only categories whose card groups are all bought and that are not hidden
        for (int i = topCategoryList.size() - 1; i >= 0; i--) {
            TopCategory item = topCategoryList.get(i);
            ArrayList<CardGroup> arrCardGroup = manage.getCardGroupByTopCategory(item);
            boolean isAllGroupBuyed = false;
            if (arrCardGroup != null) {
                isAllGroupBuyed = true;
                for (int j = arrCardGroup.size() - 1; j >= 0; j--) {
                    if (!arrCardGroup.get(j).isHaveBuy()) {
                        isAllGroupBuyed = false;
                    }
                }
            }

            if (isAllGroupBuyed && !pref.getPreferenceBooleanValue("pref_show_study" + item.getName())) {
                item.setArrCardGroup(arrCardGroup);
            } else {
                topCategoryList.remove(i);
            }
        }

        // A folder stays only if at least one surviving category points to it by folder_id, so
        // empty folders are never shown.
        for (int i = folderforcardList.size() - 1; i >= 0; i--) {
            Folderforcard folderforcard = folderforcardList.get(i);
            boolean isOpenGroup = false;
            for (int j = topCategoryList.size() - 1; j >= 0; j--) {
                if (topCategoryList.get(j).folder_id == folderforcard.getId()) {
                    isOpenGroup = true;
                }
            }

            if (!isOpenGroup) {
                folderforcardList.remove(i);
            }
        }

        cardItemList.clear();
        FlashCardBean itemStudyCard = new FlashCardBean();
        itemStudyCard.title = getString(R.string.my_flashcard_list);
        itemStudyCard.cardType = FlashCardBean.CardType.USER_GROUP;
        // id -1 and tag -1 mark this header; onItemLongClick and the USER_GROUP collapse logic
        // depend on these values.
        itemStudyCard.id = -1;
        GBUserInfo info = MemberShipManager.getInstance().getUserInfo();
        if (info == null) {
            itemStudyCard.syncId = "myquick_list";
            userEmail = "";
        } else {
            if (!TextUtils.isEmpty(info.getEmail()))
                itemStudyCard.syncId = String.format("%s##myquick_list", info.getEmail());
            else
                itemStudyCard.syncId = String.format("%s##myquick_list", info.getUserName());
        }
        itemStudyCard.tag = -1;
        cardItemList.add(itemStudyCard);

        if (folderforcardList != null) {
            for (int i = 0; i < folderforcardList.size(); i++) {
                Folderforcard folderforcard = folderforcardList.get(i);
                FlashCardBean item = new FlashCardBean();
                item.title = folderforcard.name;
                item.cardType = FlashCardBean.CardType.FOLDER;
                item.id = folderforcard.id;
                // Folder rows get tag 0, 1, 2..., which never equals the -1 tag used by user-list
                // rows, so collapsing the user-list header stops at the first folder.
                item.tag = i;
                item.ishaveNew = pref.getPreferenceBooleanValue("is_newbuy_card_for_folder" + folderforcard.getId());
                cardItemList.add(item);
            }

        }

        // With the unlimited-list product the default header is swapped for one with id -2 at
        // index 0, so the header stays first; its syncId is left unset.
        if (MemberShipManager.getInstance().getUserInfo() != null
                && IDAO.getProductIsBuy("com.minetia.wccdictionary.unlimited_flashcard_list")) {
            hasBuyCreateList = true;
            FlashCardBean item = new FlashCardBean();
            item.title = lanPref.getPreferenceStringValue("app_button_myflli");
            item.cardType = FlashCardBean.CardType.USER_GROUP;
            item.id = -2;
            item.tag = -1;
            cardItemList.add(0, item);
            cardItemList.remove(itemStudyCard);
        } else {
            hasBuyCreateList = false;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        refresh();
    }

    /**
     * Shows the footer red dot from the preference flag, then rebuilds the rows and hands them to
     * the adapter, collapsing anything that was expanded.
     */
    public void refresh() {
        if (pref.getPreferenceBooleanValue("has_new_getmor_flashcard")) {
            if (redbod != null)
                redbod.setVisibility(View.VISIBLE);
        } else {
            if (redbod != null)
                redbod.setVisibility(View.GONE);
        }
        initData();
        if (adapter != null) {
            adapter.updateData(cardItemList);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_study_flashcards;
    }

    @Override
    protected void initView(View convertView) {
        ListView listView = (ListView) convertView.findViewById(R.id.listView);
        listView.setCacheColorHint(Color.TRANSPARENT);
        // The footer button leads to the materials page with selectPosition 2 and clears the
        // red-dot flag so the dot stays hidden after the next refresh.
        View footView = View.inflate(getActivity(), R.layout.btn_create_new_list, null);
        Button button = (Button) footView.findViewById(R.id.btn_buy_unlimited_list);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle extras = new Bundle();
                extras.putInt("selectPosition", 2);
                FlurryAgent.logEvent("user_click_on_getmoreflashcard_button");
                pref.setPreferenceBooleanValue("has_new_getmor_flashcard", false);
                ((BaseActivity) getActivity()).gotoPager(MaterialsActivity.class, extras);
            }
        });
        redbod = (ImageView) footView.findViewById(R.id.iv_reddot);
        adapter = new FlashCardAdapter(cardItemList, getActivity());
        // The footer is added before setAdapter, which older ListView versions require. The
        // footer's position equals cardItemList.size(), so it has no entry in the list.
        listView.addFooterView(footView);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        listView.setOnItemLongClickListener(this);
        refresh();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // Any exception here, such as an index past the list's end, is caught and the adapter is
        // simply re-synced with the current rows.
        try {
            FlashCardBean bean = cardItemList.get(position);
            switch (bean.cardType) {
                // Opening inserts one TOP_GROUP row per category in this folder, each at position
                // + 1, so they appear in reverse order of topCategoryList. Opening also clears the
                // folder's "new" marker for good.
                case FOLDER: {
                    bean.opened = !bean.opened;
                    pref.setPreferenceBooleanValue("is_newbuy_card_for_folder" + bean.id, false);
                    bean.ishaveNew = false;
                    if (bean.opened) {
                        for (TopCategory topCategory : topCategoryList) {
                            if (topCategory.folder_id == bean.id) {
                                FlashCardBean item = new FlashCardBean();
                                item.folder_id = topCategory.folder_id;
                                item.cardType = FlashCardBean.CardType.TOP_GROUP;
                                item.id = topCategory.getId();
                                item.title = topCategory.getName();
                                item.syncId = topCategory.getId() + "";
                                item.index = topCategoryList.indexOf(topCategory);
                                if (pref.getPreferenceBooleanValue("is_newbuy_card_" + topCategory.getName()))
                                    item.ishaveNew = true;
                                cardItemList.add(position + 1, item);
                            }
                        }

                    } else {
                        // Collapsing removes following rows while their folder_id matches; card
                        // rows under an opened category copy the same folder_id, so they go too.
                        for (int i = position + 1; i < cardItemList.size(); ) {
                            if (cardItemList.get(i).folder_id == bean.id) {
                                cardItemList.remove(i);
                            } else
                                break;
                        }
                    }
                    adapter.updateData(cardItemList);
                }
                break;
                case TOP_GROUP: {
                    bean.opened = !bean.opened;

                    pref.setPreferenceBooleanValue("is_newbuy_card_" + bean.title, false);
                    bean.ishaveNew = false;
                    if (bean.opened) {
                        // Looks up the category by the index saved when the row was created, which
                        // holds as long as no refresh has rebuilt topCategoryList in between.
                        ArrayList<CardGroup> arrCardGroup = topCategoryList.get(bean.index).getArrCardGroup();

                        if (arrCardGroup != null) {
                            // Both loops run backwards and each row is inserted at position + 1,
                            // so the final order is forward. Groups A(a1, a2), B(b1) yield inserts
                            // b1, a2, a1 and end up as a1, a2, b1.
                            for (int i = arrCardGroup.size() - 1; i >= 0; i--) {
                                CardGroup cardGroup = arrCardGroup.get(i);
                                if (cardGroup.getArrSubcategory() == null)
                                    continue;
                                for (int j = cardGroup.getArrSubcategory().size() - 1; j >= 0; j--) {
                                    CardgroupSubCategory subCategory =
                                            (CardgroupSubCategory) cardGroup.getArrSubcategory().get(j);
                                    FlashCardBean item = new FlashCardBean();
                                    item.folder_id = bean.folder_id;
                                    item.top_id = (int) bean.id;
                                    item.cardType = FlashCardBean.CardType.CARD;
                                    item.id = subCategory.getId();
                                    item.title = subCategory.getName();
                                    item.count = DataManageFactory.getDataManageInstance().getWordMappingCount(
                                            subCategory.getId());
                                    // The card sync id joins group id and subcategory id with "+",
                                    // e.g. "12+345".
                                    item.syncId = subCategory.getGroupId() + "+"
                                            + subCategory.getId();
                                    cardItemList.add(position + 1, item);
                                }
                            }
                        }
                    } else {
                        for (int i = position + 1; i < cardItemList.size(); ) {
                            if (cardItemList.get(i).top_id == bean.id) {
                                cardItemList.remove(i);
                            } else
                                break;
                        }
                    }
                    adapter.updateData(cardItemList);

                    break;
                }
                case CARD:
                case USER_CARD: {
                    String syncId = bean.syncId;
                    GBUserInfo info = MemberShipManager.getInstance().getUserInfo();
                    if (info != null) {
                        String email = info.getEmail();
                        if (!TextUtils.isEmpty(email)) {
                            if (!syncId.contains(email)) {
                                if (bean.cardType == FlashCardBean.CardType.CARD) {
                                    syncId = email + "+" + syncId;
                                } else {
                                    if (!syncId.contains("##"))
                                        syncId = email + "##" + syncId;
                                }
                            }
                        }
                    }
                    Bundle extras = new Bundle();
                    extras.putString("flashSyncId", syncId);
                    extras.putLong("flashId", bean.id);
                    extras.putString("flashName", bean.title);
                    ((BaseActivity) getActivity()).gotoPager(FlashCardSndActivity.class, extras);
                    break;
                }
                case USER_GROUP:
                    bean.opened = !bean.opened;
                    // The create row goes in first at position + 1, and each user list is then
                    // inserted ahead of it, so lists fill positions 1..n under a header at 0 and
                    // the create row follows them.
                    if (bean.opened) {
                        FlashCardBean item = new FlashCardBean();
                        if (hasBuyCreateList) {
                            item.title = lanPref.getPreferenceStringValue("app_button_crneli");
                        } else {
                            item.title = lanPref.getPreferenceStringValue("app_button_crunli");
                        }
                        item.cardType = FlashCardBean.CardType.UNLIMT_CREATE;
                        item.id = -1;
                        item.tag = -1;
                        cardItemList.add(position + 1, item);

                        IDataManage manage = DataManageFactory.getDataManageInstance(0);
                        ArrayList<MyGroup> gps = manage.getAllMyGroup();
                        if (gps != null && gps.size() > 0) {
                            // Walking backwards while inserting at the same index keeps the lists
                            // in the order getAllMyGroup returns them.
                            for (int i = gps.size() - 1; i >= 0; i--) {
                                MyGroup myGroup = gps.get(i);
                                item = new FlashCardBean();
                                item.cardType = FlashCardBean.CardType.USER_CARD;
                                item.syncId = myGroup.getSyncID();
                                item.tag = -1;
                                item.id = -1;
                                // Any title containing "my quick list" in any case is rewritten on
                                // the group object to the exact "My Quick List", which
                                // onItemLongClick then matches to block editing.
                                if (myGroup.getTitle().toLowerCase().contains("my quick list")) {
                                    myGroup.setTitle("My Quick List");
                                }
                                item.title = myGroup.getTitle();
                                item.count = manage.getCharacterListCount(myGroup.getSyncID());
                                cardItemList.add(position + 1, item);
                            }
                        } else {
                            item = new FlashCardBean();
                            item.cardType = FlashCardBean.CardType.USER_CARD;
                            item.syncId = bean.syncId;
                            item.tag = -1;
                            item.id = -1;
                            item.title = "My Quick List";
                            item.count = manage.getCharacterListCount(bean.syncId);
                            cardItemList.add(position + 1, item);
                        }

                    } else {
                        // Every child of this header carries tag -1 like the header, so removal
                        // runs until the first row with another tag, usually a folder.
                        for (int i = position + 1; i < cardItemList.size(); ) {
                            if (cardItemList.get(i).tag == bean.tag) {
                                cardItemList.remove(i);
                            } else
                                break;
                        }
                    }
                    adapter.updateData(cardItemList);
                    break;
                case UNLIMT_CREATE: {
                    if (!hasBuyCreateList) {
                        ((BaseActivity) getActivity()).buyCreateList();
                    } else {
                        // The dialog signals through this handler, and reOpen then redraws the
                        // expanded user lists so a new list shows up.
                        Handler handler = new Handler() {
                            @Override
                            public void handleMessage(Message msg) {
                                reOpen();
                            }
                        };
                        ((BaseActivity) getActivity()).showCallBackDialog("CreateNewListDialog",
                                CreateNewListDialog.class, handler, null);
                    }
                    break;
                }
            }
        } catch (Exception e) {
            adapter.updateData(cardItemList);
        }
    }

    /**
     * Only the unlimited-list product unlocks list creation: it is recorded in the database, and
     * the flag and list are updated on the UI thread. Any other product just shows the
     * after-purchase dialog.
     */
    public void unlockFlashCard(String purProductId) {
        if (purProductId.equals("com.minetia.wccdictionary.unlimited_flashcard_list")) {
            DMPUtil.getDBManager().updateProduct(purProductId);
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    hasBuyCreateList = true;
                    refresh();
                }
            });
        } else {
            ((BaseActivity) getActivity()).showFeelGoodDialog(R.layout.dialog_after_buy_card,
                    lanPref.getPreferenceStringValue("tutorial_txt_afpurchahseflashcard"));
        }
    }

    /**
     * Assumes the user-list header is at index 0. If it is open, two synthetic clicks collapse and
     * re-expand it to reload the lists; if closed, one click expands it. Null parent and view are
     * fine because onItemClick does not use them.
     */
    public void reOpen() {
        if (cardItemList.get(0) != null && cardItemList.get(0).opened) {
            onItemClick(null, null, 0, 0);
            onItemClick(null, null, 0, 0);
        } else {
            onItemClick(null, null, 0, 0);
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position,
                                   long id) {
        // Position 0 (the header) and the footer or anything past the list are ignored; the
        // listener still returns true, so the long press is consumed.
        if (position == 0 || position >= cardItemList.size())
            return true;

        FlashCardBean item = cardItemList.get(position);
        // Only rows with id -1 other than the create row, in practice user-list rows, get the edit
        // dialog.
        if (item.id != -1 || position <= 0 || item.cardType == FlashCardBean.CardType.UNLIMT_CREATE) {
            return true;
        }

        if (item.title.equalsIgnoreCase("My Quick List")) {
            return true;
        }
        Bundle extras = new Bundle();
        // Maps the row to a group by position - 1, relying on user lists sitting right under the
        // header at index 0 in getAllMyGroup order. With the header at 0 and lists at 1..3,
        // position 2 picks group 1.
        extras.putSerializable("myGroup", (Serializable) DMPUtil.getDBManager().getAllMyGroup().get(position - 1));
        ((BaseActivity) getActivity()).showDialog("operateMyGroup", OperateMyGroupDialog.class, extras);
        return true;
    }
}
