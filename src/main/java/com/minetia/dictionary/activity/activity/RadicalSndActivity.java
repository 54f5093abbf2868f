/*
 * Lists the characters filed under the radical given by the flashId extra, next to a side indexer
 * built from the adapter's grouping. When flashId differs from the stored id, onCreate stores it
 * and starts LoadDataThread, which queries the database off the main thread and posts message 100
 * to handler. Handler's callback resets the list and builds the indexer labels from getMapByInt.
 * The indexer hides itself as on the radical list: mHandler message 0 slides it off after a
 * second, and scrolling or touching brings it back. Tapping a row turns its list position into an
 * index in characterInfoList and opens DefinitionActivity with the whole list.
 */
package com.minetia.dictionary.activity.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.minetia.dictionary.DicApplication;
import com.minetia.dictionary.PreferencesWrapper;
import com.minetia.dictionary.activity.customview.FontTView;
import com.minetia.dictionary.adapter.SearchResultAdapter;
import com.minetia.dictionary.db.DataManageFactory;
import com.minetia.dictionary.model.table.CharacterBaseInfo;
import com.minetia.dictionary.model.table.SingleCharacters;
import com.minetia.dictionary.model.table.UndiscernWord;
import com.minetia.wcc.dictionary.R;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Lists the characters that use a selected radical.
 */
@SuppressLint("NewApi")
public class RadicalSndActivity extends BaseActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener {

	private ListView listView;

	private PreferencesWrapper pref;

	private SearchResultAdapter adapter;

	private boolean isBack;

	private String syncId;

	/**
	 * Starts at -100 on each new instance; onCreate replaces it with flashId when it takes the
	 * loading branch, and LoadDataThread queries by it.
	 */
	private long id = -100;

	/**
	 * Null until LoadDataThread assigns it; that thread then posts message 100, so the callback
	 * sees the new list.
	 */
	private ArrayList<CharacterBaseInfo> characterInfoList;

	private LinearLayout mIndexerLayout;

	private RelativeLayout mSectionToastLayout;

	private TextView mSectionToastText;

	/**
	 * Maps indexer labels to list positions as returned by getMapByInt; its iteration order fixes
	 * the order of the indexer children.
	 */
	private LinkedHashMap<String, Integer> map;

	private Integer[] orderNum;

	private int lastSelectedPosition = -1;

	/**
	 * Value of the top_str_sc extra, 0 when absent, passed to every getMapByInt call.
	 */
	int top_sc;

	private boolean isLoading = false;

	private int openTime;

	private String titleName;

