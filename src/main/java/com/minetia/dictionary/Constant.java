/*
 * Holds the app's shared fixed values as static fields, plus a few lookup helpers at the end. The
 * values are intent action strings and extra keys that senders and receivers must match exactly,
 * stored-setting keys, server bases with relative download paths that serve as format templates,
 * on-disk locations under external storage, and the names of database tables and their columns.
 * One boolean chooses between test and non-test server addresses, and that choice is made when the
 * code is compiled. The storage paths, by contrast, are built once when the class is first
 * initialized. The nested enum and the three static methods convert between stored integers and
 * study-state filters, row classes and table names.
 */
package com.minetia.dictionary;

import android.os.Environment;

import com.minetia.dictionary.model.table.CharacterBaseInfo;
import com.minetia.dictionary.model.table.DoubleCharacters;
import com.minetia.dictionary.model.table.MdbgCharacters;
import com.minetia.dictionary.model.table.SingleCharacters;

/**
 * All app constants
 * 
 */
public class Constant {
	/**
	 * Intent action strings are matched by their exact text between the code that sends a
	 * broadcast and the code that listens for it. Each value here must therefore stay unique. Any
	 * change must go through this field, because a copied literal elsewhere would stop matching.
	 */
	public static final String INTENT_REFRESH_UI = "com.minetia.dictionary.intent.refresh.ui";

	/**
	 * Carries the same package-style prefix as the other actions. Two actions with identical text
	 * would wake each other's receivers, so a new action needs a text not used by any other.
	 */
	public static final String INTENT_FINISH_ALL_ACTIVITY = "com.minetia.dictionary.finish.all.activity";

	/**
	 * Extra and bundle keys like this one are looked up by their exact string. A value written
	 * under a key can only be read back with the same text, so changing the string, rather than
	 * the field name, cuts the link to anything already stored.
	 */
	public static final String KEY_DOWNLOAD_BEAN = "key_download_bean";

	/**
	 * Holds the same text as FRAGTAG_STORY. The two only collide if they are used as keys in the
	 * same map or bundle.
	 */
	public static final String KEY_STORY = "story";
	/**************************** 下载 **************************/
	// 0 sounds| 1 sentence| 2 gif
	public static final int DOWNLOAD_SOUNDS = 0;
	/**
	 * The DOWNLOAD_ codes in this block and the DOWNLOADING_ codes below take the values 0, 1, 2,
	 * 3, 4, 6, 7, 11 and 13, with no repeats. A switch over all of them therefore has no clashing
	 * cases, and a new code should take a number none of these uses.
	 */
	public static final int DOWNLOAD_SENTENCE = 1;
	public static final int DOWNLOAD_GIF = 2;
	/**
	 * DOWNLOAD_STORY at 11 sits beside OPEN_STORY at 10 and PURCHASE_STORY at 12, so the
	 * story-related ints from different blocks are also distinct from one another.
	 */
	public static final int DOWNLOAD_STORY = 11;
	public static final int DOWNLOAD_COMTINIU_STORY = 13;
	public static final int DOWNLOAD_STATUS = 7;
	/**
	 * A key rather than an action: unlike the INTENT_ strings around it, it has no package prefix.
	 */
	public static final String CHECK_DOWNLOAD_STATE = "check_download_state";
	/**
	 * Each download outcome has its own action text: failure, completion, timeout, progress, lack
	 * of connection and lack of storage. A receiver registered for several of them can tell them
	 * apart by the action alone.
	 */
	public static final String INTENT_DOWNLOAD_CONNECT_INTERNET_WRONG = "com.minetia.dictionary.intent.connect.internet.wrong";
	public static final String INTENT_DOWNLOAD_OUT_OF_STORAGE_ = "com.minetia.dictionary.intent.outofstorage";
	public static final String INTENT_DOWNLOAD_PROGRESS = "com.minetia.dictionary.intent.progress";

	/**
	 * These are key names under which a value is stored, not addresses. The actual server
	 * addresses are the URL_ and _URL constants further down.
	 */
	public static final String DOWNLOAD_URL = "download_url";
	public static final String IMAGERESOURCE_URL = "imageresource_url";

	/**
	 * There is a general FILESIZE key plus one size key per resource kind (gif, sounds,
	 * sentences). GIF_PROGRESS and SOUNDS_PROGRESS below follow the same split, so each kind's
	 * figures sit under separate names.
	 */
	public static final String FILESIZE = "filesize";
	public static final String GIF_FILESIZE = "gifFilesize";
	public static final String SOUNDS_FILESIZE = "soundsFilesize";
	public static final String SENTENCES_FILESIZE = "sentenceFilesize";
	public static final String GIF = "gif";
	public static final String SOUNDS = "sounds";
	public static final String SENTENCES = "sentences";

	public static final String SENTENCES_PROGRESS = "";
	public static final String SOUNDS_PROGRESS = "soundsProgress";
	public static final String GIF_PROGRESS = "gifProgress";
	public static final String PROGRESS = "progress";

	public static final String INTENT_DOWNLOAD_FAILURE = "com.minetia.dictionary.intent.failure";
	public static final String INTENT_DOWNLOAD_COMPLETE = "com.minetia.dictionary.intent.complete";

	/**
	 * The sentence-specific actions are separate strings from the generic INTENT_DOWNLOAD_COMPLETE
	 * and INTENT_DOWNLOAD_FAILURE. A listener for the generic actions is therefore not woken by
	 * these, and the reverse also holds.
	 */
	public static final String INTENT_UPDATE_COMPLETE_SENTENCE = "com.minetia.dictionary.intent.update.complete.sentence";
	public static final String INTENT_DOWNLOAD_COMPLETE_SENTENCE = "com.minetia.dictionary.intent.download.complete.sentence";
	public static final String INTENT_DOWNLOAD_FAILURE_SENTENCE = "com.minetia.dictionary.intent.download.failure.sentence";
	public static final String INTENT_DOWNLOAD_SENTENCE = "com.minetia.dictionary.intent.download.sentence";

	public static final String INTENT_DOWNLOAD_COMPLETE_SOUNDS = "com.minetia.dictionary.intent.download.complete.sounds";
	public static final String INTENT_DOWNLOAD_FAILURE_SOUNDS = "com.minetia.dictionary.intent.download.failure.sound";

	public static final String INTENT_DOWNLOAD_COMPLETE_GIF = "com.minetia.dictionary.intent.download.complete.gif";
	/**
	 * The broadcast text ends in failure.gif. Refer to it only through this field, so that sender
	 * and receiver cannot drift apart.
	 */
	public static final String INTENT_DOWNLOAD_FAILURE_GIE = "com.minetia.dictionary.intent.download.failure.gif";

	public static final String INTENT_DOWNLOAD_TIMEOUT = "com.minetia.dictionary.intent.timeout";

	public static final String DELETE_DOWNLOAD_ITEM = "delete_download_item";

	public static final String DOWNLOAD_ITEM = "download_item";

	public static final String CURRENT_DOWNLOAD = "current_download";
	public static final int DOWNLOADING_SOUNDS = 6;
	public static final int DOWNLOADING_SENTENCE = 4;
	public static final int DOWNLOADING_GIF = 3;
	/**
	 * Each resource kind has its own in-progress key, and the gif kind has two (downloadingNewGif
	 * and downloadingGif). Old and new gif packs are thus tracked under separate names, just as
	 * the storage paths further down keep separate gif and new-gif folders.
	 */
	public static final String PREF_DOWNLOADING_SOUNGDS = "downloadingSounds";
	public static final String PREF_DOWNLOADING_SENTENCE = "downloadingSentence";
	public static final String PREF_DOWNLOADING_NEW_GIF = "downloadingNewGif";
	public static final String PREF_DOWNLOADING_GIF = "downloadingGif";

	/***********************************************************/

	public static final int PURCHASE = 1000;
	public static final int RESTORE_PURCHASE = 1111;
	/**
	 * The coin identifiers differ only in the number after coin: 1, 6, 12, 18, 30 and 50. Each is
	 * compared as an exact string, so a change here must match the identifier wherever it is
	 * looked up.
	 */
	public static final String COINS = "com.minetia.wccdictionary.coins";
	public static final String COINSONE = "com.minetia.wccdictionary.coin1";
	public static final String COINSSIX = "com.minetia.wccdictionary.coin6";
	public static final String COINSTWELVE = "com.minetia.wccdictionary.coin12";
	public static final String COINSEIGHTEEN = "com.minetia.wccdictionary.coin18";
	public static final String COINSTHIRTY = "com.minetia.wccdictionary.coin30";
	public static final String COINSFIFTY = "com.minetia.wccdictionary.coin50";
	public static final int PURCHASE_STORY = 12;
	public static final int OPEN_STORY = 10;
	public static final int MAX_QUICK_NUM = 50;

	/** whether it needs to connect to test server */
	public static final boolean IS_TEST_MODE = false;
	/**
	 * The _TEST addresses are chosen only when IS_TEST_MODE is true. With it false, every ternary
	 * below resolves to its second branch.
	 */
	public static final String MEMBERSHIP_URL_TEST = "http://devoffice.example:7070";
	/**
	 * IS_TEST_MODE is a compile-time constant, so this ternary and the others like it are folded
	 * during compilation. The chosen string is copied into every class that reads the field.
	 * Switching modes therefore means rebuilding every class that uses these fields, not just this
	 * one.
	 */
	public static final String MEMBERSHIP_URL = IS_TEST_MODE ? MEMBERSHIP_URL_TEST : "https://members.example";
	/**
	 * Format template with two %s slots, filled in order by String.format. Supplying fewer than
	 * two arguments throws MissingFormatArgumentException; supplying extra ones leaves the extras
	 * unused.
	 */
	public static final String URL_DASHBOARD = "http://lexicon.example/worddetail/%s/%s/1/1";

	// flurry config
	public static final boolean IS_FLURRY_TEST_MODE = false;
	public static final String FLURRY_ID = "YOUR_FLURRY_API_KEY";
	public static final String FLURRY_TEST_ID = "YOUR_FLURRY_TEST_API_KEY";

	// data management modes
	public static final int DATAMANAGE_DB = 0;
	public static final int DATAMANAGE_MEMORY = 1;

	// url properties
	public static final String TEST_URL = "https://lexicon.example/";
	public static final String TEST_URL2 = "http://s3.amazonaws.com";
	public static final int SHOW_LOGO_TIME = 500;
	/**
	 * The _TEST fields still exist and can be read directly even when IS_TEST_MODE is false; only
	 * the ternaries ignore them in that case.
	 */
	public static final String INTERNAL_DOWNLOAD_URL_TEST = "http://mirror.example";
	public static final String UPDATE_BASE_DATA_URL_TEST = "http://devoffice.example:2080";

