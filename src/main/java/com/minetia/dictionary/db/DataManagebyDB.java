/*
 * Implements IDataManage over the app's SQL database: most calls forward to the static IDAO
 * helpers, while study statistics, sync-id repairs and bulk deletes build SQL strings and run them
 * through the DBManager singleton. User-owned rows are keyed by sync ids that embed the logged-in
 * user's email with "+" or "##" as separator, and myGroupSyncIDsplit, myGroupSyncIDaddemail, login
 * and updateInvalidData convert ids between these forms. Study progress is a study_status value
 * kept either on tb_mygroup_word_mapping rows for user groups or on
 * tb_subcategory_word_studystatus_mapping rows, joined to built-in subcategory word mappings
 * through the id categorySyncId + "+" + mapping id. Review and today counters derive local day
 * boundaries from the default time zone's raw offset. String values placed inside quoted SQL
 * literals first pass through sqlText, and login and logout refresh the group mappings cached in
 * DicApplication.searchDataManager.
 */
package com.minetia.dictionary.db;

import android.content.ContentValues;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Log;
import android.util.SparseArray;

import com.minetia.common.platforms.GBUserInfo;
import com.minetia.core.util.BaseUtils;
import com.minetia.dictionary.Constant;
import com.minetia.dictionary.DicApplication;
import com.minetia.dictionary.PreferencesWrapper;
import com.minetia.dictionary.adapter.SentenceWord;
import com.minetia.dictionary.memberShip.MemberShipManager;
import com.minetia.dictionary.model.DownloadBean;
import com.minetia.dictionary.model.table.Blog;
import com.minetia.dictionary.model.table.CalendarRecord;
import com.minetia.dictionary.model.table.CardGroup;
import com.minetia.dictionary.model.table.CardgroupSubCategory;
import com.minetia.dictionary.model.table.CharacterBaseInfo;
import com.minetia.dictionary.model.table.CreateListProduct;
import com.minetia.dictionary.model.table.DBObject;
import com.minetia.dictionary.model.table.DoubleCharacters;
import com.minetia.dictionary.model.table.History;
import com.minetia.dictionary.model.table.Learntarget;
import com.minetia.dictionary.model.table.MdbgCharacters;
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
import com.minetia.dictionary.model.table.SubcategoryWordStudystatusMapping;
import com.minetia.dictionary.model.table.TopCategory;
import com.minetia.dictionary.model.table.BelvirelProduct;
import com.minetia.dictionary.model.table.WordBaseInfo;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Declares no fields, so every instance shares all state through the database, the default
 * SharedPreferences and the singletons it calls.
 */
public class DataManagebyDB implements IDataManage {
	/**
	 * Each construction runs both invalid-group cleanups before any query, so groups with no
	 * parent or an invalid parent are gone before callers read groups; clearInValidGroups later
	 * repeats only the first of the two.
	 */
	public DataManagebyDB() {
		super();

		IDAO.clearInvalidGroupsWithOutParent();
		IDAO.clearInvalidGroupsWithInvaildParent();
	}

	public static String myGroupSyncIDsplit(String tmpStr) {
		if (MemberShipManager.getInstance().getUserInfo() != null) {
			return tmpStr.replace(MemberShipManager.getInstance().getUserInfo().getEmail() + "+", "");
		} else
			return tmpStr;
	}

	public static String myGroupSyncIDaddemail(String tmpStr) {
		if (MemberShipManager.getInstance().getUserInfo() != null) {
			return  MemberShipManager.getInstance().getUserInfo().getEmail() + "+" + tmpStr;
		} else
			return tmpStr;
	}

	/**
	 * Doubles each single quote so the value can sit inside a '...' literal built by
	 * concatenation, e.g. O'Neil becomes O''Neil. Null passes through, and String.format or
	 * concatenation then writes the text null into the SQL.
	 */
	private static String sqlText(String value) {
		return value == null ? null : value.replace("'", "''");
	}

	@Override
	public ArrayList<Radicals> getRadicals(CharacterBaseInfo character, boolean ifTraditional) {
		return IDAO.getRadicals(character, ifTraditional);
	}

	@Override
	public ArrayList<Sentence> getExampleSentence(CharacterBaseInfo character) {
		// Example sentences are read only when the preference downloadingSentence equals 2; any
		// other value yields a new empty list, so this method never returns null.
		if (PreferencesWrapper.getInstanse(DicApplication.getContext()).getPreferenceIntValue("downloadingSentence") == 2) {
			ArrayList<Sentence> examples = IDAO.getExamples(character);
			if (examples != null && examples.size() > 0) {
				// The order is: entries with a null sc first, then the built-in author's
				// sentences, then shorter sc, then lower id. Equal ids compare as 0.
				Collections.sort(examples, new Comparator<Sentence>() {
					@Override
					public int compare(Sentence lhs, Sentence rhs) {
						if (lhs.getSc() == null) {
							return rhs.getSc() == null ? 0 : -1;
						} else if (rhs.getSc() == null) {
							return 1;
						} else {
							if (lhs.getAuthor().equals("minetia") && !rhs.getAuthor().equals("minetia")) {
								return -1;
							} else if (rhs.getAuthor().equals("minetia") && !lhs.getAuthor().equals("minetia")) {
								return 1;
							} else {
								// Within the same author class the shorter sc comes first: lengths
								// 4 and 6 give 1 for the longer one, so the length-4 sentence
								// sorts ahead; the id breaks remaining ties.
								if (lhs.getSc().length() > rhs.getSc().length()) {
									return 1;
								} else if (rhs.getSc().length() > lhs.getSc().length()) {
									return -1;
								} else {
									if (lhs.getId() > rhs.getId())
										return 1;
									else if (lhs.getId() < rhs.getId())
										return -1;
									else
										return 0;
								}
							}
						}
					}
				});
				// The list from IDAO is sorted in place and returned as is, not copied.
				return examples;
			}
			// A null or empty query result is replaced by a fresh empty list.
			return new ArrayList<Sentence>();
		} else {
			return new ArrayList<Sentence>();
		}
	}

