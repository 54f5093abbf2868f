/*
 * Declares the data-access contract the app codes against: one interface whose methods cover
 * example sentences, search history, character and radical lookup, built-in categories and card
 * groups, user-made groups and their word mappings, the quick list, products, learn targets and
 * calendar records. Only signatures are given here, so behaviour comes from the implementing
 * classes. Callers get results as ArrayList or List of table model types, as int counts or as
 * boolean outcomes. Many operations come in two forms, one keyed by a built-in category id plus a
 * group id and one keyed by a user group id alone.
 */
package com.minetia.dictionary.db;

import com.minetia.dictionary.adapter.SentenceWord;
import com.minetia.dictionary.model.DownloadBean;
import com.minetia.dictionary.model.table.Blog;
import com.minetia.dictionary.model.table.CalendarRecord;
import com.minetia.dictionary.model.table.CardGroup;
import com.minetia.dictionary.model.table.CardgroupSubCategory;
import com.minetia.dictionary.model.table.CharacterBaseInfo;
import com.minetia.dictionary.model.table.DBObject;
import com.minetia.dictionary.model.table.History;
import com.minetia.dictionary.model.table.Learntarget;
import com.minetia.dictionary.model.table.MyGroup;
import com.minetia.dictionary.model.table.MyGroupCard;
import com.minetia.dictionary.model.table.MyGroupCardShare;
import com.minetia.dictionary.model.table.MyGroupMapping;
import com.minetia.dictionary.model.table.OldHistory;
import com.minetia.dictionary.model.table.Product;
import com.minetia.dictionary.model.table.ProductUserinfoTb;
import com.minetia.dictionary.model.table.QuickList;
import com.minetia.dictionary.model.table.Radicals;
import com.minetia.dictionary.model.table.Sentence;
import com.minetia.dictionary.model.table.ShopProductCategory;
import com.minetia.dictionary.model.table.SingleCharacters;
import com.minetia.dictionary.model.table.Story;
import com.minetia.dictionary.model.table.SubCategoryWordMapping;
import com.minetia.dictionary.model.table.TopCategory;
import com.minetia.dictionary.model.table.WordBaseInfo;

import java.util.ArrayList;
import java.util.List;

public interface IDataManage {
	public void login();
	public boolean logout();
	public boolean insertSentence(String str);
	public void deleteAll();
	public ArrayList<Sentence> getAllSentence();
	public ArrayList<Sentence> getExampleSentence(CharacterBaseInfo word);
	public ArrayList<Sentence> getExampleSentenceBySearchText(int type,String word);
    /**
     * Paired with the list method below through the same long category id; the count comes back as
     * an int and the rows as SubCategoryWordMapping entries.
     */
    public int getWordMappingCount(long category_id);
    public ArrayList<SubCategoryWordMapping> getWordMappingList(
            long category_id);
    public int addToHistory(String word);
    public void saveRecentHistory(int maxSize);
    public ArrayList<History> getHistory(int count);
    public ArrayList<OldHistory> getOldHistory(History history,int count);
    public ArrayList<Story> getAllStory();
    public ArrayList<Blog> getExampleBlogs(int wordId);
    /**
     * Takes the DBObject base type, so one method serves any table model that extends it, and the
     * boolean reports the outcome.
     */
    public boolean update(DBObject  record);
	public ArrayList<History> getStory(History history,int count);
	public boolean deleteAllHistory();
	/**
	 * Overloaded with the one-argument form below; this form adds an int count alongside the
	 * String group id.
	 */
	public ArrayList<CharacterBaseInfo> getCharacterListFromGroup(String group_id,
			int count);
	public int getCharacterListCount(String groupId);
	public ArrayList<CharacterBaseInfo> getCharacterListFromGroup(String group_id);
    /**
     * Takes mapping rows, such as those the mapping queries here return, and yields
     * CharacterBaseInfo entries in an ArrayList.
     */
    public ArrayList<CharacterBaseInfo> getCharacterBaseInfo(ArrayList<SubCategoryWordMapping> rows);
    /**
     * Category-based mapping queries take a long category id, a String group id and an int offset,
     * while the MyGroup variants further down take the group id and offset without a category id.
     */
    public ArrayList<SubCategoryWordMapping> getMappingFromGroup(long category_id,String group_id,int offset,boolean isNormal);
	public ArrayList<SubCategoryWordMapping> getReviewMappingFromGroup(long category_id,String group_id,int offset );