	/**
	 * URL_BASE has no trailing slash, while TEST_URL has one. The relative paths below start with
	 * a slash, so joining one onto a base without a trailing slash gives a single separator, and
	 * joining it onto TEST_URL gives a doubled one.
	 */
	public static final String URL_BASE = "https://lexicon.example";
	public static final String I18N_URL_TEST = "https://members.example";
	public static final String MEMBERSHIP_BILLING_URL_TEST = "http://devoffice.example:8180";

	public static final String URL_PURCHASE_PAGE = "https://www.baidu.com/";

	public static final String EXTERNAL_DOWNLOAD_URL_TEST = "http://lexicon.example";
	public static final String URL_SYNC_TEST = "http://staging.example:17272";
	public static final String URL_TOPSEARCH_TEST = "http://192.168.1.45/ajaxsearch/topSearch.action";

	public static final String URL_NOTE_URL_TEST = "http://staging.example:17272/WccMessage";

	/**
	 * With IS_TEST_MODE false, I18N_URL, MEMBERSHIP_BILLING_URL and MEMBERSHIP_URL all resolve to
	 * the same host. With it true, MEMBERSHIP_URL and MEMBERSHIP_BILLING_URL move to different
	 * ports of the test host. I18N_URL does not move, because its test value equals its non-test
	 * one.
	 */
	public static final String I18N_URL = IS_TEST_MODE ? I18N_URL_TEST : "https://members.example";
	public static final String MEMBERSHIP_BILLING_URL = IS_TEST_MODE ? MEMBERSHIP_BILLING_URL_TEST : "https://members.example";

	/**
	 * In the non-test branch, UPDATE_BASE_DATA_URL, EXTERNAL_DOWNLOAD_URL and URL_SYNC resolve to
	 * one host, while INTERNAL_DOWNLOAD_URL resolves to a different one. Changing a host means
	 * checking every ternary that shares it.
	 */
	public static final String UPDATE_BASE_DATA_URL = IS_TEST_MODE ? UPDATE_BASE_DATA_URL_TEST
			: "http://lexicon.example";

	public static final String INTERNAL_DOWNLOAD_URL = IS_TEST_MODE ? INTERNAL_DOWNLOAD_URL_TEST
			: "http://mirror.example";

	public static final String EXTERNAL_DOWNLOAD_URL = IS_TEST_MODE ? EXTERNAL_DOWNLOAD_URL_TEST
			: "http://lexicon.example";

	public static final String URL_SYNC = IS_TEST_MODE ? URL_SYNC_TEST : "http://lexicon.example";
	/**
	 * URL_TOPSEARCH is a complete address including its path and action name, unlike the bases
	 * above that still need a relative path appended.
	 */
	public static final String URL_TOPSEARCH = IS_TEST_MODE ? URL_TOPSEARCH_TEST
			: "http://lexicon.example/ajaxsearch/topSearch.action";
	public static final String URL_NOTE_URL = IS_TEST_MODE ? URL_NOTE_URL_TEST : "https://lexicon.example/WccMessage";
	/**
	 * Relative REST paths with no host. They start with a slash, so they are meant to be appended
	 * to a base that ends without one.
	 */
	public static final String URL_RECODE_BY_TIME = "/dictionaryMobile/services/rest/getRecodeByTime.json";
	public static final String URL_RECODE_BY_IdS = "/dictionaryMobile/services/rest/getRecodeByIds.json";

	/**
	 * The download paths share one shape: a fixed action path and a fileName query value.
	 * URL_PICTURE takes the whole file name through %s, so String.format with a.png ends in
	 * fileName=a.png. The format inserts the name exactly as given, so any character that needs
	 * escaping in a query must be escaped before formatting.
	 */
	public static final String URL_PICTURE = "/dictionaryMobile/file/download!rediects3.action?fileName=%s";
	/**
	 * URL_SENTENCE and URL_SOUNDS name fixed archives and contain no format specifiers, so they
	 * need no String.format call before use.
	 */
	public static final String URL_SENTENCE = "/dictionaryMobile/file/download!rediects3.action?fileName=new_sentence.zip";
	public static final String URL_SOUNDS = "/dictionaryMobile/file/download!rediects3.action?fileName=shengyinwcc.zip";
	/**
	 * Here %s is a prefix to the fixed suffix _story-title-pic.png. For example, formatting with 7
	 * gives fileName=7_story-title-pic.png.
	 */
	public static final String URL_STORY_PICTURE = "/dictionaryMobile/file/download!rediects3.action?fileName=%s_story-title-pic.png";
	/**
	 * %d accepts only integral arguments. String.format with the int 7 yields
	 * fileName=story-7.zip, but passing the String "7" throws IllegalFormatConversionException.
	 */
	public static final String URL_STORY_ZIP = "/dictionaryMobile/file/download!rediects3.action?fileName=story-%d.zip";
	/**
	 * Takes two arguments in fixed order: the story number for %d, then the token for %s. Swapping
	 * them fails at the %d conversion, because the token string is not an integer.
	 */
	public static final String URL_STORY_ZIP_PAID = "/dictionaryMobile/file/download!authDownload.action?fileName=story-%d.zip&token=%s";

	public static final String URL_NEW_GIF_ALL = "/dictionaryMobile/file/download!rediects3.action?fileName=new_gif_android1703.zip";
	/**
	 * The MD5 digest of the archive that URL_NEW_GIF_ALL names, the stroke pack that the server
	 * stand-in serves (stubs/stubserver-data, made by data/build.sh). A different archive named
	 * there needs a matching value here.
	 */
	public static final String MD5_NEW_GIF_ALL = "8cbc53aeef51a36dd22b35617224b33d";
	/**
	 * The %s holds the bare name and .gif is appended after it. A name that already carries the
	 * extension would therefore end in .gif.gif.
	 */
	public static final String URL_GIF_ONE = "/dictionaryMobile/file/download!rediects3.action?fileName=%s.gif";

	/**
	 * The qualified Constant. prefix is what allows this initializer to read a field declared
	 * further down; using the simple name there would be an illegal forward reference. Both fields
	 * are compile-time constants, so the value is already folded in and never null.
	 */
	public static final String URL_UPDATE_APP = IS_TEST_MODE ? Constant.URL_UPDATE_APP_TEST : "https://members.example/message/ws/rest/messages/inform.json";
	public static final String URL_UPDATE_APP_TEST = IS_TEST_MODE ? "http://devoffice.example:2080/message/ws/rest/messages/inform.json" : "http://devoffice.example:2080/message/ws/rest/messages/inform.json";
	/**
	 * Same arrangement as URL_UPDATE_APP, including the qualified forward reference. The non-test
	 * branch ends in url.json where that one ends in inform.json, under the same messages path.
	 */
	public static final String URL_UPDATE_URL = IS_TEST_MODE ? Constant.URL_UPDATE_URL_TEST : "https://members.example/message/ws/rest/messages/url.json";
	public static final String URL_UPDATE_URL_TEST = IS_TEST_MODE ? "http://devoffice.example:2080/message/ws/rest/messages/url.json" : "http://devoffice.example:2080/message/ws/rest/messages/url.json";

	public static final int TIMEOUT = 20000;

	/**
	 * These are plain name strings. SentenceDB is a different string from SENTENCE_DB_NAME further
	 * down, which holds the .sqlite file name.
	 */
	public static final String UserInfo = "user_info";
	public static final String UNDISCERN = "undiscern";
	public static final String SentenceDB = "SentenceDB";

	public static final String LOG_TAG = "Dictionary";

	public static final int MAX_SEARCH_OTHER_NUM = 200;

	public static final int LOADDATA_COMPLETE = 100;

	/**
	 * The values 0, 1 and 2 are distinct, and BOTH is its own value rather than a bit combination:
	 * 0 OR 1 gives 1, not 2. Code that checks for coin support therefore has to test for
	 * SUPPORT_COINS and SUPPORT_BOTH separately.
	 */
	public static final int SUPPORT_MONEY = 0;
	public static final int SUPPORT_COINS = 1;
	public static final int SUPPORT_BOTH = 2;

	public static final String SHARE_NOTE = "SHARE_NOTE";
	public static final String SHARE_WORD = "SHARE_WORD";
	public static final String URL_MAILCHIMP = "https://us9.api.mailchimp.com/2.0/lists/subscribe";
	/**
	 * The texts of these first-enter keys carry a release number. A new text creates a fresh key
	 * that reads back as never set, which is how such a flag can be made to trigger again after
	 * the string changes.
	 */
	public static final String FIRST_ENTER_VERSION200 = "first_enter_version2.0.0";;
	public static final String FIRST_ENTER_VERSION7 = "first_enter_version7";
	public static final String FIRST_ENTER_NEW_MIAN = "first_enter_version2.2.0_main";
	public static final String PREF_SHOW_STUDY = "pref_show_study";
	/**
	 * The PREF_ keys are the exact names that values are stored and read under. A changed text
	 * reads back as unset, so renaming one strands whatever was saved under the old text.
	 */
	public static final String PREF_INSTALL_TIME = "installTime";
	public static final String PREF_SEARCH_TYPE = "searchType";
	public static final String PREF_SEARCH_TIME = "searchTime";
	public static final String PREF_READER_TIME = "readerTime";
	public static final String PREF_READ_SEARCH_RESULT = "readSearchResult";
	public static final String PREF_SETTTING_TIME = "settingTime";
	public static final String PREF_ON_CLICK_FLASHCARD = "onClickFlashcard";
	public static final String PREF_DEFINITION_TIME = "definitionTime";
	public static final String PREF_STUDY_TIME = "studyTime2";
	public static final String PREF_SEE_RADICALS_APPEAR_TIMES = "seeRadicalsAppearTimes";
	public static final String PREF_PURCHASE_BELVIREL = "purchaseBelvirel";
	public static final String PREF_PURCHASE_BELVIREL_DIALOG = "purchaseBelvirelDialog";

	public static final String PREF_OPENTIME = "openTime";
	/**
	 * Stored under the text lastOpenTiem. Read it only through this field, because retyping the
	 * word differently would name a separate, empty key.
	 */
	public static final String PREF_LAST_OPENTIME = "lastOpenTiem";
	public static final String PREF_BACKGROUND_TIME = "onBackGroundTime";
	public static final String PREF_FIRST_ENTER_NEWVERSION = "first_enter_newversion1.9";
	public static final String PREF_FIRST_ENTER_VERSION6 = "pref_first_enter_version6";
	public static final String PREF_FIRST_ENTER_VERSION7 = "pref_first_enter_version7";

	public static final String PREF_HAS_SEE_RADICALS = "hasSeeRadicals";

	public static final String FIRST_ENTER_APP = "FIRST_ENTER_APP";

	// 是否第一次点击过搜索框.
	public static final String PREF_HAS_SHOW_ETSEARCH_DIALOG = "hasShowEtSearchDialog";
	public static final String PREF_HAS_TAP_RADICALS = "hasTapRadicals";
	public static final String PREF_TAP_OWL = "hasTapOwl";