	/**
	 * Slides the indexer right by its own width and marks it hidden; only message 0 is sent here,
	 * so removeMessages(0) cancels a pending hide.
	 */
	Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			mIndexerLayout.setClickable(false);
			mIndexerLayout.animate().translationX(mIndexerLayout.getWidth());
		};
	};

	/**
	 * Runs on the main thread because handler is created there during construction; message 100
	 * means LoadDataThread has set characterInfoList.
	 */
	private Handler.Callback callback = new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case 100:
				listView.setSelection(0);
				adapter.setIsFlashcard(true);
				map = adapter.getMapByInt(characterInfoList, top_sc);
				for (Map.Entry<String, Integer> mapNum : map.entrySet()) {
					TextView view = new FontTView(RadicalSndActivity.this);
					// Integer.valueOf parses the key, so a non-numeric key throws
					// NumberFormatException here.
					view.setText("" + Integer.valueOf(mapNum.getKey()));
					view.setTextSize(12);
					view.setSingleLine();
					view.setGravity(Gravity.CENTER);
					view.setLayoutParams(new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.WRAP_CONTENT,
							LinearLayout.LayoutParams.WRAP_CONTENT,1.0f));
					view.setPadding(0, 0, 0, 10);
					mIndexerLayout.addView(view);
					mIndexerLayout.setBackgroundResource(R.drawable.letterslist_bg);
				}
			default:
				break;
			}
			// Returning false lets the Handler's own handleMessage run afterwards.
			return false;
		}
	};

	private Handler handler = new Handler(callback);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_radical_snd);
		mIndexerLayout = (LinearLayout) findViewById(R.id.indexer_layout);

		mSectionToastLayout = (RelativeLayout) findViewById(R.id.section_toast_layout);

		mSectionToastText = (TextView) findViewById(R.id.section_toast_text);

		pref = PreferencesWrapper.getInstanse(DicApplication.getContext());
		listView = (ListView) findViewById(R.id.listView);
		adapter = new SearchResultAdapter(this) {

			@Override
			public void onClickItem(int position) {
				// Row clicks raised by the adapter take the same path as ListView clicks;
				// onItemClick does not use the null parent and view.
				onItemClick(null, null, position, 0);
			}

			@Override
			public void onClickCheckView(View paramView) {

			}

			@Override
			public boolean isCharacterSelected(CharacterBaseInfo paramT) {
				return false;
			}
		};
		listView.setAdapter(adapter);
		top_sc = this.getIntent().getIntExtra("top_str_sc", 0);

		listView.setOnItemClickListener(this);
		mIndexerLayout.setOnTouchListener(mOnTouchListener);

		listView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				switch (scrollState) {
				case SCROLL_STATE_FLING: // scrolling
					mHandler.removeMessages(0);
					if (!mIndexerLayout.isClickable()) {
						mIndexerLayout.setClickable(true);
						mIndexerLayout.animate().translationX(0);
					}
					break;
				case SCROLL_STATE_IDLE: // finish scroll
					mHandler.sendEmptyMessageDelayed(0, 1000);
					break;
				case SCROLL_STATE_TOUCH_SCROLL:// touching
					mHandler.removeMessages(0);
					if (!mIndexerLayout.isClickable()) {
						mIndexerLayout.setClickable(true);
						mIndexerLayout.animate().translationX(0);
					}
				default:
					break;
				}

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

			}
		});
		mHandler.sendEmptyMessageDelayed(0, 1000);
		Bundle bundle = this.getIntent().getExtras();
		// The intent must carry extras, because the bundle is used without a null check.
		titleName = bundle.getString("flashName");
		if (!TextUtils.isEmpty(titleName)) {
			TextView tvTitle = (TextView) findViewById(R.id.tv_title);
			tvTitle.setText("Characters Using " + titleName);
		}
		long newId = bundle.getLong("flashId");
		// On a fresh instance id is still -100, so this branch runs only when flashId is -100 or
		// 0; 0 also covers a missing extra, since getLong then returns 0. The indexer is built
		// from the current list without any query.
		if (newId == id || (newId == 0 && id != -1)) {
			adapter.setIsFlashcard(true);
			map = adapter.getMapByInt(characterInfoList, top_sc);
			for (Map.Entry<String, Integer> mapNum : map.entrySet()) {
				TextView view = new FontTView(RadicalSndActivity.this);
				view.setText("" + mapNum.getKey());
				view.setTextSize(10);
				view.setSingleLine();
				view.setGravity(Gravity.CENTER);
				view.setLayoutParams(new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT,1.0f));
				view.setPadding(0, 0, 0, 10);
				mIndexerLayout.addView(view);
				mIndexerLayout.setBackgroundResource(R.drawable.letterslist_bg);
			}
		} else {// id有变化
			id = newId;
			// 移动到顶端
			listView.setSelection(0);
			listView.scrollTo(0, 0);
			// Results come back through message 100 on handler.
			new LoadDataThread().start();
			isLoading = true;
		}
	}

	private View.OnTouchListener mOnTouchListener = new View.OnTouchListener() {

		@SuppressLint("NewApi")
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			mHandler.removeMessages(0);
			mHandler.sendEmptyMessageDelayed(0, 1000);
			mIndexerLayout.setClickable(true);
			mIndexerLayout.setTranslationX(0);

			float height = mIndexerLayout.getHeight();
			// Counts indexer children rather than map entries, so each position always has a
			// label; an empty indexer consumes the touch and does nothing more.
			int orderNumMaxLength = mIndexerLayout.getChildCount();
			if (orderNumMaxLength == 0) {
				return true;
			}
			float currentY = event.getY();
			// With a height of 600, 4 labels and y = 450, pos = 3; a finger dragged outside the
			// view gives out-of-range values, which are clamped.
			int pos = (int) ((currentY * orderNumMaxLength) / height);
			if (pos < 0) {
				pos = 0;
			} else if (pos > mIndexerLayout.getChildCount() - 1) {
				pos = mIndexerLayout.getChildCount() - 1;
			}
			String sectionLetter = String
					.valueOf(((TextView) mIndexerLayout.getChildAt(pos))
							.getText());
			// Stays -1 when the label has no map entry, and then the list does not move.
			int order = -1;
			if (map.containsKey(sectionLetter)) {
				order = map.get(sectionLetter);
			}
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				mIndexerLayout
						.setBackgroundResource(R.drawable.letterslist_bg);
				mSectionToastLayout.setVisibility(View.VISIBLE);
				mSectionToastText.setText(sectionLetter);
				if (order > -1) {
					listView.setSelection(order);
				}
				break;
			case MotionEvent.ACTION_MOVE:
				mIndexerLayout
						.setBackgroundResource(R.drawable.letterslist_bg);
				mSectionToastLayout.setVisibility(View.VISIBLE);
				mSectionToastText.setText(sectionLetter);
				if (order > -1) {
					listView.setSelection(order);
				}
				break;
			case MotionEvent.ACTION_UP:
				mSectionToastLayout.setVisibility(View.GONE);
			default:
				mSectionToastLayout.setVisibility(View.GONE);
			}
			return true;
		}
	};

	@Override
	public void onResume() {
		super.onResume();
		isBack = true;
		adapter.setIsFlashcard(true);
		// Rebuilds the map from the list present now; the indexer views are left unchanged.
		map = adapter.getMapByInt(characterInfoList, top_sc);
		isLoading = false;
	}

	/**
	 * Returns the activity's own list reference, not a copy.
	 */
	public ArrayList<CharacterBaseInfo> getCharacterInfoList() {
		return this.characterInfoList;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnBack:
			if (isBack) {
				isBack = false;
			}
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Title rows and "undiscern" entries do not open a definition.
		if (position == adapter.getSingleTitle()
				|| position == adapter.getBigramTitle()
				|| position == adapter.getOtherTitle()
				|| "undiscern".equals(adapter.getCharacterInfo(position)
						.getType())) {
			return;
		}
		int selectPosition = position;
		// In long-search mode, subtracts one for each UndiscernWord row that comes before the
		// tapped position.
		if (adapter.isLongSearch()) {
			selectPosition = position;
			for (int i = 0; i < position; i++) {
				if (adapter.getCharacterInfo(i) instanceof UndiscernWord) {
					selectPosition--;
				}
			}
		} else {
			// Subtracts one for each title row above the tap, where -1 means that section is
			// absent. The titles are checked from last to first because each decrement is then
			// compared with the earlier titles. With single at 0, bigram at 5 and position 6, this
			// gives 6→5→4; checking single first would stop at 5.
			if (selectPosition > adapter.getOtherTitle()
					&& adapter.getOtherTitle() != -1) {
				selectPosition--;
			}
			if (selectPosition > adapter.getBigramTitle()
					&& adapter.getBigramTitle() != -1) {
				selectPosition--;
			}
			if (selectPosition > adapter.getSingleTitle()
					&& adapter.getSingleTitle() != -1) {
				selectPosition--;
			}
		}
		Intent intent = new Intent(this, DefinitionActivity.class);
		intent.putExtra("selectPosition", selectPosition);
		// DefinitionActivity receives the whole list and uses selectPosition as the index into it.
		intent.putExtra("characterList", characterInfoList);
		startActivity(intent);

	}

	public class LoadDataThread extends Thread {
		@Override
		public void run() {
			// The second argument is the negation of the characters_set preference.
			ArrayList<SingleCharacters> searchList = DataManageFactory
					.getDataManageInstance(0).searchCharactersByRadicalId(id,
							!pref.getPreferenceBooleanValue("characters_set"));
			ArrayList<CharacterBaseInfo> resultList = new ArrayList<CharacterBaseInfo>();
			// A null result becomes an empty list, so the callback always receives a non-null
			// list.
			if (searchList != null) {
				resultList.addAll(searchList);
			}
			characterInfoList = resultList;
			// Sending to handler hands the result back to the main thread, where the views are
			// changed.
			Message msg = handler.obtainMessage(100);
			handler.sendMessage(msg);
		}
	}
}