	@Override
	public DownloadBean storyToDownloadBean(Story story) {
		// A null nickname is treated as not logged in, and no download bean is built.
		if (MemberShipManager.getInstance().getNickName() == null) {
			return null;
		}
		String token = null;
		try {
			// The token goes into a query string, so it is URL-encoded as UTF-8. Any exception
			// here, including the NullPointerException URLEncoder throws for a null token, prints
			// the trace and returns null.
			token = URLEncoder.encode(MemberShipManager.getInstance().getToken(), "utf-8");
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		DownloadBean downloadBean = new DownloadBean();
		downloadBean.setName(story.getName());
		downloadBean.setKey(story.getName());
		// The URL is a server-relative path. Zip name, store path and unzip path all derive from
		// the story id, e.g. id 42 gives story-42.zip, while name and key both take the story
		// name.
		downloadBean.setUrl(String.format("/dictionaryMobile/file/download!authDownload.action?fileName=story-%d.zip&token=%s", story.getId(), token));
		downloadBean.setStorePath(String.format(Constant.PATH_STORY_ZIP, story.getId()));
		downloadBean.setUnzipPath(String.format(Constant.PATH_STORY_FOLDER, story.getId()));
		return downloadBean;
	}

	@Override
	public ArrayList<Sentence> getExampleSentenceBySearchText(int limit, String searchText) {

		// Uses the same preference gate, the same empty-list fallback and the same comparator as
		// getExampleSentence, applied to sentences matching searchText; limit goes straight to
		// IDAO.
		if (PreferencesWrapper.getInstanse(DicApplication.getContext()).getPreferenceIntValue("downloadingSentence") == 2) {
			ArrayList<Sentence> examplesBySearchText = IDAO.getExamplesBySearchText(limit, searchText);
			if (examplesBySearchText != null && examplesBySearchText.size() > 0) {
				Collections.sort(examplesBySearchText, new Comparator<Sentence>() {
					@Override
					public int compare(Sentence lhs, Sentence rhs) {
						if (lhs.getSc() == null) {
							return rhs.getSc() == null ? 0 : -1;
						} else if (rhs.getSc() == null) {
							return 1;
						} else {
							if (lhs.getAuthor().equals("minetia") && !rhs.getAuthor().equals("minetia")) {
								return -1;
							} else if (rhs.getAuthor().equals("minetia") && !lhs.getAuthor().equals("minetia")) {
								return 1;
							} else {
								if (lhs.getSc().length() > rhs.getSc().length()) {
									return 1;
								} else if (rhs.getSc().length() > lhs.getSc().length()) {
									return -1;
								} else {
									if (lhs.getId() > rhs.getId())
										return 1;
									else if (lhs.getId() < rhs.getId())
										return -1;
									else
										return 0;
								}
							}
						}
					}
				});
				return examplesBySearchText;
			}
			return new ArrayList<Sentence>();
		} else {
			return new ArrayList<Sentence>();
		}
	}

	@Override
	public CharacterBaseInfo getOneCharacterInfoFromWords(CharacterBaseInfo words, int simple, boolean ifTraditional) {

		return IDAO.getOneCharacterInfoFromWords(words, simple, ifTraditional);
	}

	@Override
	public ArrayList<CharacterBaseInfo> getPolyphonicCharas(CharacterBaseInfo word, boolean ifTraditional) {
		return IDAO.getPolyphonicCharas(word, ifTraditional);
	}

	@Override
	public ArrayList<QuickList> getQuickList(QuickList pivot, int offset) {
		// A null pivot starts the page at id 0.
		return IDAO.getQuickList(pivot != null ? pivot.getId() : 0, offset);
	}

	@Override
	public ArrayList<History> getHistory(int offset) {
		return IDAO.getHistory(offset);
	}

	@Override
	public int addToHistory(String key) {
		return IDAO.addToHistory(key);
	}

	@Override
	public boolean isInQuickList(WordBaseInfo word) {
		// Delegates to IDAO.isInGroup with only the word, so no group id is chosen here.
		return IDAO.isInGroup(word);
	}

	@Override
	public ArrayList<CharacterBaseInfo> getQuickListDef(QuickList pivot, int offset) {
		// Fetches one page of quick list rows and resolves them to dictionary entries through the
		// list overload below.
		return getQuickListDef(getQuickList(pivot, offset));
	}

	/**
	 * Looks up each row's entry by table type and word id, one IDAO call per row. Rows whose
	 * lookup returns null are dropped, so the result can be shorter than the input. A null list
	 * gives null and an empty list gives an empty list.
	 */
	public ArrayList<CharacterBaseInfo> getQuickListDef(ArrayList<QuickList> list) {
		if (list == null) {
			return null;
		}
		ArrayList<CharacterBaseInfo> ret = new ArrayList<CharacterBaseInfo>();
		for (QuickList item : list) {
			CharacterBaseInfo tmp = IDAO.getFlashcardItem(item.getTbType(), item.getTbWordId());
			if (tmp != null) {
				ret.add(tmp);
			}
		}
		return ret;
	}

	@Override
	public ArrayList<CharacterBaseInfo> getCharacterListFromGroup(String syncID) {
		// Loads the group's mapping rows by sync id, then resolves them with
		// getCharacterListByMapList.
		return getCharacterListByMapList(IDAO.getMyGroupMapping(syncID));
	}

	public int getCharacterListCount(String syncID) {
		return IDAO.getMyGroupMappingCount(syncID);
	}

	@Override
	public ArrayList<CharacterBaseInfo> getCharacterListByMapList(ArrayList<MyGroupMapping> list) {
		if (list == null) {
			return null;
		}
		ArrayList<CharacterBaseInfo> ret = new ArrayList<CharacterBaseInfo>();
		for (MyGroupMapping item : list) {
			CharacterBaseInfo tmp = IDAO.getFlashcardItem(item.getTbType(), item.getTbWordId());
			if (tmp != null) {
				tmp.setCreateTime(item.getCreateTime());
				ret.add(tmp);
			}
		}
		return ret;
	}

	@Override
	public ArrayList<SubCategoryWordMapping> getWordMappingList(long subcategory_id) {
		return IDAO.getWodrMapping(subcategory_id);
	}

	@Override
	public int getWordMappingCount(long subcategory_id) {
		return IDAO.getWodrMappingCount(subcategory_id);
	}

	@Override
	public ArrayList<WordBaseInfo> getWordsBySubCategory(CardgroupSubCategory cardgroupSubCategory) {
		return null;
	}

	@Override
	public ArrayList<History> getStory(History pivot, int offset) {
		return null;
	}

	@Override
	public ArrayList<CharacterBaseInfo> getCharacterListFromGroup(String syncID, int limit) {
		return null;
	}

	@Override
	public boolean addCalendarRecord(CalendarRecord cr) {
		return false;
	};

	public List<CalendarRecord> getallCalendarRecord(){
		return null;
	};

	@Override
	public ArrayList<OldHistory> getOldHistory(History pivot, int offset) {
		// Unlike getQuickList, a null pivot here passes Long.MAX_VALUE as the pivot id instead of
		// 0.
		return IDAO.getOldHistory(pivot != null ? pivot.getId() : Long.MAX_VALUE, offset);
	}

	@Override
	public CharacterBaseInfo getStoryWord(int table_type, int table_word_id) {
		return IDAO.getFlashcardItem(table_type, table_word_id);
	}

	@Override
	public ArrayList<Radicals> getAllRadicals(boolean ifTraditional) {
		return IDAO.getAllRadicals(ifTraditional);
	}

	@Override
	public ArrayList<SingleCharacters> searchCharactersByRadicalId(long radicalId, boolean ifTraditional) {
		return IDAO.searchCharactersByRadicalId(radicalId, ifTraditional);
	}

	@Override
	public ArrayList<Story> getAllStory() {
		// Stories with productId -1 keep no product; every other story gets its product from
		// IDAO.getProduct, one lookup per story.
		ArrayList<Story> result = IDAO.getAllStory();
		if (result != null) {
			if (result != null) {
				for (Story item : result) {
					if (item.getProductId() != -1) {
						item.setpProduct(IDAO.getProduct(item.getProductId()));
					}
				}
			}
		}
		return result;
	}

	@Override
	public int addToQuickList(CharacterBaseInfo words) {
		return IDAO.addToQuickList(words);
	}

	@Override
	public int addToQuickList(CharacterBaseInfo words, String groupName) {
		return IDAO.addToQuickList(words, groupName);
	}

	@Override
	public ArrayList<TopCategory> getTopCategory(TopCategory pivot, int offset) {
		// A null pivot passes 0L as the starting id.
		return IDAO.getTopCategory(pivot != null ? pivot.getId() : 0L, offset);
	}

	@Override
	public ArrayList<CardGroup> getCardGroupByTopCategory(TopCategory topCategory) {
		// Returns null for a null top category or a null query result. Each card group is then
		// filled with its subcategories and its product, costing two extra lookups per group.
		if (topCategory == null) {
			return null;
		}
		ArrayList<CardGroup> cardGroups = IDAO.getCardGroupByTopCategory(topCategory.getId());
		if (cardGroups == null) {
			return null;
		}
		for (int i = 0; i < cardGroups.size(); i++) {
			cardGroups.get(i).setArrSubcategory(getSubGroupByCardGroup(cardGroups.get(i)));
			cardGroups.get(i).setpProduct(IDAO.getProduct(cardGroups.get(i).getProductId()));
		}
		return cardGroups;
	}

	@Override
	public ArrayList<CardgroupSubCategory> getSubGroupByCardGroup(CardGroup cardGroup) {
		// A null card group yields null without a query.
		if (cardGroup == null) {
			return null;
		}
		return IDAO.getSubGroupByCardGroup(cardGroup.getId());
	}

	@Override
	public boolean deleteAllHistory() {
		return IDAO.deleteAllHistory();
	}

	@Override
	public boolean insertSentence(String sentence) {
		return IDAO.insertSentence(sentence);
	}

	@Override
	public ArrayList<Radicals> getRadicalsByNum(int radicalsNum, boolean ifTraditional) {
		return IDAO.getRadicalsByNum(radicalsNum, ifTraditional);
	}

	@Override
	public ArrayList<MyGroup> getAllMyGroup() {
		return IDAO.getAllGroup();
	}

	public boolean isDBObjectExistedBySyncID(DBObject dboBject) {
		return IDAO.isDBObjectExistedBySyncID(dboBject);
	}

	public ArrayList<MyGroupCard> getAllMyGroupCard() {
		return IDAO.getAllGroupCard();
	}
	
	public ArrayList<MyGroupCardShare> getAllMyGroupCardShare() {
		return IDAO.getAllGroupCardShare();
	}

	@Override
	public ArrayList<MyGroup> getNotSyncMyGroup() {
		return IDAO.getNotSyncGroup();
	}

	@Override
	public boolean deleteGroup(String syncID) {

		// Only the sync id is set on the placeholder object; deleteGroup locates the row by it.
		MyGroup myGroup = new MyGroup();
		myGroup.setSyncID(syncID);
		return IDAO.deleteGroup(myGroup);
	}
	
	/**
	 * Same placeholder approach as deleteGroup: the share row is found and deleted by sync id
	 * alone.
	 */
	public boolean deleteMyGroupCardShare(String syncID){
		MyGroupCardShare myGroupCardShare = new MyGroupCardShare();
		myGroupCardShare.setSyncID(syncID);
		return IDAO.deleteDBObjBySyncID(myGroupCardShare);
	}
	
	public boolean deleteMyGroupCard(String syncID){
		MyGroupCard myGroupCard = new MyGroupCard();
		myGroupCard.setSyncID(syncID);
		// Groups whose parent_id equals this card's sync id are deleted before the card, so none
		// remain pointing at a removed card. The returned value reflects only the card deletion.
		ArrayList<MyGroup> myGroups = getAllMyGroup(syncID);
		if(!BaseUtils.isNullOrEmpty(myGroups)){
			ArrayList<String> syncIDs = new ArrayList<>();
			for (MyGroup g : myGroups) {
				syncIDs.add(g.getSyncID());
			}
			IDAO.deleteGroups(syncIDs);
		}
		return IDAO.deleteDBObjBySyncID(myGroupCard);
	}

	@Override
	public boolean deleteGroups(List<String> syncIDs) {
		return IDAO.deleteGroups(syncIDs);
	}

	@Override
	public boolean clearInValidGroups() {
		// Runs only the without-parent cleanup, while the constructor also clears groups whose
		// parent is invalid.
		return IDAO.clearInvalidGroupsWithOutParent();
	}

	@Override
	public ArrayList<MyGroup> getAllMyGroup(String parent_id) {
		return IDAO.getAllGroup(parent_id);
	}

	@Override
	public MyGroup createMyGroup(String groupName, String parent_id) {
		GBUserInfo gbUserInfo = MemberShipManager.getInstance().getUserInfo();
		// 先判断有没有添加vip
		if (gbUserInfo != null) {
			if (IDAO.getProductIsBuy("com.minetia.wccdictionary.unlimited_flashcard_list")) {
				MyGroup myGroup = new MyGroup();
				myGroup.setSyncID(String.format("%s##%s", gbUserInfo.getEmail(), DBObject.generateUUID()));
				myGroup.setTitle(groupName);
				myGroup.setMyGroupType(1);
				myGroup.setParent_id(parent_id);
				// The title check comes after the object is built but before any write, so a
				// duplicate title leaves the database untouched.
				if (IDAO.isMyGroupExistedByTitle(groupName)) {
					return null;
				}
				if (IDAO.insertOrUpdateDBobj(myGroup)) {
					return myGroup;
				} else {
					return null;
				}
			} else {
				return null;
			}
		}
		return null;
	}

	@Override
	public boolean changeMyGroupsParent(List<String> syncIDs, String parent_id) {
		// Builds a quoted, comma-separated list such as 'a','b' and sets parent_id on every
		// tb_mygroup row whose sync_id is in it, returning the execSQL result. A comma is written
		// before each id whose first index in the list is not 0.
		StringBuilder builder = new StringBuilder();
		for (String id : syncIDs) {
			if (syncIDs.indexOf(id) != 0)
				builder.append(",");
			builder.append("'" + sqlText(id) + "'");
		}
		return DBManager.getInstance().execSQL(String.format("UPDATE %s SET %s = '%s' WHERE %s in (%s)", "tb_mygroup", "parent_id", sqlText(parent_id),
				"sync_id", builder.toString()));
	}

	@Override
	public MyGroupCard createMyGroupCard(String groupName) {
		GBUserInfo gbUserInfo = MemberShipManager.getInstance().getUserInfo();
		// 先判断有没有添加vip
		if (gbUserInfo != null) {
			if (IDAO.getProductIsBuy("com.minetia.wccdictionary.unlimited_flashcard_list")) {
				MyGroupCard myGroupCard = new MyGroupCard();
				myGroupCard.setSyncID(String.format("%s##%s", gbUserInfo.getEmail(), DBObject.generateUUID()));
				myGroupCard.setTitle(groupName);
				myGroupCard.setMyGroupType(1);
				if (IDAO.isMyGroupCardExistedByTitle(groupName)) {
					return null;
				}
				if (IDAO.insertOrUpdateDBobj(myGroupCard)) {
					return myGroupCard;
				} else {
					return null;
				}
			} else {
				return null;
			}
		}
		return null;
	}

	@Override
	public MyGroupCardShare createMyGroupCardShare(MyGroupCardShare myGroupCardShare){
		// Stores the caller's object as given; no sync id is generated here. Null input or no
		// logged-in user yields null.
		if (MemberShipManager.getInstance().getUserInfo() != null && myGroupCardShare != null) {
			if (IDAO.insertOrUpdateDBobj(myGroupCardShare)) {
				return myGroupCardShare;
			} else {
				return null;
			}
		}
		return null;
	}
	
	@Override
	public boolean editMyGroupCard(String syncID, String groupName) {
		// The title check rejects the rename before the card is loaded, so a taken title costs no
		// further queries.
		if (IDAO.isMyGroupCardExistedByTitle(groupName)) {
			return false;
		}
		MyGroupCard card = IDAO.getMyGroupCard(syncID);
		card.setTitle(groupName);
		return IDAO.updateDBobjBySyncID(card);
	}

	public boolean editMyGroup(String syncID, String groupName) {
		// Besides renaming the group and setting type 1, this passes the new name and the sync id
		// to updateLearnTargetCardIdBySyncId before saving the group row. The returned value
		// reflects only the group update.
		if (IDAO.isMyGroupExistedByTitle(groupName)) {
			return false;
		}
		MyGroup myGroup = IDAO.getMyGroup(syncID);
		myGroup.setTitle(groupName);
		myGroup.setMyGroupType(1);
		IDAO.updateLearnTargetCardIdBySyncId(groupName, syncID);
		return IDAO.updateDBobjBySyncID(myGroup);
	}

	@Override
	public ArrayList<MyGroup> getAllMyGroupDefaut() {
		return IDAO.getAllMyGroupDefaut();
	}

	@Override
	public boolean addOrRemoveQuick(ArrayList<MyGroup> addGroups, ArrayList<MyGroup> removeGroups, CharacterBaseInfo word) {
		return IDAO.addOrRemoveQuick(addGroups, removeGroups, word);
	}

	@Override
	public boolean addOrRemoveMyWords(ArrayList<MyGroup> addGroups, ArrayList<MyGroup> removeGroups, ArrayList<CharacterBaseInfo> words) {

		// Forwards to the list overload of IDAO.addOrRemoveQuick, so every word is added to or
		// removed from the same groups.
		return IDAO.addOrRemoveQuick(addGroups, removeGroups, words);
	}

	@Override
	public boolean deleteAllQuick(String groupSyncID) {
		return IDAO.deleteAllQuick(groupSyncID);
	}

	@Override
	public boolean deleteQuick(WordBaseInfo word, String groupSyncID) {
		return IDAO.deleteQuick(word, groupSyncID);
	}

	@Override
	public boolean deleteMyWords(ArrayList<? extends WordBaseInfo> words, String groupSyncID) {

		return IDAO.deleteMyWords(words, groupSyncID);
	}

	@Override
	public ArrayList<CharacterBaseInfo> getCharacterBaseInfo(ArrayList<SubCategoryWordMapping> mappings) {
		// A null mapping list gives an empty list, not null.
		if (mappings == null) {
			return new ArrayList<CharacterBaseInfo>();
		}
		ArrayList<CharacterBaseInfo> result = new ArrayList<CharacterBaseInfo>();
		StringBuilder singleIds = new StringBuilder();
		StringBuilder doubleIds = new StringBuilder();
		StringBuilder mdbgIds = new StringBuilder();
		// Sorts mapping word ids into one list per table type: 1 single characters, 2 double
		// characters, 3 mdbg entries; other types are ignored. E.g. mappings (1,5), (2,7), (1,9)
		// give single "5,9,-1", double "7,-1" and mdbg "-1".
		for (SubCategoryWordMapping mapping : mappings) {
			if (mapping.getTbType() == 1) {
				singleIds.append(mapping.getTbWordId());
				singleIds.append(",");
			} else if (mapping.getTbType() == 2) {
				doubleIds.append(mapping.getTbWordId());
				doubleIds.append(",");
			} else if (mapping.getTbType() == 3) {
				mdbgIds.append(mapping.getTbWordId());
				mdbgIds.append(",");
			}
		}
		// -1 closes the trailing comma of each id list
		singleIds.append(-1);
		doubleIds.append(-1);
		mdbgIds.append(-1);
		// Each table is queried once with its whole id list, and the rows are keyed by id for
		// lookup in the second pass.
		SparseArray<CharacterBaseInfo> singles = getSparseArray(IDAO.getCharacterBaseInfoList(singleIds.toString(), SingleCharacters.class));
		SparseArray<CharacterBaseInfo> doubles = getSparseArray(IDAO.getCharacterBaseInfoList(doubleIds.toString(), DoubleCharacters.class));
		SparseArray<CharacterBaseInfo> mdbgs = getSparseArray(IDAO.getCharacterBaseInfoList(mdbgIds.toString(), MdbgCharacters.class));
		// The second pass keeps the mapping order and adds one entry per mapping, so a word mapped
		// twice appears twice; ids with no loaded row are skipped. Ids are narrowed to int to
		// match SparseArray keys.
		for (SubCategoryWordMapping mapping : mappings) {
			if (mapping.getTbType() == 1) {
				if (singles.indexOfKey((int) mapping.getTbWordId()) >= 0) {
					result.add(singles.get((int) mapping.getTbWordId()));
				}
			} else if (mapping.getTbType() == 2) {
				if (doubles.indexOfKey((int) mapping.getTbWordId()) >= 0) {
					result.add(doubles.get((int) mapping.getTbWordId()));
				}
			} else if (mapping.getTbType() == 3 && mdbgs != null && mdbgs.indexOfKey((int) mapping.getTbWordId()) >= 0) {
				result.add(mdbgs.get((int) mapping.getTbWordId()));
			}
		}
		// The final order is by pinyinSort text with id as tie-break, which replaces the mapping
		// order built above.
		Collections.sort(result, new Comparator<CharacterBaseInfo>() {
			@Override
			public int compare(CharacterBaseInfo lhs, CharacterBaseInfo rhs) {
				int compare = lhs.getPinyinSort().compareTo(rhs.getPinyinSort());
				if (compare == 0) {
					// With equal pinyinSort, ids 9 and 5 give 4, so id 5 sorts first.
					return (int) (lhs.getId() - rhs.getId());
				}
				return compare;
			}
		});
		return result;
	}

	/**
	 * Never returns null: a null or empty list gives an empty SparseArray. When two items share an
	 * id, the later one overwrites the earlier.
	 */
	private SparseArray<CharacterBaseInfo> getSparseArray(ArrayList<CharacterBaseInfo> list) {
		if (list != null && list.size() != 0) {
			SparseArray<CharacterBaseInfo> array = new SparseArray<CharacterBaseInfo>();
			for (CharacterBaseInfo item : list) {
				array.put((int) item.getId(), item);
			}
			return array;
		}
		return new SparseArray<CharacterBaseInfo>();
	}

	@Override
	public String getWordInHSKName(long wordId, int tableType) {
		return IDAO.getWordInHSKName(wordId, tableType);
	}

	@Override
	public CharacterBaseInfo searchCharactersByScPinYin(String sc, String py) {
		return IDAO.searchCharactersByScPinYin(sc, py);
	}

	@Override
	public CharacterBaseInfo searchCharactersByScPinYin(ArrayList<SentenceWord> sentenceWords) {
		return IDAO.searchCharactersByScPinYinList(sentenceWords);
	}

	@Override
	public ArrayList<Sentence> getAllSentence() {
		return IDAO.getAllSentence();
	}

	@Override
	public boolean update(DBObject dbObject) {
		return IDAO.updateDBobj(dbObject);
	}

	@Override
	public boolean updateLearnTargetSyncId(String oldId, String newId) {
		return IDAO.updateLearnTargetSyncId(oldId, newId);
	}

	@Override
	public void deleteAll() {
		// Empties these ten tables one by one and logs each execSQL result next to the table name.
		// No user_info table, such as those written by login or updateInvalidData, is in the list.
		String tag = "delete";
		Log.e(tag, "tb_card_group" + DBManager.getInstance().execSQL("delete from tb_card_group"));
		Log.e(tag, "tb_card_group_subcategory" + DBManager.getInstance().execSQL("delete from tb_card_group_subcategory"));
		Log.e(tag, "tb_card_top_category" + DBManager.getInstance().execSQL("delete from tb_card_top_category"));
		Log.e(tag, "tb_double_characters" + DBManager.getInstance().execSQL("delete from tb_double_characters"));
		Log.e(tag, "tb_mdbg" + DBManager.getInstance().execSQL("delete from tb_mdbg"));
		Log.e(tag, "tb_product" + DBManager.getInstance().execSQL("delete from tb_product"));
		Log.e(tag, "tb_radicals" + DBManager.getInstance().execSQL("delete from tb_radicals"));
		Log.e(tag, "tb_single_characters" + DBManager.getInstance().execSQL("delete from tb_single_characters"));
		Log.e(tag, "tb_subcategory_word_mapping" + DBManager.getInstance().execSQL("delete from tb_subcategory_word_mapping"));
		Log.e(tag, "tb_story" + DBManager.getInstance().execSQL("delete from tb_story"));
	}

	@Override
	public void updateProduct(String sql) {
		IDAO.updateProduct(sql);
	}

	@Override
	public void updateProduct(String sql, long productId) {
		IDAO.updateProduct(sql, productId);
	}

	@Override
	public void insertBelviRelProduct() {
		IDAO.insertDBobj(new BelvirelProduct());
	}

	@Override
	public void insertCreateListProduct() {
		IDAO.insertDBobj(new CreateListProduct());
	}

	public void insertProduct(Product product) {
		IDAO.insertDBobj(product);
	}

	@Override
	public void updateProductSyncState(String sql) {
		IDAO.updateProductSyncState(sql);
	}

	@Override
	public ArrayList<Product> getAllProduct() {
		return IDAO.getAllProduct();
	}

	@Override
	public ArrayList<ProductUserinfoTb> getAllOwnedProduct() {
		return IDAO.getAllOwnedProduct();
	}

	@Override
	public boolean logout() {
		// The sync time is reset to 0 with a synchronous commit before user data is deleted. The
		// cached group mappings are then reloaded so they match the emptied tables, and the method
		// returns the outcome of the deletion alone.
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(DicApplication.getContext()).edit();
		editor.putLong("last_sync_time", 0L);
		editor.commit();
		boolean deleted = IDAO.deleteUserData();
		DicApplication.searchDataManager.setMappingsInMyGroup(getAllMappingsInMyGroup());
		return deleted;
	}

	/**
	 * Assumes a logged-in user, since getUserInfo is dereferenced without a check. The quick list
	 * id uses the email, or the user name when the email is empty, followed by "##myquick_list". It
	 * is inserted only if that sync id does not exist yet.
	 */
	@Override
	public void login() {
		Log.v("login", "user login~ ");
		GBUserInfo gbUserInfo = MemberShipManager.getInstance().getUserInfo();
		MyGroup myGroup = new MyGroup();
		myGroup.setTitle("my quick list");
		myGroup.setMyGroupType(0);
		String userName = gbUserInfo.getUserName();
		myGroup.setSyncID(String.format("%s##myquick_list", TextUtils.isEmpty(gbUserInfo.getEmail()) ? userName : gbUserInfo.getEmail()));
		if (!isDBObjectExistedBySyncID(myGroup)) {
			IDAO.insertDBobj(myGroup);
		}
		// Passes the literal "myquick_list" and the user's quick list sync id to
		// IDAO.updateQuickList.
		IDAO.updateQuickList("myquick_list", myGroup.getSyncID());
		// prefix the user's email to learn targets and study status mappings that do not carry it yet
		String email = sqlText(gbUserInfo.getEmail());
		DBManager.getInstance().execSQL("Update tb_learntarget set sync_id='" + email + "+'||sync_id where sync_id not like '%" + email + "+%'");
		// Any id containing "<email>+myquick_list" is replaced as a whole by
		// "<email>##myquick_list", so text after that part of the id is dropped.
		DBManager.getInstance().execSQL("Update tb_learntarget set sync_id='" + email + "##myquick_list' where sync_id like '%" + email + "+myquick_list%'");
		// Applies the same email prefixing to study status mapping ids, matching the "<email>+"
		// prefix that the group counters and fetchers below join on.
		DBManager.getInstance().execSQL("Update tb_subcategory_word_studystatus_mapping set sync_id='" + email + "+'||sync_id where sync_id not like '%" + email + "+%'");
		// Reloads the cached group mappings after the quick list and the ids above have changed.
		DicApplication.searchDataManager.setMappingsInMyGroup(getAllMappingsInMyGroup());
	}

	/**
	 * keepCount is concatenated as the LIMIT offset, and in SQLite's offset,count form a count of
	 * -1 means no upper bound. With keepCount 50, rows 51 onward by updated_time descending are
	 * flagged; 0 flags every row. Rows are only flagged through is_delete, not removed.
	 */
	@Override
	public void saveRecentHistory(int keepCount) {
		// marks every history entry after the newest keepCount as deleted
		DBManager.getInstance().execSQL("update user_info.tb_history set is_delete=1 where sync_id in(select sync_id from user_info.tb_history order by updated_time desc limit " + keepCount + ",-1)");
	}

	@Override
	public void updateInvalidData() {
		// Returns early without a logged-in user or with an empty email. Each repair below writes
		// corrected copies with insertDBobj or insertOrUpdateDBobj, then soft-deletes the old rows
		// by setting is_delete and updated_time, so the changes are recorded as ordinary row
		// updates.
		GBUserInfo gbUserInfo = MemberShipManager.getInstance().getUserInfo();
		if (gbUserInfo == null) {
			return;
		}
		String email = gbUserInfo.getEmail();
		if (TextUtils.isEmpty(email)) {
			return;
		}
		DBManager dbManager = DBManager.getInstance();
		String emailText = sqlText(email);
		// quick list learn targets stored with "+" are moved to "##"
		ArrayList<Learntarget> quickTargets = (ArrayList<Learntarget>) dbManager.getAll("select * from user_info.tb_learntarget where is_delete = 0 and sync_id like '%" + emailText + "+myquick_list%';", Learntarget.class);
		if (quickTargets != null && quickTargets.size() > 0) {
			for (Learntarget learntarget : quickTargets) {
				learntarget.setSyncID(learntarget.getSyncID().replaceAll("\\+", "##"));
				IDAO.insertDBobj(learntarget);
			}
			// Soft-deletes the old "+myquick_list" rows only after their "##" copies were
			// inserted. The next statement then flags ids with a doubled email prefix or with a
			// "+" followed later by "##".
			DBManager.getInstance().execSQL("Update user_info.tb_learntarget set is_delete=1,updated_time=" + System.currentTimeMillis() + " where sync_id like '%" + emailText + "+myquick_list%'");
		}
		// learn targets with a doubled email prefix or mixed separators
		DBManager.getInstance().execSQL("Update user_info.tb_learntarget set is_delete=1,updated_time=" + System.currentTimeMillis() + " where sync_id like '%" + emailText + "+" + emailText + "%' or sync_id like '%+%##%'");
		// learn targets without the email prefix
		ArrayList<Learntarget> foreignTargets = (ArrayList<Learntarget>) dbManager.getAll("select * from user_info.tb_learntarget where is_delete = 0 and sync_id not like '" + emailText + "%';", Learntarget.class);
		// Learn targets not starting with the email get "<email>+" prepended and are saved. The
		// cleanup then flags rows that do not contain the email anywhere, which leaves the new
		// rows alone because each now holds it.
		if (foreignTargets != null && foreignTargets.size() > 0) {
			for (Learntarget learntarget : foreignTargets) {
				learntarget.setSyncID(email + "+" + learntarget.getSyncID());
				IDAO.insertOrUpdateDBobj(learntarget);
			}
			DBManager.getInstance().execSQL("Update user_info.tb_learntarget set is_delete=1,updated_time=" + System.currentTimeMillis() + " where sync_id not like '%" + emailText + "%'");
		}
		// quick list word mappings without the user's group prefix
		ArrayList<MyGroupMapping> quickMappings = (ArrayList<MyGroupMapping>) dbManager.getAll("select * from user_info.tb_mygroup_word_mapping where is_delete = 0 and sync_id like \"myquick_list%\";", MyGroupMapping.class);
		if (quickMappings != null && quickMappings.size() > 0) {
			for (MyGroupMapping mapping : quickMappings) {
				if (!mapping.getSyncID().contains("##")) {
					mapping.setSyncID(email + "##myquick_list##" + mapping.getTbType() + "##" + mapping.getTbWordId());
					IDAO.insertDBobj(mapping);
				}
			}
			String quickListId = email + "##myquick_list";
			// Within the user's quick list, word mappings are grouped by table type and word id,
			// and the sync ids returned for groups with more than one row are soft-deleted.
			DBManager.getInstance().execSQL(String.format("update tb_mygroup_word_mapping set is_delete = 1 where sync_id in (select sync_id from tb_mygroup_word_mapping where group_id ='%s' GROUP BY table_type,table_word_id HAVING count(sync_id) > 1)", sqlText(quickListId)));
			// Legacy "myquick_list" rows outside the user's quick list group are then soft-deleted
			// with a new updated_time.
			DBManager.getInstance().execSQL("Update user_info.tb_mygroup_word_mapping set is_delete=1,updated_time=" + System.currentTimeMillis() + " where sync_id like \"myquick_list%\" and group_id !='" + emailText + "##myquick_list'");
		}
		// study status mappings without the email prefix
		ArrayList<SubcategoryWordStudystatusMapping> foreignStatus = (ArrayList<SubcategoryWordStudystatusMapping>) dbManager.getAll("select * from user_info.tb_subcategory_word_studystatus_mapping where is_delete = 0 and sync_id not like '" + emailText + "%';", SubcategoryWordStudystatusMapping.class);
		if (foreignStatus != null && foreignStatus.size() > 0) {
			for (SubcategoryWordStudystatusMapping mapping : foreignStatus) {
				// Study status rows lacking the email prefix are re-saved with "<email>+"
				// prepended, and the old unprefixed rows are soft-deleted afterwards.
				mapping.setSyncID(email + "+" + mapping.getSyncID());
				IDAO.insertOrUpdateDBobj(mapping);
			}
			DBManager.getInstance().execSQL("Update user_info.tb_subcategory_word_studystatus_mapping set is_delete=1,updated_time=" + System.currentTimeMillis() + " where sync_id not like '" + emailText + "%'");
		}
		// study status mappings that no longer match an existing word mapping
		ArrayList<SubcategoryWordStudystatusMapping> orphanStatus = (ArrayList<SubcategoryWordStudystatusMapping>) dbManager.getAll("select * from user_info.tb_subcategory_word_studystatus_mapping where sync_id not in (select '" + emailText
				+ "'||'+'||tb_card_group_subcategory.group_id||'+'||tb_card_group_subcategory.subcategory_id||'+'||id as sync_id from tb_subcategory_word_mapping,tb_card_group_subcategory where tb_subcategory_word_mapping.subcategory_id = tb_card_group_subcategory.subcategory_id and tb_subcategory_word_mapping.is_delete = 0) and is_delete = 0;",
				SubcategoryWordStudystatusMapping.class);
		if (orphanStatus != null && orphanStatus.size() > 0) {
			for (SubcategoryWordStudystatusMapping mapping : orphanStatus) {
				mapping.setDelete(true);
				IDAO.updateDBobjBySyncID(mapping);
			}
		}
	}

	@Override
	public ArrayList<MyGroupMapping> getAllMappingsInMyGroup() {
		return IDAO.getAllMyGroupMappings();
	}

	@Override
	public ArrayList<Blog> getExampleBlogs(int limit) {
		return IDAO.getExamplesByStartIndex(limit);
	}

	@Override
	public ArrayList<ShopProductCategory> getShopProductCategorys() {
		return IDAO.getShopProductCategorys();
	}

	@Override
	public ArrayList<Product> getAllProductHaveCategory() {
		return IDAO.getAllProductHaveCategory();
	}

	@Override
	public ArrayList<Product> getAllProductHaveCategoryById(int categoryId) {
		return IDAO.getAllProductHaveCategoryById(categoryId);
	}

	@Override
	public boolean addLearntarget(Learntarget learntarget) {
		return IDAO.addLearntarget(learntarget);
	}

	@Override
	public void deleteLearntargetBySyncId(String syncId) {
		// Matches the id itself or the id after a "+" or "#" separator. For example "12" matches
		// "<email>+12" but not "<email>+123".
		DBManager.getInstance().execSQL("update user_info.tb_learntarget set is_delete=1 where sync_id = ? or sync_id like ? or sync_id like ?",
				new Object[]{syncId, "%+" + syncId, "%#" + syncId});
	}

	@Override
	public void deleteMyGroupWordMappingByGroupId(String syncId) {
		// LIKE with % on both sides matches any group_id containing the id, e.g. "g1" also flags
		// mappings of group "g12".
		DBManager.getInstance().execSQL("update user_info.tb_mygroup_word_mapping set is_delete=1 where group_id like '%" + sqlText(syncId) + "%'");
	}

	@Override
	public List<Learntarget> getallLearntarget() {

		// Returns every learn target with duretime above 0; is_delete is not part of the filter.
		String sql = String.format("select * from %s.%s where %s>0;", "user_info", "tb_learntarget", "duretime");

		return DBManager.getInstance().getAll(sql, Learntarget.class);
	}

	@Override
	public List<Learntarget> getLearntargetBySyncId(String groupId) {
		// The id sits in a LIKE without added wildcards, so it matches the whole sync_id, but
		// SQLite's LIKE ignores ASCII case and treats % and _ in the id as wildcards.
		String sql = String.format("select * from %s.%s where %s>0 and %s like %s;", "user_info", "tb_learntarget", "duretime",
				"sync_id", "'" + sqlText(groupId) + "'");
		return DBManager.getInstance().getAll(sql, Learntarget.class);
	}

	@Override
	public int getCountNoLearnFromGroup(long categoryId, String categorySyncId) {
		categorySyncId = sqlText(categorySyncId);
		String sql = String.format("select count(*) from %s", "tb_subcategory_word_mapping");
		sql += String.format(" left join %s on %s.%s = ", "user_info.tb_subcategory_word_studystatus_mapping", "user_info.tb_subcategory_word_studystatus_mapping", "sync_id");
		sql += "'" + categorySyncId + "+'";
		sql += String.format("||%s.%s", "tb_subcategory_word_mapping", "id");
		sql += String.format(" where %s.%s = %d", "tb_subcategory_word_mapping", "subcategory_id", categoryId);
		sql += String.format(" and %s.%s = 0 ", "tb_subcategory_word_mapping", "is_delete");
		sql += String.format(" and ( %s.%s is null ", "user_info.tb_subcategory_word_studystatus_mapping", "sync_id");
		sql += String.format(" or %s.%s = 1 ", "user_info.tb_subcategory_word_studystatus_mapping", "study_status");
		sql += String.format(" or %s.%s = 0 ) ", "user_info.tb_subcategory_word_studystatus_mapping", "study_status");
		List<ContentValues> contentValues = DBManager.getInstance().getValuesList(sql);
		if (contentValues != null && contentValues.size() > 0) {
			// The count is read from the column labelled count(*); an empty result yields 0.
			return contentValues.get(0).getAsInteger("count(*)");
		}

		return 0;
	}

	@Override
	public int getCountNoLearnFromMyGroup(String categorySyncId) {
		// User group word mappings carry their own study_status, so this counts rows of the group
		// with status 0 or 1 after removing the email prefix from the id.
		String sql = String.format("select count(*) from %s.%s where %s = 0 and %s = '%s' and (%s = 0 or %s = 1)", "user_info", "tb_mygroup_word_mapping",
				"is_delete", "group_id", sqlText(myGroupSyncIDsplit(categorySyncId)), "study_status",
				"study_status");
		List<ContentValues> contentValues = DBManager.getInstance().getValuesList(sql);
		if (contentValues != null && contentValues.size() > 0) {
			return contentValues.get(0).getAsInteger("count(*)");
		}

		return 0;
	}

	@Override
	public int getCountReviewFromMyGroup(String categorySyncId) {
		String sync_id = sqlText(myGroupSyncIDsplit(categorySyncId));
		// Shifts the clock by the raw offset to get local milliseconds, cuts to local midnight,
		// adds a day and shifts back, giving the epoch time of the next local midnight. E.g. at
		// offset +8 h and local 10:00, subtracting 10 h reaches local midnight, +24 h −8 h gives
		// the epoch time when tomorrow starts locally.
		long today = System.currentTimeMillis() + TimeZone.getDefault().getRawOffset();
		long lastToday = today - today % DateUtils.DAY_IN_MILLIS + (DateUtils.DAY_IN_MILLIS - TimeZone.getDefault().getRawOffset());
		int result = 0;
		// 一天内复习
		String sql = String.format("select count(*) from %s.%s where %s = 0 and %s = '%s' and ( %s = 2 )", "user_info", "tb_mygroup_word_mapping",
				"is_delete", "group_id", sync_id, "study_status");
		// Status 2 is due when last studied before the start of today (next midnight minus one
		// day); status 3 uses two days, status 4 three days and status 5 eight days. E.g. a status
		// 4 row modified 3.5 days before next midnight counts, one modified 2.5 days before does
		// not.
		sql += " and " + "studymodified_time" + " < " + (lastToday - 1 * DateUtils.DAY_IN_MILLIS);
		List<ContentValues> contentValues = DBManager.getInstance().getValuesList(sql);
		if (contentValues != null && contentValues.size() > 0) {
			result += contentValues.get(0).getAsInteger("count(*)");
		}
		// 二天内复习
		sql = String.format("select count(*) from %s.%s where %s = 0 and %s = '%s' and ( %s = 3 )", "user_info", "tb_mygroup_word_mapping", "is_delete",
				"group_id", sync_id, "study_status");
		sql += " and " + "studymodified_time" + " < " + (lastToday - 2 * DateUtils.DAY_IN_MILLIS);
		contentValues = DBManager.getInstance().getValuesList(sql);
		if (contentValues != null && contentValues.size() > 0) {
			result += contentValues.get(0).getAsInteger("count(*)");
		}
		// 三天内复习
		sql = String.format("select count(*) from %s.%s where %s = 0 and %s = '%s' and ( %s = 4 )", "user_info", "tb_mygroup_word_mapping", "is_delete",
				"group_id", sync_id, "study_status");
		sql += " and " + "studymodified_time" + " < " + (lastToday - 3 * DateUtils.DAY_IN_MILLIS);
		contentValues = DBManager.getInstance().getValuesList(sql);
		if (contentValues != null && contentValues.size() > 0) {
			result += contentValues.get(0).getAsInteger("count(*)");
		}
		// 一周内复习
		sql = String.format("select count(*) from %s.%s where %s = 0 and %s = '%s' and ( %s = 5 )", "user_info", "tb_mygroup_word_mapping", "is_delete",
				"group_id", sync_id, "study_status");
		sql += " and " + "studymodified_time" + " < " + (lastToday - 8 * DateUtils.DAY_IN_MILLIS);
		contentValues = DBManager.getInstance().getValuesList(sql);
		if (contentValues != null && contentValues.size() > 0) {
			result += contentValues.get(0).getAsInteger("count(*)");
		}

		// The four per-status counts are added into one total.
		return result;
	}

	@Override
	public int getCountMasterFromGroup(long categoryId, String categorySyncId) {
		// Counts word mappings in the subcategory whose joined status row has study_status below
		// 0; mappings with no status row are excluded because their status is null.
		categorySyncId = sqlText(categorySyncId);
		String sql = String.format("select count(*) from %s", "tb_subcategory_word_mapping");
		sql += String.format(" left join %s on %s.%s = ", "user_info.tb_subcategory_word_studystatus_mapping", "user_info.tb_subcategory_word_studystatus_mapping", "sync_id");
		sql += "'" + categorySyncId + "+'";
		sql += String.format("||%s.%s", "tb_subcategory_word_mapping", "id");
		sql += String.format(" where %s.%s = %d", "tb_subcategory_word_mapping", "subcategory_id", categoryId);
		sql += String.format(" and %s.%s = 0 ", "tb_subcategory_word_mapping", "is_delete");
		sql += String.format(" and %s.%s < 0 ", "user_info.tb_subcategory_word_studystatus_mapping", "study_status");
		List<ContentValues> contentValues = DBManager.getInstance().getValuesList(sql);
		if (contentValues != null && contentValues.size() > 0) {
			return contentValues.get(0).getAsInteger("count(*)");
		}

		return 0;
	}

	@Override
	public int getCountMasterFromMyGroup(String categorySyncId) {
		// The user group version reads study_status from the word mapping rows themselves and
		// counts those below 0.
		String sql = String.format("select count(*) from %s.%s where %s = 0 and %s = '%s' and %s < 0 ", "user_info", "tb_mygroup_word_mapping", "is_delete",
				"group_id", sqlText(myGroupSyncIDsplit(categorySyncId)), "study_status");
		List<ContentValues> contentValues = DBManager.getInstance().getValuesList(sql);
		if (contentValues != null && contentValues.size() > 0) {
			return contentValues.get(0).getAsInteger("count(*)");
		}

		return 0;
	}

	@Override
	public int getCountReviewFromGroup(long categoryId, String categorySyncId) {
		categorySyncId = sqlText(categorySyncId);
		// 明天开始时间戳
		long today = System.currentTimeMillis() + TimeZone.getDefault().getRawOffset();
		long lastToday = today - today % DateUtils.DAY_IN_MILLIS + (DateUtils.DAY_IN_MILLIS - TimeZone.getDefault().getRawOffset());
		int result = 0;
		// 一天内复习
		String sql = String.format("select count(*) from %s", "tb_subcategory_word_mapping");
		sql += String.format(" left join %s on %s.%s = ", "user_info.tb_subcategory_word_studystatus_mapping", "user_info.tb_subcategory_word_studystatus_mapping", "sync_id");
		sql += "'" + categorySyncId + "+'";
		sql += String.format("||%s.%s", "tb_subcategory_word_mapping", "id");
		sql += String.format(" where %s.%s = %d", "tb_subcategory_word_mapping", "subcategory_id", categoryId);
		sql += String.format(" and %s.%s = 0 ", "tb_subcategory_word_mapping", "is_delete");
		sql += String.format(" and %s.%s = 2", "user_info.tb_subcategory_word_studystatus_mapping", "study_status");
		sql += String.format(" and %s.%s < ", "user_info.tb_subcategory_word_studystatus_mapping", "studymodified_time") + (lastToday - 1 * DateUtils.DAY_IN_MILLIS);
		List<ContentValues> contentValues = DBManager.getInstance().getValuesList(sql);
		if (contentValues != null && contentValues.size() > 0) {
			result += contentValues.get(0).getAsInteger("count(*)");
		}
		// 两天内复习
		sql = String.format("select count(*) from %s", "tb_subcategory_word_mapping");
		sql += String.format(" left join %s on %s.%s = ", "user_info.tb_subcategory_word_studystatus_mapping", "user_info.tb_subcategory_word_studystatus_mapping", "sync_id");
		sql += "'" + categorySyncId + "+'";
		sql += String.format("||%s.%s", "tb_subcategory_word_mapping", "id");
		sql += String.format(" where %s.%s = %d", "tb_subcategory_word_mapping", "subcategory_id", categoryId);
		sql += String.format(" and %s.%s = 0 ", "tb_subcategory_word_mapping", "is_delete");
		sql += String.format(" and %s.%s = 3", "user_info.tb_subcategory_word_studystatus_mapping", "study_status");
		sql += String.format(" and %s.%s < ", "user_info.tb_subcategory_word_studystatus_mapping", "studymodified_time") + (lastToday - 2 * DateUtils.DAY_IN_MILLIS);
		contentValues = DBManager.getInstance().getValuesList(sql);
		if (contentValues != null && contentValues.size() > 0) {
			result += contentValues.get(0).getAsInteger("count(*)");
		}
		// 三天内复习
		sql = String.format("select count(*) from %s", "tb_subcategory_word_mapping");
		sql += String.format(" left join %s on %s.%s = ", "user_info.tb_subcategory_word_studystatus_mapping", "user_info.tb_subcategory_word_studystatus_mapping", "sync_id");
		sql += "'" + categorySyncId + "+'";
		sql += String.format("||%s.%s", "tb_subcategory_word_mapping", "id");
		sql += String.format(" where %s.%s = %d", "tb_subcategory_word_mapping", "subcategory_id", categoryId);
		sql += String.format(" and %s.%s = 0 ", "tb_subcategory_word_mapping", "is_delete");
		sql += String.format(" and %s.%s = 4", "user_info.tb_subcategory_word_studystatus_mapping", "study_status");
		sql += String.format(" and %s.%s < ", "user_info.tb_subcategory_word_studystatus_mapping", "studymodified_time") + (lastToday - 3 * DateUtils.DAY_IN_MILLIS);
		contentValues = DBManager.getInstance().getValuesList(sql);
		if (contentValues != null && contentValues.size() > 0) {
			result += contentValues.get(0).getAsInteger("count(*)");
		}
		// 一周内复习
		sql = String.format("select count(*) from %s", "tb_subcategory_word_mapping");
		sql += String.format(" left join %s on %s.%s = ", "user_info.tb_subcategory_word_studystatus_mapping", "user_info.tb_subcategory_word_studystatus_mapping", "sync_id");
		sql += "'" + categorySyncId + "+'";
		sql += String.format("||%s.%s", "tb_subcategory_word_mapping", "id");
		sql += String.format(" where %s.%s = %d", "tb_subcategory_word_mapping", "subcategory_id", categoryId);
		sql += String.format(" and %s.%s = 0 ", "tb_subcategory_word_mapping", "is_delete");
		sql += String.format(" and %s.%s = 5", "user_info.tb_subcategory_word_studystatus_mapping", "study_status");
		sql += String.format(" and %s.%s < ", "user_info.tb_subcategory_word_studystatus_mapping", "studymodified_time") + (lastToday - 8 * DateUtils.DAY_IN_MILLIS);
		contentValues = DBManager.getInstance().getValuesList(sql);
		if (contentValues != null && contentValues.size() > 0) {
			result += contentValues.get(0).getAsInteger("count(*)");
		}

		return result;
	}

	@Override
	public ArrayList<MyGroupMapping> getNoLearnMappingFromMyGroup(String categorySyncId, int limit, boolean order) {
		String sync_id = sqlText(myGroupSyncIDsplit(categorySyncId));
		String sql = "";
		// With order set, rows come sorted by word id then table type; otherwise newest created
		// first. Both apply the caller's limit.
		if (order) {
			sql = String.format("select * from %s.%s where %s = 0 and %s = '%s' and (%s = 0 or %s = 1 ) order by table_word_id,table_type limit %d", "user_info",
					"tb_mygroup_word_mapping", "is_delete", "group_id", sync_id, "study_status",
					"study_status",limit);
		}else{
			sql = String.format("select * from %s.%s where %s = 0 and %s = '%s' and (%s = 0 or %s = 1 ) order by created_time DESC limit %d", "user_info",
					"tb_mygroup_word_mapping", "is_delete", "group_id", sync_id, "study_status",
					"study_status",limit);
		}

		return (ArrayList<MyGroupMapping>) DBManager.getInstance().getAll(sql, MyGroupMapping.class);
	}

	@Override
	public ArrayList<SubCategoryWordMapping> getNoLearnMappingFromGroup(long categoryId, String categorySyncId, int limit, boolean order) {
		categorySyncId = sqlText(categorySyncId);
		// Selects only word mapping columns, so the joined status table filters rows without
		// changing the shape of the result; a row counts as not learned when its status row is
		// missing or its status is 0 or 1.
		String sql = String.format("select %s.* from %s", "tb_subcategory_word_mapping", "tb_subcategory_word_mapping");
		sql += String.format(" left join %s on %s.%s = ", "user_info.tb_subcategory_word_studystatus_mapping", "user_info.tb_subcategory_word_studystatus_mapping", "sync_id");
		sql += "'" + categorySyncId + "+'";
		sql += String.format("||%s.%s", "tb_subcategory_word_mapping", "id");
		sql += String.format(" where %s.%s = %d", "tb_subcategory_word_mapping", "subcategory_id", categoryId);
		sql += String.format(" and %s.%s = 0 ", "tb_subcategory_word_mapping", "is_delete");
		sql += String.format(" and ( %s.%s is null ", "user_info.tb_subcategory_word_studystatus_mapping", "sync_id");
		sql += String.format(" or %s.%s = 1 ", "user_info.tb_subcategory_word_studystatus_mapping", "study_status");
		sql += String.format(" or %s.%s = 0 )", "user_info.tb_subcategory_word_studystatus_mapping", "study_status");
		// Without order no ORDER BY is added and rows come in the database's own order. limit is
		// always appended, and in SQLite a negative limit returns every row.
		if (order)
			sql += " order by table_word_id, table_type";
		sql += " limit " + limit;


		return (ArrayList<SubCategoryWordMapping>) DBManager.getInstance().getAll(sql, SubCategoryWordMapping.class);
	}

	@Override
	public ArrayList<MyGroupMapping> getMappingFromMyGroup(String categorySyncId, int limit, boolean order) {
		String sync_id = sqlText(myGroupSyncIDsplit(categorySyncId));
		String sql = "";
		// Same two orderings as getNoLearnMappingFromMyGroup, but without a study_status filter,
		// so every non-deleted mapping of the group qualifies.
		if (order) {
			sql = String.format("select * from %s.%s where %s = 0 and %s = '%s' order by table_word_id,table_type limit %d", "user_info",
					"tb_mygroup_word_mapping", "is_delete", "group_id", sync_id,limit);
		}else{
			sql = String.format("select * from %s.%s where %s = 0 and %s = '%s' order by created_time DESC limit %d", "user_info",
					"tb_mygroup_word_mapping", "is_delete", "group_id", sync_id,limit);
		}

		return (ArrayList<MyGroupMapping>) DBManager.getInstance().getAll(sql, MyGroupMapping.class);
	}

	@Override
	public ArrayList<SubCategoryWordMapping> getMappingFromGroup(long categoryId, String categorySyncId, int limit, boolean order) {
		categorySyncId = sqlText(categorySyncId);
		// Returns every non-deleted word mapping of the subcategory regardless of status; the join
		// does not narrow the rows.
		String sql = String.format("select %s.* from %s", "tb_subcategory_word_mapping", "tb_subcategory_word_mapping");
		sql += String.format(" left join %s on %s.%s = ", "user_info.tb_subcategory_word_studystatus_mapping", "user_info.tb_subcategory_word_studystatus_mapping", "sync_id");
		sql += "'" + categorySyncId + "+'";
		sql += String.format("||%s.%s", "tb_subcategory_word_mapping", "id");
		sql += String.format(" where %s.%s = %d", "tb_subcategory_word_mapping", "subcategory_id", categoryId);
		sql += String.format(" and %s.%s = 0 ", "tb_subcategory_word_mapping", "is_delete");
		if (order)
			sql += " order by table_word_id, table_type";
		sql += " limit " + limit;


		return (ArrayList<SubCategoryWordMapping>) DBManager.getInstance().getAll(sql, SubCategoryWordMapping.class);
	}
	@Override
	public ArrayList<SubCategoryWordMapping> getReviewMappingFromGroup(long categoryId, String categorySyncId, int limit) {
		categorySyncId = sqlText(categorySyncId);
		// Runs one query per review stage, status 2 to 5, with the same thresholds as
		// getCountReviewFromGroup, and appends the results in stage order, so stage 2 rows come
		// first. A null query result is skipped.
		ArrayList<SubCategoryWordMapping> result = new ArrayList<>();

		// 明天开始时间戳
		long today = System.currentTimeMillis() + TimeZone.getDefault().getRawOffset();
		long lastToday = today - today % DateUtils.DAY_IN_MILLIS + (DateUtils.DAY_IN_MILLIS - TimeZone.getDefault().getRawOffset());

		// 一天内复习
		String sql = String.format("select * from %s", "tb_subcategory_word_mapping");
		sql += String.format(" left join %s on %s.%s = ", "user_info.tb_subcategory_word_studystatus_mapping", "user_info.tb_subcategory_word_studystatus_mapping", "sync_id");
		sql += "'" + categorySyncId + "+'";
		sql += String.format("||%s.%s", "tb_subcategory_word_mapping", "id");
		sql += String.format(" where %s.%s = %d", "tb_subcategory_word_mapping", "subcategory_id", categoryId);
		sql += String.format(" and %s.%s = 0 ", "tb_subcategory_word_mapping", "is_delete");
		sql += String.format(" and %s.%s = 2", "user_info.tb_subcategory_word_studystatus_mapping", "study_status");
		sql += String.format(" and %s.%s < ", "user_info.tb_subcategory_word_studystatus_mapping", "studymodified_time") + (lastToday - 1 * DateUtils.DAY_IN_MILLIS);

		// select * returns columns of both joined tables, and DBManager.getAll maps each row onto
		// SubCategoryWordMapping.
		ArrayList<SubCategoryWordMapping> temp = (ArrayList<SubCategoryWordMapping>) DBManager.getInstance().getAll(sql, SubCategoryWordMapping.class);
		if (temp != null) {
			result.addAll(temp);
		}

		// 两天内复习
		sql = String.format("select * from %s", "tb_subcategory_word_mapping");
		sql += String.format(" left join %s on %s.%s = ", "user_info.tb_subcategory_word_studystatus_mapping", "user_info.tb_subcategory_word_studystatus_mapping", "sync_id");
		sql += "'" + categorySyncId + "+'";
		sql += String.format("||%s.%s", "tb_subcategory_word_mapping", "id");
		sql += String.format(" where %s.%s = %d", "tb_subcategory_word_mapping", "subcategory_id", categoryId);
		sql += String.format(" and %s.%s = 0 ", "tb_subcategory_word_mapping", "is_delete");
		sql += String.format(" and %s.%s = 3", "user_info.tb_subcategory_word_studystatus_mapping", "study_status");
		sql += String.format(" and %s.%s < ", "user_info.tb_subcategory_word_studystatus_mapping", "studymodified_time") + (lastToday - 2 * DateUtils.DAY_IN_MILLIS);
		temp = (ArrayList<SubCategoryWordMapping>) DBManager.getInstance().getAll(sql, SubCategoryWordMapping.class);
		if (temp != null) {
			result.addAll(temp);
		}

		// 三天内复习
		sql = String.format("select * from %s", "tb_subcategory_word_mapping");
		sql += String.format(" left join %s on %s.%s = ", "user_info.tb_subcategory_word_studystatus_mapping", "user_info.tb_subcategory_word_studystatus_mapping", "sync_id");
		sql += "'" + categorySyncId + "+'";
		sql += String.format("||%s.%s", "tb_subcategory_word_mapping", "id");
		sql += String.format(" where %s.%s = %d", "tb_subcategory_word_mapping", "subcategory_id", categoryId);
		sql += String.format(" and %s.%s = 0 ", "tb_subcategory_word_mapping", "is_delete");
		sql += String.format(" and %s.%s = 4", "user_info.tb_subcategory_word_studystatus_mapping", "study_status");
		sql += String.format(" and %s.%s < ", "user_info.tb_subcategory_word_studystatus_mapping", "studymodified_time") + (lastToday - 3 * DateUtils.DAY_IN_MILLIS);
		temp = (ArrayList<SubCategoryWordMapping>) DBManager.getInstance().getAll(sql, SubCategoryWordMapping.class);
		if (temp != null) {
			result.addAll(temp);
		}

		// 一周内复习
		sql = String.format("select * from %s", "tb_subcategory_word_mapping");
		sql += String.format(" left join %s on %s.%s = ", "user_info.tb_subcategory_word_studystatus_mapping", "user_info.tb_subcategory_word_studystatus_mapping", "sync_id");
		sql += "'" + categorySyncId + "+'";
		sql += String.format("||%s.%s", "tb_subcategory_word_mapping", "id");
		sql += String.format(" where %s.%s = %d", "tb_subcategory_word_mapping", "subcategory_id", categoryId);
		sql += String.format(" and %s.%s = 0 ", "tb_subcategory_word_mapping", "is_delete");
		sql += String.format(" and %s.%s = 5", "user_info.tb_subcategory_word_studystatus_mapping", "study_status");
		sql += String.format(" and %s.%s < ", "user_info.tb_subcategory_word_studystatus_mapping", "studymodified_time") + (lastToday - 8 * DateUtils.DAY_IN_MILLIS);
		temp = (ArrayList<SubCategoryWordMapping>) DBManager.getInstance().getAll(sql, SubCategoryWordMapping.class);
		if (temp != null) {
			result.addAll(temp);
		}

		return result;
	}

	@Override
	public ArrayList<MyGroupMapping> getReviewMappingFromMyGroup(String categorySyncId, int limit) {
		// Collects due rows for each review stage in stage order, status 2 to 5, with the same
		// thresholds as getCountReviewFromMyGroup, and skips null results.
		String sync_id = sqlText(myGroupSyncIDsplit(categorySyncId));
		// 明天开始时间戳
		long today = System.currentTimeMillis() + TimeZone.getDefault().getRawOffset();
		long lastToday = today - today % DateUtils.DAY_IN_MILLIS + (DateUtils.DAY_IN_MILLIS - TimeZone.getDefault().getRawOffset());
		ArrayList<MyGroupMapping> result = new ArrayList<>();
		// 一天内复习
		String sql = String.format("select * from %s.%s where %s = 0 and %s = '%s' and ( %s = 2 )", "user_info", "tb_mygroup_word_mapping", "is_delete",
				"group_id", sync_id, "study_status");
		sql += " and " + "studymodified_time" + " < " + (lastToday - 1 * DateUtils.DAY_IN_MILLIS);
		ArrayList<MyGroupMapping> mgmWords = (ArrayList<MyGroupMapping>) DBManager.getInstance().getAll(sql,
				MyGroupMapping.class);
		if (mgmWords != null) {
			result.addAll(mgmWords);
		}
		// 二天内复习
		sql = String.format("select * from %s.%s where %s = 0 and %s = '%s' and ( %s = 3 )", "user_info", "tb_mygroup_word_mapping", "is_delete",
				"group_id", sync_id, "study_status");
		sql += " and " + "studymodified_time" + " < " + (lastToday - 2 * DateUtils.DAY_IN_MILLIS);
		mgmWords = (ArrayList<MyGroupMapping>) DBManager.getInstance().getAll(sql, MyGroupMapping.class);
		if (mgmWords != null) {
			result.addAll(mgmWords);
		}
		// 三天内复习
		sql = String.format("select * from %s.%s where %s = 0 and %s = '%s' and ( %s = 4 )", "user_info", "tb_mygroup_word_mapping", "is_delete",
				"group_id", sync_id, "study_status");
		sql += " and " + "studymodified_time" + " < " + (lastToday - 3 * DateUtils.DAY_IN_MILLIS);
		mgmWords = (ArrayList<MyGroupMapping>) DBManager.getInstance().getAll(sql, MyGroupMapping.class);
		if (mgmWords != null) {
			result.addAll(mgmWords);
		}
		// 一周内复习
		sql = String.format("select * from %s.%s where %s = 0 and %s = '%s' and ( %s = 5 )", "user_info", "tb_mygroup_word_mapping", "is_delete",
				"group_id", sync_id, "study_status");
		sql += " and " + "studymodified_time" + " < " + (lastToday - 8 * DateUtils.DAY_IN_MILLIS);
		mgmWords = (ArrayList<MyGroupMapping>) DBManager.getInstance().getAll(sql, MyGroupMapping.class);
		if (mgmWords != null) {
			result.addAll(mgmWords);
		}
		return result;
	}

	@Override
	public int getTodayLearnNumForMyGroup(String categorySyncId) {
		String sync_id = sqlText(myGroupSyncIDsplit(categorySyncId));
		long today = System.currentTimeMillis() + TimeZone.getDefault().getRawOffset();
		// Unlike the review methods, no day is added: the result is the epoch time of today's
		// local midnight, e.g. at +8 h and local 10:00 it is 10 h before now.
		long lastToday = today - today % DateUtils.DAY_IN_MILLIS - TimeZone.getDefault().getRawOffset();
		String sql = String.format("select count(*) from %s.%s where %s = 0 and %s = '%s' ", "user_info", "tb_mygroup_word_mapping", "is_delete",
				"group_id", sync_id);
		sql += " and " + "studymodified_time" + " > " + lastToday;
		// Rows modified since local midnight with status 2 or -1 are counted as learned today.
		sql += " and " + String.format("( %s = 2 or %s = -1 )", "study_status", "study_status");
		List<ContentValues> contentValues = DBManager.getInstance().getValuesList(sql);
		if (contentValues != null && contentValues.size() > 0) {
			return contentValues.get(0).getAsInteger("count(*)");
		}
		return 0;
	}

	@Override
	public int getTodayLearnNumForGroup(long categoryId, String categorySyncId) {
		String sync_id = sqlText(categorySyncId);
		long today = System.currentTimeMillis() + TimeZone.getDefault().getRawOffset();
		// Computes the same start of today and counts joined status rows modified since then with
		// status 2 or -1.
		long lastToday = today - today % DateUtils.DAY_IN_MILLIS - TimeZone.getDefault().getRawOffset();
		String sql = String.format("select count(*) from %s", "tb_subcategory_word_mapping");
		sql += String.format(" left join %s on %s.%s = ", "user_info.tb_subcategory_word_studystatus_mapping", "user_info.tb_subcategory_word_studystatus_mapping", "sync_id");
		sql += "'" + sync_id + "+'";
		sql += String.format("||%s.%s", "tb_subcategory_word_mapping", "id");
		sql += String.format(" where %s.%s = %d", "tb_subcategory_word_mapping", "subcategory_id", categoryId);
		sql += String.format(" and %s.%s = 0 ", "tb_subcategory_word_mapping", "is_delete");
		sql += String.format(" and %s.%s > %d ", "user_info.tb_subcategory_word_studystatus_mapping", "studymodified_time", lastToday);
		sql += String.format(" and ( %s.%s = 2 or %s.%s = -1 ) ", "user_info.tb_subcategory_word_studystatus_mapping", "study_status",
				"user_info.tb_subcategory_word_studystatus_mapping", "study_status");

		List<ContentValues> contentValues = DBManager.getInstance().getValuesList(sql);
		if (contentValues != null && contentValues.size() > 0) {
			return contentValues.get(0).getAsInteger("count(*)");
		}
		return 0;
	}

	@Override
	public int getTodayReviewNumForMyGroup(String categorySyncId) {
		String sync_id = sqlText(myGroupSyncIDsplit(categorySyncId));
		long today = System.currentTimeMillis() + TimeZone.getDefault().getRawOffset();
		long lastToday = today - today % DateUtils.DAY_IN_MILLIS - TimeZone.getDefault().getRawOffset();
		// 今日复习
		String sql = String.format("select count(*) from %s.%s where %s = 0 and %s = '%s' ", "user_info", "tb_mygroup_word_mapping", "is_delete",
				"group_id", sync_id);
		sql += " and " + "studymodified_time" + " > " + lastToday;
		// Rows modified since local midnight with status above 2 or equal to -2 are counted as
		// reviewed today.
		sql += " and " + String.format("( %s > 2 or %s = -2 )", "study_status", "study_status");
		List<ContentValues> contentValues = DBManager.getInstance().getValuesList(sql);
		if (contentValues != null && contentValues.size() > 0) {
			return contentValues.get(0).getAsInteger("count(*)");
		}
		return 0;
	}

	@Override
	public int getTodayReviewNumForGroup(long categoryId, String categorySyncId) {
		String sync_id = sqlText(categorySyncId);
		long today = System.currentTimeMillis() + TimeZone.getDefault().getRawOffset();
		long lastToday = today - today % DateUtils.DAY_IN_MILLIS - TimeZone.getDefault().getRawOffset();
		String sql = String.format("select count(*) from %s", "tb_subcategory_word_mapping");
		sql += String.format(" left join %s on %s.%s = ", "user_info.tb_subcategory_word_studystatus_mapping", "user_info.tb_subcategory_word_studystatus_mapping", "sync_id");
		sql += "'" + sync_id + "+'";
		sql += String.format("||%s.%s", "tb_subcategory_word_mapping", "id");
		sql += String.format(" where %s.%s = %d", "tb_subcategory_word_mapping", "subcategory_id", categoryId);
		sql += String.format(" and %s.%s = 0 ", "tb_subcategory_word_mapping", "is_delete");
		sql += String.format(" and %s.%s > %d ", "user_info.tb_subcategory_word_studystatus_mapping", "studymodified_time", lastToday);
		// Same test as getTodayReviewNumForMyGroup, applied to the status rows joined to built-in
		// subcategory mappings.
		sql += String.format(" and ( %s.%s > 2 or %s.%s = -2 ) ", "user_info.tb_subcategory_word_studystatus_mapping", "study_status",
				"user_info.tb_subcategory_word_studystatus_mapping", "study_status");

		List<ContentValues> contentValues = DBManager.getInstance().getValuesList(sql);
		if (contentValues != null && contentValues.size() > 0) {
			return contentValues.get(0).getAsInteger("count(*)");
		}
		return 0;
	}

	@Override
	public void resetMappingFromMyGroup(String categorySyncId) {
		String sql = "";
		Pattern p = Pattern.compile(".*\\d+\\+\\d+");
		Matcher m = p.matcher(categorySyncId);
		if (m.matches()) {
			// For a subcategory, every status row whose id starts with the given id plus "+" is
			// reset to status 0 with the current sync state and now as modified time. is_delete is
			// set to 0, so soft-deleted rows reappear as well.
			sql = String.format("update %s.%s set %s = 0 , %s = %d ,%s = 0 , %s = %d , %s = %d where %s like '%s' ", "user_info", "tb_subcategory_word_studystatus_mapping",
					"study_status", "is_finishsync", IDAO.getSyncState(), "is_delete",
					"studymodified_time", System.currentTimeMillis(), "updated_time", System.currentTimeMillis(), "sync_id",
					sqlText(categorySyncId) + "+%");
		} else {
			// For a user group, only non-deleted word mappings of the group, found by the id
			// without its email prefix, are reset to status 0 with the current sync state and
			// timestamps.
			String sync_id = sqlText(myGroupSyncIDsplit(categorySyncId));
			sql = String.format(
					"update %s.%s set %s = 0 , %s = %d , %s = %d , %s = %d where %s = '%s' and %s = 0 ",
					"user_info",
					"tb_mygroup_word_mapping",
					"study_status",
					"is_finishsync",
					IDAO.getSyncState(), "studymodified_time", System.currentTimeMillis(),
					"updated_time", System.currentTimeMillis(), "group_id", sync_id, "is_delete");
		}
		DBManager.getInstance().execSQL(sql);
	}

	@Override
	public void updateMyGroupSyncId(String oldId, String newId) {
		boolean flag = false;
		String sql = "";
		// Renames only a non-deleted tb_mygroup row whose sync_id equals oldId exactly, and stores
		// whether execSQL reported success.
		sql = String.format("update %s.%s set %s = '%s' where %s = '%s' and %s = 0 ", "user_info", "tb_mygroup", "sync_id", sqlText(newId), "sync_id", sqlText(oldId), "is_delete");
		flag = DBManager.getInstance().execSQL(sql);
		if (flag) {
			sql = String.format("update %s.%s set %s = '%s' where %s = '%s' and %s = 0 ", "user_info", "tb_mygroup", "sync_id",
					sqlText(newId), "sync_id", sqlText(oldId), "is_delete");
		}
	}
}