	/**
	 * These three counts share the category id and group id pair with the mapping queries above;
	 * the same three counts are declared again further down for user groups, keyed by group id
	 * alone.
	 */
	public int getCountNoLearnFromGroup(long category_id,String group_id);
	public int getCountReviewFromGroup(long category_id,String group_id);
	public int getCountMasterFromGroup(long category_id,String group_id);
	
	public CharacterBaseInfo getStoryWord(int storyID, int id);
	public CharacterBaseInfo getOneCharacterInfoFromWords(CharacterBaseInfo word,int currentStep,boolean islearn);
	public ArrayList<Radicals> getRadicals( CharacterBaseInfo word,boolean getThis);
	public ArrayList<Radicals> getRadicalsByNum( int id,boolean getThis);
	public ArrayList<Radicals> getAllRadicals(boolean getThis);
	public ArrayList<SingleCharacters> searchCharactersByRadicalId(long id,boolean getThis);
	/**
	 * Overloaded: this form takes separate sc and pinyin strings, and the next takes a list of
	 * SentenceWord items.
	 */
	public CharacterBaseInfo searchCharactersByScPinYin(String sc,String pinyin);
	public CharacterBaseInfo searchCharactersByScPinYin(ArrayList<SentenceWord> wordls);
	public ArrayList<TopCategory> getTopCategory(TopCategory top_id,int count);
	public ArrayList<CardGroup> getCardGroupByTopCategory(TopCategory topCategory);
	public ArrayList<CardgroupSubCategory> getSubGroupByCardGroup(CardGroup cardGroup);
	/**
	 * Today-count pair for built-in groups; the MyGroup forms further down drop the category id.
	 */
	public int getTodayLearnNumForGroup(long category_id,String group_id);
	public int getTodayReviewNumForGroup(long category_id,String group_id);
	public String getWordInHSKName(long level,int id);
	public ArrayList<WordBaseInfo> getWordsBySubCategory(CardgroupSubCategory subCategory);
	public ArrayList<SubCategoryWordMapping> getNoLearnMappingFromGroup(long category_id,String group_id,int offset,boolean isShuffle);
	/**
	 * Takes a List of group ids, so several groups can be given one parent id in a single call.
	 */
	public boolean changeMyGroupsParent(List<String> groupIds, String parent_id);

