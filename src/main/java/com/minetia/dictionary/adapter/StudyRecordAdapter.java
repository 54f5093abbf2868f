/*
 * Builds a two-section pinned-header list: section 0 holds one current-study-goal row and section
 * 1 one row per study-history entry. Subclasses supply the activity, the data, the set-goal
 * listener and a holder factory. Each row request is routed by section either to a set-goal button
 * or to a newly inflated record row, whose holder fills the texts, progress and action listeners
 * through its own abstract callbacks. Each record row has an action panel: tapping the arrow
 * slides it in with showrl, and tapping the outer area slides it out with dissrl while it is
 * visible.
 */
package com.minetia.dictionary.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvedex.pinheaderlistview.SectionedBaseAdapter;
import com.minetia.core.util.BaseUtils;
import com.minetia.dictionary.activity.customview.FontTView;
import com.minetia.dictionary.activity.customview.MyButton;
import com.minetia.dictionary.activity.customview.PercentView;
import com.minetia.wcc.dictionary.R;

import java.util.ArrayList;

public abstract class StudyRecordAdapter extends SectionedBaseAdapter {

	/**
	 * Set-goal button layout. It is inflated on the first call where getStudyGoalItem() is null
	 * and returned as the same view on every later such call.
	 */
	private View mRedManLayout;
	
	@Override
	public int getSectionCount() {
		// Fixed at two sections: section 0 is the study goal and section 1 the history.
		return 2;
	}
	
	@Override
	public Object getItem(int section, int position) {
		// Section 0 has a single row, so position is ignored there; any other section indexes the
		// history list.
		if(section == 0)
			return getStudyGoalItem();
		else
			return getStudyHistoryItems().get(position);
	}

	@Override
	public long getItemId(int section, int position) {
		return 0;
	}

	@Override
	public int getCountForSection(int section) {
		// The goal section always counts one row, even when getStudyGoalItem() is null, because
		// that row then shows the set-goal button instead.
		if(section == 0)
			return 1;
		else
			return getStudyHistoryItems().size();
	}

	@Override
	public View getItemView(int section, int position, View convertView,
			ViewGroup parent) {
		if(section == 0)
			return getStudyGoalItemView(section, position, convertView, parent);
		else
			return getStudyHistoryItemView(section, position, convertView, parent);
	}

	@Override
	public View getSectionHeaderView(int section, View convertView,
			ViewGroup parent) {
		// Headers are built in code rather than inflated. A recycled header keeps its colours,
		// padding and layout params, so only its text is set on every call.
		if (convertView == null) {
			convertView = new FontTView(getBinderActivity());
			FontTView tv = (FontTView) convertView;
			tv.setTextColor(getBinderActivity().getResources().getColor(com.belvirel.core.api.R.color.white));
			tv.setBackgroundColor(getBinderActivity().getResources().getColor(R.color.black_52_52_52));
			// Padding is 12 dp on the left and 10 dp on top and bottom, converted to pixels for
			// the screen density, with no right padding.
			tv.setPadding(BaseUtils.dp2px(getBinderActivity(), 12), BaseUtils.dp2px(getBinderActivity(), 10), 0, BaseUtils.dp2px(getBinderActivity(), 10));
			tv.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
		}
		FontTView _tv = (FontTView) convertView;
		if(section == 0)
			_tv.setText(getBinderActivity().getString(R.string.me_txt_currentstudygoal));
		else
			_tv.setText(getBinderActivity().getString(R.string.me_txt_studyhistory));
		return _tv;
	}
	