	public static final String PREF_FIRST_STATISTICS = "first_statistics";
	/**
	 * These keys are stored under carsh, carsh_by_syncimp and carsh_by. Those exact spellings are
	 * what any saved data sits under.
	 */
	public static final String CRASH = "carsh";
	public static final String CRASH_BY_SYNCIMP = "carsh_by_syncimp";
	public static final String CRASH_BY = "carsh_by";
	/**
	 * These red-dot flags store under a text equal to their own field name. Some nearby ones, such
	 * as PREF_Me_DOT_HAS_SHOW and PREF_MENU_DOT_HAS_SHOW, store under unrelated short texts
	 * instead. Only the stored text persists, not the field name.
	 */
	public static final String PREF_SETTING_CACHE_DOT_HAS_SHOW = "PREF_SETTING_CACHE_DOT_HAS_SHOW";
	public static final String PREF_SETTING_DETAILDISPLAY_DOT_HAS_SHOW = "PREF_SETTING_DETAILDISPLAY_DOT_HAS_SHOW";
	public static final String PREF_SETTING_STOREAGE_DOT_HAS_SHOW = "PREF_SETTING_STOREAGE_DOT_HAS_SHOW";
	public static final String PREF_MORE_DETAILDISPLAY_DOT_HAS_SHOW = "PREF_MORE_DETAILDISPLAY_DOT_HAS_SHOW";
	public static final String PREF_Me_DOT_HAS_SHOW = "hasShowResourcesDot";
	public static final String PREF_Me_APPSETTING_DOT_HAS_SHOW = "PREF_Me_APPSETTING_DOT_HAS_SHOW";
	public static final String PREF_Me_MATER_DOT_HAS_SHOW = "PREF_Me_MATER_DOT_HAS_SHOW";
	public static final String PREF_Me_MYFAVOURITE_DOT_HAS_SHOW = "PREF_Me_MYFAVOURITE_DOT_HAS_SHOW";
	public static final String PREF_Me_MYMEMORY_DOT_HAS_SHOW = "PREF_Me_MYMEMORY_DOT_HAS_SHOW";
	public static final String PREF_MENU_DOT_HAS_SHOW = "hasShowMenudot1";

	/**
	 * The HAS_NEW_ flags store under lower-case texts. HAS_NEW_FLASHCARD and HAS_NEW_PRODUCT
	 * further down hold the same text, so they read and write one and the same stored value.
	 */
	public static final String HAS_NEW_SCAN = "has_new_scan";
	public static final String HAS_NEW_GALLERY = "has_new_gallery";
	public static final String HAS_NEW_RECORD = "has_new_record";
	public static final String HAS_SHOW_SETTING_DOT = "has_show_setting_dot";
	public static final String HAS_NEW_MANAGE = "has_new_manage";

	public static final String HAS_NEW_FLASHCARD = "has_new_flashcard";
	public static final String HAS_NEW_BOOK = "has_new_book";
	public static final String HAS_NEW_BUNDLE = "has_new_bundle";
	/**
	 * The getmore flashcard and bundle keys are spelled getmor, while the book key is spelled
	 * getmore. Each key must be read through its own field.
	 */
	public static final String HAS_NEW_GETMORE_FLASHCARD = "has_new_getmor_flashcard";
	public static final String HAS_NEW_GETMORE_BOOK = "has_new_getmore_book";
	public static final String HAS_NEW_GETMORE_BUNDLE = "has_new_getmor_bundle";
	public static final String HAS_NEW_MATERIALS = "has_new_materials";
	public static final String HAS_NEW_MATER_FLASHCARD = "has_new_mater_flashcard";
	public static final String HAS_NEW_MATER_BOOK = "has_new_mater_book";
	public static final String HAS_NEW_MATER_BUNDLE = "has_new_mater_bundle";
	public static final String HAS_NEW_STUDY = "has_new_study";
	public static final String HAS_NEW_STATISTICS = "has_new_statistics";
	public static final String HAS_NEW_POSTS = "has_new_posts";
	public static final String HAS_NEW_STUDYGOAL = "has_new_studygoal";

	// flat form audio & image file directory.
	public static final String PATH_GIF_ZIP = Environment.getExternalStorageDirectory() + "/Dictionary/download/gif_android.zip";
	/**
	 * These paths call Environment.getExternalStorageDirectory() during class initialization, so
	 * they are not constant expressions. Unlike the compile-time constants above, they are not
	 * inlined into other classes. The first access to such a field, or to a method of Constant,
	 * triggers the call, and the resulting strings stay fixed from then on.
	 */
	public static final String PATH_GIF_FOLDER = Environment.getExternalStorageDirectory() + "/Dictionary/gif/reGif2";
	/**
	 * A format template whose %s is the file name inside PATH_GIF_FOLDER. PATH_NEW_GIF_FILE below
	 * does the same for the new-gif folder, so picking the template picks the folder.
	 */
	public static final String PATH_GIF_FILE = PATH_GIF_FOLDER + "/%s";
	/**
	 * The LAST_FILE and 500TH_FILE paths each name one file inside their folder, written as a
	 * single character. The new-gif last file uses a Unicode escape while the others use literal
	 * characters, so the source must be compiled with a matching encoding for the literal ones to
	 * come out as written.
	 */
	public static final String PATH_GIF_LAST_FILE = PATH_GIF_FOLDER + "/悼";
	/**
	 * The old and new gif packs have separate archive paths under download and separate folders
	 * under Dictionary/gif. Neither pack's paths overlap with the other's.
	 */
	public static final String PATH_NEW_GIF_ZIP = Environment.getExternalStorageDirectory() + "/Dictionary/download/new_gif.zip";
	public static final String PATH_NEW_GIF_FOLDER = Environment.getExternalStorageDirectory() + "/Dictionary/gif/newGif";
	public static final String PATH_NEW_GIF_FILE = PATH_NEW_GIF_FOLDER + "/%s";
	public static final String PATH_NEW_GIF_LAST_FILE = PATH_NEW_GIF_FOLDER + "/\u9f9f";
	public static final String PATH_NEW_GIF_500TH_FILE = PATH_NEW_GIF_FOLDER + "/麽";

	/**
	 * The story paths take %d, a story number. String.format of PATH_STORY_ZIP with 7 gives a path
	 * ending in Dictionary/download/story/7.zip, and PATH_STORY_FOLDER with 7 gives one ending in
	 * Dictionary/story/7.
	 */
	public static final String PATH_STORY_ZIP = Environment.getExternalStorageDirectory() + "/Dictionary/download/story/%d.zip";
	public static final String PATH_STORY_FOLDER = Environment.getExternalStorageDirectory() + "/Dictionary/story/%d";
	/**
	 * Sentence data has an archive under download and a folder named sql that holds
	 * tb_sentence.sql, whose base name matches TB_SENTENCE.
	 */
	public static final String PATH_SENTENCE_ZIP = Environment.getExternalStorageDirectory() + "/Dictionary/download/new_sentence.zip";
	public static final String PATH_SENTENCE_FOLDER = Environment.getExternalStorageDirectory() + "/Dictionary/sql";
	public static final String PATH_SENTENCE_SQL = PATH_SENTENCE_FOLDER + "/tb_sentence.sql";
	/**
	 * PATH_DATA_FILE and PATH_STUDY end in a slash, unlike the folder paths around them, so a file
	 * name is appended directly. PATH_STUDY is the download directory itself, the same folder that
	 * the archive paths in this block sit in.
	 */
	public static final String PATH_DATA_FILE = Environment.getExternalStorageDirectory() + "/Dictionary/data/";
	public static final String PATH_STUDY = Environment.getExternalStorageDirectory() + "/Dictionary/download/";

	public static final String PATH_SOUNDS_ZIP = Environment.getExternalStorageDirectory() + "/Dictionary/download/shengyin.zip";
	/**
	 * Joining PATH_SOUNDS_FOLDER with PATH_SOUND_FILE formatted with zuor4 produces the same
	 * string as PATH_SOUNDS_LAST_FILE.
	 */
	public static final String PATH_SOUNDS_FOLDER = Environment.getExternalStorageDirectory() + "/Dictionary/shengyin";
	public static final String PATH_SOUNDS_LAST_FILE = PATH_SOUNDS_FOLDER + "/zuor4.wcc";
	public static final String PATH_BONUS_FOLDER = Environment.getExternalStorageDirectory() + "/Dictionary/bonus";
	/**
	 * PATH_BONUS_LAST_FILE and PATH_BONUS_MP3_ONE are built from identical pieces, so they name
	 * the same file.
	 */
	public static final String PATH_BONUS_LAST_FILE = Environment.getExternalStorageDirectory() + "/Dictionary/bonus/coins1.mp3";
	public static final String PATH_BONUS_MP3_ONE = Environment.getExternalStorageDirectory() + "/Dictionary/bonus/coins1.mp3";
	public static final String PATH_BONUS_MP3_TWO = Environment.getExternalStorageDirectory() + "/Dictionary/bonus/coins2.mp3";
	public static final String PATH_GUIDE_FOLDER = Environment.getExternalStorageDirectory() + "/Dictionary/guide";

	public static final String PATH_SHARE_PIC_TEMP = Environment.getExternalStorageDirectory() + "/Dictionary/share_pic_temp.png";

	/**
	 * Only a file-name part, beginning with a slash and ending in .wcc. It needs a folder in
	 * front, such as PATH_SOUNDS_FOLDER, before it forms a full path.
	 */
	public static final String PATH_SOUND_FILE = "/%s.wcc";

	public static final String PRICE_CURRENCY = "PRICE_Currency";
	public static final String PREF_MORE_TOOL_RED_DOT_HAS_SHOW = "moreToolRedDOt";
	public static final String PREF_TOLEFT_BUTTON = "toLeftBtnIsShow";

	public static final String PREF_BELVIREL_CLICK_SEARCH = "clickSearch";
	public static final String PREF_BELVIREL_PRICE = "belvirelPrice";
	public static final String PREF_ON_CLICK_MORE_TOOLS = "onClickMoreTools";

	// The key of item
	public static final String KEY_TITLE = "title";
	public static final String KEY_CONTENT = "content";

