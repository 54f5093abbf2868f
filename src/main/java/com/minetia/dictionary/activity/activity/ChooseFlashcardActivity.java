/*
 * Builds the expandable list of review flashcard decks the user can pick from, then returns the
 * chosen deck or forwards it. initData filters bought top categories and their folders into
 * topCategoryList and folderforcardList. It then refills cardItemList with a user-group row and
 * one folder row per remaining folder. onItemClick expands a row by inserting child rows right
 * after it, collapses it by deleting the following rows that share its folder_id, top_id or tag,
 * and hands the same list back to the adapter. refresh runs from initView during onCreate and
 * again on each onResume, so every return to this screen rebuilds all rows from fresh beans.
 */
package com.minetia.dictionary.activity.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.minetia.common.platforms.GBUserInfo;
import com.minetia.core.util.LanguagePreferences;
import com.minetia.dictionary.activity.adapter.FlashCardAdapter;
import com.minetia.dictionary.db.DataManageFactory;
import com.minetia.dictionary.db.IDAO;
import com.minetia.dictionary.db.IDataManage;
import com.minetia.dictionary.memberShip.MemberShipManager;
import com.minetia.dictionary.model.FlashCardBean;
import com.minetia.dictionary.model.FlashCardBean.CardType;
import com.minetia.dictionary.model.table.CardGroup;
import com.minetia.dictionary.model.table.CardgroupSubCategory;
import com.minetia.dictionary.model.table.Folderforcard;
import com.minetia.dictionary.model.table.MyGroup;
import com.minetia.dictionary.model.table.TopCategory;
import com.minetia.dictionary.util.DMPUtil;
import com.minetia.dictionary.util.SafeArrayList;
import com.minetia.wcc.dictionary.R;

import java.util.ArrayList;

/**
 * 选择复习卡组
 * 
 *
 */
public class ChooseFlashcardActivity extends BaseActivity implements AdapterView.OnItemClickListener {
    /**
     * Set from the "key_from_activity" extra; when true, a chosen deck opens the study goal editor
     * instead of being returned to the caller.
     */
    private boolean fromDashboard; // 是否从Dashboard来
    /**
     * Badge that refresh shows only while the "has_new_getmor_flashcard" preference is true; every
     * use is null-checked.
     */
    ImageView redbod;
    /**
     * Request code for the study goal editor; onActivityResult only reacts to results carrying it.
     */
    static final int STUDYRECORDSUCESS =234;
    /**
     * After initData it holds only fully bought categories that are not hidden. TOP_GROUP rows
     * store an index into it, so it must not be reordered while those rows are shown.
     */
    private final SafeArrayList<TopCategory> topCategoryList = new SafeArrayList<>();
    private final SafeArrayList<Folderforcard> folderforcardList = new SafeArrayList<>();

    private FlashCardAdapter adapter;

