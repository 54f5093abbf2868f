/*
 * Runs a flashcard study session over the words of one group. init loads study-status mappings,
 * either from the user's own group when id is -1 or from a subcategory otherwise, turns them into
 * allcharacterList, and cuts it into groups of groupMax cards. Each card starts hidden; tap
 * reveals it, and the correct, wrong and too-easy buttons write a new study status before next
 * advances. Wrong cards are repeated until a pass has none. done writes calendar records and opens
 * the share screen. Notes and example sentences load on background threads, and their results
 * reach the UI only if the same card is still selected.
 */
package com.minetia.dictionary.activity.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.net.MailTo;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Handler.Callback;
import android.os.Message;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.flurry.android.FlurryAgent;
import com.minetia.common.platforms.GBUserInfo;
import com.minetia.core.util.BaseUtils;
import com.minetia.core.util.BaseUtils.ForCallBack;
import com.minetia.core.util.VersionUtil;
import com.minetia.dictionary.UI.dialog.CheckTooEasyDialog;
import com.minetia.dictionary.UI.dialog.NoteMoreDialog;
import com.minetia.dictionary.UI.dialog.SearchDialog;
import com.minetia.dictionary.activity.customview.FlowLayout;
import com.minetia.dictionary.activity.helper.NoteDataHelper;
import com.minetia.dictionary.activity.helper.NoteDataHelper.NoteBean;
import com.minetia.dictionary.db.DBManager;
import com.minetia.dictionary.db.DataManageFactory;
import com.minetia.dictionary.memberShip.MemberShipManager;
import com.minetia.dictionary.model.table.CalendarRecord;
import com.minetia.dictionary.model.table.CharacterBaseInfo;
import com.minetia.dictionary.model.table.Learntarget;
import com.minetia.dictionary.model.table.MdbgCharacters;
import com.minetia.dictionary.model.table.MyGroupMapping;
import com.minetia.dictionary.model.table.Sentence;
import com.minetia.dictionary.model.table.SubCategoryWordMapping;
import com.minetia.dictionary.model.table.SubcategoryWordStudystatusMapping;
import com.minetia.dictionary.util.DMPUtil;
import com.minetia.dictionary.util.DateUtils;
import com.minetia.dictionary.util.SafeArrayList;
import com.minetia.dictionary.util.ThreadWrap;
import com.minetia.dictionary.util.VoiceUtil;
import com.minetia.dictionary.util.VoiceUtil.OnPlayListener;
import com.minetia.dictionary.view.CharacterUnitView;
import com.minetia.wcc.dictionary.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * All session state lives in the fields below. selectPosition indexes nowgroupcharacterList,
 * groupNum counts finished groups, and errorList gathers the cards missed in the current pass.
 * Almost every path ends in setSelected or next, which read and move these fields together, so
 * they must be changed as a set.
 */
@SuppressLint("NewApi")
public class StudyActivity extends BaseActivity implements OnClickListener {
	public static final int minLearnNum = 100;
	// 当前组学习的单词,字符的总个数
	int groupMax;

	// 学习第几组
	int groupNum = 0;
	// 所有要学习的字
	private final SafeArrayList<CharacterBaseInfo> allcharacterList = new SafeArrayList<>();
	// 当前组的总list
	private SafeArrayList<CharacterBaseInfo> nowgroupcharacterList = new SafeArrayList<>();
	/**
	 * Cards answered wrong during the current pass. When a pass ends with entries here, they
	 * become the next pass and this list starts over empty.
	 */
	private List<CharacterBaseInfo> errorList = new ArrayList<>();
	/**
	 * Index of the shown card in nowgroupcharacterList. It is reset to 0 for each new pass or
	 * group, and right after the last card it briefly equals the list size.
	 */
	private int selectPosition = 0;
	/**
	 * Filled by loadMoreChar from the comma-separated index list. Key is the position in that list
	 * and value the parsed number; a character is flagged advanced when its index appears among
	 * the values.
	 */
	private SparseIntArray unTopList = new SparseIntArray();
	/**
	 * Taken from the display_question extra. 0 hides the definition so the character is the
	 * question, 1 hides the character and voice button, and any other value picks one of the two
	 * at random for each card.
	 */
	private int isChinese;
	private boolean isShowPinyin, isTone, isTc, isShowAdvanced;
	private boolean isSoundEffectsPlay, isAutoRead;
	/**
	 * Defaults to true. Its negation is passed to the learning-mode mapping queries, and false
	 * also shuffles the whole word list in init.
	 */
	private boolean order;
	private Button btnTap;
	private TextView tvNum, tvDef, tvTip;
	private LinearLayout llSentence, llChar;
	private ImageView btnVoice, btnDone, btnCorrect, btnError;
	private View llSentenceFrame, llTip, llAddNoteFrame;
	private CharacterUnitView characterView;
	// 传递过来的学习字数
	int learnnum;
	RelativeLayout rlBottom;
	Button bt_tooeasy;
	/**
	 * Receives the single message that init posts once the first group is built. The message code
	 * is ignored; it shows the current card and closes the loading dialog opened in init.
	 */
	public Handler handler = new Handler(new Callback() {

		@Override
		public boolean handleMessage(Message msg) {

			setSelected();
			dismissDialog("SearchDialog");
			return false;
		}
	});
	/**
	 * -1 selects the user's own group, read through MyGroupMapping. Any other value is a
	 * subcategory id, read through SubCategoryWordMapping. Each branch below fills and uses only
	 * the matching list.
	 */
	long id;
	/**
	 * Joined with a mapping id as syncId + "+" + id to build the sync_id key of the subcategory
	 * study-status rows.
	 */
	String syncId;
	String title;
	ArrayList<MyGroupMapping> myGroupMappings;
	ArrayList<SubCategoryWordMapping> subCategoryWordMappings;
	// 是否需要学习
	boolean learn_Review;

	/**
	 * Taken from uptimeMillis, so done measures elapsed time that does not depend on wall-clock
	 * changes.
	 */
	private long startTime;// 开始学习的时间

	private boolean isToneColor;
	public VoiceUtil voiceUtil;
	private int rightNum = 0;// 正确的个数
	private int errorNum = 0;// 错误的个数
	private long takeTime;// 花费的时间