	// The name of intent
	public static final String INTENT_JUMPTO_LAST_TAG = "com.minetia.dictionary.jump.lasttag";
	/**
	 * The navigation actions share the prefix com.minetia.dictionary.jump., which differs from the
	 * intent-prefixed download actions above. Only the full text has to match for a receiver to
	 * fire.
	 */
	public static final String INTENT_JUMPTO_DOWNLOAD = "com.minetia.dictionary.jump.download";
	public static final String INTENT_JUMPTO_HANDWRITING = "com.minetia.dictionary.jump.handwriting";
	public static final String INTENT_JUMPTO_RADICALS = "com.minetia.dictionary.jump.radicals";
	public static final String INTENT_JUMPTO_POSTS = "com.minetia.dictionary.jump.posts";
	public static final String INTENT_JUMPTO_RESOURCES = "com.minetia.dictionary.jump.resources";
	public static final String INTENT_JUMPTO_SCAN = "com.minetia.dictionary.jump.scan";
	public static final String INTENT_JUMPTO_STORY = "com.minetia.dictionary.jump.story";
	public static final String INTENT_JUMPTO_FLASHCARD = "com.minetia.dictionary.jump.flashcard";
	public static final String INTENT_JUMPTO_MATERIALS = "com.minetia.dictionary.jump.materials";
	public static final String INTENT_JUMPTO_MATERIALS_SND = "com.minetia.dictionary.jump.materials_snd";
	public static final String INTENT_JUMPTO_SEARCH = "com.minetia.dictionary.jump.search";
	/**
	 * INTENT_KEY_SEARCH_RESULT is a short extra key, while INTENT_SEARCH_RESULT is a full action
	 * text. The two are not interchangeable.
	 */
	public static final String INTENT_KEY_SEARCH_RESULT = "search_result";
	public static final String INTENT_SEARCH_RESULT = "com.minetia.dictionary.intent.search.result";
	public static final String INTENT_SEARCH_TYPE = "com.minetia.dictionary.intent.search.type";
	public static final String INTENT_JUMPTO_HISTORY = "com.minetia.dictionary.jump.history";
	public static final String INTENT_JUMPTO_DASHBOARD = "com.minetia.dictionary.jump.dashboard";
	public static final String INTENT_JUMPTO_SETTINGS = "com.minetia.dictionary.jump.settings";
	public static final String INTENT_NOTIFICATION = "com.minetia.dictionary.reminder.notification";
	public static final String INTENT_FINISH = "com.minetia.dictionary.finish";
	public static final String INTENT_FINISH_SCAN = "com.minetia.dictionary.finish.scan";
	public static final String INTENT_DISMISS_VIEW = "com.minetia.dictionary.dismiss.view";
	public static final String INTENT_DISMISS_DIALOG = "com.minetia.dictionary.dismiss.dialog";

	// The flag use in Dialog
	public static final int DIALOG_DONE = 0;
	/**
	 * DIALOG_LEFT_BTN and DIALOG_DONE both equal 0, so a handler comparing against one also
	 * matches the other. RIGHT is 1, and FIRST, SECOND, LAST and DISMISS continue at 2 through 5.
	 */
	public static final int DIALOG_LEFT_BTN = 0;
	public static final int DIALOG_RIGHT_BTN = 1;
	/**
	 * Dialog tags are matched by exact text, so a lookup by tag finds only a dialog added under
	 * the same string.
	 */
	public static final String DIALOG_TAG_TWO_BTNS = "TwoBtnsDialog";
	public static final String DIALOG_TAG_SEARCH = "SearchDialog";
	public static final String DIALOG_TAG_GIFT = "GiftDialog";
	public static final String DIALOG_TAG_UPDATE = "update";
	public static final int DIALOG_FIRST_BTN = 2;
	public static final int DIALOG_SECOND_BTN = 3;
	public static final int DIALOG_LAST_BTN = 4;
	public static final int DIALOG_DISMISS = 5;

	// The search type code
	public static final int SEARCH_TYPE_PINYIN = 0;
	/**
	 * The search type codes run from 0 to 3. Any stored or passed search type depends on these
	 * numbers staying as they are, so a new type should take 4.
	 */
	public static final int SEARCH_TYPE_CHINESE = 1;
	public static final int SEARCH_TYPE_ENGLISH = 2;
	public static final int SEARCH_TYPE_LONGSENTENCE = 3;

	/**
	 * The dictionary, user data, its backup and the sentences each have their own file name, so
	 * none of the four databases shares a file with another.
	 */
	public static final int DB_VERSION = 1;
	public static final String DB_NAME = "dictionary.db";
	public static final int DB_NEED_SIZE = 120;
	public static final String USERINFO_DB_NAME = "user_info.db";
	public static final String USERINFO_DB_BACKUP_NAME = "user_info_backup.db";
	public static final String SENTENCE_DB_NAME = "sentence.sqlite";
	public static final int WORD_START_INDEX = 100000;
	public static final int SYNC_FINISH = 1;

	public static final int MAX_WORD_LENGTH = 50;
	/**
	 * Holds the same text, characterList, as KEY_CHARACTERLIST further down, so either field
	 * reaches the same entry.
	 */
	public static final String KEY_CHARACTER_LIST = "characterList";

	public static final int MAX_ONCE_MAPPING_DETAIL = 5000;
	// The key of fragment
	public static final String FRAGTAG_FLASHCARD = "flashcard";
	/**
	 * These seven fragment tags are all different texts, so looking up one tag cannot return the
	 * fragment registered under another.
	 */
	public static final String FRAGTAG_FLASHCARD_DEF = "flashcardDef";
	public static final String FRAGTAG_RADICAL = "radical";
	public static final String FRAGTAG_STORY = "story";
	public static final String FRAGTAG_STORY_DEF = "storyDef";
	public static final String FRAGTAG_SEARCH = "search";
	public static final String FRAGTAG_HISTORY = "history";

	public static final String KEY_DEFINITION_FROM_FLASHCARD = "definition_from_flashcard";
	public static final String KEY_CHARACTER_WORD = "key_character_word";
	public static final String KEY_CHARACTER_TS = "key_character_ts";
	public static final String KEY_IS_SEARCH_SENTENCE = "isSearchSentence";
	public static final String KEY_PIN_YIN_FROM_APPINDEX = "pinyinFromAppIndex";
	public static final String KEY_WORRD_ID_FROM_APPINDEX = "wordIdFromAppIndex";
	public static final String KEY_TABLE_ID_FROME_APPINDEX = "tableIdFromAppIndex";
	public static final String KEY_FANTI_OR_JIANTI_FROM_APPIndex = "fantiOrjiantiFromAppIndex";
	public static final String KEY_IS_APP_OPEN_BY_APPINDEX = "isOpenByAppIndex";
	
	public static final int OLD_FLASHCARD_ID = 48;
	public static final int OLD_PRODUCT_ID = 76;

	public static final String PREF_DOWNLOAD_DOT_HAS_SHOW = "hasShowDownloadDot";
	public static final String PREF_RIGHTREDDOT_HAS_SHOW = "hasShowRightRedDot";
	public static final String PREF_SCANREDDOT_HAS_SHOW = "hasShowScanRedDot";
	public static final String PREF_MATCH_GAME_RED_DOT_HAS_SHOW = "matchGameRedDot";
	public static final String PREF_SEARCH_RED_DOT_HAS_SHOW = "searchRedDot";
	public static final String PREF_STORY_RED_DOT_HAS_SHOW = "storyRedDot";

	public static final String PREF_HAS_COMEPLETE_SENTENCE_UPDATE = "hasComepleteSentenceUpdate";
	public static final int SEARCH_TOP_ONCE_NUMS = 10;
	public static final int MAX_SEARCH_TOP_NUM = 3;

	public static final int MAX_SEARCH_BLOG_NUM = 10;
	public static final int MAX_SEARCH_SENTENT_NUM = 20;
	public static final int SEARCH_ONCE_NUMS = 100;

	public static final int MAX_BITMAP_SIZE = 5242880;
	/**
	 * Groups rows of tb_single_characters by sc, skips ids at or below 0, and orders by id. LIMIT
	 * 1 with OFFSET n returns only the group at position n counting from 0: an offset of 0 gives
	 * the first group and 3 gives the fourth. The %s is filled by String.format, so it must be a
	 * plain number.
	 */
	public static final String STUDYSQL = "SELECT * FROM tb_single_characters where id > 0  group by  sc order by id ASC LIMIT 1 offset %s";
	/**
	 * Same query with min(id) as its only aggregate. SQLite then takes the other columns from the
	 * row holding that minimum, so each sc is represented by its lowest-id row. The result carries
	 * an extra first column ahead of the table's own columns.
	 */
	public static final String NEWSTUDYSQL = "SELECT min(tb_single_characters.id),tb_single_characters.* FROM tb_single_characters where id > 0  group by  sc order by id ASC LIMIT 1 offset %s";
	public static final String PREF_LAST_CLIP_TEXT = "lastClipText";

	/**
	 * The action codes are 1 for update, 2 for insert and 3 for delete. None of them is 0, so a
	 * zero can be told apart from every action.
	 */
	public static final int AC_UPDATE = 1;
	public static final int AC_INSERT = 2;
	public static final int AC_DELETE = 3;

	public static final String ERROR_SYNCING = "error_syncing";

	public static final String PREF_LAST_SYNC_TIME = "last_sync_time";
	public static final String PREF_GET_DASH_BONUS = "pref_get_bonus";
	public static final String PREF_ADD_QUICK_TIME= "addQuickTime";

	public static final String PREF_IS_ON_BACKGROUND = "isBackGround";
	public static final String PREF_CHARACTERS_SET = "characters_set";
	public static final String PREF_DOMINOCHINESE_LEVEL = "dominoChineseLevel";
	public static final String PREF_DATA_TYPE = "mdbg_data_type";

	public static final String SHARE_VIEW = "share_view";
	public static final String RESTORE_FONT_SIZE = "restore_font_size";
	public static final String PREF_FONT_SIZE = "fontSize";
	public static final String PREF_FONT_SIZE_CLICK = "fontSizeClick";
	public static final String PREF_STORY_LIST = "storyList";
	public static final String KEY_INPUT_STRING = "inputString";

	public static final String PREF_PERSON_SETTING = "personSetting";
	public static final String PREF_SKIPTOLOGIN = "SkipToLogin";
	public static final String PREF_LOGINTIMES = "LoginTimes";
	public static final String PREF_HAVESHOWLOGINDIALOG  ="HaveShowLoginDialog";
	public static final String PREF_LOGIN_FIRST_TIME = "login_first_time";
	public static final String BACK_TO_ACCOUNT = "back_to_account";

	// 3 hours in milliseconds
	public static final long THREEOURSTIME = 60 * 60 * 3 * 1000;

	public static final String IS_NEWBUY_CARD_FOR_FOLDER = "is_newbuy_card_for_folder";
	
