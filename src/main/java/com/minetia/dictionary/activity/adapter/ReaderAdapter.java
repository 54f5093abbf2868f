/*
 * Lays out reader text as ListView rows, where each row is a list of CharacterBean shown as one
 * CharacterUnitView per character inside the row's LinearLayout. Display options (traditional or
 * simplified, tone marks or numbers, tone colour) are read from preferences once in the
 * constructor. Pinyin visibility can change later through setShowPinyin. Each character view
 * carries an integer tag that groups characters into words. A tap collects the attached views of
 * the same word into selectViewList and asks the activity to open a SelectWordDialog with those
 * views and that word's CharacterBaseInfo.
 */
package com.minetia.dictionary.activity.adapter;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.minetia.core.util.LanguagePreferences;
import com.minetia.dictionary.PreferencesWrapper;
import com.minetia.dictionary.UI.dialog.SelectWordDialog;
import com.minetia.dictionary.activity.activity.ReaderActivity;
import com.minetia.dictionary.model.CharacterBean;
import com.minetia.dictionary.model.table.CharacterBaseInfo;
import com.minetia.dictionary.view.CharacterUnitView;
import com.minetia.dictionary.view.GuideView;
import com.minetia.wcc.dictionary.R;

import java.util.ArrayList;

public class ReaderAdapter extends BaseAdapter implements CharacterUnitView.OnCharViewClickListener
{   
    private boolean isAdvanced=false;
    /**
     * 正簡體
     */
    private boolean isTc=false;
    /**
     * 聲調
     */
    private boolean isTone = false;
    /**
     * 聲色
     */
    private boolean isToneColor = false;
    /**
     * 是否顯示拼音
     */
    private boolean showPinyin;
    private PreferencesWrapper pref;
    
    /**
     * Holds one inner list per ListView row, indexed by position. setData swaps it without
     * notifying, so the list only refreshes once notifyDataSetChanged is called afterwards.
     */
    private ArrayList<ArrayList<CharacterBean>> rowList;
	private ReaderActivity activity;
	
	/**
	 * Indexed by word number, which is the tag divided by 50, in onClickChar.
	 */
	private ArrayList<CharacterBaseInfo> characterInfoList;
	/**
	 * Word index of the last accepted tap; stays 0 until the first one.
	 */
	private int selectWordPosition = 0;
	/**
	 * Reused across taps: it is cleared and refilled on each accepted click, so a reference
	 * obtained from getSelectViewList sees the newest selection.
	 */
	private ArrayList<CharacterUnitView> selectViewList = new ArrayList<CharacterUnitView>();
	private ListView listView;
	private int openTime;
	/**
	 * Set only when the first-run guide is shown for the first character of row 0; null otherwise.
	 */
	View mFirstView;

	public ReaderAdapter(ReaderActivity activity, ArrayList<ArrayList<CharacterBean>> rowList, ListView listView, boolean showPinyin, 
			ArrayList<CharacterBaseInfo> characterInfoList) {

		this.activity = activity;
		this.rowList = rowList;
		this.listView = listView;
		this.characterInfoList = characterInfoList;
		pref = PreferencesWrapper.getInstanse(activity.getApplicationContext());
	    isAdvanced = pref.getPreferenceBooleanValue("advanced_character");
	    isTc = pref.getPreferenceBooleanValue("characters_set");
	    isTone = pref.getPreferenceBooleanValue("tone_display");
	    isToneColor=pref.getPreferenceBooleanValue("tone_color");
		
		this.showPinyin = showPinyin;
	}
	
	public void setData(ArrayList<ArrayList<CharacterBean>> rowList) {
		this.rowList = rowList;
	}

	@Override
	public int getCount() {
		return rowList.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}
	
