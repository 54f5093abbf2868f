/*
 * Shows the radical list from RadicalListAdapter next to a side indexer whose labels are the
 * adapter map's keys, and hides that indexer when it is not in use. Message 0 on mHandler, sent
 * one second after creation or after scrolling stops, slides the indexer right by its own width
 * and marks it unclickable. Scrolling or touching the indexer cancels that message and slides it
 * back, so the clickable flag also records whether the indexer is shown. A touch turns the
 * finger's Y into an index into orderNum, and the map turns that key into a list position to jump
 * to.
 */
package com.minetia.dictionary.activity.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.minetia.dictionary.activity.customview.FontTView;
import com.minetia.dictionary.adapter.RadicalListAdapter;
import com.minetia.dictionary.view.CharacterUnitView;
import com.minetia.wcc.dictionary.R;

import java.util.TreeMap;

@SuppressLint("NewApi")
public class RadicalActivity extends BaseActivity {

	private ListView radicalsList;

	private LinearLayout mIndexerLayout;
	/**
	 * Any message hides the indexer; only message 0 is ever sent, so removeMessages(0) cancels a
	 * pending hide.
	 */
	Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			mIndexerLayout.setClickable(false);
			mIndexerLayout.animate().translationX(mIndexerLayout.getWidth());
		};
	};

	private RelativeLayout mSectionToastLayout;

	private TextView mSectionToastText;

	RadicalListAdapter radicalsAdapter;

	/**
	 * TreeMap keeps the keys ascending, which fixes the order of the indexer labels; values are
	 * list positions passed to setSelection.
	 */
	private TreeMap<Integer, Integer> map;

	/**
	 * Holds the same keys in the same ascending order, so orderNum[i] is the label of the i-th
	 * indexer child.
	 */
	private Integer[] orderNum;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_radical);
		radicalsList = (ListView) findViewById(R.id.histroy_list);
		mIndexerLayout = (LinearLayout) findViewById(R.id.indexer_layout);
		mSectionToastLayout = (RelativeLayout) findViewById(R.id.section_toast_layout);
		mSectionToastText = (TextView) findViewById(R.id.section_toast_text);

		radicalsAdapter = new RadicalListAdapter(this);
		radicalsList.setAdapter(radicalsAdapter);
		// Schedules the first auto-hide one second after the screen opens.
		mHandler.sendEmptyMessageDelayed(0, 1000);
		radicalsList.setOnScrollListener(new AbsListView.OnScrollListener() {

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
					// Schedules the hide again one second after scrolling settles.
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
		map = radicalsAdapter.getMap();
		// Without a map the indexer stays empty, orderNum stays null, and onResume never attaches
		// the touch listener.
		if (map != null) {
			for (Integer mapNum : map.keySet()) {
				FontTView view = new FontTView(this);
				view.setText("" + mapNum);
				view.setTextSize(10);
				view.setSingleLine();
				view.setGravity(Gravity.CENTER);
				view.setLayoutParams(new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
				view.setPadding(0, 0, 0, 10);
				mIndexerLayout.addView(view);
			}
			orderNum = map.keySet().toArray(new Integer[map.size()]);
		}
		mIndexerLayout.setBackgroundResource(R.drawable.letterslist_bg);

	}

	private View.OnTouchListener mOnTouchListener = new View.OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// cancel the pending hide and show the indexer again
			mHandler.removeMessages(0);
			// Schedules the hide again, so it fires one second after the last touch event.
			mHandler.sendEmptyMessageDelayed(0, 1000);
			mIndexerLayout.setClickable(true);
			mIndexerLayout.setTranslationX(0);

			float height = mIndexerLayout.getHeight();
			float currentY = event.getY();
			int orderNumMaxLength = map.size();
			// Each key gets an equal 1/n share of the height, so pos works out to y*n/height: with
			// a 500px indexer, 10 keys and y = 260, pos = 5. A finger dragged above or below the
			// view yields out-of-range values, hence the clamp.
			float sections = 1f / orderNumMaxLength;
			int pos = (int) ((currentY / height) / sections);
			if (pos < 0) {
				pos = 0;
			} else if (pos > orderNumMaxLength - 1) {
				pos = orderNumMaxLength - 1;
			}

			String sectionLetter = "" + orderNum[pos];
			// Only values above -1 move the list.
			int order = map.get(orderNum[pos]);
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:

				mIndexerLayout
						.setBackgroundResource(R.drawable.letterslist_bg);
				mSectionToastLayout.setVisibility(View.VISIBLE);
				mSectionToastText.setText(sectionLetter);
				if (order > -1) {
					radicalsList.setSelection(order);
				}
				break;
			case MotionEvent.ACTION_MOVE:
				mIndexerLayout
						.setBackgroundResource(R.drawable.letterslist_bg);
				mSectionToastLayout.setVisibility(View.VISIBLE);
				mSectionToastText.setText(sectionLetter);
				if (order > -1) {
					radicalsList.setSelection(order);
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
		// Sets the CharacterUnitView flag while this screen is in the foreground; onPause clears
		// it again.
		CharacterUnitView.setIsRadicalsResume(true);
		if (map != null) {
			mIndexerLayout.setOnTouchListener(mOnTouchListener);
		}

	}

	@Override
	public void onPause() {
		super.onPause();
		CharacterUnitView.setIsRadicalsResume(false);
	}

}