	public static final String PREF_COINS_DOT_HAS_SHOW = "pref_coins_dot_has_show";
	public static final String PREF_HAS_COINS = "pref_has_coins";
	/** old man ORC product: com.minetia.wccdictionary.the_old_man_s_hat**/
	public static final String OLDMAN = "product:com.minetia.wccdictionary.the_old_man_s_hat";
	/** turtle ORC product: com.minetia.wccdictionary.turtle_s_home**/
	public static final String TURTLE = "com.minetia.wccdictionary.turtle_s_home";
	/** turtlePang ORC product: com.minetia.wccdictionary.a_turtle_pang_pang**/
	public static final String TURTLEPANG = "com.minetia.wccdictionary.a_turtle_pang_pang";
	/** computer_words ORC product: com.minetia.wccdictionary.computer_words**/
	public static final String COMPUTERWORDS = "com.minetia.wccdictionary.computer_words";
	/** kitten ORC product: com.minetia.wccdictionary.kitten_found_home**/
	public static final String KITTEN = "com.minetia.wccdictionary.kitten_found_home";
	/** lions ORC product: com.minetia.wccdictionary.bobby_loves_lions**/
	public static final String LIONS = "com.minetia.wccdictionary.bobby_loves_lions";
	/** LINKWORDS ORC product: com.minetia.wccdictionary.beginner_linkwords**/
	public static final String LINKWORDS = "com.minetia.wccdictionary.beginner_linkwords";
	/** WAYGOORC ORC product: com.minetia.wccdictionary.belvirel_translate**/
	public static final String WAYGOORC = "com.minetia.wccdictionary.belvirel_translate";
	/** DOMINOCHINESE ORC product: com.minetia.wccdictionary.dominochinese_l1**/
	public static final String DOMINOCHINESE = "com.minetia.wccdictionary.dominochinese_l1";
	/** DOMINOCHINESE2 ORC product: com.minetia.wccdictionary.dominochinese_l2**/
	public static final String DOMINOCHINESE2 = "com.minetia.wccdictionary.dominochinese_l2";
	/** CHENGYU ORC product: com.minetia.wccdictionary.useful_chengyu**/
	public static final String CHENGYU = "com.minetia.wccdictionary.useful_chengyu";
	/** CREATEUNLIMITEDLIST ORC product: com.minetia.wccdictionary.unlimited_flashcard_list**/
	public static final String CREATEUNLIMITEDLIST = "com.minetia.wccdictionary.unlimited_flashcard_list";
	/** DATINGWORDS ORC product: com.minetia.wccdictionary.dating_words**/
	public static final String DATINGWORDS = "com.minetia.wccdictionary.dating_words";
	/** COIN ORC product: com.minetia.wccdictionary.coin**/
	public static final String COIN = "com.minetia.wccdictionary.coin";

	public static final String IS_SHARE_WRITING = "is_share_writing";
	public static final String IS_SHARE_STUDYRESULT = "is_share_studyresult";

	public static final int RATE_NEED_OPENTIME = 30;
	public static final int RATE_NEED_DAY = 15;
	public static final String HAS_SHOWN_RATE_US_DOT = "has_shown_rate_us_dot";
	public static final String LAST_POST_DATE = "last_post_date";
	public static final String LAST_POST_MONTH = "last_post_month";

	public static final String HAS_GET_RATE_BONUS = "has_get_rate_bonus";
	
	public static final String LAST_START_TIME = "last_start_time";
	public static final String CLICK_ON_BUTTONS_TIME = "click_on_buttons_time";

	public static final String SHARE_LINK= "www.share.example/app";
	public static final String SHARE_TEXT = "share_text";
	/**
	 * Unlike the full keys around it, this one ends in an underscore, so anything appended to it
	 * joins directly. For example, adding 48 gives is_newbuy_card_48.
	 */
	public static final String IS_NEWBUY_CARD = "is_newbuy_card_";

	public static final String PREF_FIRST_HSK = "firstHSK";
	public static final String PREF_TIMES_OUT_SEARCH = "timesOutSearch";
	public static final String PREF_FIRST_OUT_SEARCH = "firstOutSearch";

	public static final String PREF_HAS_SHOW_GUID_DIALOG = "hasShowGuidDialog";
	public static final String PREF_DIRECTION_IS_CLICK = "isClick";

	public static final String PREF_LOCATION_IS_LETT = "isLeft";
	public static final String PREF_CLICKTIME = "clickTime";
	public static final String PREF_ADVANCED_SHOWTIMES = "advancedShowTimes";
	public static final String PREF_TOPSEARCH = "pref_topsearch";

	public static final String PREF_ENTRY_DETAILS  = "hasEntryDetails";
	public static final String PREF_BUNDLE_RED_DOT_HAS_SHOW = "bundleRedDot";
	public static final String PREF_FLASHCARD_RED_DOT_HAS_SHOW = "flashcardRedDot";

	public static final String KEY_FROM_DASHBOAED = "key_from_dashboaed";
	
	/**
	 * The release number inside the text makes this a different key from any earlier download-dot
	 * flag, so it starts out unset.
	 */
	public static final String HAS_SHOW_DOWNLOAD_DOT = "has_show_download_dot_1.9.0";
	
	public static final String PREF_HAS_SHOW_HOMEWORK_DOT = "pref_has_show_homework_dot";

	/** advanced character **/
	public static final String PREF_ADVANCED_CHARACTER = "advanced_character";

	/**
	 * The PREF_STUDY_ and tone keys each store one study option. The KEY_ texts just below
	 * (sound_effects, Pronunciation, show_pinyin) are different strings, so the two groups never
	 * read each other's values.
	 */
	public static final String PREF_STUDYPAGE_MASTER = "PREF_STUDYPAGE_MASTER";
	public static final String PREF_STUDY_DISPLAY_TYPE = "study_display_type";
	public static final String PREF_STUDY_ORDER_TYPE = "study_order_type";
	public static final String PREF_STUDY_PRONUNCIATION = "study_pronunciation";
	public static final String PREF_STUDY_QUANTITY = "study_quantity";
	public static final String PREF_STUDY_SHOW_PINYIN = "study_show_pinyin";
	public static final String PREF_STUDY_SOUND_EFFECTS_TYPE = "study_sound_effects_type";
	public static final String PREF_TONE_COLOR = "tone_color";
	public static final String PREF_TONE_DISPLAY = "tone_display";

	public static final String KEY_SOUND_EFFECTS = "sound_effects";
	public static final String KEY_PRONUNCIATION = "Pronunciation";
	public static final String KEY_SHOW_PINYIN = "show_pinyin";
	public static final String PREF_STORY_PINYIN = "storyPinyin";
	public static final String PREF_STORY_ENGLISH = "storyEnglish";
	public static final String KEY_TEXT_GRAVITY_LEFT = "key_text_gravity_left";
	public static final String KEY_DOWNLOAD_TYPE = "downloadType";
	public static final String KEY_SCREEN_SHOT = "key_screen_shot";
	
	public static final String PREF_UPDATING = "pref_updating";
	public static final String UPGRADE_TO_VERSION191 = "upgrade_to_version191";

	/**
	 * Version strings in major.minor.patch form. Compared as plain strings, 1.10.0 would sort
	 * before 1.2.0, so ordered comparisons need the parts parsed as numbers.
	 */
	public static final String VERSION2 = "1.2.0";
	public static final String VERSION3 = "1.3.0";
	public static final String VERSION4 = "1.4.0";
	public static final String VERSION5 = "1.5.0";
	public static final String VERSION6 = "1.6.0";

	/**
	 * packName is a different text from both this class's package and the
	 * com.minetia.wccdictionary prefix of the product identifiers. Each of these is matched by its
	 * own exact text.
	 */
	public static final String packName = "com.minetia.wcc.dictionary";

	// activity name
	public static final String activityName = "activityname";
	public static final String dashboard = "dashboard";

	public static final String noMeaning = "no meaning";
	public static final String noPinyin = "no pinyin";

	public static final String PREF_FACEBOOK_NB = "facebookNB";
	public static final String PREF_INSTAGRAM_NB = "instagramNB";
	public static final String PREF_GOOGLE_NB = "googleNB";
	public static final String PREF_TUTOR_NB = "tutorNB";
	public static final String PREF_PINTEREST_NB = "pinterestNB";
	public static final String PREF_NAME_NB = "nameNB";
	public static final String PREF_DIC_NB = "DicNB";
	public static final String PREF_YOUTUBE_NB = "youTubeNB";
	public static final String PREF_TWITTER_NB = "twitterNB";
	public static final String PREF_PODCAST_NB = "podcastNB";
	public static final String PREF_MATCHGAME_NB = "matchGameNB";

	public static final String PREF_MULTIPLE_CHARACTERS = "multipleCharacters";
	public static final String PREF_VERSION_CODE = "versionCode";
	public static final String PREF_VERSION_NAME = "versionName";

	public static final String PREF_FLASHCARD_LIST = "flashcardList";
	public static final String KEY_FLASH_ID = "flashId";
	public static final String KEY_FLASH_COUNT = "flashCount";
	public static final String KEY_FLASH_NAME = "flashName";
	public static final String KEY_FLASH_SYNCID = "flashSyncId";
	public static final String PREF_FLASHCARD_WORD_LIST = "flashcardWordList";
	public static final String KEY_FLASH_LEARN_NUM = "flashLearnNum";
	public static final String KEY_FLASH_LEARN_REVIEW = "flashLearnReview";
	public static final String KEY_FLASH_LEARN_STUDYSTATUS = "KEY_FLASH_LEARN_STUDYSTATUS";
	public static final String KEY_HASBUY = "hasBuy";

	public static final String KEY_BACK_CONTENT = "key_back_content";
	public static final int LIMIT_BELVIREL = 10;

	public static final String KEY_INPUT_LIST = "key_input_list";

	public static final String KEY_SEARCH_TEXT = "searchText";
	public static final String KEY_TAKE_TIME = "takeTime";
	public static final String KEY_CORRECT_NUM = "correctNum";
	public static final String KEY_INCORRECT_NUM = "incorrectNum";
	public static final String KEY_CHOOSE_ITEM = "chooseItem";
	public static final String KEY_SELECT_POSITION = "selectPosition";
	public static final String KEY_CLOSE_BUTTON = "closeButton";
	public static final String KEY_NEED_REFRESH = "needRefresh";
	public static final String KEY_CHOOSE_TYPE = "chooseType";
	/**
	 * Holds searchText, the same text as KEY_SEARCH_TEXT, so writing under one overwrites what the
	 * other reads in the same bundle or store.
	 */
	public static final String KEY_IS_SEARCH_TEXT = "searchText";
	public static final String KEY_DISPLAY_QUESTION = "display_question";
	public static final String KEY_ORDER = "order";
	public static final String KEY_ALL_NUM = "allNum";
	public static final String KEY_CHARACTERLIST = "characterList";
	public static final String KEY_ENDTIME = "endtime";
	public static final String KEY_REFRESH_UI = "refreshUI";
	public static final String KEY_SEARCH_TEXT_BEFORE_BACKGROUND = "KEY_SEARCH_TEXT_BEFORE_BACKGROUND";
	public static final String KEY_SEARCH_TEXT_CLIP_MAX = "KEY_SEARCH_TEXT_CLIP_MAX";

	public static final String PREF_PURCHASE_FLAG = "purchaseFlag";

	public static final String KEY_FROM_ACTIVITY = "key_from_activity";
	
	/**
	 * Holds the same text as HAS_NEW_FLASHCARD, so both fields name one stored flag.
	 */
	public static final String HAS_NEW_PRODUCT = "has_new_flashcard";

	public static final String NOT_ADDING_COINS = "not_adding_coins";

	public static final String IS_CHARACTER_TC = "is_character_tc";
	/** Study adds coins **/
	public static final String STUDY_EARN_COINS = "study_earn_coins";
	public static final String BALANCE = "balance";

