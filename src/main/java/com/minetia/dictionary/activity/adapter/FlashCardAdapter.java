/*
 * Feeds a ListView of flash-card groups and cards, with each FlashCardBean in cardList becoming
 * one row whose layout is chosen from its cardType. getItemViewType maps the card type to one of
 * five view types. getView then inflates or recycles the matching layout, using a holder kept in
 * the view's tag, and binds the title, font size and the opened or new-item state. The font size
 * is read from the "fontSize" preference on every getView call, so a changed setting shows on the
 * next rebind. updateData swaps in a new list and triggers that rebind.
 */
package com.minetia.dictionary.activity.adapter;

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
import com.minetia.dictionary.model.FlashCardBean;
import com.minetia.wcc.dictionary.R;

import java.util.ArrayList;

public class FlashCardAdapter extends BaseAdapter {
	
	
	/**
	 * Read by position in getCount and every getView call; edits made to this list in place only
	 * show after notifyDataSetChanged.
	 */
	public ArrayList<FlashCardBean> cardList;

	private Context context;
    private boolean isBuyMyFlashCard=false;
	private LinearLayout.LayoutParams lp;
	private PreferencesWrapper pref;
	
	public FlashCardAdapter(ArrayList<FlashCardBean> cardList, Context context) {
		this.cardList = cardList;
		this.context = context;
		
		// Converts 1dp to pixels, and the int cast truncates: density 2.0 gives 2px, density 0.75
		// gives 0.
		float scale = context.getResources().getDisplayMetrics().density;
		int height = (int) (1 * scale);
		lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height);
		
