/*
 * Shows a list of CardBean rows in four layouts chosen by each card's type: an expandable named
 * row, a thin divider, a named row with a word count, and a plain named row. updateData replaces
 * the whole list and refreshes the view. getView picks the layout through getItemViewType and
 * reuses recycled views through per-layout holder objects stored as view tags. Named rows in
 * layouts 0 and 2 read their text size from the fontSize preference on every bind.
 */
package com.minetia.dictionary.adapter;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.minetia.dictionary.DicApplication;
import com.minetia.dictionary.PreferencesWrapper;
import com.minetia.dictionary.model.CardBean;
import com.minetia.wcc.dictionary.R;

import java.util.ArrayList;

public class TopCardAdapter extends BaseAdapter {


	private Context context ;

	/**
	 * Read directly by getCount and getView, so it must not be null, and each entry maps to
	 * exactly one row.
	 */
	public ArrayList<CardBean >cardList ;
	private long id;
	private boolean isBuyMyFlashCard=false;

	/**
	 * Divider row params: full width and one density-independent pixel high, computed once from
	 * the screen density; a density of 2.0 gives 2 px.
	 */
	private LinearLayout.LayoutParams lp;
	private PreferencesWrapper pref;

	public TopCardAdapter(ArrayList<CardBean >cardList, Context context){
		this.cardList = cardList ;
		this.context = context ;
		float scale = this.context.getResources().getDisplayMetrics().density;
		lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) (1.0f*scale));
		// Preference store used to read each card's red-dot flag.
		this.pref = PreferencesWrapper.getInstanse(DicApplication.getContext());
	}

	public void updateData(ArrayList<CardBean> cardList) {
		this.cardList = cardList;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return cardList.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public int getViewTypeCount() {
		// Must cover the values getItemViewType returns, 0 to 3, so the list keeps a separate
		// recycle pool for each layout.
		return 4;
	}

	@Override
	public int getItemViewType(int position) {
		// Card types not handled below stay on the default expandable layout 0.
		int type = 0;
		switch (cardList.get(position).getCardType()) {
		case SND_GROUP:
			type = 1;
			break;
		case TRD_GROUP:
			// A TRD_GROUP card named as the flashcard list stays on layout 0 unless the first card
			// is a FOURTH_GROUP card; every other TRD_GROUP card uses layout 2. getName1 must not
			// be null here.
			if (cardList.get(position).getName1().equals(context.getString(R.string.my_flashcard_list)) &&
					cardList.get(0).getCardType()!= CardBean.CardType.FOURTH_GROUP) {
				break;
			}
			type = 2;
			break;
		case FIFTH_GROUP:
			type = 3;
			break;
		}
		return type;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The dimen id is resolved to pixels here and later applied with COMPLEX_UNIT_PX, so the
		// size is not scaled a second time.
		int textSize = getTextSize();
		float textSize_px = context.getResources().getDimension(textSize);
		int type = getItemViewType(position);
		switch (type) {
		case 0:
			ViewHolder0 holder0 = null ;
			if(convertView == null){
				convertView = LayoutInflater.from(context).inflate(R.layout.item_topcard0, null) ;
				holder0 = new ViewHolder0();
				holder0.tvName = (TextView) convertView.findViewById(R.id.tvPost) ;
				holder0.ivArrow = (ImageView) convertView.findViewById(R.id.ivArrow) ;
				holder0.rlLayout = (LinearLayout) convertView.findViewById(R.id.rlLayout);
				holder0.ivDCRedDot = (ImageView) convertView.findViewById(R.id.topCategroyRedDot);
				holder0.line = convertView.findViewById(R.id.v_line);
				convertView.setTag(holder0);
			}else{
				holder0 = (ViewHolder0) convertView.getTag() ;
			}

			holder0.tvName.setText(cardList.get(position).getName1());
			holder0.tvName.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize_px);
			if (cardList.get(position).isOpened()) {
				holder0.line.setVisibility(View.GONE);
			} else {
				holder0.line.setVisibility(View.VISIBLE);
			}
			// The red dot shows only for cards with an id above 48 whose "flashcard:" + name
			// preference reads false. For example, id 50 with that flag false shows the dot, while
			// id 40 never does.
			if (cardList.get(position).getId() > 48L && !pref.getPreferenceBooleanValue("flashcard:" + cardList.get(position).getName1())) {
				holder0.ivDCRedDot.setVisibility(View.VISIBLE);
			} else {
				holder0.ivDCRedDot.setVisibility(View.GONE);
			}
			// Opened cards get red text and the down arrow, closed cards dark text and the up
			// arrow, matching the separator line being hidden while opened.
			if (cardList.get(position).isOpened()) {
				holder0.tvName.setTextColor(context.getResources().getColor(R.color.myred));
				holder0.ivArrow.setImageResource(R.mipmap.orange_red_arrow_down);
			} else {
				holder0.tvName.setTextColor(context.getResources().getColor(R.color.sc_tv_color_dark));
				holder0.ivArrow.setImageResource(R.mipmap.orange_red_arrow_up);
			}

			break;
		case 1:
			// A SND_GROUP row is a divider line, one dp high.
			ViewHolder1 holder1 = null ;
			if(convertView == null){
				convertView = LayoutInflater.from(context).inflate(R.layout.item_topcard1, null) ;
				holder1 = new ViewHolder1();
				holder1.llayout = (LinearLayout) convertView.findViewById(R.id.llayout);
				convertView.setTag(holder1);
			}else{
				holder1 = (ViewHolder1) convertView.getTag() ;
			}
			// Reapplied on every bind, so a recycled divider also keeps the one-dp height.
			holder1.llayout.setLayoutParams(lp);

			break;
		case 2:
			ViewHolder2 holder2 = null ;
			if(convertView == null){
				convertView = LayoutInflater.from(context).inflate(R.layout.item_topcard2, null) ;
				holder2 = new ViewHolder2();
				holder2.tvName = (TextView) convertView.findViewById(R.id.tvPost) ;
				holder2.tv_words=(TextView)convertView.findViewById(R.id.tv_words);
				convertView.setTag(holder2);
			}else{
				holder2 = (ViewHolder2) convertView.getTag() ;
			}
			holder2.tvName.setText(cardList.get(position).getName1());
			holder2.tvName.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize_px);
			holder2.tvName.setTextColor(context.getResources().getColor(R.color.sc_tv_color_dark));
			// getName2 carries the word count as text; Integer.valueOf throws
			// NumberFormatException if it is not a plain integer.
			int numwords = Integer.valueOf(cardList.get(position).getName2());
			if(numwords< 2){
				holder2.tv_words.setText(cardList.get(position).getName2()+" "+"Words");
			}else{
				holder2.tv_words.setText(cardList.get(position).getName2()+" "+"Words");
			}

			break;
		case 3:
			ViewHolder3 holder3 = null ;
			if(convertView == null){
				convertView = LayoutInflater.from(context).inflate(R.layout.item_topcard3, null) ;
				holder3 = new ViewHolder3();
				holder3.tvName = (TextView) convertView.findViewById(R.id.tvPost) ;
				convertView.setTag(holder3);
			}else{
				holder3 = (ViewHolder3) convertView.getTag() ;
			}
			holder3.tvName.setText(cardList.get(position).getName1());

			break;
		}

		return convertView;
	}

	private int getTextSize() {

		// A fontSize of 1 selects tv_flashcards_size, 2 selects tv_flashcardn_size, and any other
		// value selects tv_flashcardl_size.
		int fontSize = PreferencesWrapper.getInstanse(context).getPreferenceIntValue("fontSize");

		int textSizeRes;
		if (fontSize == 1) {
			textSizeRes = R.dimen.tv_flashcards_size;
		} else if (fontSize == 2) {
			textSizeRes = R.dimen.tv_flashcardn_size;
		} else {
			textSizeRes = R.dimen.tv_flashcardl_size;
		}

		return textSizeRes;
	}

	/**
	 * Holder for layout 0. line is the separator that is hidden while the card is opened, and
	 * ivDCRedDot is the per-card red dot.
	 */
	public static class ViewHolder0 {
		ImageView ivArrow;
		ImageView ivDCRedDot;
		TextView tvName;
		LinearLayout rlLayout;
		View line;
	}

	public static class ViewHolder1 {
		LinearLayout llayout;
	}

	public static class ViewHolder2 {
		TextView tvName;
		TextView tv_words;
	}

	public static class ViewHolder3 {
		TextView tvName;
	}

	public void setItemId(long id){
		this.id = id;
	}
}