	public static final String APP_ID = "wcc_dictionary";

	/**
	 * The coin-adding types are capitalised words. String.equals is case-sensitive, so Email and
	 * email count as different types.
	 */
	public static final String ADDCOINS_TYPE_EMAIL = "Email";
	public static final String ADDCOINS_TYPE_HOMEWORK = "Homework";
	public static final String ADDCOINS_TYPE_RECHARGE = "Recharge";
	public static final String ADDCOINS_TYPE_REGISTER = "Register";
	public static final String ADDCOINS_TYPE_REVIEW = "Review";
	public static final String ADDCOINS_TYPE_SHARE = "Share";
	public static final String ADDCOINS_TYPE_STUDY = "Study";

	public static final String PREF_COPYDOT_HAS_SHOW = "pref_copydot_has_show";
	public static final String PREF_HAS_FEEDBACK = "pref_has_feedback";
	public static final String PREF_HAS_POSTHOMEWORK = "pref_has_posthomework";
	public static final String CLICK_FEEDBACK = "click_feedback";
	public static final String POST_HOMEWORK_TIMES = "post_homework_times";
	public static final String CLICK_HOMEWORK = "click_homework";
	public static final String HAS_GET_FEEDBACK_BONUS = "HAS_GET_FEEDBACK_BONUS";

	public static final String PREF_REMINDER_DOT_HAS_SHOW = "pref_reminder_dot_has_show";
	public static final String TURN_ON_REMINDER = "turn_on_reminder";
	public static final String REMINDER_TIME = "reminder_time";
	public static final String REMINDER_IN_AM = "reminder_in_am";
	public static final String ALARM_AFTER_7DAYS = "alarm_after_7days";

	public static final String PREF_HANDWRITING_DOT_HAS_SHOW = "pref_handwriting_dot_has_show";

	public static final String PREF_REFRESH_DOWNLOADLIST = "pref_refresh_downloadlist";

	/*************************数据库参数***********************/
	public static final String COLUMN_SYNC_ID = "sync_id";
	/**
	 * Many tables below reuse the same column texts, such as id, is_delete, is_finishsync,
	 * create_time, update_time and last_action. Swapping one table's constant for another's
	 * usually gives the same text, except where a table's names differ, as in the history and
	 * mygroup tables.
	 */
	public static final String COLUMN_CHARACTERS_ANTONYM_IDS = "antonym_ids";
	public static final String COLUMN_CHARACTERS_MEASURE_IDS = "measure_ids";
	public static final String COLUMN_CHARACTERS_SYNONYM_IDS = "synonym_ids";

	/**
	 * tb_single_characters keeps separate simplified and traditional fields, marked by the sc and
	 * tc suffixes. Its links to other tables are columns named after them: tb_d_char_ids for the
	 * double characters, tb_mdbg_ids for tb_mdbg and tb_sent_ids for sentences.
	 */
	public static final String TB_SINGLE_CHARACTERS = "tb_single_characters";
	public static final String COLUMN_SINGLE_CREATE_TIME = "create_time";
	public static final String COLUMN_SINGLE_DEFINITION = "definition";
	public static final String COLUMN_SINGLE_DEFINITION_SEARCH = "definition_search";
	public static final String COLUMN_SINGLE_FLASHCARD_tips = "flashcard_tips";
	public static final String COLUMN_SINGLE_ID = "id";
	public static final String COLUMN_SINGLE_IS_DELETE = "is_delete";
	public static final String COLUMN_SINGLE_IS_FINISHSYNC = "is_finishsync";
	public static final String COLUMN_SINGLE_JYUTPING_SC = "jyutping_sc";
	public static final String COLUMN_SINGLE_JYUTPING_TC = "jyutping_tc";
	public static final String COLUMN_SINGLE_LAST_ACTION = "last_action";
	public static final String COLUMN_SINGLE_MANDARIN_SC = "mandarin_sc";
	public static final String COLUMN_SINGLE_MANDARIN_TC = "mandarin_tc";
	public static final String COLUMN_SINGLE_SENT_IDS = "tb_sent_ids";
	public static final String COLUMN_SINGLE_DOUBLE_CHAR_IDS = "tb_d_char_ids";
	public static final String COLUMN_SINGLE_MDBG_IDS = "tb_mdbg_ids";
	public static final String COLUMN_SINGLE_SOUND_FILES = "sound_files";
	public static final String COLUMN_SINGLE_SOUND_FILES_PLAY = "sound_files_play";
	public static final String COLUMN_SINGLE_PINYIN_TONE = "pinyin_tone";
	public static final String COLUMN_SINGLE_SOUND_TONE = "sound_tone";
	public static final String COLUMN_SINGLE_PINYIN_NUM = "pinyin_num";
	public static final String COLUMN_SINGLE_PINYIN_SORT = "pinyin_sort";
	public static final String COLUMN_SINGLE_PINYIN_SEARCH = "pinyin_search";
	public static final String COLUMN_SINGLE_RAD_STR_TC = "rad_str_tc";
	public static final String COLUMN_SINGLE_RAD_STR_SC = "rad_str_sc";
	public static final String COLUMN_SINGLE_SC_RAD_ID = "sc_rad_id";
	public static final String COLUMN_SINGLE_SC_RAD_IDS = "sc_rad_ids";
	public static final String COLUMN_SINGLE_TC_RAD_ID = "tc_rad_id";
	public static final String COLUMN_SINGLE_TC_RAD_IDS = "tc_rad_ids";
	public static final String COLUMN_SINGLE_SC = "sc";
	public static final String COLUMN_SINGLE_TC = "tc";
	public static final String COLUMN_SINGLE_TOP_STR_SC = "top_str_sc";
	public static final String COLUMN_SINGLE_TOP_STR_TC = "top_str_tc";
	public static final String COLUMN_SINGLE_UPDATE_TIME = "update_time";
	public static final String COLUMN_SINGLE_YALE_TC = "yale_tc";
	public static final String COLUMN_SINGLE_YALE_SC = "yale_sc";
			
	/**
	 * The double-character table mirrors the single one. It points back through tb_s_char_ids and
	 * has no sc_rad_id, sc_rad_ids, tc_rad_id or tc_rad_ids columns.
	 */
	public static final String TB_DOUBLE_CHARACTERS = "tb_double_characters";
	public static final String COLUMN_DOUBLE_CREATE_TIME = "create_time";
	public static final String COLUMN_DOUBLE_DEFINITION = "definition";
	public static final String COLUMN_DOUBLE_DEFINITION_SEARCH = "definition_search";
	public static final String COLUMN_DOUBLE_FLASHCARD_tips = "flashcard_tips";
	public static final String COLUMN_DOUBLE_ID = "id";
	public static final String COLUMN_DOUBLE_IS_DELETE = "is_delete";
	public static final String COLUMN_DOUBLE_IS_FINISHSYNC = "is_finishsync";
	public static final String COLUMN_DOUBLE_JYUTPING_SC = "jyutping_sc";
	public static final String COLUMN_DOUBLE_JYUTPING_TC = "jyutping_tc";
	public static final String COLUMN_DOUBLE_LAST_ACTION = "last_action";
	public static final String COLUMN_DOUBLE_MANDARIN_SC = "mandarin_sc";
	public static final String COLUMN_DOUBLE_MANDARIN_TC = "mandarin_tc";
	public static final String COLUMN_DOUBLE_SENT_IDS = "tb_sent_ids";
	public static final String COLUMN_DOUBLE_SINGLE_CHAR_IDS = "tb_s_char_ids";
	public static final String COLUMN_DOUBLE_MDBG_IDS = "tb_mdbg_ids";
	public static final String COLUMN_DOUBLE_SOUND_FILES = "sound_files";
	public static final String COLUMN_DOUBLE_SOUND_FILES_PLAY = "sound_files_play";
	public static final String COLUMN_DOUBLE_PINYIN_TONE = "pinyin_tone";
	public static final String COLUMN_DOUBLE_SOUND_TONE = "sound_tone";
	public static final String COLUMN_DOUBLE_PINYIN_NUM = "pinyin_num";
	public static final String COLUMN_DOUBLE_PINYIN_SORT = "pinyin_sort";
	public static final String COLUMN_DOUBLE_PINYIN_SEARCH = "pinyin_search";
	public static final String COLUMN_DOUBLE_RAD_STR_TC = "rad_str_tc";
	public static final String COLUMN_DOUBLE_RAD_STR_SC = "rad_str_sc";
	public static final String COLUMN_DOUBLE_SC = "sc";
	public static final String COLUMN_DOUBLE_TC = "tc";
	public static final String COLUMN_DOUBLE_TOP_STR_SC = "top_str_sc";
	public static final String COLUMN_DOUBLE_TOP_STR_TC = "top_str_tc";
	public static final String COLUMN_DOUBLE_UPDATE_TIME = "update_time";
	public static final String COLUMN_DOUBLE_YALE_TC = "yale_tc";
	public static final String COLUMN_DOUBLE_YALE_SC = "yale_sc";
	
	
			