	public abstract Activity getBinderActivity();
	public abstract View.OnClickListener getRedManButtonListener();
	public abstract Object getStudyGoalItem();
	public abstract ArrayList<Object> getStudyHistoryItems();
	private View getStudyGoalItemView(int section, int position, View convertView,
			ViewGroup parent) {
		// No goal yet: the cached set-goal button is shown. Its click listener is taken from
		// getRedManButtonListener() only when the layout is first inflated.
		if(getStudyGoalItem() == null) {
			if(mRedManLayout == null) {
				mRedManLayout = getBinderActivity().getLayoutInflater().inflate(R.layout.btn_redman, parent, false);
				mRedManLayout.setPadding(BaseUtils.dp2px(getBinderActivity(), 16), BaseUtils.dp2px(getBinderActivity(), 16), BaseUtils.dp2px(getBinderActivity(), 16), BaseUtils.dp2px(getBinderActivity(), 16));
				MyButton myBtn = (MyButton) mRedManLayout.findViewById(R.id.btnRedMan);
				myBtn.setText("SET STUDY GOAL");
				myBtn.setOnClickListener(getRedManButtonListener());
			}
			return mRedManLayout;
		}
		else {
			// With a goal present, goal mode makes the edit action and both due-date views visible
			// before the row is filled.
			StudyRecordViewHolder holder = getViewHolder(convertView, parent);
			holder.beStudyGoal();
			holder.setItem(getItem(section, position), section, position);
			return holder.getContentView();
		}
	}
	
	private View getStudyHistoryItemView(int section, int position, View convertView,
			ViewGroup parent) {
		StudyRecordViewHolder holder = getViewHolder(convertView, parent);
		// History rows hide the edit action and the due-date views.
		holder.beStudyHistory();
		holder.setItem(getItem(section, position), section, position);
		return holder.getContentView();
	}
	