	public MyGroup createMyGroup(String name, String parent_id);
	public boolean editMyGroup(String id, String name);
	public boolean deleteGroup(String id);
	/**
	 * Overloaded: this form takes only the word, and the next also names a group id; both return
	 * an int.
	 */
	public int addToQuickList(CharacterBaseInfo word);
	public int addToQuickList(CharacterBaseInfo word, String groupId);
	public boolean deleteQuick(WordBaseInfo word, String groupId);
	public ArrayList<QuickList> getQuickList(QuickList quicklist, int count);
	public ArrayList<CharacterBaseInfo> getQuickListDef(QuickList quicklist, int count);
	public DownloadBean storyToDownloadBean(Story story);
	public boolean isInQuickList(WordBaseInfo word);
	public boolean clearInValidGroups();
	public boolean deleteAllQuick(String group_id);
	public ArrayList<MyGroupMapping> getAllMappingsInMyGroup();
    public ArrayList<MyGroup> getAllMyGroup();
    public ArrayList<MyGroup> getAllMyGroup(String parent_id);
    public MyGroupCard createMyGroupCard(String parent_id);
    public boolean editMyGroupCard(String id, String name);
	public boolean deleteMyGroupCard(String id);
	public  ArrayList<MyGroupCard> getAllMyGroupCard();
	public  ArrayList<MyGroupCardShare> getAllMyGroupCardShare();
	/**
	 * Removals and additions are passed as separate group lists together with the words they apply
	 * to, so both happen in one call; addOrRemoveQuick below takes the same two lists for a single
	 * word.
	 */
	public boolean addOrRemoveMyWords(ArrayList<MyGroup> delete_list, ArrayList<MyGroup> add_list, ArrayList<CharacterBaseInfo> all_words );
	public boolean addOrRemoveQuick(ArrayList<MyGroup> delete_list, ArrayList<MyGroup> add_list, CharacterBaseInfo word );
	public ArrayList<CharacterBaseInfo> getCharacterListByMapList(ArrayList<MyGroupMapping> all_words);
	public ArrayList<MyGroupMapping> getReviewMappingFromMyGroup(String group_id, int offset);
	public ArrayList<MyGroupMapping> getMappingFromMyGroup(String group_id, int offset, boolean isNormal);
	public ArrayList<MyGroupMapping> getNoLearnMappingFromMyGroup(String group_id, int offset, boolean isNormal);
	public int getCountMasterFromMyGroup(String groupId);
	public int getCountNoLearnFromMyGroup(String groupId);
	public int getCountReviewFromMyGroup(String groupId);
	public int getTodayLearnNumForMyGroup(String groupId);
	public int getTodayReviewNumForMyGroup(String groupId);
	public ArrayList<MyGroup> getAllMyGroupDefaut();
    /**
     * Uses a bounded wildcard, so a list of any WordBaseInfo subtype can be passed without copying
     * it into a new list.
     */
    public boolean deleteMyWords(ArrayList<? extends WordBaseInfo> words,String groupId);
	public void deleteMyGroupWordMappingByGroupId(String group_id);
	public MyGroupCardShare createMyGroupCardShare(
			MyGroupCardShare card);
	public boolean deleteMyGroupCardShare(String share_id);
	public void resetMappingFromMyGroup(String groupId);

	public ArrayList<CharacterBaseInfo> getPolyphonicCharas(CharacterBaseInfo word, boolean isThis);
	public ArrayList<MyGroup> getNotSyncMyGroup();
	/**
	 * Batch counterpart of deleteGroup above, taking a List of ids instead of one String id.
	 */
	public boolean deleteGroups(List<String> deleteList);
	public void updateMyGroupSyncId(String id, String syncId);
	/**
	 * Overloaded with the two-argument form below, which adds a long master time to the product
	 * id.
	 */
	public void updateProduct(String productId);
	public ArrayList<Product> getAllProduct();
	public ArrayList<Product> getAllProductHaveCategory();
	public ArrayList<Product> getAllProductHaveCategoryById(int i);
	public ArrayList<ProductUserinfoTb> getAllOwnedProduct();
	public void updateProduct(String productID, long masterTime);
	public void insertCreateListProduct();
	public void insertBelviRelProduct();
	public ArrayList<ShopProductCategory> getShopProductCategorys();
	public void updateInvalidData();
	public List<Learntarget> getallLearntarget();
	public boolean addLearntarget(Learntarget object);
	/**
	 * Learn target lookup, delete and id change are keyed by a String sync id rather than a
	 * numeric id.
	 */
	public List<Learntarget> getLearntargetBySyncId(String learntarget_id);
	public void deleteLearntargetBySyncId(String learntarget_id);
	public boolean updateLearnTargetSyncId(String oldID, String newID);
	public void updateProductSyncState(String product_id);
	public List<CalendarRecord> getallCalendarRecord();
	public boolean addCalendarRecord( CalendarRecord object);

}