	/**
	 * Written by the LoadSentenceThread callback and read by tap. When it is set, the sentence
	 * frame stays hidden after the answer is revealed.
	 */
	private boolean isNoSentence;
	/**
	 * Pixel width one row of characters may use before loadMoreChar starts a new row.
	 */
	private int rowWordWidth, rowSentenceWidth;
	/**
	 * Runs note fetch, like and delete requests. It is shut down in onDestroy, and getNote checks
	 * isShutdown so no task is submitted after that.
	 */
	private ExecutorService mExecutors = Executors.newFixedThreadPool(3);
	/**
	 * Cards answered in the current group, capped at groupMax in next and reset when a new group
	 * starts. done adds it to the finished groups to count the words studied.
	 */
	private int studyThisroudNum = 0;
	/** 开启该界面的次数 */
	private int mOpenTime;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_study);
		// voiceUtil is created before init because the message init posts leads to setSelected,
		// which stops playback and may auto-read the card.
		voiceUtil = new VoiceUtil(this);
		init();
	}

	@Override
	protected void onDestroy() {
		// Stops new note tasks before the activity goes away. Callbacks that are already queued
		// check isDestroyed before touching views.
		mExecutors.shutdown();
		super.onDestroy();
	}

	/**
	 * Binds the views, reads the settings and intent extras, loads the word list for the chosen
	 * mode, and builds the first group. The first card is shown later through handler.
	 */
	private void init() {
		rlBottom = (RelativeLayout) findViewById(R.id.rlBottom);
		llChar = (LinearLayout) findViewById(R.id.llChar);
		btnVoice = (ImageView) findViewById(R.id.btnVoice);
		btnTap = (Button) findViewById(R.id.btnTap);
		tvNum = (TextView) findViewById(R.id.tvNum);
		tvDef = (TextView) findViewById(R.id.tvDef);
		tvTip = (TextView) findViewById(R.id.tvFlashcardTip);
		llSentenceFrame = findViewById(R.id.llSentenceFrame);
		llAddNoteFrame = findViewById(R.id.llAddNoteFrame);
		llSentence = (LinearLayout) findViewById(R.id.llSentence);
		btnDone = (ImageView) findViewById(R.id.btnDone);
		btnCorrect = (ImageView) findViewById(R.id.btnCorrect);
		btnError = (ImageView) findViewById(R.id.btnError);
		llTip = findViewById(R.id.llTip);
		bt_tooeasy = (Button) findViewById(R.id.bt_tooeasy);
		characterView = (CharacterUnitView) findViewById(R.id.charView);
		characterView.setLagerSize();
		bt_tooeasy.setOnClickListener(this);
		btnTap.setOnClickListener(this);
		btnDone.setOnClickListener(this);
		btnCorrect.setOnClickListener(this);
		btnError.setOnClickListener(this);
		// study_quantity names a key whose localized string is parsed as the group size. For
		// example "10" gives groupMax 10, while "0", text that is not a number or a missing value
		// all give 5.
		String study_quantity = pref.getPreferenceStringValue(
				"study_quantity",
				"appstudy_txt_nx");
		try {
			groupMax = Integer.parseInt(lanPref
					.getPreferenceStringValue(study_quantity));
			if (groupMax < 1) {
				groupMax = 5;
			}
		} catch (Exception e) {
			groupMax = 5;
		}
		startTime = SystemClock.uptimeMillis();
		int voiceWidth = getResources()
				.getDrawable(R.drawable.btn_voice_big)
				.getIntrinsicWidth();
		int screenWidth = getResources().getDisplayMetrics().widthPixels;
		// Screen width minus the left padding on both sides and the big voice button. For example
		// 1080 − 2 × 32 − 120 = 896 pixels for the character rows.
		rowWordWidth = (int) (screenWidth
				- getResources().getDimension(R.dimen.paddingLeft) * 2 - voiceWidth);
		rowSentenceWidth = (int) (screenWidth - getResources().getDimension(
				R.dimen.paddingLeft) * 4);
		Intent intent = getIntent();
		isChinese = intent.getIntExtra("display_question", 0);
		isShowPinyin = intent.getBooleanExtra("show_pinyin", false);
		// The Pronunciation extra turns on auto-read only when it is exactly 1.
		isAutoRead = intent.getIntExtra("Pronunciation", 0) == 1;
		order = intent.getBooleanExtra("order", true);
		isSoundEffectsPlay = intent.getBooleanExtra("sound_effects", true);// "正确"、"错误"语音的播放设置
		learnnum = intent.getIntExtra("flashLearnNum", 100);
		id = getIntent().getLongExtra("flashId", 0);
		title = getIntent().getStringExtra("flashName");
		syncId = getIntent().getStringExtra("flashSyncId");
		learn_Review = getIntent().getBooleanExtra("flashLearnReview", true);
		// Opened before the database queries run. It is closed by handler after the first card is
		// set, so it covers the whole load.
		showLoadingDialog("SearchDialog", SearchDialog.class);
		// learn_Review true means learning. If FlashCardSndActivity.dataStudy is set, mappings are
		// fetched and then narrowed to those words; otherwise only mappings not yet learned are
		// fetched. learn_Review false means review and takes the review mappings.
		if (learn_Review) {
			if ((FlashCardSndActivity.dataStudy != null)) {
				if (id == -1) {
                    myGroupMappings = DataManageFactory.getDataManageInstance().getMappingFromMyGroup(
                            syncId, learnnum, !order);
				} else {
                    subCategoryWordMappings = DataManageFactory.getDataManageInstance().getMappingFromGroup(id,
                            syncId, learnnum, !order);
				}
				if (FlashCardSndActivity.dataStudy != null) {
					// For each entry of dataStudy, the first mapping with the same word id is
					// copied out. The result follows dataStudy's order, drops mappings whose word
					// is not in dataStudy, and repeats a mapping if dataStudy holds the same word
					// twice.
					final ArrayList<MyGroupMapping> tmpMyGroupMappings = new ArrayList<>();
					final ArrayList<SubCategoryWordMapping> tmpSubMappings = new ArrayList<>();
					BaseUtils.doFor(FlashCardSndActivity.dataStudy, new ForCallBack<CharacterBaseInfo>() {
						@Override
						public void onDo(CharacterBaseInfo data, int index) {
							if (!BaseUtils.isNullOrEmpty(myGroupMappings)) {
								for (MyGroupMapping mapping : myGroupMappings) {
									if (data.getId() == mapping.getTbWordId()) {
										tmpMyGroupMappings.add(mapping);
										break;
									}
								}
							}
							if (!BaseUtils.isNullOrEmpty(subCategoryWordMappings)) {
								for (SubCategoryWordMapping mapping : subCategoryWordMappings) {
									if (data.getId() == mapping.getTbWordId()) {
										tmpSubMappings.add(mapping);
										break;
									}
								}
							}
						}
					});
					// The contents are replaced in place, so the field keeps the same list object
					// that selectright and the other handlers iterate later.
					if (id == -1) {
						myGroupMappings.clear();
						myGroupMappings.addAll(tmpMyGroupMappings);
					} else {
						subCategoryWordMappings.clear();
						subCategoryWordMappings.addAll(tmpSubMappings);
					}
				}
			} else {
				if (id == -1) {
					myGroupMappings = DataManageFactory.getDataManageInstance().getNoLearnMappingFromMyGroup(syncId,
							learnnum, !order);
				} else {
					subCategoryWordMappings = DataManageFactory.getDataManageInstance().getNoLearnMappingFromGroup(id,
							syncId, learnnum, !order);
				}
			}
		} else {
			if (id == -1) {
				myGroupMappings = DataManageFactory.getDataManageInstance().getReviewMappingFromMyGroup(syncId,
						learnnum);
			} else {
				subCategoryWordMappings = DataManageFactory.getDataManageInstance().getReviewMappingFromGroup(id,
						syncId, learnnum);
			}
		}
		// 新手教程控制
		if (pref.getPreferenceStringValue("PREF_STUDYPAGE_MASTER") == null) {
			pref.setPreferenceStringValue("PREF_STUDYPAGE_MASTER",
					"PREF_STUDYPAGE_MASTER");
			if (!BaseUtils.isNullOrEmpty(myGroupMappings)) {
				if ((myGroupMappings.get(0).getStudy_status() == -1)
						|| (myGroupMappings.get(0).getStudy_status() == -2)) {
					showMemberShipNoTitleDialog(localStr("tutorial_txt_004"));
				}
			} else if (!BaseUtils.isNullOrEmpty(subCategoryWordMappings)) {
				// Subcategory status rows are keyed by syncId + "+" + mapping id, quoted by
				// sqlEscapeString. For example syncId abc and mapping id 7 give the literal
				// 'abc+7'.
				String sql = String.format("select * from %s where %s = %s", "user_info.tb_subcategory_word_studystatus_mapping",
						"sync_id", DatabaseUtils.sqlEscapeString(syncId + "+" + subCategoryWordMappings.get(0).getId()));
				SubcategoryWordStudystatusMapping mapping = DBManager.getInstance().getOne(sql,
						SubcategoryWordStudystatusMapping.class);
				if ((mapping != null)
						&& ((mapping.getStudy_status() == -1) || (mapping.getStudy_status() == -2))) {
					showMemberShipNoTitleDialog(localStr("tutorial_txt_004"));
				}
			}
		}

		// allcharacterList is the whole session; groups are slices of it taken at multiples of
		// groupMax.
		allcharacterList.clear();
		if (id == -1) {
			allcharacterList.addAll(DataManageFactory.getDataManageInstance().getCharacterListByMapList(
					myGroupMappings));
		} else {
			allcharacterList.addAll(DataManageFactory.getDataManageInstance().getCharacterBaseInfo(
					subCategoryWordMappings));
		}
		// 乱序所有字数不是随机一组字
		if (!order) {
			Collections.shuffle(allcharacterList);

		}
		// The first group is the first groupMax cards, or the whole list when it is not longer
		// than that. For example 12 cards with groupMax 5 give cards 0 to 4.
		nowgroupcharacterList.clear();
		if (groupMax < allcharacterList.size()) {// 这一组字数足够
			nowgroupcharacterList.addAll(allcharacterList.subList(0, groupMax));
		} else {// 不够一组的字数
			nowgroupcharacterList.addAll(allcharacterList);
		}
		// Posted instead of calling setSelected directly. The message runs only after init
		// returns, by which time isTc, isTone and isToneColor below are set, and setSelected and
		// loadSingleChar read them.
		handler.sendEmptyMessage(1);
		isTc = pref.getPreferenceBooleanValue("characters_set");
		isTone = pref.getPreferenceBooleanValue("tone_display");
		isToneColor = pref.getPreferenceBooleanValue("tone_color");
		isShowAdvanced = false;
		mOpenTime = pref.getValueAddOne("studyTime2");

		// When nobody is logged in, this opens login. Otherwise it saves the note container, two
		// levels above the button, and tags this view with the current card. onActivityResult
		// reads both back for request 529.
		findViewById(R.id.rlAddNote).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				FlurryAgent.logEvent("user_click_on_addnote_button");
				if (MemberShipManager.getInstance().getUserInfo() == null) {
					startActivityForResult(new Intent(StudyActivity.this, LoginActivity.class), MainActivity.MAIN_LOGIN);
				} else {
					llAddNoteLastClick = (ViewGroup) v.getParent().getParent();
					v.setTag(nowgroupcharacterList.get(selectPosition));
					startActivityForResult(new Intent(StudyActivity.this, AddNoteActivity.class), 529);
				}
			}
		});
	}

	/**
	 * Puts the current card into question state. It stops audio, draws the character, starts the
	 * sentence load and note fetch, hides one side according to isChinese, and hides the answer
	 * controls until tap.
	 */
	private void setSelected() {
		if (voiceUtil != null) {
			voiceUtil.stop();
		}
		// If this returns null, the method stops before any view changes, leaving the previous
		// card on screen.
		final CharacterBaseInfo data = nowgroupcharacterList.get(selectPosition);
		if (data == null) return;
		// 设置音频相关
		btnVoice.setTag(data);
		// 重新设置当前学习的字符
		laodCharacter(data);
		if (isAutoRead) {
			clickVoice(btnVoice);
		}
		tvDef.setText(data.getDefinition());
		tvTip.setText(data.getFlashCardTips());
		// Shows the position within the current pass, for example "3 of 5" for index 2 in a list
		// of five.
		tvNum.setText((selectPosition + 1) + " of " + nowgroupcharacterList.size());
		llSentence.removeAllViews();
		// 开启线程获取该字的例句
		new LoadSentenceThread().start();
		showNote(data);
		llSentenceFrame.setVisibility(View.GONE);
		llAddNoteFrame.setVisibility(View.GONE);
		if (isChinese == 0) {
			tvDef.setVisibility(View.GONE);
		} else if (isChinese == 1) {
			llChar.setVisibility(View.GONE);
			characterView.setVisibility(View.GONE);
			btnVoice.setVisibility(View.GONE);
		} else {
			if (Math.random() > 0.5) {
				tvDef.setVisibility(View.GONE);
			} else {
				llChar.setVisibility(View.GONE);
				characterView.setVisibility(View.GONE);
				btnVoice.setVisibility(View.GONE);
			}
		}
		// Back to question state. btnCorrect becomes INVISIBLE so it keeps its layout space, while
		// btnError becomes GONE.
		btnTap.setVisibility(View.VISIBLE);
		((View) btnTap.getParent()).setVisibility(View.VISIBLE);
		rlBottom.setVisibility(View.GONE);
		llTip.setVisibility(View.GONE);
		btnCorrect.setVisibility(View.INVISIBLE);
		btnError.setVisibility(View.GONE);
	}

	/**
	 * Resets the note section for a card. It restores the header controls, removes earlier note
	 * rows, empties or creates the list kept in the NOTE_DATA_TAG tag, and then asks getNote for
	 * the first page.
	 */
	private void showNote(final CharacterBaseInfo characterBaseInfo) {
		final View content = findViewById(android.R.id.content);
		LinearLayout llAddNote = (LinearLayout) content.findViewById(R.id.llAddNote);
		llAddNote.findViewById(R.id.tvNoteTip).setVisibility(View.VISIBLE);
		llAddNote.findViewById(R.id.rlAddNote).setVisibility(View.VISIBLE);
		llAddNote.findViewById(R.id.vNoteLine).setVisibility(View.VISIBLE);
		llAddNote.findViewById(R.id.tvNoteBottomTip).setVisibility(View.GONE);
		int index = llAddNote.indexOfChild(llAddNote.findViewById(R.id.tvNoteTip));
		// Removes every child after tvNoteTip except the last, which is the footer. For example
		// tvNoteTip at index 2 of 8 children gives a count of 8 − 2 − 1 − 1 = 4, so indices 3 to 6
		// go and index 7 stays.
		llAddNote.removeViews(index + 1, llAddNote.getChildCount() - index - 1 - 1);
		@SuppressWarnings("unchecked")
		ArrayList<NoteBean> datas = (ArrayList<NoteBean>) llAddNote.getTag(NOTE_DATA_TAG);
		if (datas != null) {
			datas.clear();
		} else {
			llAddNote.setTag(NOTE_DATA_TAG, new ArrayList<NoteBean>());
		}
		getNote(characterBaseInfo, content);
	}

	/**
	 * Shows a note saved in AddNoteActivity at once, before the server replies. It uses the
	 * container saved by the add or edit click and clears that field, so each result is applied
	 * only once.
	 */
	public void addMyNoteFromLocal(NoteBean note, CharacterBaseInfo characterBaseInfo) {
		if (llAddNoteLastClick == null) return;
		View content = llAddNoteLastClick;
		llAddNoteLastClick = null;
		LinearLayout llAddNote = (LinearLayout) content.findViewById(R.id.llAddNote);
		llAddNote.findViewById(R.id.tvNoteTip).setVisibility(View.VISIBLE);
		llAddNote.findViewById(R.id.rlAddNote).setVisibility(View.VISIBLE);
		llAddNote.findViewById(R.id.vNoteLine).setVisibility(View.VISIBLE);
		llAddNote.findViewById(R.id.tvNoteBottomTip).setVisibility(View.GONE);
		int index = llAddNote.indexOfChild(llAddNote.findViewById(R.id.tvNoteTip));
		llAddNote.removeViews(index + 1, llAddNote.getChildCount() - index - 1 - 1);
		@SuppressWarnings("unchecked")
		ArrayList<NoteBean> datas = (ArrayList<NoteBean>) llAddNote.getTag(NOTE_DATA_TAG);
		ArrayList<NoteBean> noteBeans = new ArrayList<>();
		if (datas != null) {
			// An equal note already in the list is treated as an edit: it is replaced where it
			// stands and its id cleared. A note that is not found goes first. The rows are then
			// rebuilt from noteBeans, so datas is emptied to let showNotes add everything back.
			int i = datas.indexOf(note);
			if (i >= 0) {// 重复
				datas.remove(i);
				datas.add(i, note);
				note.setId(null);
			} else {
				noteBeans.add(note);
			}
			noteBeans.addAll(datas);
			datas.clear();
		}
		showNotes(noteBeans, characterBaseInfo, content);
	}

	/**
	 * Fetches the next page of notes. The page index is the count already loaded divided by
	 * NOTE_RQST_COUNT, so 40 loaded notes ask for page 2. It does nothing without a note container
	 * or once the executor is shut down.
	 */
	private void getNote(final CharacterBaseInfo characterBaseInfo, final View content) {
		if (content == null || content.findViewById(R.id.llAddNote) == null || mExecutors.isShutdown()) return;
		mExecutors.execute(new Runnable() {
			@Override
			public void run() {
				@SuppressWarnings("unchecked")
				final ArrayList<NoteBean> datas = (ArrayList<NoteBean>) content.findViewById(R.id.llAddNote)
						.getTag(NOTE_DATA_TAG);
				NoteDataHelper.toGetNotes(characterBaseInfo, datas.size() / NOTE_RQST_COUNT, NOTE_RQST_COUNT,
						new ForCallBack<List<NoteBean>>() {
							@Override
							public void onDo(final List<NoteBean> newData, int index) {
								if (!isDestroyed()) {
									runOnUiThread(new Runnable() {
										@Override
										public void run() {
											// Drops the reply if the user has moved to another
											// card since the request, by comparing the selected
											// card with the captured one by reference.
											if (content != null && !isDestroyed() && selectPosition < nowgroupcharacterList.size()
													&& characterBaseInfo == nowgroupcharacterList.get(selectPosition)) {
												showNotes(newData == null ? new ArrayList<NoteBean>() : newData,
														characterBaseInfo, content);
											}
										}
									});
								}
							}
						});
			}
		});
	}

	/**
	 * Appends one page of notes to the tagged list and inflates a row for each new note. Rows go
	 * in just before the footer. The footer then shows "More ..." after a full page, which fetches
	 * the next one, or "End" after a short one.
	 */
	public void showNotes(final List<NoteBean> newData, final CharacterBaseInfo characterBaseInfo, final View content) {
		LinearLayout llAddNote = (LinearLayout) content.findViewById(R.id.llAddNote);
		@SuppressWarnings("unchecked")
		ArrayList<NoteBean> datas = (ArrayList<NoteBean>) llAddNote.getTag(NOTE_DATA_TAG);
		datas.addAll(newData);
		if (!BaseUtils.isNullOrEmpty(datas)) {
			llAddNote.findViewById(R.id.tvNoteTip).setVisibility(View.GONE);
			// When the first loaded note is the user's own, the add-note row and its divider are
			// hidden.
			if (datas.get(0).getIsSelf() == 1) {
				llAddNote.findViewById(R.id.rlAddNote).setVisibility(View.GONE);
				llAddNote.findViewById(R.id.vNoteLine).setVisibility(View.GONE);
			}
			for (final NoteBean note : newData) {
				View v = LayoutInflater.from(llAddNote.getContext()).inflate(R.layout.item_note, llAddNote, false);
				((TextView) v.findViewById(R.id.tvContent)).setText(note.getContent());
				v.findViewById(R.id.ivStar).setVisibility(View.VISIBLE);
				v.findViewById(R.id.tvStarCount).setVisibility(View.VISIBLE);
				((TextView) v.findViewById(R.id.tvStarCount)).setText(note.getLikeCount() + "");
				v.findViewById(R.id.tvStarCount).setVisibility(note.getLikeCount() <= 0 ? View.INVISIBLE : View.VISIBLE);
				v.findViewById(R.id.ivStar).setSelected(note.getIsLike() == 1);
				OnClickListener onClickListener = new OnClickListener() {
					@Override
					public void onClick(final View v) {
						if (MemberShipManager.getInstance().getUserInfo() == null) {
							startActivityForResult(new Intent(StudyActivity.this, LoginActivity.class),
									MainActivity.MAIN_LOGIN);
						} else {
							// Updates the like state on screen before the request. The count is
							// read from the label and moved by one; for example a liked note
							// showing 3 becomes unliked with 2. The count is hidden at zero or
							// below, and the server's reply later overwrites both.
							final View ivStar = ((ViewGroup) v.getParent()).findViewById(R.id.ivStar);
							int count = Integer
									.valueOf(((TextView) ((ViewGroup) v.getParent()).findViewById(R.id.tvStarCount))
											.getText().toString());
							if (ivStar.isSelected()) {
								ivStar.setSelected(!ivStar.isSelected());
								((TextView) ((ViewGroup) v.getParent()).findViewById(R.id.tvStarCount))
										.setText((count - 1) + "");
								((ViewGroup) v.getParent()).findViewById(R.id.tvStarCount).setVisibility(
										count - 1 <= 0 ? View.INVISIBLE : View.VISIBLE);
							} else {
								ivStar.setSelected(!ivStar.isSelected());
								((TextView) ((ViewGroup) v.getParent()).findViewById(R.id.tvStarCount))
										.setText((count + 1) + "");
								((ViewGroup) v.getParent()).findViewById(R.id.tvStarCount).setVisibility(
										count + 1 <= 0 ? View.INVISIBLE : View.VISIBLE);
							}
							// The like request runs on the pool. Its reply is applied on the UI
							// thread only if the activity still exists.
							mExecutors.execute(new Runnable() {
								@Override
								public void run() {
									NoteDataHelper.toLikeOrUnLike(note, new ForCallBack<NoteBean>() {
										@Override
										public void onDo(final NoteBean newData, int index) {
											if (newData != null && v != null && !isDestroyed()) {
												runOnUiThread(new Runnable() {
													@Override
													public void run() {
														((ViewGroup) v.getParent()).findViewById(R.id.ivStar)
																.setSelected(newData.getIsLike() == 1);
														((TextView) ((ViewGroup) v.getParent())
																.findViewById(R.id.tvStarCount)).setText(newData
																.getLikeCount() + "");
													}
												});
											}
										}
									});
								}
							});
						}
					}
				};
				v.findViewById(R.id.tvStarCount).setOnClickListener(onClickListener);
				v.findViewById(R.id.ivStar).setOnClickListener(onClickListener);

				// Own notes show no author. A note without an id, such as one just added or edited
				// locally before the server replied, hides edit and the star. A note with an id
				// shows edit.
				if (note.getIsSelf() == 1) {// self
					v.findViewById(R.id.tvAuthor).setVisibility(View.GONE);
					if (BaseUtils.isNullOrEmpty(note.getId())) {
						v.findViewById(R.id.ivEdit).setVisibility(View.INVISIBLE);
						v.findViewById(R.id.tvEdit).setVisibility(View.INVISIBLE);
						v.findViewById(R.id.ivStar).setVisibility(View.INVISIBLE);
                        v.findViewById(R.id.tvStarCount).setVisibility(View.INVISIBLE);
                    } else {
                        v.findViewById(R.id.ivEdit).setVisibility(View.VISIBLE);
                        v.findViewById(R.id.tvEdit).setVisibility(View.VISIBLE);
                    }
					v.findViewById(R.id.tvEdit).setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							// The container three levels up holds llAddNote and rlAddNote. It is
							// saved and tagged just as on the add path, so onActivityResult and
							// addMyNoteFromLocal treat an edit like a new note.
							llAddNoteLastClick = (ViewGroup) (v.getParent().getParent().getParent());
							llAddNoteLastClick.findViewById(R.id.rlAddNote).setTag(
									nowgroupcharacterList.get(selectPosition));
							Intent it = new Intent(StudyActivity.this, AddNoteActivity.class);
							it.putExtra("AddNoteAty_Note", note);
							startActivityForResult(it, 529);
						}
					});
					OnClickListener onClickListener2 = new OnClickListener() {
						@Override
						public void onClick(View v) {
							// In the dialog's messages, code 2 shares and code 3 asks to delete.
							// In the confirm dialog, code 0 runs the delete, and after the server
							// confirms, showNote reloads the card's notes from the start.
							shownNoteDialog(NoteMoreDialog.class.getName(), null, localStr("common_txt_share"), localStr("app_button_delete"),
									new Handler(new Callback() {
										@Override
										public boolean handleMessage(Message msg) {
											if (msg.what == 2) {
												DMPUtil.goToShare(characterBaseInfo, note);
											} else if (msg.what == 3) {
												showTwoBtnsDialog("DeleteNoteDialog", null, localStr("worddetails_txt_confirmdelnote"), localStr("app_button_delete"),
														localStr("app_button_cancel"), new Handler(new Callback() {
													@Override
													public boolean handleMessage(Message msg) {
														if (msg.what == 0) {
															mExecutors.execute(new Runnable() {
																@Override
																public void run() {
																	NoteDataHelper.toDelete(note, new ForCallBack<NoteBean>() {
																		@Override
																		public void onDo(NoteBean newData, int index) {
																			if (newData != null && !isDestroyed()) {
																				runOnUiThread(new Runnable() {
																					@Override
																					public void run() {
																						showNote(characterBaseInfo);
																					}
																				});
																			}
																		}
																	});
																}
															});
														}
														return false;
													}
												}));
											}
											return false;
										}
									}));
						}
					};
					v.findViewById(R.id.tvContent).setOnClickListener(onClickListener2);
					v.findViewById(R.id.ivContent).setOnClickListener(onClickListener2);
				} else {
					// Other users' notes show the writer's name when contentType is 0 and a
					// dictionary-user label otherwise. The second dialog action here sends a
					// report instead of deleting.
					if (note.getContentType() == 0) {
						((TextView) v.findViewById(R.id.tvAuthor)).setText(note.getUserName() + " shared");
					} else {
						((TextView) v.findViewById(R.id.tvAuthor)).setText(localStr("worddetails_txt_dictuser") + " shared");
					}
					OnClickListener onClickListener2 = new OnClickListener() {
						@Override
						public void onClick(View v) {
							shownNoteDialog(NoteMoreDialog.class.getName(), null, localStr("common_txt_share"), localStr("wordetails_btn_report"), new Handler(new Callback() {

								@Override
								public boolean handleMessage(Message msg) {
									if (msg.what == 2) {
										DMPUtil.goToShare(characterBaseInfo, note);
									} else if (msg.what == 3) {
										report(isTc ? characterBaseInfo.getTc() : characterBaseInfo
												.getSc(), note);
									}
									return false;
								}
							}));
						}
					};
					v.findViewById(R.id.ivContent).setOnClickListener(onClickListener2);
					v.findViewById(R.id.tvContent).setOnClickListener(onClickListener2);
				}
				// With no photo, the image row is collapsed to height 0. A path under external
				// storage is loaded as a local file, and anything else is turned into a URL by
				// NoteDataHelper.
				if (BaseUtils.isNullOrEmpty(note.getPhoto())) {
					v.findViewById(R.id.ivContent).getLayoutParams().height = 0;
				} else if (note.getPhoto().contains(Environment.getExternalStorageDirectory().getPath())) {
					Glide.with(this).load(note.getPhoto()).centerCrop()
							.diskCacheStrategy(DiskCacheStrategy.ALL)
							.placeholder(getResources().getDrawable(R.color.gray_232_232_232))
							.into(((ImageView) v.findViewById(R.id.ivContent)));
				} else {
					Glide.with(this).load(NoteDataHelper.getImageUrl(note)).centerCrop()
							.diskCacheStrategy(DiskCacheStrategy.ALL)
							.placeholder(getResources().getDrawable(R.color.gray_232_232_232))
							.into(((ImageView) v.findViewById(R.id.ivContent)));
				}
				// Inserting at childCount − 1 keeps the footer last, which the removeViews call in
				// showNote relies on.
				llAddNote.addView(v, llAddNote.getChildCount() - 1,
						new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
								ViewGroup.LayoutParams.WRAP_CONTENT));
			}
			TextView tvNoteBottomTip = (TextView) llAddNote.findViewById(R.id.tvNoteBottomTip);
			tvNoteBottomTip.setVisibility(newData.size() == 0 ? View.GONE : View.VISIBLE);
			// A page shorter than NOTE_RQST_COUNT means there is no more to fetch; for example 7
			// notes show "End" and remove the click listener.
			if (newData.size() < NOTE_RQST_COUNT) {
				tvNoteBottomTip.setText("End");
				tvNoteBottomTip.setOnClickListener(null);
			} else {
				tvNoteBottomTip.setText("More ...");
				tvNoteBottomTip.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						getNote(characterBaseInfo, content);
					}
				});
			}
		} else {
			// The combined list is empty here. The footer label is set to "End" and its listener
			// removed, and whether it shows still depends on the size of this reply.
			TextView tvNoteBottomTip = (TextView) llAddNote.findViewById(R.id.tvNoteBottomTip);
			tvNoteBottomTip.setVisibility(newData.size() == 0 ? View.GONE : View.VISIBLE);
			tvNoteBottomTip.setText("End");
			tvNoteBottomTip.setOnClickListener(null);
		}
	}

	/**
	 * Page size for note requests. A reply shorter than this also marks the end of the list.
	 */
	private final int NOTE_RQST_COUNT = 20;
	// llAddNote 上存放已加载笔记列表的 tag key
	private final int NOTE_DATA_TAG = 1354760192;
	/**
	 * Note container recorded by the add or edit click, and cleared when addMyNoteFromLocal uses
	 * it.
	 */
	private ViewGroup llAddNoteLastClick;

	/**
	 * Reuses a NoteMoreDialog already registered under the tag, and returns if it is already
	 * added, so a quick double tap cannot show it twice. The broadcast then asks other screens to
	 * close their dialogs.
	 */
	public void shownNoteDialog(String tag, String title, String contentStr, String buttonStr, Handler handler) {
		Fragment fragment = getSupportFragmentManager().findFragmentByTag(tag);
		NoteMoreDialog editFragment = null;
		if (fragment != null && fragment instanceof DialogFragment) {
			editFragment = (NoteMoreDialog) fragment;
		}
		if (editFragment == null) {
			editFragment = (NoteMoreDialog) DialogFragment.instantiate(this, NoteMoreDialog.class.getName());
		}
		if (editFragment.isAdded()) {
			return;
		}
		editFragment.setTextInfo(title, contentStr, buttonStr, handler);
		editFragment.show(getSupportFragmentManager(), tag);
		// 结束前一个界面的dialog
		sendBroadcast(new Intent("com.minetia.dictionary.dismiss.dialog"));
	}

	/**
	 * Builds an ACTION_SEND mail report that carries the word, the note content and id, the app
	 * version and the device. The user's email is added only when logged in. If no app can handle
	 * it, the error is logged and the click_feedback preference is not set.
	 */
	private void report(String word, NoteBean note) {
		String recipient = "feedback@dictapp.example";
		MailTo mt = MailTo.parse("mailto:" + recipient);
		Intent i = new Intent(Intent.ACTION_SEND);
		i.putExtra(Intent.EXTRA_SUBJECT, localStr("worddetails_txt_mistakeinnote"));
		i.putExtra(Intent.EXTRA_EMAIL, new String[]{mt.getTo()});
		i.putExtra(Intent.EXTRA_CC, mt.getCc());
		String email = "";
		if (!MemberShipManager.getInstance().needToLogin()) {
			GBUserInfo userInfo = MemberShipManager.getInstance().getUserInfo();
			if (userInfo != null) {
				email = userInfo.getEmail();
			}
		}
		i.putExtra(Intent.EXTRA_TEXT, String.format(localStr("worddetails_txt_mistakeinnotecnt"), word,
				note.getContent(), note.getId(), email, VersionUtil.getVersionName(this),
				Build.MODEL, Build.VERSION.RELEASE)
				+ '\n' + Build.MODEL + '\n' + "Android:" + Build.VERSION.RELEASE);
		i.setType("plain/text");
		try {
			startActivity(i);
			pref.setPreferenceBooleanValue("click_feedback", true);
		} catch (ActivityNotFoundException e) {
			DMPUtil.log("No mail app: " + e.getMessage());
		}
	}

	/**
	 * Reveals the answer. Pinyin is forced on for every unit when the setting hides it, tone
	 * colours are applied, and the definition, voice button and answer buttons appear. llChar
	 * having children decides between the row layout and the single character view.
	 */
	private void tap() {
		for (int i = 0; i < llChar.getChildCount(); i++) {
			LinearLayout llChar2 = (LinearLayout) llChar.getChildAt(i);
			for (int j = 0; j < llChar2.getChildCount(); j++) {
				CharacterUnitView tvUnit = (CharacterUnitView) llChar2.getChildAt(j);
				if (!isShowPinyin) {
					tvUnit.setShowPinyin(true);
				}
				tvUnit.setToneColor(isToneColor);
			}
		}
		if (!isShowPinyin) {
			characterView.setShowPinyin(true);
		}
		characterView.setToneColor(isToneColor);
		tvDef.setVisibility(View.VISIBLE);
		if (llChar.getChildCount() > 0) {
			llChar.setVisibility(View.VISIBLE);
			characterView.setVisibility(View.GONE);
		} else {
			llChar.setVisibility(View.GONE);
			characterView.setVisibility(View.VISIBLE);
		}
		btnVoice.setVisibility(View.VISIBLE);
		btnTap.setVisibility(View.GONE);
		((View) btnTap.getParent()).setVisibility(View.GONE);
		rlBottom.setVisibility(View.VISIBLE);
		TextUtils.isEmpty(nowgroupcharacterList.get(selectPosition).getFlashCardTips());
		btnCorrect.setVisibility(View.VISIBLE);
		btnError.setVisibility(View.VISIBLE);
		if (!isNoSentence) {
			llSentenceFrame.setVisibility(View.VISIBLE);
		}
		llAddNoteFrame.setVisibility(View.VISIBLE);
	}

	/**
	 * The length of the simplified text picks the layout. More than one character is laid out in
	 * wrapped rows of units; one character uses the large single view.
	 */
	private void laodCharacter(CharacterBaseInfo entity) {
		llChar.removeAllViews();
		final int size = entity.getSc().length();
		if (size > 1) {
			loadMoreChar(entity, size);
			llChar.setVisibility(View.VISIBLE);
			characterView.setVisibility(View.GONE);
		} else {
			loadSingleChar(entity);
			llChar.setVisibility(View.GONE);
			characterView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * A single character is marked advanced only when isShowAdvanced is set, the entity type is
	 * tb_mdbg and un_top_sc is not empty. Tone colour stays off in question state and tap turns it
	 * on.
	 */
	private void loadSingleChar(CharacterBaseInfo entity) {
		if (this.isShowAdvanced && "tb_mdbg".equals(entity.getType())
				&& !TextUtils.isEmpty(((MdbgCharacters) entity).getUn_top_sc())) {
			characterView.setAdvanced(true);
		} else {
			characterView.setAdvanced(false);
		}
		characterView.setCharSizeByNum(1);
		characterView.setToneColor(false);
		characterView.setShowPinyin(isShowPinyin);
		String pinyin;
		if (isTone) {
			pinyin = entity.getPinyinTone();
		} else {
			pinyin = entity.getPinyinNum();
		}
		if (isTc) {
			characterView.setText(entity.getTc(), pinyin, entity.getPinyinNum());
		} else {
			characterView.setText(entity.getSc(), pinyin, entity.getPinyinNum());
		}
	}

	/**
	 * Builds one unit per character from the space-separated pinyin, with one syllable per
	 * character, and wraps the units into horizontal rows that fit rowWordWidth.
	 */
	private void loadMoreChar(CharacterBaseInfo entity, final int size) {
		LinearLayout llChar2 = new LinearLayout(this);
		llChar2.setOrientation(LinearLayout.HORIZONTAL);
		llChar2.setClipChildren(false);
		llChar.addView(llChar2);
		String[] pinyinNums = entity.getPinyinNum().split(" ");
		String[] pinyins;
		if (isTone) {
			pinyins = entity.getPinyinTone().split(" ");
		} else {
			pinyins = pinyinNums;
		}
		int width = 0;
		unTopList.clear();
		if (this.isShowAdvanced && "tb_mdbg".equals(entity.getType())) {
			MdbgCharacters mdbgEntity = (MdbgCharacters) entity;
			String[] unTops = null;
			if (!isTc) {
				if (mdbgEntity.getUn_top_sc() != null) {
					unTops = mdbgEntity.getUn_top_sc().split(",");
				}
			} else {
				if (mdbgEntity.getUn_top_tc() != null) {
					unTops = mdbgEntity.getUn_top_tc().split(",");
				}
			}
			// The comma list is stored by position. Because the check below uses indexOfValue,
			// "0,2" marks characters 0 and 2 as advanced.
			if (unTops != null && unTops.length > 0) {
				for (int i = 0; i < unTops.length; i++) {
					unTopList.put(i, Integer.valueOf(unTops[i]));
				}
			}
		}
		for (int i = 0; i < size; i++) {
			CharacterUnitView tvUnit = new CharacterUnitView(this);
			tvUnit.setToneColor(false);
			tvUnit.setShowPinyin(isShowPinyin);
			tvUnit.setCharSizeByNum(size);
			if (unTopList.indexOfValue(i) >= 0) {
				tvUnit.setAdvanced(true);
			} else {
				tvUnit.setAdvanced(false);
			}
			// Characters past the last pinyin syllable get empty pinyin. For example a
			// three-character word with pinyin "ni hao" shows its third character bare.
			if (i >= pinyins.length && pinyins.length < entity.getSc().length()) {
				if (!isTc) {
					tvUnit.setText(entity.getSc().substring(i, i + 1), "", "");
				} else {
					tvUnit.setText(entity.getTc().substring(i, i + 1), "", "");
				}
			} else {
				if (!isTc) {
					tvUnit.setText(entity.getSc().substring(i, i + 1), pinyins[i], pinyinNums[i]);
				} else {
					tvUnit.setText(entity.getTc().substring(i, i + 1), pinyins[i], pinyinNums[i]);
				}
			}
			// Rows fill greedily. With rowWordWidth 896 and units 250 wide, the first three fit
			// (750) and the fourth would reach 1000, so it starts a new row with width reset to
			// 250.
			if (width + tvUnit.getMaxWidth() <= rowWordWidth) {
				llChar2.addView(tvUnit);
				width = (int) (width + tvUnit.getMaxWidth());
			} else {
				llChar2 = new LinearLayout(this);
				llChar2.setOrientation(LinearLayout.HORIZONTAL);
				llChar2.setClipChildren(false);
				llChar.addView(llChar2);
				llChar2.addView(tvUnit);
				width = (int) tvUnit.getMaxWidth();
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.bt_tooeasy:
				selecteasy();
				break;
			case R.id.btnTap:
				tap();
				break;
			case R.id.btnCorrect:
				// The status is written before next because next moves selectPosition to the
				// following card.
				selectright();
				rightNum++;
				next();
				playResultVoice(null);
				break;
			case R.id.btnError:
				selectwrong();
				errorNum++;
				try {
					// The missed card is saved before next, which replays errorList once the pass
					// ends.
					errorList.add(nowgroupcharacterList.get(selectPosition));
				} catch (Exception e) {
					e.printStackTrace();
				}
				next();
				playResultVoice(null);
				break;
			case R.id.btnDone:
				done();
				break;
		}
	}

	// 播放"正确"、"错误"播放语音
	private void playResultVoice(String content) {
		// Plays only when sound effects are enabled and there is content to play; a null content
		// plays nothing.
		if (isSoundEffectsPlay) {
			if (voiceUtil != null && content != null) {
				voiceUtil.start(content, false);
			}
		}
	}

	// 学习结束
	private void done() {
		if ((errorNum + rightNum) == 0) {
			finish();
			return;
		}
		takeTime = SystemClock.uptimeMillis() - startTime;
		Map<String, String> map = new HashMap<>();
		map.put("StudyTime", takeTime + "");
		FlurryAgent.logEvent("Study_FlashcardSet", map);
		storeEarnCoins();
		String share = String.format(
				lanPref.getPreferenceStringValue("app_sharing_learncnwordsnphrases"), rightNum);
		// Finished groups times the group size plus this group's answers, capped at the list size.
		// For example groupNum 2, groupMax 5 and 3 answers give 13, which becomes 12 for a 12-word
		// list.
		int learnSum = groupNum * groupMax + studyThisroudNum;
		if (learnSum > allcharacterList.size()) {
			learnSum = allcharacterList.size();
		}
		// In learning mode the learn target is the one the query returns first: current, not
		// deleted, ordered by start time. Its progress is checked only when it belongs to this
		// session's syncId.
		if (learn_Review) {
			String sql = String.format(
					"select * from %s.%s where is_current >0 and is_delete = 0 order by started_time;",
					"user_info", "tb_learntarget");
			List<Learntarget> learntargets = DBManager.getInstance().getAll(sql, Learntarget.class);
			if (learntargets != null) {
				Learntarget target = learntargets.get(0);
				if (target.getSyncID().equals(syncId)) {
					int unstudyNum, finishnum;
					// A sync id ending in digits, "+", digits is a subcategory target, and its
					// parent id is the part after the last "+". For example x12+34 gives 34. Any
					// other id is counted as the user's own group.
					Pattern pattern = Pattern.compile(".*\\d+\\+\\d+");
					Matcher matcher = pattern.matcher(target.getSyncID());
					if (matcher.matches()) {
						String[] temp = target.getSyncID().split("\\+");
						long parentid = Integer.parseInt(target.getSyncID().split("\\+")[temp.length - 1]);
						unstudyNum = DataManageFactory.getDataManageInstance().getCountNoLearnFromGroup(parentid,
								target.getSyncID());
						finishnum = DataManageFactory.getDataManageInstance().getTodayLearnNumForGroup(
								parentid,
								target.getSyncID());
					} else {
						unstudyNum = DataManageFactory.getDataManageInstance().getCountNoLearnFromMyGroup(
								target.getSyncID());
						finishnum = DataManageFactory.getDataManageInstance().getTodayLearnNumForMyGroup(
								target.getSyncID());
					}
					// 学习完成了，获得日历的punch
					if (unstudyNum == 0) {
						CalendarRecord calendarRecord = new CalendarRecord();
						calendarRecord.setDate_time(System.currentTimeMillis());
						calendarRecord.setEvent_type(3);
						DBManager.getInstance().insertOrUpdate(calendarRecord.getType(), calendarRecord.getValues());
						CalendarRecord cal = new CalendarRecord();
						cal.setDate_time(System.currentTimeMillis());
						cal.setEvent_type(4);
						cal.setRemark("" + rightNum);
						DBManager.getInstance().insertOrUpdate(cal.getType(), cal.getValues());
						DMPUtil.goToShare(2, rightNum, 0, 0, 0L, share);
						finish();
						return;
					}
					// This is the number of days left until the target's end time, plus one, using
					// integer division. For example, 2.5 days ahead gives 2 + 1 = 3. A result of 0
					// or less is raised to 1 so the division below is by a positive number.
					int days = (int) ((target.getDuretime() - System.currentTimeMillis()) / 1000 / 24 / 60 / 60) + 1;
					if (days <= 0) {
						days = 1;
					}
					// Ceiling division of all the target's words over the days left. For example
					// 40 unlearned, 10 done today and 3 days give (40 + 10 + 2) / 3 = 17. Only 10
					// are done, so no event-2 record is written; it is written once today's count
					// reaches the quota.
					int everydayNum = (unstudyNum + finishnum + days - 1) / days;
					if (everydayNum - finishnum <= 0) {
						CalendarRecord calendarRecord = new CalendarRecord();
						calendarRecord.setDate_time(System.currentTimeMillis());
						calendarRecord.setEvent_type(2);
						DBManager.getInstance().insertOrUpdate(calendarRecord.getType(), calendarRecord.getValues());
					}
				}
			}
			// Every learning-mode session that reaches here records event type 4 with the right
			// count, whether or not the target matched.
			CalendarRecord cal = new CalendarRecord();
			cal.setDate_time(System.currentTimeMillis());
			cal.setEvent_type(4);
			cal.setRemark("" + rightNum);
			DBManager.getInstance().insertOrUpdate(cal.getType(), cal.getValues());
		}
		DMPUtil.goToShare(1, rightNum, errorNum, learnSum, takeTime, share);
		finish();
	}

	// 每天学习新词获得的金币,设置金币
	private void storeEarnCoins() {
		int perCoins = lanPref.getPreferenceIntValue("coin_txt_flashcard");
		String myDate = DateUtils.getFlashcardNowDate();
		int coins = pref.getPreferenceIntValue(myDate);
		int addCoins = perCoins * rightNum;
		if (coins >= 200) {
			return;
		}
		if ((coins + addCoins) >= 200) {
			addCoins = 200 - coins;
		}
		pref.setPreferenceIntValue("study_earn_coins", addCoins);
	}

	// 下一个学习的字
	private void next() {

		// The count for this group stops at groupMax, so the extra passes over missed cards do not
		// raise it past the group size.
		selectPosition += 1;
		if (studyThisroudNum < groupMax) {
			studyThisroudNum += 1;
		}
		if (selectPosition < nowgroupcharacterList.size()) {
			// 设置新的字
			setSelected();
		} else {
			// End of a pass. With no misses the group is done, and the session ends or offers the
			// next group. With misses, those cards become the next pass and groupNum stays the
			// same.
			if (errorList.size() == 0) {
				groupNum += 1;
				// 当前组是最后一组，退出学习
				if ((groupNum) > ((allcharacterList.size() - 1) / groupMax)) {
					done();
				}
				// 提示是否继续学习
				else {
					selectPosition = 0;
					// The dialog answers through this handler. Code 1 loads the next slice and
					// shows its first card; any other code ends the session.
					Handler remindhandler = new Handler() {
						@Override
						public void handleMessage(Message msg) {
							switch (msg.what) {
								default:
									studyThisroudNum = 0;
									done();
									break;
								case 1:
									studyThisroudNum = 0;
									nowgroupcharacterList.clear();
									// The slice starts at groupNum × groupMax and is cut at the
									// list end when the group would overrun it. For example
									// groupNum 2, groupMax 5 and 12 cards take indices 10 and 11.
									if ((groupNum * groupMax) + groupMax > allcharacterList.size()) {
										nowgroupcharacterList.addAll(allcharacterList.subList(groupNum * groupMax,
												allcharacterList.size()));
									} else {
										nowgroupcharacterList.addAll(allcharacterList.subList(groupNum * groupMax,
												(groupNum * groupMax) + groupMax));
									}
									setSelected();
									break;
							}
						}
					};
					showTwoBtnsDialog("GroupCompleteDialog",
							lanPref.getPreferenceStringValue("flashcard_txt_groupcomplete"),
							lanPref.getPreferenceStringValue("flashcard_txt_completemesg"),
							lanPref.getPreferenceStringValue("flaschard_btn_haveareset"),
							lanPref.getPreferenceStringValue("flaschard_btn_learnanothergroup"),
							remindhandler);
				}
			} else {
				// A pass over only the missed cards. They are shown again until a pass ends with
				// no misses.
				nowgroupcharacterList.clear();
				nowgroupcharacterList.addAll(errorList);
				errorList = new ArrayList<CharacterBaseInfo>();
				selectPosition = 0;
				setSelected();
			}
		}
	}

	/**
	 * Moves the current word up the status ladder: 0 goes to 2, 1 to 4 go up by one, and 5 or more
	 * become −2. A word at −1 or −2 is left alone. For example 0 → 2 → 3 → 4 → 5 → −2.
	 */
	public void selectright() {
		CharacterBaseInfo data;
		try {
			data = nowgroupcharacterList.get(selectPosition);
		} catch (Exception e) {
			return;
		}
		if (learn_Review) {
			if (id == -1) {
				try {
					data = nowgroupcharacterList.get(selectPosition);
				} catch (Exception e) {
					return;
				}
				CharacterBaseInfo characterBaseInfo = nowgroupcharacterList.get(selectPosition);
				for (MyGroupMapping mapping : myGroupMappings) {
					if (mapping.getTbWordId() == characterBaseInfo.getId()) {
						if (mapping.getStudy_status() != -1 && mapping.getStudy_status() != -2) {
							int study_status = mapping.getStudy_status();
							if (study_status >= 0 && study_status < 5) {
								if (study_status == 0) {
									study_status = 2;
								} else {
									study_status += 1;
								}
							} else {
								study_status = -2;
							}
							mapping.setStudy_status(study_status);
							// finishsync 0 together with the new timestamps marks the row as
							// changed.
							mapping.setFinishsync(0);
							mapping.setUpdateTime(System.currentTimeMillis());
							mapping.setStudymodified_time(mapping.getUpdateTime());
							DBManager.getInstance().insertOrUpdate(mapping.getType(), mapping.getValues());
							break;
						} else {
							break;
						}
					}
				}
			} else {
				// Learning a subcategory word: the status row is looked up by sync_id, and a
				// missing row counts as status 0. A new object with the status, sync id and time
				// is saved through insertOrUpdate. A word already at −1 or −2 returns without
				// saving.
				CharacterBaseInfo characterBaseInfo = nowgroupcharacterList.get(selectPosition);
				SubcategoryWordStudystatusMapping mapping = new SubcategoryWordStudystatusMapping();
				for (SubCategoryWordMapping subCategoryWordMapping : subCategoryWordMappings) {
					if (subCategoryWordMapping.getTbWordId() == characterBaseInfo.getId()) {
						String sql = String.format("select * from %s where %s = %s",
								"user_info.tb_subcategory_word_studystatus_mapping", "sync_id",
								DatabaseUtils.sqlEscapeString(syncId + "+" + subCategoryWordMapping.getId()));
						SubcategoryWordStudystatusMapping statusMapping = DBManager
								.getInstance().getOne(sql, SubcategoryWordStudystatusMapping.class);
						if (statusMapping == null) {
							statusMapping = new SubcategoryWordStudystatusMapping();
							statusMapping.setStudy_status(0);
						}
						if (statusMapping.getStudy_status() != -1 && statusMapping.getStudy_status() != -2) {
							int study_status = statusMapping.getStudy_status();
							if (study_status >= 0 && study_status < 5) {
								if (study_status == 0) {
									study_status = 2;
								} else {
									study_status += 1;
								}
							} else {
								study_status = -2;
							}
							mapping.setStudy_status(study_status);
							mapping.setSyncID(syncId + "+" + subCategoryWordMapping.getId());
						} else {
							return;
						}
						break;
					}
				}
				mapping.setStudymodified_time(System.currentTimeMillis());
				DBManager.getInstance().insertOrUpdate(mapping.getType(), mapping.getValues());
			}
		} else {
			if (id == -1) {
				CharacterBaseInfo characterBaseInfo = nowgroupcharacterList.get(selectPosition);
				for (MyGroupMapping mapping : myGroupMappings) {
					if (mapping.getTbWordId() == characterBaseInfo.getId()) {
						if (mapping.getStudy_status() != -1 && mapping.getStudy_status() != -2) {
							int study_status = mapping.getStudy_status();
							if (study_status >= 0 && study_status < 5) {
								if (study_status == 0) {
									study_status = 2;
								} else {
									study_status += 1;
								}
							} else {
								study_status = -2;
							}
							mapping.setStudy_status(study_status);
							mapping.setFinishsync(0);
							mapping.setUpdateTime(System.currentTimeMillis());
							mapping.setStudymodified_time(mapping.getUpdateTime());
							DBManager.getInstance().insertOrUpdate(mapping.getType(), mapping.getValues());
							break;
						} else {
							break;
						}
					}
				}
			} else {
				// Review of a subcategory word: the row read by sync_id is updated in place, with
				// new times and finishsync 0, and saved.
				CharacterBaseInfo info = nowgroupcharacterList.get(selectPosition);
				for (SubCategoryWordMapping mapping : subCategoryWordMappings) {
					if (mapping.getTbWordId() == info.getId()) {
						String sql = String.format("select * from %s where %s = %s",
								"user_info.tb_subcategory_word_studystatus_mapping", "sync_id",
								DatabaseUtils.sqlEscapeString(syncId + "+" + mapping.getId()));
						SubcategoryWordStudystatusMapping sstmapping = DBManager.getInstance().getOne(sql,
								SubcategoryWordStudystatusMapping.class);
						if (sstmapping.getStudy_status() != -1 && sstmapping.getStudy_status() != -2) {
							int study_status = sstmapping.getStudy_status();
							if (study_status >= 0 && study_status < 5) {
								if (study_status == 0) {
									study_status = 2;
								} else {
									study_status += 1;
								}
							} else {
								study_status = -2;
							}
							sstmapping.setStudy_status(study_status);
							sstmapping.setUpdateTime(System.currentTimeMillis());
							sstmapping.setStudymodified_time(sstmapping.getUpdateTime());
							sstmapping.setFinishsync(0);
							DBManager.getInstance().insertOrUpdate(sstmapping.getType(), sstmapping.getValues());
							break;
						} else {
							break;
						}
					}
				}
			}
		}
	}

	/**
	 * Runs when a word is marked too easy, either from CheckTooEasyDialog or directly when its
	 * prompt is turned off. It writes −1 in learning mode and −2 in review, counts the card as
	 * right and advances. In the subcategory branch the loop has no break, so the last matching
	 * mapping sets the sync id.
	 */
	public Handler tooeasyhandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (id == -1) {
				CharacterBaseInfo characterBaseInfo = nowgroupcharacterList.get(selectPosition);
				for (MyGroupMapping mapping : myGroupMappings) {
					if (mapping.getTbWordId() == characterBaseInfo.getId()) {
						if (learn_Review) {
							mapping.setStudy_status(-1);
						} else {
							mapping.setStudy_status(-2);
						}
						mapping.setFinishsync(0);
						mapping.setUpdateTime(System.currentTimeMillis());
						mapping.setStudymodified_time(mapping.getUpdateTime());
						DBManager.getInstance().insertOrUpdate(mapping.getType(), mapping.getValues());
						break;
					}
				}
			} else {
				CharacterBaseInfo characterBaseInfo = nowgroupcharacterList.get(selectPosition);
				SubcategoryWordStudystatusMapping mapping = new SubcategoryWordStudystatusMapping();
				for (SubCategoryWordMapping subCategoryWordMapping : subCategoryWordMappings) {
					if (subCategoryWordMapping.getTbWordId() == characterBaseInfo.getId()) {
						mapping.setSyncID(syncId + "+" + subCategoryWordMapping.getId());
					}
				}
				if (learn_Review) {
                    mapping.setStudy_status(-1);
                } else {
                    mapping.setStudy_status(-2);
                }
				mapping.setStudymodified_time(System.currentTimeMillis());
				DBManager.getInstance().insertOrUpdate(mapping.getType(), mapping.getValues());
			}
			rightNum++;
			next();
			playResultVoice(null);
		};
	};

	/**
	 * A miss sets status 1 for the current word, so a later correct answer moves it to 2 by the
	 * ladder in selectright. The user-group branch updates the fetched mapping, and the
	 * subcategory branch saves a new row keyed by sync_id.
	 */
	public void selectwrong() {
		try {
			nowgroupcharacterList.get(selectPosition);
		} catch (Exception e) {
			return;
		}
		if (id == -1) {
			CharacterBaseInfo characterBaseInfo = nowgroupcharacterList.get(selectPosition);
			for (MyGroupMapping mapping : myGroupMappings) {
				if (mapping.getTbWordId() == characterBaseInfo.getId()) {
					mapping.setStudy_status(1);

					mapping.setStudymodified_time(System.currentTimeMillis());
					DBManager.getInstance().insertOrUpdate(mapping.getType(), mapping.getValues());
					break;
				}
			}
		} else {
			CharacterBaseInfo characterBaseInfo = nowgroupcharacterList.get(selectPosition);
			SubcategoryWordStudystatusMapping mapping = new SubcategoryWordStudystatusMapping();
			for (SubCategoryWordMapping subCategoryWordMapping : subCategoryWordMappings) {
				if (subCategoryWordMapping.getTbWordId() == characterBaseInfo.getId()) {
					mapping.setSyncID(syncId + "+" + subCategoryWordMapping.getId());
				}
			}
			mapping.setStudy_status(1);
			mapping.setStudymodified_time(System.currentTimeMillis());
			DBManager.getInstance().insertOrUpdate(mapping.getType(), mapping.getValues());
		}
	}

	/**
	 * When the noshowtooeasymessage preference is set, the handler is called at once. Otherwise
	 * the confirmation dialog is reused or created with the handler and shown, and nothing happens
	 * if it is already showing.
	 */
	public void selecteasy() {
		// 检测是否需要弹出提示
		if (!pref.getPreferenceBooleanValue("noshowtooeasymessage")) {
			Fragment fragment = getSupportFragmentManager().findFragmentByTag("tooeasymessage");
			CheckTooEasyDialog checktooeasyDialog = null;
			if (fragment != null && fragment instanceof DialogFragment) {
				checktooeasyDialog = (CheckTooEasyDialog) fragment;
			}
			if (checktooeasyDialog == null) {
				checktooeasyDialog = (CheckTooEasyDialog) DialogFragment.instantiate(this,
						CheckTooEasyDialog.class.getName());
			}
			if (checktooeasyDialog.isAdded()) {
				return;
			}
			checktooeasyDialog.setTextInfo(tooeasyhandler);
			onPostResume();
			checktooeasyDialog.show(getSupportFragmentManager(), "tooeasymessage");
		} else {
			tooeasyhandler.sendEmptyMessage(0);
		}
	}

	public void clickVoice(View view) {
		// The card comes from the tag that setSelected places on btnVoice, so the button always
		// plays the current card.
		CharacterBaseInfo entity = (CharacterBaseInfo) view.getTag();
		if ((entity != null) && (voiceUtil != null)) {
			voiceUtil.start(this, entity.getSound_files_play(), true);
		}
	}

	/**
	 * Loads the example sentences for one card off the UI thread. The field initializers run in
	 * the constructor on the UI thread, so the card and the handler are bound there and the
	 * callback draws on the main looper.
	 */
	public class LoadSentenceThread extends Thread {
		private final CharacterBaseInfo card = nowgroupcharacterList.get(selectPosition);
		private ArrayList<Sentence> sentenceList;
		private Callback callback = new Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				// Stale check: if the user has moved on, the sentences are dropped without
				// changing isNoSentence or the views.
				if (selectPosition >= nowgroupcharacterList.size() || card != nowgroupcharacterList.get(selectPosition)) {
					return false;
				}
				if ((sentenceList == null) || (sentenceList.size() == 0)) {
					isNoSentence = true;

				} else {
					isNoSentence = false;
					llSentence.setTag(sentenceList);
					for (int i = 0; i < sentenceList.size(); i++) {
						final Sentence sentence = sentenceList.get(i);
						LinearLayout llFlow = (LinearLayout) getLayoutInflater().inflate(R.layout.sentence_flow, null);
						llSentence.addView(llFlow);
						// Upper-cases the first letter of the English definition, so "to eat"
						// becomes "To eat".
						if (sentence.getDefinition() != null) {
							((TextView) llFlow.findViewById(R.id.tvEngDef)).setText(("" + sentence.getDefinition()
									.charAt(0)).toUpperCase()
									+ sentence.getDefinition().substring(1, sentence.getDefinition().length()));
						}
						if (sentence.getAuthor() != null) {
							TextView tvMark = (TextView) llFlow.findViewById(R.id.tvMark);
							if (sentence.getAuthor().equals("minetia")) {
								tvMark.setText("From DictApp.example");
							} else {
								tvMark.setText("From" + " " + sentence.getAuthor().toUpperCase());
							}
						}
						// Sentence pinyin uses the separator character rather than spaces, one
						// syllable per character.
						final String[] pinyinNums = sentence.getPinyinNum().split("Ť");
						String[] pinyins;
						if (isTone) {
							pinyins = sentence.getPinyinTone().split("Ť");// 声调
						} else {
							pinyins = pinyinNums;
						}
						FlowLayout flSentence = (FlowLayout) llFlow.findViewById(R.id.fl_sentence);
						ImageView ivVoice = (ImageView) llFlow.findViewById(R.id.iv_voice);
						final LinearLayout sentenceContainer = llSentence;
						final int sentenceIndex = i;
						// Plays sentence i and highlights the playing unit. Units are found in
						// this container by the integer tag set in the loop below.
						ivVoice.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								voiceUtil.start(StudyActivity.this, sentenceIndex, pinyinNums, true, new OnPlayListener() {
									@Override
									public void startPlay(int words) {
										View tagView = sentenceContainer.findViewWithTag(words);
										if (tagView != null) {
											((CharacterUnitView) tagView).setplayvoice(true);
										}
									}

									@Override
									public void finishPlay(int words) {
										View tagView = sentenceContainer.findViewWithTag(words);
										if (tagView != null) {
											((CharacterUnitView) tagView).setplayvoice(false);
										}
									}

									@Override
									public void allFinishPlay(int words) {
										View tagView = sentenceContainer.findViewWithTag(words);
										if (tagView != null) {
											((CharacterUnitView) tagView).setplayvoice(false);
										}
									}
								});
							}
						});
						for (int j = 0; j < sentence.getSc().length(); j++) {
							CharacterUnitView cuvUnit = new CharacterUnitView(StudyActivity.this);
							cuvUnit.setToneColor(isToneColor);
							// The tag i × 1000 + j names each unit; for example sentence 1,
							// character 4 gets 1004. It stays unique while sentences are shorter
							// than 1000 characters.
							cuvUnit.setTag(i * 1000 + j);
							cuvUnit.setSmallSize();
							// When the pinyin lists run short, the character is shown with empty
							// pinyin instead of indexing past them.
							if (pinyins.length > j && pinyinNums.length > j) {
								if (isTc && sentence.getTc() != null) {
									cuvUnit.setText(sentence.getTc().substring(j, j + 1), pinyins[j], pinyinNums[j]);
								} else {
									cuvUnit.setText(sentence.getSc().substring(j, j + 1), pinyins[j], pinyinNums[j]);
								}
							} else {
								if (isTc && sentence.getTc() != null) {
									cuvUnit.setText(sentence.getTc().substring(j, j + 1), "", "");
								} else {
									cuvUnit.setText(sentence.getSc().substring(j, j + 1), "", "");
								}
							}
							flSentence.addView(cuvUnit);
						}
					}
				}
				return false;
			}
		};
		private Handler handler = new Handler(callback);

		@Override
		public void run() {
			sentenceList = DataManageFactory.getDataManageInstance(0).getExampleSentence(
					card);
			Message message = handler.obtainMessage(0);
			handler.sendMessage(message);
		}
	}

	/**
	 * Result 529 comes from the add and edit flows. The note is shown locally as the user's own at
	 * once, then created or updated on a background thread. A missing id means a new note, and on
	 * success the notes reload if the same card is still selected.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
		if ((data != null) && (requestCode == 529) && (resultCode == Activity.RESULT_OK)) {
			final CharacterBaseInfo tmpCharacterInfo = (CharacterBaseInfo) findViewById(R.id.rlAddNote).getTag();
			// The copy shown locally gets the photo path and the own-note flag. The request below
			// reads the note from the intent again.
			NoteBean tmpNote = ((NoteBean) data.getParcelableExtra("AddNoteAty_Note")).mutable();
			tmpNote.setPhoto(data.getStringExtra("AddNoteAty_Photo"));
			tmpNote.setIsSelf(1);
			addMyNoteFromLocal(tmpNote, tmpCharacterInfo);
			ThreadWrap threadWrap = new ThreadWrap(new Runnable() {
				@Override
				public void run() {
					NoteBean note = data.getParcelableExtra("AddNoteAty_Note");
					NoteDataHelper.toCreateOrUpdateNote(note.getId() == null ? null : note, tmpCharacterInfo, note.getContent(),
							data.getStringExtra("AddNoteAty_Photo"), note.getContentType(), new ForCallBack<NoteBean>() {
								@Override
								public void onDo(NoteBean newData, int index) {
									if (newData != null
											&& tmpCharacterInfo == nowgroupcharacterList.get(selectPosition)
											&& !isDestroyed()) {
										runOnUiThread(new Runnable() {
											@Override
											public void run() {
												showToast("Note Post successfully!");
												showNote(tmpCharacterInfo);
											}
										});
									}
								}
							});
				}
			});
			threadWrap.start();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