	private StudyRecordViewHolder getViewHolder(View convertView,
			ViewGroup parent) {
		// Inflates a new item_studyrecord row on each call and passes it to the subclass factory,
		// which builds the holder.
		View contentView = getBinderActivity().getLayoutInflater().inflate(R.layout.item_studyrecord, parent, false);
		StudyRecordViewHolder holder = getStudyRecordViewHolder(contentView);
		TextView tv_reload = (TextView) contentView.findViewById(R.id.tv_reload);
		TextView tv_delete = (TextView) contentView.findViewById(R.id.tv_delete);
		TextView tv_edit = (TextView) contentView.findViewById(R.id.tv_edit);
		// These listeners stay only until setItem runs. Both row paths call setItem after this
		// method, and it sets new reload, delete and edit listeners on the same view ids.
		tv_reload.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Toast.makeText(getBinderActivity(), "ssss", Toast.LENGTH_SHORT).show();

			}
		});
		tv_delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Toast.makeText(getBinderActivity(), "bbbb", Toast.LENGTH_SHORT).show();

		}

	});
		tv_edit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Toast.makeText(getBinderActivity(), "dddd", Toast.LENGTH_SHORT).show();

			}
		});
		return holder;
	}
	public abstract StudyRecordViewHolder getStudyRecordViewHolder(View contentView);
	/**
	 * Holds the views of one record row. It is an inner class, so its arrow and outer-area taps
	 * can call the adapter's showrl and dissrl; subclasses provide the per-item texts, percent and
	 * listeners.
	 */
	public abstract class StudyRecordViewHolder{
		
		private FontTView tvTitle;
		private FontTView tvGroup;
		private FontTView tvTotal;
		private FontTView tvTotalDes;
		private FontTView tvDueDate;
		private FontTView tvDueDateDes;
		private FontTView tv_edit;
		private FontTView tv_reload;
	    private FontTView tv_delete;
		private PercentView vPercent;
		private View contentView;
		ImageView iv_more;
		LinearLayout ll_more;
		private View rlTop;
		private View rl_out;

		/**
		 * Looks up all child views once. The outer-area tap closes the action panel only while it
		 * is VISIBLE, so an already hidden panel does not replay the slide-out.
		 */
		public StudyRecordViewHolder(View contentView) {
			tvTitle = (FontTView) contentView.findViewById(R.id.tvTitle);
			tvGroup = (FontTView) contentView.findViewById(R.id.tvGroup);
			tvTotalDes = (FontTView) contentView.findViewById(R.id.tvTotalDes);
			tvTotal = (FontTView) contentView.findViewById(R.id.tvTotal);
			tvDueDateDes = (FontTView) contentView.findViewById(R.id.tvDueDateDes);
			tvDueDate = (FontTView) contentView.findViewById(R.id.tvDueDate);
			tv_edit=(FontTView)contentView.findViewById(R.id.tv_edit);
			tv_reload=(FontTView)contentView.findViewById(R.id.tv_reload);
			tv_delete=(FontTView)contentView.findViewById(R.id.tv_delete);
			vPercent = (PercentView) contentView.findViewById(R.id.vPercent);
			iv_more=(ImageView)contentView.findViewById(R.id.ivArrow);
			rlTop=contentView.findViewById(R.id.rlTop);
			ll_more=(LinearLayout)contentView.findViewById(R.id.ll_moreaction);
			iv_more.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showrl(ll_more);
					
					
				}
			});
			rl_out=contentView.findViewById(R.id.rl_out);
			rl_out.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(ll_more.getVisibility()==View.VISIBLE){
						dissrl(ll_more);
					}
					
				}
			});

			this.contentView = contentView;
		}
		
		public View getContentView() {
			return contentView;
		}
		
		/**
		 * Fills the row through the abstract callbacks, each given the item with its section and
		 * position. The due date is set even for history rows, where it stays hidden.
		 */
		public void setItem(Object item, int section, int position) {
			tvTitle.setText(onTitle(item, section, position));
			tvGroup.setText(onGroupName(item, section, position));
			tvTotal.setText(onTotalWords(item, section, position));
			vPercent.setPercent(onDonePercent(item, section, position));
			tvDueDate.setText(onDueDateStr(item, section, position));
			tv_edit.setOnClickListener(onEditClick(item, section, position));
			tv_reload.setOnClickListener(onResetClick(item, section, position));
			tv_delete.setOnClickListener(onRemoveClick(item, section, position));
		}
		
		/**
		 * Hides the edit action and both due-date views; beStudyGoal makes the same three visible
		 * again.
		 */
		public void beStudyHistory() {
			tv_edit.setVisibility(View.GONE);
			tvDueDate.setVisibility(View.GONE);
			tvDueDateDes.setVisibility(View.GONE);
		}
		
		public void beStudyGoal() {
			tv_edit.setVisibility(View.VISIBLE);
			tvDueDate.setVisibility(View.VISIBLE);
			tvDueDateDes.setVisibility(View.VISIBLE);
		}

		public abstract String onTitle(Object item, int section, int position);

		public abstract String onGroupName(Object item, int section, int position);

		public abstract String onTotalWords(Object item, int section, int position);

		public abstract int onDonePercent(Object item, int section, int position);

		public abstract String onDueDateStr(Object item, int section, int position);

		public abstract View.OnClickListener onEditClick(Object item, int section, int position);
		public abstract View.OnClickListener onResetClick(Object item, int section, int position);
		public abstract View.OnClickListener onRemoveClick(Object item, int section, int position);
	}
	/**
	 * Visibility is set first so the panel is drawn during the slide. The panel moves from one
	 * panel width to the right back to its laid-out place over 500 ms, and fillAfter keeps the
	 * final frame. A panel that has not been laid out has width 0 and appears without moving.
	 */
	public void showrl(LinearLayout ll_more2){
		
		ll_more2.setVisibility(View.VISIBLE);
		ll_more2.clearAnimation();
		Animation mShowAction = new TranslateAnimation(ll_more2.getWidth(), 0, 0,0);
		mShowAction.setDuration(500);
		mShowAction.setFillAfter(true);
		ll_more2.startAnimation(mShowAction);		
		
	}
	public void dissrl(final LinearLayout layout){
		// Slides the panel from its current translationX to one full width to the right, then
		// makes it invisible when the animation ends.
		Animation aa = new TranslateAnimation(layout.getTranslationX(), layout.getWidth(), 0,0);
		layout.clearAnimation();
		// Duration scales with the remaining distance, 500 ms for a full width. For example, width
		// 300 and translationX 0 give (300-0)*500/300 = 500 ms, and translationX 150 gives 250 ms.
		aa.setDuration((long) ((layout.getWidth()-layout.getTranslationX())*500f/layout.getWidth()));
		aa.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			@Override
			public void onAnimationEnd(Animation animation) {
				// INVISIBLE rather than GONE keeps the panel's space in the row layout.
				layout.setVisibility(View.INVISIBLE);
			}});
		layout.startAnimation(aa);
	}
}