    /**
     * The adapter is built on this same instance, and initData clears and refills it in place
     * rather than replacing it.
     */
    private ArrayList<FlashCardBean> cardItemList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chooseflashcard);
        fromDashboard = getIntent().getBooleanExtra("key_from_activity", false);
        initView();
    }

    public void initData() {
        // Data manager instance 0 supplies both the top categories and their card groups here.
        final IDataManage iDataManage = DataManageFactory.getDataManageInstance(0);
        topCategoryList.clear();
        folderforcardList.clear();
        topCategoryList.addAll(iDataManage.getTopCategory(null, 0));
        folderforcardList.addAll(IDAO.getFolderforcardList());

        // Walks backwards so that removing entry i does not shift the entries still to be visited.
        for (int i = topCategoryList.size() - 1; i >= 0; i--) {
            TopCategory top = topCategoryList.get(i);
            ArrayList<CardGroup> cardGroupArr = iDataManage.getCardGroupByTopCategory(top);

            // A null group list leaves this false, so the category is dropped, while an empty list
            // counts as fully bought. Example: groups [bought, not bought] end with false and the
            // category is removed.
            boolean haveAllBuy = false;
            if (cardGroupArr != null) {
                haveAllBuy = true;
                for (int j = cardGroupArr.size() - 1; j >= 0; j--) {
                    if (!cardGroupArr.get(j).isHaveBuy()) {
                        haveAllBuy = false;
                    }
                }
            }

            // Kept categories get their card groups attached, which TOP_GROUP expansion later
            // reads back.
            if (haveAllBuy && !pref.getPreferenceBooleanValue("pref_show_study" + top.getName())){
                top.setArrCardGroup(cardGroupArr);
            }else{
                topCategoryList.remove(i);
            }
        }

        //排除在季度下面没有复习卡的季度
        for (int i = folderforcardList.size() - 1; i >= 0; i--) {
            // Walks backwards for the same index-removal reason; a folder survives only if at
            // least one kept category has its id as folder_id.
            Folderforcard tmpfolder = folderforcardList.get(i);
            boolean notNullTop = false;
            for (int j = topCategoryList.size() - 1; j >= 0; j--) {
                TopCategory top = topCategoryList.get(j);
                if (top.folder_id == tmpfolder.getId()) {
                    notNullTop = true;
                }
            }
            if (!notNullTop) {
                folderforcardList.remove(i);
            }
        }

        // The first row is the user's quick list, with id -1 and tag -1 marking it as a user
        // group.
        cardItemList.clear();
        FlashCardBean item;
        item = new FlashCardBean();
        item.title = getString(R.string.my_flashcard_list);
        item.cardType = CardType.USER_GROUP;
        item.id = -1;

        // The sync id is "myquick_list" when there is no user. It is "<email>##myquick_list" when
        // the user has a non-empty email, and "<user name>##myquick_list" otherwise.
        GBUserInfo userInfo = MemberShipManager.getInstance().getUserInfo();
        if (userInfo == null) {
            item.syncId = "myquick_list";
        } else if (!TextUtils.isEmpty(userInfo.getEmail())) {
            item.syncId = String.format("%s##myquick_list", userInfo.getEmail());
        } else {
            item.syncId = String.format("%s##myquick_list", userInfo.getUserName());
        }
        item.tag = -1;
        cardItemList.add(item);
        // Kept so that the quick-list row can be removed by identity if the unlimited-list row
        // replaces it below.
        FlashCardBean quickListItem = item;

        if (folderforcardList != null) {
            for (int i = 0; i < folderforcardList.size(); i++) {
                Folderforcard f = folderforcardList.get(i);
                item = new FlashCardBean();
                item.title = f.name;
                item.cardType = CardType.FOLDER;
                item.id = f.id;
                // Folder rows carry their index as tag, which is never -1, so collapsing a user
                // group stops at the first folder row.
                item.tag = i;
                // The folder shows a "new" marker while the per-folder preference keyed by its id
                // is true.
                item.ishaveNew = pref.getPreferenceBooleanValue("is_newbuy_card_for_folder" + f.getId());
                cardItemList.add(item);
            }
        }

        // With a signed-in user who owns the unlimited flashcard list product, a user-group row
        // with id -2 goes to the top. The plain quick-list row is then removed, so exactly one
        // user-group row remains.
        if (MemberShipManager.getInstance().getUserInfo() != null && IDAO.getProductIsBuy("com.minetia.wccdictionary.unlimited_flashcard_list")) {
            item = new FlashCardBean();
            item.title = lanPref.getPreferenceStringValue("app_button_myflli");
            item.cardType = CardType.USER_GROUP;
            item.id = -2L;
            item.tag = -1;
            cardItemList.add(0, item);
            cardItemList.remove(quickListItem);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        refresh();
    }

    /**
     * Updates the badge, rebuilds all rows from storage and pushes them to the adapter.
     */
    public void refresh() {
        if (pref.getPreferenceBooleanValue("has_new_getmor_flashcard")) {
            if (redbod != null) {
                redbod.setVisibility(View.VISIBLE);
            }
        } else {
            if (redbod != null) {
                redbod.setVisibility(View.GONE);
            }
        }
        initData();
        if (adapter != null) {
            adapter.updateData(cardItemList);
        }
    }

    protected void initView() {

        final ListView listview = (ListView) this.findViewById(R.id.listView);
        // A zero cache colour hint makes the list draw its scrolling cache as transparent.
        listview.setCacheColorHint(0);
        // The adapter must exist before refresh runs so that the first rebuild reaches it.
        adapter = new FlashCardAdapter(cardItemList, this);
        listview.setAdapter(adapter);
        listview.setOnItemClickListener(this);

        refresh();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The click position indexes cardItemList directly, so the adapter must show rows in list
        // order.
        FlashCardBean itemData = cardItemList.get(position);
        switch (itemData.cardType) {
            case FOLDER:
                itemData.opened = !itemData.opened;
                if (itemData.opened) {
                    // Each match is inserted at position + 1, so matching categories appear in
                    // reverse of topCategoryList order. Categories A then B show as B, A under the
                    // folder.
                    for (TopCategory top : topCategoryList) {
                        if (top.folder_id == itemData.id) {
                            FlashCardBean tmpCard = new FlashCardBean();
                            tmpCard.folder_id = top.folder_id;
                            tmpCard.cardType = CardType.TOP_GROUP;
                            tmpCard.id = top.getId();
                            tmpCard.title = top.getName();
                            // 所购买的top group 自定义的上传字段
                            tmpCard.syncId = top.getId() + "";
                            // This index lets TOP_GROUP expansion fetch the category's card groups
                            // without searching.
                            tmpCard.index = topCategoryList.indexOf(top);
                            cardItemList.add(position + 1, tmpCard);
                        }
                    }
                } else {
                    // Each removal shifts the next row into tmpi, so tmpi never advances. Card
                    // rows also carry the folder's folder_id, so open categories are closed along
                    // with the folder.
                    int tmpi = position + 1;
                    while (true) {
                        if (tmpi < cardItemList.size() && cardItemList.get(tmpi).folder_id == (itemData.id)) {
                            cardItemList.remove(tmpi);
                        } else {
                            break;
                        }
                    }
                }
                adapter.updateData(cardItemList);
                break;

            case TOP_GROUP:
                itemData.opened = !itemData.opened;
                if (itemData.opened) {
                    // Groups and subcategories are walked backwards while always inserting at
                    // position + 1, which restores forward order. Example: groups G1 [s1, s2] and
                    // G2 [s3] insert s3, s2, s1 and display s1, s2, s3.
                    ArrayList<CardGroup> tmpCardGroup = topCategoryList.get(itemData.index).getArrCardGroup();
                    if (tmpCardGroup != null) {
                        for (int i = tmpCardGroup.size() - 1; i >= 0; i--) {
                            CardGroup arrCategory = tmpCardGroup.get(i);
                            if (arrCategory.getArrSubcategory() != null) {
                                for (int j = arrCategory.getArrSubcategory().size() - 1; j >= 0; j--) {
                                    FlashCardBean tmpCard = new FlashCardBean();
                                    tmpCard.folder_id = itemData.folder_id;
                                    // top_id ties each card row to this category so that
                                    // collapsing can find it.
                                    tmpCard.top_id = (int) itemData.id;
                                    tmpCard.cardType = CardType.CARD;
                                    tmpCard.id = ((CardgroupSubCategory) arrCategory.getArrSubcategory().get(j)).getId();
                                    tmpCard.title = ((CardgroupSubCategory) arrCategory.getArrSubcategory().get(j)).getName();
                                    // The count is the number of word mappings of the subcategory;
                                    // zero makes the card unselectable below.
                                    tmpCard.count = DataManageFactory.getDataManageInstance().getWordMappingCount(((CardgroupSubCategory) arrCategory.getArrSubcategory().get(j)).getId());
                                    // 所购买的card 自定义的上传字段
                                    tmpCard.syncId = ((CardgroupSubCategory) arrCategory.getArrSubcategory().get(j)).getGroupId() + "+" + ((CardgroupSubCategory) arrCategory.getArrSubcategory().get(j)).getId();
                                    cardItemList.add(position + 1, tmpCard);
                                }
                            }
                        }
                    }
                } else {
                    // Deletes the consecutive following rows whose top_id equals this category's
                    // id, stopping at the first row that differs.
                    int tmpi = position + 1;
                    while (true) {
                        if (tmpi < cardItemList.size() && cardItemList.get(tmpi).top_id == itemData.id) {
                            cardItemList.remove(tmpi);
                        } else {
                            break;
                        }
                    }
                }
                adapter.updateData(cardItemList);
                break;

            case USER_CARD:
            case CARD:
                // Empty decks only show a localized toast and leave the list untouched.
                if (itemData.count == 0) {
                    String translation = LanguagePreferences.getInstanse(getBaseContext()).getPreferenceStringValue("app_flashcard_fle_nowordstudy");
                    DMPUtil.showWhiteToast(translation);
                    return;
                }
                // The chosen deck's sync id, id, title and count travel under these keys to
                // whichever screen handles the choice.
                Bundle bundle = new Bundle();
                bundle.putString("flashSyncId", itemData.syncId);
                bundle.putLong("flashId", itemData.id);
                bundle.putString("flashName", itemData.title);
                bundle.putInt("flashCount", itemData.count);

                // From the dashboard, the goal editor handles the deck and this screen closes only
                // when it reports success. Otherwise the bundle is returned as this screen's own
                // result.
                if (fromDashboard) {
                    Intent intent = new Intent(this, EditStudyGoalActivity.class);
                    intent.putExtras(bundle);
                    startActivityForResult(intent, STUDYRECORDSUCESS);
                } else {
                    Intent intent = new Intent();
                    intent.putExtras(bundle);
                    setResult(RESULT_OK, intent);
                    finish();
                }
                break;

            case USER_GROUP:
                itemData.opened = !itemData.opened;
                if (itemData.opened) {
                    IDataManage handle = DataManageFactory.getDataManageInstance(0);
                    // Saved user groups are walked backwards and inserted at position + 1, so they
                    // appear in the order returned by getAllMyGroup.
                    ArrayList<MyGroup> data = handle.getAllMyGroup();
                    if (data != null && data.size() > 0) {
                        for (int i = data.size() - 1; i >= 0; i--) {
                            MyGroup tb = data.get(i);
                            FlashCardBean tmpCard = new FlashCardBean();
                            tmpCard.cardType = CardType.USER_CARD;
                            tmpCard.syncId = tb.getSyncID();
                            tmpCard.tag = -1;
                            tmpCard.id = -1;

                            // Titles containing the lower-case "my quick list" are normalised to
                            // one capitalised label; the check is case-sensitive.
                            if (tb.getTitle().contains("my quick list")) {
                                tb.setTitle("My quick list");
                            }

                            tmpCard.title = tb.getTitle();
                            tmpCard.count = handle.getCharacterListCount(tb.getSyncID());
                            cardItemList.add(position + 1, tmpCard);
                        }
                    } else {
                        // With no saved groups, a single quick-list row is shown using the group
                        // row's own sync id.
                        FlashCardBean tmpCard = new FlashCardBean();
                        tmpCard.cardType = CardType.USER_CARD;
                        tmpCard.syncId = itemData.syncId;
                        tmpCard.tag = -1;
                        tmpCard.id = -1;
                        tmpCard.title = "My quick list";
                        tmpCard.count = handle.getCharacterListCount(itemData.syncId);
                        cardItemList.add(position + 1, tmpCard);
                    }
                } else {
                    // Child rows use tag -1 like the group row, so deletion continues until a row
                    // with another tag, such as a folder row, or the end of the list.
                    int tmpi = position + 1;
                    while (true) {
                        if (tmpi < cardItemList.size() && cardItemList.get(tmpi).tag == itemData.tag) {
                            cardItemList.remove(tmpi);
                        } else {
                            break;
                        }
                    }
                }
                adapter.updateData(cardItemList);
                break;
                // Other card types do nothing, and the adapter is not updated.
                default:return;
        }
    }

    @Override
    protected void onActivityResult(final int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful result from the goal editor closes this screen, passing RESULT_OK
        // without data to its caller.
        if (resultCode == RESULT_OK && requestCode == STUDYRECORDSUCESS) {
            setResult(RESULT_OK);
            finish();
        }
    }
}