		pref = PreferencesWrapper.getInstanse(DicApplication.getContext());
		
	}
	
	/**
	 * Replaces the list reference, then notifies so the ListView calls getCount and getView again
	 * against the new list.
	 */
	public void updateData(ArrayList<FlashCardBean> cardList) {
		this.cardList = cardList;
		this.notifyDataSetChanged();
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
	
	/**
	 * getItemViewType returns values from 0 to 4, so this must stay 5; the ListView keeps one
	 * recycle pool per type, and a type at or above this count breaks its recycling.
	 */
	@Override
	public int getViewTypeCount() {
		return 5;
	}
	
	@Override
	public int getItemViewType(int position) {
		
		// Group rows (TOP_GROUP, USER_GROUP) share type 1, CARD is 2, UNLIMT_CREATE is 3,
		// USER_CARD is 4, and any other card type falls to 0, the folder-style row.
		int itemType = 1;
		FlashCardBean.CardType cardType = cardList.get(position).cardType;
		
		switch (cardType) {

		case TOP_GROUP:
		case USER_GROUP:
			itemType = 1;
			break;
		case CARD:
			itemType = 2;
			break;
		case UNLIMT_CREATE:
			itemType = 3;
			break;
		case USER_CARD:
			itemType = 4;
			break;
		default:
			itemType = 0;
			break;
		}
		
		return itemType;
	}

	
	/**
	 * Each case inflates its layout only when convertView is null and otherwise takes the holder
	 * from the tag; the cast holds because the ListView only hands back a view created for the
	 * same view type.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		ViewHolder0 holder0 = null;
		ViewHolder1 holder1 = null;
		ViewHolder2 holder2 = null;
		ViewHolder3 holder3 = null;
		View view = convertView;
		
		int textSize = getTextSize();
		// getDimension returns a size already scaled to pixels for the device, which is why the
		// setTextSize calls below use COMPLEX_UNIT_PX.
		float size = context.getResources().getDimension(textSize);

		switch (getItemViewType(position)) {

		case 0:

			if (convertView == null) {
				view = LayoutInflater.from(context).inflate(R.layout.item_flash_card0,null);
				holder0 = new ViewHolder0();
				holder0.tvName = (TextView) view.findViewById(R.id.tvPost);
				holder0.iv_folder = (ImageView) view.findViewById(R.id.iv_folder);

				holder0.rlLayout = (LinearLayout) view.findViewById(R.id.rlLayout);
				holder0.line = view.findViewById(R.id.v_line);
				holder0.iv_reddot = (ImageView) view.findViewById(R.id.iv_reddot);
				view.setTag(holder0);
			} else {
				holder0 = (FlashCardAdapter.ViewHolder0) view.getTag();
			}

			// Every state-dependent property is set in both branches, so a recycled view never
			// keeps the previous row's line, dot, colour or icon.
			holder0.tvName.setText(cardList.get(position).title);
			holder0.tvName.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
			if (cardList.get(position).opened) {
				holder0.line.setVisibility(View.GONE);
			} else
				holder0.line.setVisibility(View.VISIBLE);
			// INVISIBLE rather than GONE keeps the dot's space reserved in the layout.
			if (cardList.get(position).ishaveNew) {
				holder0.iv_reddot.setVisibility(View.VISIBLE);
			} else
				holder0.iv_reddot.setVisibility(View.INVISIBLE);
			// An opened folder gets a red title and the open icon; a closed one gets the dark text
			// colour and the closed icon.
			if (cardList.get(position).opened) {
				holder0.tvName.setTextColor(context.getResources().getColor(
						R.color.myred));

				holder0.iv_folder.setImageResource(R.mipmap.folder_open);

			} else {
				holder0.tvName.setTextColor(context.getResources().getColor(
						R.color.sc_tv_color_dark));

				holder0.iv_folder.setImageResource(R.mipmap.folder_close);
			}
			break;

		case 1:

			if (convertView == null) {
				view = LayoutInflater.from(context).inflate(R.layout.item_topcard0,null);
				holder1 = new ViewHolder1();
				holder1.tvName = (TextView) view.findViewById(R.id.tvPost);
				holder1.ivArrow = (ImageView) view.findViewById(R.id.ivArrow);
				
				holder1.rlLayout = (LinearLayout) view.findViewById(R.id.rlLayout);
				holder1.line = view.findViewById(R.id.v_line);
				holder1.iv_reddot = (ImageView) view.findViewById(R.id.iv_reddot);
				view.setTag(holder1);
			} else {
				holder1 = (FlashCardAdapter.ViewHolder1) view.getTag();
			}

			holder1.tvName.setText(cardList.get(position).title);
			
			holder1.tvName.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);

			if (cardList.get(position).opened) {
				holder1.line.setVisibility(View.GONE);
			} else
				holder1.line.setVisibility(View.VISIBLE);
			if (cardList.get(position).ishaveNew) {
				holder1.iv_reddot.setVisibility(View.VISIBLE);
			} else
				holder1.iv_reddot.setVisibility(View.INVISIBLE);

			// Opened groups show the down arrow and a red title; closed groups show the up arrow
			// and dark text.
			if (cardList.get(position).opened) {

				holder1.tvName.setTextColor(context.getResources().getColor(
						R.color.myred));

				holder1.ivArrow
						.setImageResource(R.mipmap.orange_red_arrow_down);
			} else {

				holder1.tvName.setTextColor(context.getResources().getColor(
						R.color.sc_tv_color_dark));

				holder1.ivArrow.setImageResource(R.mipmap.orange_red_arrow_up);
			}
			break;

		case 2:
			
			if (convertView == null) {
				view = LayoutInflater.from(context).inflate(R.layout.item_topcard2,null);
				holder2 = new ViewHolder2();
				holder2.tvName = (TextView) view.findViewById(R.id.tvPost);
				holder2.tv_words = (TextView) view.findViewById(R.id.tv_words);
				view.setTag(holder2);
			} else {
				holder2 = (FlashCardAdapter.ViewHolder2) view.getTag();
			}

			// Card rows always use the dark colour and show the word count, so a count of 12
			// yields "12 Words".
			holder2.tvName.setText(cardList.get(position).title);
			holder2.tvName.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
			holder2.tvName.setTextColor(context.getResources().getColor(
					R.color.sc_tv_color_dark));

			if (cardList.get(position).count < 2) {

				holder2.tv_words.setText(cardList.get(position).count
						+ " Words");
			} else
				holder2.tv_words.setText(cardList.get(position).count
						+ " Words");
			break;

		case 3:

			if (convertView == null) {
				view = LayoutInflater.from(context).inflate(R.layout.item_topcard3,null);
				holder3 = new ViewHolder3();
				holder3.tvName = (TextView) view.findViewById(R.id.tvPost);
				view.setTag(holder3);
			} else {
				holder3 = (FlashCardAdapter.ViewHolder3) view.getTag();
			}

			// This row sets only the title and keeps whatever text size and colour its inflated
			// layout gives it.
			holder3.tvName.setText(cardList.get(position).title);
			break;

		case 4:

			// USER_CARD rows reuse the card layout and ViewHolder2 but keep their own view type,
			// so their recycled views stay in a pool separate from type 2.
			if (convertView == null) {
				view = LayoutInflater.from(context).inflate(R.layout.item_topcard2,null);
				holder2 = new ViewHolder2();
				holder2.tvName = (TextView) view.findViewById(R.id.tvPost);
				holder2.tv_words = (TextView) view.findViewById(R.id.tv_words);
				view.setTag(holder2);
			} else {
				holder2 = (FlashCardAdapter.ViewHolder2) view.getTag();
			}

			holder2.tvName.setText(cardList.get(position).title);
			holder2.tvName.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
			holder2.tvName.setTextColor(context.getResources().getColor(
					R.color.sc_tv_color_dark));

			if (cardList.get(position).count < 2) {

				holder2.tv_words.setText(cardList.get(position).count
						+ " Words");
			} else
				holder2.tv_words.setText(cardList.get(position).count
						+ " Words");
			break;
		}
		return view;
	}
	
	/**
	 * Caches the folder row's child views so findViewById runs once per inflated view rather than
	 * on every bind.
	 */
	public static class ViewHolder0 {
		View line;
		TextView tvName;
		ImageView iv_reddot,iv_folder;
		LinearLayout rlLayout;
	}

	public static class ViewHolder1 {
		View line;
		TextView tvName;
		ImageView ivArrow, iv_reddot;
		LinearLayout rlLayout;
	}

	/**
	 * Shared by view types 2 and 4, which inflate the same layout.
	 */
	public static class ViewHolder2 {
		TextView tvName, tv_words;
	}

	public static class ViewHolder3 {
		TextView tvName;
	}
	
	/**
	 * Maps the "fontSize" preference to a dimension resource id. A value of 1 gives
	 * tv_flashcards_size, 2 gives tv_flashcardn_size, and any other value gives
	 * tv_flashcardl_size. getView resolves the id to pixels.
	 */
	private int getTextSize(){
		int lag = PreferencesWrapper.getInstanse(context).getPreferenceIntValue("fontSize");
		int layoutId = 0;
		if (lag == 1) {
			layoutId = R.dimen.tv_flashcards_size;
		}else if (lag == 2) {
			layoutId = R.dimen.tv_flashcardn_size;
		}else {
			layoutId = R.dimen.tv_flashcardl_size;
		}
		return layoutId;
	}
}