	/**
	 * tb_mdbg links to both character tables, through tb_s_char_ids and tb_d_char_ids. It is the
	 * only one of the three with un_top_sc and un_top_tc columns.
	 */
	public static final String TB_MDBG = "tb_mdbg";
	public static final String COLUMN_MDBG_CREATE_TIME = "create_time";
	public static final String COLUMN_MDBG_DEFINITION = "definition";
	public static final String COLUMN_MDBG_DEFINITION_SEARCH = "definition_search";
	public static final String COLUMN_MDBG_FLASHCARD_tips = "flashcard_tips";
	public static final String COLUMN_MDBG_ID = "id";
	public static final String COLUMN_MDBG_IS_DELETE = "is_delete";
	public static final String COLUMN_MDBG_IS_FINISHSYNC = "is_finishsync";
	public static final String COLUMN_MDBG_JYUTPING_SC = "jyutping_sc";
	public static final String COLUMN_MDBG_JYUTPING_TC = "jyutping_tc";
	public static final String COLUMN_MDBG_LAST_ACTION = "last_action";
	public static final String COLUMN_MDBG_MANDARIN_SC = "mandarin_sc";
	public static final String COLUMN_MDBG_MANDARIN_TC = "mandarin_tc";
	public static final String COLUMN_MDBG_SENT_IDS = "tb_sent_ids";
	public static final String COLUMN_MDBG_DOUBLE_IDS = "tb_d_char_ids";
	public static final String COLUMN_MDBG_SINGLE_CHAR_IDS = "tb_s_char_ids";
	public static final String COLUMN_MDBG_SOUND_FILES = "sound_files";
	public static final String COLUMN_MDBG_SOUND_FILES_PLAY = "sound_files_play";
	public static final String COLUMN_MDBG_PINYIN_TONE = "pinyin_tone";
	public static final String COLUMN_MDBG_SOUND_TONE = "sound_tone";
	public static final String COLUMN_MDBG_PINYIN_NUM = "pinyin_num";
	public static final String COLUMN_MDBG_PINYIN_SORT = "pinyin_sort";
	public static final String COLUMN_MDBG_PINYIN_SEARCH = "pinyin_search";
	public static final String COLUMN_MDBG_RAD_STR_TC = "rad_str_tc";
	public static final String COLUMN_MDBG_RAD_STR_SC = "rad_str_sc";
	public static final String COLUMN_MDBG_SC_RAD_ID = "sc_rad_id";
	public static final String COLUMN_MDBG_SC_RAD_IDS = "sc_rad_ids";
	public static final String COLUMN_MDBG_TC_RAD_ID = "tc_rad_id";
	public static final String COLUMN_MDBG_TC_RAD_IDS = "tc_rad_ids";
	public static final String COLUMN_MDBG_SC = "sc";
	public static final String COLUMN_MDBG_TC = "tc";
	public static final String COLUMN_MDBG_TOP_STR_SC = "top_str_sc";
	public static final String COLUMN_MDBG_TOP_STR_TC = "top_str_tc";
	public static final String COLUMN_MDBG_UN_TOP_SC = "un_top_sc";
	public static final String COLUMN_MDBG_UN_TOP_TC = "un_top_tc";
	public static final String COLUMN_MDBG_UPDATE_TIME = "update_time";
	public static final String COLUMN_MDBG_YALE_SC = "yale_sc";
	public static final String COLUMN_MDBG_YALE_TC = "yale_tc";
	
	
	/**
	 * The sentence table's pinyin column is pinyin_number, not the pinyin_num used by the
	 * character tables. A query copied between them must switch constants.
	 */
	public static final String TB_SENTENCE = "tb_sentence";
	public static final String COLUMN_SENTENCE_CREATE_TIME = "create_time";
	public static final String COLUMN_SENTENCE_ID = "id";
	public static final String COLUMN_SENTENCE_IS_DELETE = "is_delete";
	public static final String COLUMN_SENTENCE_IS_FINISHSYNC = "is_finishsync";
	public static final String COLUMN_SENTENCE_LAST_ACTION = "last_action";
	public static final String COLUMN_SENTENCE_AUTHOR = "author";
	public static final String COLUMN_SENTENCE_ENG_DEF = "eng_def";
	public static final String COLUMN_SENTENCE_SC = "sc";
	public static final String COLUMN_SENTENCE_TC = "tc";
	public static final String COLUMN_SENTENCE_FLASHCARD_TIPS = "flashcard_tips";
	public static final String COLUMN_SENTENCE_PINYIN_NUMBER = "pinyin_number";
	public static final String COLUMN_SENTENCE_UPDATE_TIME = "update_time";
	public static final String COLUMN_SENTENCE_PINYIN_TONE = "pinyin_tone";
	
			
	public static final String TB_STORY = "tb_story";
	public static final String COLUMN_STORY_ID = "id";
	public static final String COLUMN_STORY_IS_FINISHSYNC = "is_finishsync";
	public static final String COLUMN_STORY_CREATE_TIME = "create_time";
	public static final String COLUMN_STORY_IS_DELETE = "is_delete";
	public static final String COLUMN_STORY_PRODUCT_ID = "product_id";
	public static final String COLUMN_STORY_LAST_ACTION = "last_action";
	public static final String COLUMN_STORY_UPDATE_TIME = "update_time";
	public static final String COLUMN_STORY_PAGENUM = "page_num";
	public static final String COLUMN_STORY_NAME = "name";
	public static final String COLUMN_STORY_INTRODUCTION = "introduction";
	public static final String COLUMN_STORY_INTRODUCTION2 = "introduction2";
	public static final String COLUMN_STORY_TITLE = "title";
	public static final String COLUMN_STORY_TITLE2 = "title2";
	public static final String COLUMN_STORY_RANK = "rank";
	public static final String COLUMN_STORY_PARTS = "parts";
	
	
	
			
	public static final String TB_RADICALS = "tb_radicals";
	public static final String COLUMN_RADICALS_CREATE_TIME = "create_time";
	public static final String COLUMN_RADICALS_ID = "id";
	public static final String COLUMN_RADICALS_IS_DELETE = "is_delete";
	public static final String COLUMN_RADICALS_IS_FINISHSYNC = "is_finishsync";
	public static final String COLUMN_RADICALS_LAST_ACTION = "last_action";
	public static final String COLUMN_RADICALS_UPDATE_TIME = "update_time";
	public static final String COLUMN_RADICALS_IS_RADICAL = "is_radical";
	public static final String COLUMN_RADICALS_SC_NUMS = "sc_nums";
	public static final String COLUMN_RADICALS_TC_NUMS = "tc_nums";
	public static final String COLUMN_RADICALS_ENGLISH = "english";
	public static final String COLUMN_RADICALS_SC = "sc";
	public static final String COLUMN_RADICALS_TC = "tc";
	public static final String COLUMN_RADICALS_PINYIN = "pinyin";
	public static final String COLUMN_RADICALS_PINYIN_TONE = "pinyin_tone";
	
	
	
	// table=cardTopCategory
	public static final String TB_CARD_TOP_CATEGORY = "tb_card_top_category";
	/**
	 * The top-category key column is id. The subcategory, group and product tables key on
	 * subcategory_id, group_id and product_id instead, so a join must use the right name on each
	 * side.
	 */
	public static final String COLUMN_CATEGORY_ID = "id";
	public static final String COLUMN_CATEGORY_NAME = "name";
	public static final String COLUMN_CATEGORY_FC_ORDER = "fc_order";
	public static final String COLUMN_CATEGORY_IS_DELETE = "is_delete";
	public static final String COLUMN_CATEGORY_IS_FINISHSYNC = "is_finishsync";
	public static final String COLUMN_CATEGORY_CREATE_TIME = "create_time";
	public static final String COLUMN_CATEGORY_LAST_ACTION = "last_action";
	public static final String COLUMN_CATEGORY_UPDATE_TIME = "update_time";
	
	// table=subcategory
	public static final String TB_CARD_GROUP_SUBCATEGORY = "tb_card_group_subcategory";
	/**
	 * Subcategory rows key on subcategory_id and point to their group through group_id, the same
	 * text that tb_card_group uses for its own key.
	 */
	public static final String COLUMN_SUBCATEGORY_ID = "subcategory_id";
	public static final String COLUMN_SUBCATEGORY_GROUP_ID = "group_id";
	public static final String COLUMN_SUBCATEGORY_NAME = "name";
	public static final String COLUMN_SUBCATEGORY_IS_DELETE = "is_delete";
	public static final String COLUMN_SUBCATEGORY_CREATE_TIME = "create_time";
	public static final String COLUMN_SUBCATEGORY_LAST_ACTION = "last_action";
	public static final String COLUMN_SUBCATEGORY_UPDATE_TIME = "update_time";
	public static final String COLUMN_SUBCATEGORY_IS_FINISHSYNC = "is_finishsync";

	
	
	// table=cardGroup
	public static final String TB_CARD_GROUP = "tb_card_group";
	public static final String COLUMN_GROUP_ID = "group_id";
	public static final String COLUMN_GROUP_BODY = "body";
	public static final String COLUMN_GROUP_TITLE = "title";
	public static final String COLUMN_GROUP_PRODUCT_ID = "product_id";
	public static final String COLUMN_GROUP_IS_DELETE = "is_delete";
	public static final String COLUMN_GROUP_IS_FINISHSYNC = "is_finishsync";
	public static final String COLUMN_GROUP_CREATE_TIME = "create_time";
	public static final String COLUMN_GROUP_LAST_ACTION = "last_action";
	public static final String COLUMN_GROUP_UPDATE_TIME = "update_time";
	/**
	 * A card group reaches tb_card_top_category through card_top_category_id. The text category_id
	 * belongs to tb_product, so the two must not be mixed up.
	 */
	public static final String COLUMN_GROUP_CATEGORY_ID = "card_top_category_id";
	
			
	public static final String TB_PRODUCT = "tb_product";
	public static final String COLUMN_PRODUCT_CREATE_TIME = "create_time";
	public static final String COLUMN_PRODUCT_ID = "product_id";
	public static final String COLUMN_PRODUCT_DESCRIPTION = "description";
	public static final String COLUMN_PRODUCT_IS_DELETE = "is_delete";
	public static final String COLUMN_PRODUCT_IS_FINISHSYNC = "is_finishsync";
	public static final String COLUMN_PRODUCT_LAST_ACTION = "last_action";
	public static final String COLUMN_PRODUCT_UPDATE_TIME = "update_time";
	/**
	 * tb_product holds a general price alongside price_ios, price_android and virtual_money. Any
	 * price lookup has to name the specific column it needs.
	 */
	public static final String COLUMN_PRODUCT_PRICE = "price";
	public static final String COLUMN_PRODUCT_CONTENT = "content";
	public static final String COLUMN_PRODUCT_IS_BUY = "is_buy";
	public static final String COLUMN_PRODUCT_NAME = "product_name";
	public static final String COLUMN_PRODUCT_CATEGROY_ID = "category_id";
	public static final String COLUMN_PRODUCT_AMOUNT = "amount";
	public static final String COLUMN_PRODUCT_ORDER_NUM = "order_num";
	public static final String COLUMN_PRODUCT_SUPPORT_BUY_TYPE = "support_buy_type";
	public static final String COLUMN_PRODUCT_VIRTUAL_MONEY = "virtual_money";
	public static final String COLUMN_PRODUCT_PRICE_IOS = "price_ios";
	public static final String COLUMN_PRODUCT_PRICE_ANDROID = "price_android";
	
	public static final String TB_SHOP_PRODUCT_CATEGORY = "tb_shop_product_category";
	public static final String COLUMN_SHOP_PRODUCT_CATEGORY_ID = "id";
	public static final String COLUMN_SHOP_PRODUCT_CATEGORY_NAME = "name";
	public static final String COLUMN_SHOP_PRODUCT_CATEGORY_ORDER_NUM = "order_num";
	public static final String COLUMN_SHOP_PRODUCT_CATEGORY_IS_DELETE = "is_delete";
	
	// table=subcategoryMapping
	public static final String TB_SUBCATEGORY_WORD_MAPPING = "tb_subcategory_word_mapping";
	/**
	 * The mapping column constants that follow carry no table name, so the same texts apply to
	 * whichever of the two mapping tables a query names.
	 */
	public static final String TB_SUBCATEGORY_WORD_STUDYSTATUS_MAPPING = "tb_subcategory_word_studystatus_mapping";
	public static final String COLUMN_MAPPING_SUBCATEGORY_ID = "subcategory_id";
	public static final String COLUMN_MAPPING_TABLE_WORD_ID = "table_word_id";
	public static final String COLUMN_MAPPING_TABLE_TYPE = "table_type";
	public static final String COLUMN_MAPPING_ORDER_NUM = "order_num";
	public static final String COLUMN_MAPPING_IS_DELETE = "is_delete";
	public static final String COLUMN_MAPPING_ID = "id";
	public static final String COLUMN_MAPPING_IS_FINISHSYNC = "is_finishsync";
	public static final String COLUMN_MAPPING_CREATE_TIME = "create_time";
	public static final String COLUMN_MAPPING_LAST_ACTION = "last_action";
	public static final String COLUMN_MAPPING_UPDATE_TIME = "update_time";
	
	
	
