/*
 * Lists the user's groups as rows, each with a checkbox showing whether one character belongs to
 * that group. getView builds each row from groupList and starts from the stored group mappings.
 * The pending add and delete lists passed in through setData then override that state on every
 * redraw.
 */
package com.minetia.dictionary.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.minetia.dictionary.DicApplication;
import com.minetia.dictionary.model.table.CharacterBaseInfo;
import com.minetia.dictionary.model.table.MyGroup;
import com.minetia.dictionary.model.table.MyGroupMapping;
import com.minetia.wcc.dictionary.R;

import java.util.ArrayList;

public class SelectQuicklistAdapter extends BaseAdapter {

    /**
     * Read on every getView call; a null list gives zero rows.
     */
    public ArrayList<MyGroup> groupList;
    private Context context;
    private ViewHolder viewHolder;
    private CharacterBaseInfo characterInfo;
    /**
     * The adapter keeps the caller's list references, so edits to them show once the list is
     * redrawn.
     */
    private ArrayList<MyGroup> addGroupList;
    private ArrayList<MyGroup> deleteGroupList;

    public SelectQuicklistAdapter(Context context, ArrayList<MyGroup> groupList,CharacterBaseInfo characterInfo) {
        this.context = context;
        this.groupList = groupList;
        this.characterInfo=characterInfo;
    }
    
    public int getCount() {
        return groupList == null ? 0 : groupList.size();
    }

    public Object getItem(int arg0) {
        return null;
    }

    public long getItemId(int position) {
        return 0;
    }

    /**
     * Row views are recycled through the ViewHolder stored as the view's tag, so every field set
     * here must be set on every call.
     */
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = View.inflate(context,
                    R.layout.item_quicklist_select, null);
            viewHolder = new ViewHolder();
            viewHolder.ivMark = (CheckBox) convertView
                    .findViewById(R.id.ivMark);
            viewHolder.tvName = (TextView) convertView
                    .findViewById(R.id.tvPost);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = ((ViewHolder) convertView.getTag());
        }
        viewHolder.tvName.setText(groupList.get(position).getTitle());
        
        String groupSyncID = groupList.get(position).getSyncID();
        // The mappings are fetched again for each row, so a change in the data manager shows on
        // the next redraw.
        ArrayList<MyGroupMapping> myGroupMappings = DicApplication.searchDataManager.getMappingsInMyGroup();
        // Cleared first because a recycled row may still be checked for another group.
        viewHolder.ivMark.setChecked(false);
        if (myGroupMappings != null) {
            for (MyGroupMapping mapping : myGroupMappings) {
            	 //判断当前字是否在组内
                if (mapping.containsWordInfo(characterInfo, groupSyncID)) {
                	viewHolder.ivMark.setChecked(true);
                    break;
                } else {
                	viewHolder.ivMark.setChecked(false);
                }
            }
        }
        
        //判断是否在添加标签的list中
        if (addGroupList != null && addGroupList.contains(groupList.get(position))){
        	// A group in both pending lists stays checked, because the delete test is only reached
        	// when the add test fails.
        	viewHolder.ivMark.setChecked(true);
        }else if(deleteGroupList != null && deleteGroupList.contains(groupList.get(position))){
        	viewHolder.ivMark.setChecked(false);
        }
        return convertView;
    }

    private class ViewHolder {
        CheckBox ivMark;
        TextView tvName;
    }
    
    /**
     * Should be called before the list is redrawn, so that getView applies these lists on top of
     * the stored mappings.
     */
    public void setData(ArrayList<MyGroup> addGroupList,ArrayList<MyGroup> deleteGroupList ){
    	this.addGroupList = addGroupList;
    	this.deleteGroupList = deleteGroupList;
    }

    private int dipToPx(int dip) {
        float density = context.getResources().getDisplayMetrics().density;
        return (int)((float)dip * density + 0.5F);
    }
}