	public View getFirstview(){
		return mFirstView;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (null == convertView) {
			convertView = activity.getLayoutInflater().inflate(R.layout.item_reader, null);
		}
		LinearLayout linearLayout = (LinearLayout)convertView;
		
		// Removing every child first leaves the count at 0, so the loop below builds a new
		// CharacterUnitView for every character each time the row is bound.
		linearLayout.removeAllViews();
		
		if (rowList.get(position).size() > linearLayout.getChildCount()) {
			for (int i = linearLayout.getChildCount(); i < rowList.get(position).size(); i++) {
				CharacterUnitView characterUnitView = new CharacterUnitView(activity);
				
				
				// The && short-circuits, so the readerTime preference call runs only for the first
				// character of row 0, and the guide appears only when that call returns 1.
				if(position == 0 && i==0
						&&pref.getValueAddOne("readerTime")==1){
					mFirstView =characterUnitView;
					activity.showGuideDialog(characterUnitView, GuideView.ShowPlace.BOTTOM, 
							LanguagePreferences.getInstanse(activity.getApplicationContext()).getPreferenceStringValue("tutorial_txt_1cnreader"), true);
				}
				characterUnitView.setOnCharViewClickListener(this);
				characterUnitView.setSmallSize();
				characterUnitView.setToneColor(isToneColor);
				linearLayout.addView(characterUnitView);

			}
		} else if (rowList.get(position).size() < linearLayout.getChildCount()) {
			for (int i = rowList.get(position).size(); i < linearLayout.getChildCount(); i++) {
				linearLayout.getChildAt(i).setVisibility(View.GONE);
			}
		}
		
		
		// Visibility, tag and id are set on every bind so each view reflects its current bean; the
		// tag set here is what onClickChar finds through findViewWithTag.
		for (int i = 0; i < rowList.get(position).size(); i++) {
			CharacterBean bean = rowList.get(position).get(i);
			CharacterUnitView characterUnitView = (CharacterUnitView)linearLayout.getChildAt(i);
			characterUnitView.setVisibility(View.VISIBLE);
			characterUnitView.setShowPinyin(this.showPinyin);
			characterUnitView.setTag(bean.getTag());
			characterUnitView.setId(bean.getNum());
			characterUnitView.setAdvanced(bean.isAdvanced());

			// The displayed pinyin follows the tone setting, while the numbered form is always
			// passed as the third argument.
			String pinyin=isTone?bean.getPinyinTone():bean.getPinyinNum();
			characterUnitView.setText(isTc ? bean.getTc() : bean.getSc(), pinyin, bean.getPinyinNum());
			
		}
	
		return convertView;
	}
	
	
	/**
	 * 显示或隐藏拼音
	 */
	public void setShowPinyin(boolean showPinyin) {
		// Only a real change triggers the rebind and saves the value under "personSetting";
		// passing the current value does nothing.
		if (this.showPinyin != showPinyin) {
			this.showPinyin = showPinyin;
			notifyDataSetChanged();
			pref.setPreferenceBooleanValue("personSetting",this.showPinyin);
		}
	}

	public ArrayList<CharacterUnitView> getSelectViewList() {
		return selectViewList;
	}
	
	public int getSelectWordPosition() {
		return selectWordPosition;
	}
	
	
	@Override
	public void onClickChar(CharacterUnitView characterUnitView) {
		// Characters without pinyin are ignored and leave the previous selection untouched.
		if (TextUtils.isEmpty(characterUnitView.getPinyin())) {
			return;
		}
		
		/*
		 * 重置
		 */
		selectViewList.clear();
		
		
		// Example: tag 253 means word 5, offset 3. The first loop looks up tags 250 to 252 and
		// skips any it cannot find. The clicked view is added next, and the second loop walks from
		// 254 upward, stopping at the first missing tag or after 299.
		int position = (Integer) characterUnitView.getTag();
		Log.v("readeradapter", position+"");
		// tags encode word index * 50 + character offset within the word
		for (int i = 0; i < position % 50; i++) {
    		int itemIndex = position / 50 * 50 + i ;
    		// findViewWithTag searches only views currently attached to the ListView, so
    		// characters of the word that are scrolled out of sight are absent from the selection.
    		CharacterUnitView selectCase = (CharacterUnitView) listView.findViewWithTag(itemIndex);
    		if (null != selectCase) {
    			selectViewList.add(selectCase);
    		}
		}
		
		selectViewList.add(characterUnitView);
		for (int i = position % 50 + 1; i < 50; i++) {
			int itemIndex = position / 50 * 50 + i ;
			CharacterUnitView selectCase = (CharacterUnitView) listView.findViewWithTag(itemIndex);
			if (null == selectCase) {
				break;
			}
    		selectViewList.add(selectCase);
    	}
		
		// This index is used directly on characterInfoList, so word 5 needs at least six entries
		// there.
		selectWordPosition = position / 50;
		Bundle bundle = new Bundle();
		bundle.putSerializable("selectViewList", selectViewList);
		bundle.putSerializable("selectWord", characterInfoList.get(selectWordPosition));
		// The dialog is opened through the activity, with the view list and the word's info passed
		// in the bundle.
		activity.showCallBackDialog("selectWordDialog", SelectWordDialog.class,null,bundle);
		
	}
}