	public static final String TB_USER_PRODUCT = "user_product";

	
	
	
	public static final String TB_QUICKLIST = "tb_quicklist";
	public static final String COLUMN_QUICKLIST_CREATE_TIME = "create_time";
	public static final String COLUMN_QUICKLIST_ID = "id";
	public static final String COLUMN_QUICKLIST_IS_DELETE = "is_delete";
	public static final String COLUMN_QUICKLIST_IS_FINISHSYNC = "is_finishsync";
	public static final String COLUMN_QUICKLIST_LAST_ACTION = "last_action";
	public static final String COLUMN_QUICKLIST_UPDATE_TIME = "update_time";
	public static final String COLUMN_QUICKLIST_CONTENT = "content";
	public static final String COLUMN_QUICKLIST_TABLE_ID = "table_id";
	public static final String COLUMN_QUICKLIST_TABLE_TYPE = "table_type";
	
	
	
	
			
	public static final String TB_HISTORY = "tb_history";
	/**
	 * tb_history uses created_time and updated_time rather than the create_time and update_time
	 * found in most tables here. A query that borrows another table's time constant would name a
	 * column this table lacks.
	 */
	public static final String COLUMN_HISTORY_CREATE_TIME = "created_time";
	public static final String COLUMN_HISTORY_ID = "id";
	public static final String COLUMN_HISTORY_IS_DELETE = "is_delete";
	public static final String COLUMN_HISTORY_IS_FINISHSYNC = "is_finishsync";
	public static final String COLUMN_HISTORY_LAST_ACTION = "last_action";
	public static final String COLUMN_HISTORY_UPDATE_TIME = "updated_time";
	public static final String COLUMN_HISTORY_SEARCH_CONTENT = "search_content";
	/** whether the search is a long sentence **/
	public static final String COLUMN_HISTORY_IS_LONG_SETENCCE = "is_long_setence";
	
	
	
	public static final String TB_HOMEWORK = "tb_homework";
	public static final String COLUMN_HOMEWORK_CREATE_TIME = "create_time";
	public static final String COLUMN_HOMEWORK_ID = "id";
	public static final String COLUMN_HOMEWORK_IS_DELETE = "is_delete";
	public static final String COLUMN_HOMEWORK_IS_FINISHSYNC = "is_finishsync";
	public static final String COLUMN_HOMEWORK_LAST_ACTION = "last_action";
	/**
	 * The text column of the homework table is named context.
	 */
	public static final String COLUMN_HOMEWORK_TEXT = "context";
	public static final String COLUMN_HOMEWORK_UPDATE_TIME = "update_time";
	
	
			
	public static final String TB_CALENDAR_RECORD = "tb_calendar_record";
	
	
	
			
	public static final String TB_MEASURE_WORDS = "tb_measure_words";
	
	
	
			
	public static final String TB_LEARNTARGET = "tb_learntarget";
	
	
			
	public static final String TB_BLOG = "tb_blog";
	public static final String COLUMN_BLOG_TITLE = "title";
	public static final String COLUMN_BLOG_ID = "id";
	public static final String COLUMN_BLOG_URL = "url";
	public static final String COLUMN_BLOG_PHOTO = "photo";
	public static final String COLUMN_BLOG_TAG = "tag";
	public static final String COLUMN_BLOG_CONTENT = "content";
	
	public static final String TB_FOLDERFORCARD = "tb_folderforcard";
	
	// table=folderForCardMapping
	public static final String TB_FOLDERFORCARD_MAPPING = "tb_folderforcard_mapping";
	
	
	
			
	/**
	 * TB_MYGROUP_TITLE and COLUMN_MY_GROUP_TITLE both hold title. tb_mygroup also uses
	 * created_time and updated_time.
	 */
	public static final String TB_MYGROUP = "tb_mygroup";
	public static final String TB_MYGROUP_TITLE = "title";
	public static final String COLUMN_MY_GROUP_CREATE_TIME = "created_time";
	public static final String COLUMN_MY_GROUP_IS_DELETE = "is_delete";
	public static final String COLUMN_MY_GROUP_IS_FINISHSYNC = "is_finishsync";
	public static final String COLUMN_MY_GROUP_LAST_ACTION = "last_action";
	public static final String COLUMN_MY_GROUP_UPDATE_TIME = "updated_time";
	public static final String COLUMN_MY_GROUP_TITLE = "title";
	public static final String COLUMN_MY_GROUP_DES = "des";
	public static final String COLUMN_MY_GROUP_TYPE = "mygroup_type";
	public static final String COLUMN_MY_GROUP_PARENT_ID = "parent_id";
	
	
	
	// table=myGroupMappingTable
	public static final String TB_MYGROUP_WORD_MAPPING = "tb_mygroup_word_mapping";
	/**
	 * Shares the group_id text with tb_card_group and the table_word_id text with the subcategory
	 * mapping. It adds study_status and studymodified_time columns of its own.
	 */
	public static final String COLUMN_MYGROUP_MAPPING_TABLE_GROUP_ID = "group_id";
	public static final String COLUMN_MYGROUP_MAPPING_TABLE_WORLD_ID = "table_word_id";
	public static final String COLUMN_MYGROUP_MAPPING_TABLE_GROUP_TYPE = "table_type";
	public static final String COLUMN_MYGROUP_MAPPING_TABLE_CREATE_TIME = "created_time";
	public static final String COLUMN_MYGROUP_MAPPING_TABLE_UPDATE_TIME = "updated_time";
	public static final String COLUMN_MY_MYGROUP_MAPPING_TABLE_IS_DELETE = "is_delete";
	public static final String COLUMN_MY_MYGROUP_MAPPING_TABLE_IS_FINISHSYNC = "is_finishsync";
	public static final String COLUMN_MY_MYGROUP_MAPPING_TABLE_STUDY_STATUS = "study_status";
	public static final String COLUMN_MY_MYGROUP_MAPPING_TABLE_LAST_ACTION = "last_action";
	public static final String COLUMN_MY_MYGROUP_MAPPING_TABLE_STUDYMODIFIED_TIME = "studymodified_time";
	/** consider order when need sort**/
	public static final String COLUMN_MYGROUP_MAPPING_TABLE_ORDER_NUMBER = "order_num";

	// table=myGroupCard
	public static final String TB_MYGROUPCARD = "tb_mygroup_card";
	

	// table=myGroupCardShare
	public static final String TB_MYGROUPCARD_SHARE = "tb_mygroup_card_share";
	
	
	/**
	 * Filter choices for a word's study state. value() and fromValue() convert to and from the
	 * numbers 0 to 3 by declaration order, and fit() tests a character's stored status number
	 * against the chosen filter.
	 */
	public static enum WordStudyStatus {
		WordStudyStatus_All,
		WordStudyStatus_UNLEARN,
		WordStudyStatus_LEARNED,
		WordStudyStatus_MASTER;
		
		/**
		 * Returns the declaration position, so All is 0, UNLEARN is 1, LEARNED is 2 and MASTER is
		 * 3. Reordering or inserting constants changes these numbers and breaks the round trip
		 * with fromValue, whose cases are written out by hand.
		 */
		public int value() {
		       return ordinal();
		    }

	    /**
	     * Inverse of value() for 0 to 3. Any other number, negative or too large, falls back to
	     * All: fromValue(7) returns WordStudyStatus_All, and fromValue(2).value() is 2.
	     */
	    public static WordStudyStatus fromValue(int status) {
	        switch (status) {
	            case 0: return WordStudyStatus_All;
	            case 1: return WordStudyStatus_UNLEARN;
	            case 2: return WordStudyStatus_LEARNED;
	            case 3: return WordStudyStatus_MASTER;
	        }
	        return WordStudyStatus_All;
	    }

		// study status values: 0 unlearned, 1 to 5 learned, -1 and -2 mastered
		public static boolean fit(WordStudyStatus status, CharacterBaseInfo character) {
			// The filter numbers and the stored status use different scales: LEARNED matches
			// stored values 1 to 5 even though its own value() is 2. A stored 6 or -3 matches only
			// All. A null status throws NullPointerException at the switch, and for any status
			// other than All a null character does too.
			switch (status) {
			case WordStudyStatus_UNLEARN:
				return character.getUIStudy_status() == 0;
				
			case WordStudyStatus_LEARNED:
				return character.getUIStudy_status() >= 1 && character.getUIStudy_status() <= 5;
				
			case WordStudyStatus_MASTER:
				return character.getUIStudy_status() == -1 || character.getUIStudy_status() == -2;
				
			default:
				// WordStudyStatus_All matches every status
				return true;
			}
		}
	}
	
	
	/**
	 * Maps table type 1, 2 and 3 to the single, double and mdbg row classes. Every other number,
	 * including 0 and -1, falls back to SingleCharacters rather than failing.
	 */
	public static Class getTableTableInfoClassByTypeNumber(int tableTypeNumber) {
		if (1 == tableTypeNumber) {
			return SingleCharacters.class;
		}else if(2 == tableTypeNumber){
			return DoubleCharacters.class;
		}else if(3 == tableTypeNumber){
			return MdbgCharacters.class;
		}
		return SingleCharacters.class;
	}
	
	/**
	 * Uses the same numbering as the class lookup above but returns table names. Unknown numbers
	 * likewise give tb_single_characters, so both lookups agree for any given number.
	 */
	public static String getTableTableNameByTypeNumber(int tableTypeNumber) {
		if (1 == tableTypeNumber) {
			return Constant.TB_SINGLE_CHARACTERS;
		}else if(2 == tableTypeNumber){
			return Constant.TB_DOUBLE_CHARACTERS;
		}else if(3 == tableTypeNumber){
			return Constant.TB_MDBG;
		}
		return Constant.TB_SINGLE_CHARACTERS;
	}
	
	/**
	 * Inverse of the name lookup, matching without regard to case, so TB_MDBG in capitals gives 3.
	 * An unknown name gives -1, which the two lookups above turn into the single-character table,
	 * so a round trip from an unknown name does not return its input. A null name throws
	 * NullPointerException from equalsIgnoreCase.
	 */
	public static int getTableTypeNumberByTableName(String tableName) {
		if (tableName.equalsIgnoreCase(Constant.TB_SINGLE_CHARACTERS)) {
			return 1;
		}else if(tableName.equalsIgnoreCase(Constant.TB_DOUBLE_CHARACTERS)){
			return 2;
		}else if(tableName.equalsIgnoreCase(Constant.TB_MDBG)){
			return 3;
		}
		return -1;
	}
	
	

}
