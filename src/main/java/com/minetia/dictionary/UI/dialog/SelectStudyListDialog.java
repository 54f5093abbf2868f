/*
 * A dialog for choosing what to include in study, in one of two modes picked by flash_story before
 * the view is built. In flash mode it builds a flat list of folder rows (type 0), each followed by
 * its fully purchased top categories (type 1). Otherwise it lists purchased stories (type 2). A
 * row is checked when its stored "pref_show_study"+name flag is false. Clicks edit the checks in
 * memory only, keeping each folder checked exactly when all of its children are. Done writes every
 * non-folder row back to preferences and sends message 0 to the handler from setHandler; Cancel
 * drops the edits.
 */
package com.minetia.dictionary.UI.dialog;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.DialogFragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.minetia.dictionary.PreferencesWrapper;
import com.minetia.dictionary.activity.activity.BaseActivity;
import com.minetia.dictionary.db.DataManageFactory;
import com.minetia.dictionary.db.IDAO;
import com.minetia.dictionary.db.IDataManage;
import com.minetia.dictionary.model.table.CardGroup;
import com.minetia.dictionary.model.table.CharacterBaseInfo;
import com.minetia.dictionary.model.table.Folderforcard;
import com.minetia.dictionary.model.table.Story;
import com.minetia.dictionary.model.table.TopCategory;
import com.minetia.dictionary.util.DMPUtil;
import com.minetia.dictionary.util.SafeArrayList;
import com.minetia.wcc.dictionary.R;

import java.util.ArrayList;

public class SelectStudyListDialog extends DialogFragment implements View.OnClickListener, AdapterView.OnItemClickListener {
    public CharacterBaseInfo word;
    /**
     * This is read only in onCreateView, so setFlash_story has to be called before the view is
     * created.
     */
    boolean flash_story = false;
    PreferencesWrapper pref;
    private ArrayList<Story> storyList;
    private final SafeArrayList<TopCategory> topCategoryList = new SafeArrayList<TopCategory>();
    private ArrayList<Folderforcard> folderforcardList;
    /**
     * A flat, ordered row list. A folder's children are the rows after it up to the next type 0
     * row, and onItemClick and the adapter both rely on this layout.
     */
    ArrayList<Library> namelist;
    /**
     * One row. type is 0 for a folder, 1 for a category, 2 for a story. check means the row is
     * selected, which is the inverse of its stored preference flag.
     */
    class Library{
        public String name ;
        public boolean check;
        public int type;
        public Library(String name,boolean check,int type){
            this.name = name;
            this.check = check;
            this.type = type;
        }
    }
    private Handler handler;

    private ListView listView;
    private SelectStudyAdapter adapter;

    @Override
    public void onCreate(Bundle state) {
        super.onCreate(state);
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.giftDialog);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        BaseActivity baseAcitivity= ((BaseActivity)getActivity());
        // The host activity must be a BaseActivity, or the cast above throws ClassCastException.
        pref = baseAcitivity.pref;
        View view = inflater.inflate(R.layout.dialog_select_studylist, null);
        listView = (ListView) view.findViewById(R.id.listview);
        Button btnOk = (Button) view.findViewById(R.id.btnDone);
        namelist = new ArrayList<SelectStudyListDialog.Library>();
        if(flash_story){
            IDataManage manageInstance = DataManageFactory.getDataManageInstance(0);
            topCategoryList.clear();
            topCategoryList.addAll(manageInstance.getTopCategory(null, 0));
            folderforcardList = IDAO.getFolderforcardList();
            // Walks backwards so remove(i) never shifts indices not yet visited. A category
            // survives only if its card group list is non-null and every group has been bought. A
            // null list removes it; an empty list keeps it.
            for(int i =topCategoryList.size()-1;i>=0;i--){
                ArrayList<CardGroup> groupByTopCategory = manageInstance.getCardGroupByTopCategory(topCategoryList.get(i));
                boolean allBuy = false;
                if(groupByTopCategory!=null){
                    allBuy= true;
                    for(int j = groupByTopCategory.size()-1;j>=0;j--){
                        if(!groupByTopCategory.get(j).isHaveBuy()){
                            allBuy = false;
                        }
                    }
                }
                if(!allBuy){
                    topCategoryList.remove(i);
                }
            }
            // Each folder's header row is appended first. Its categories follow in reverse
            // topCategoryList order, because j counts down.
            for(int i = 0; i < folderforcardList.size();i++){
                Folderforcard folderforcard = folderforcardList.get(i);
                Library library = new Library(folderforcard.name, false, 0);
                namelist.add(library);
                // temp becomes the AND of the child checks. It starts true and turns false on the
                // first unchecked child.
                boolean temp = true;
                boolean addToView = false;
                for(int j = topCategoryList.size()-1;j>=0;j--){
                    TopCategory topCategory = topCategoryList.get(j);
                    if (topCategory.folder_id == folderforcard.getId()) {
                        boolean study = !pref.getPreferenceBooleanValue("pref_show_study" + topCategory.getName());
                        if (temp&&study) {
                            temp = true;
                        }else {
                            temp = false;
                        }
                        namelist.add(new Library(topCategory.getName(),
                                study, 1));
                        addToView = true;
                    }                
                }
                library.check = temp;
                // With no matching category, the header is still the last row added, so dropping
                // the last element removes exactly that folder.
                if (!addToView) {
                    namelist.remove(namelist.size() - 1);
                }
            }
        }
        else{
            storyList = DMPUtil.getDBManager().getAllStory();
            for (int i = 0; i < storyList.size(); i++) {
                // In story mode only purchased stories are listed, and each starts checked when
                // its flag is not set.
                if (storyList.get(i).isHaveBuy()) {
                    namelist.add(new Library(storyList.get(i).getName(),
                            !pref.getPreferenceBooleanValue("pref_show_study" + storyList.get(i).getName()),2));
                }
            }
        }

        if (namelist.size() > 4) {
            listView.setLayoutParams(new LinearLayout.LayoutParams(-1, dipToPx(180)));
        }
         // The adapter reads namelist directly, so namelist must be complete before this point.
         adapter = new SelectStudyAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        btnOk.setOnClickListener(this);
        view.findViewById(R.id.btnCancel).setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        Message msg;
        switch (v.getId()) {
            case R.id.btnCancel:
                this.dismiss();
                break;
            case R.id.btnDone:
                this.dismiss();
                // Folder rows have no preference of their own and are skipped. An unchecked row
                // stores true, a checked row stores false.
                for(Library library : namelist){
                    if (library.type != 0) {
                        if (!library.check) {
                            pref.setPreferenceBooleanValue("pref_show_study"+library.name, true);
                        }else {
                            pref.setPreferenceBooleanValue("pref_show_study"+library.name, false);
                        }
                    }
                }
                msg = handler.obtainMessage(0);
                handler.sendMessage(msg);
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> arg0, View arg1, int position,
                            long arg3) {
        // The position maps straight into namelist, because the adapter's count is
        // namelist.size().
        Library library = namelist.get(position);
        library.check = !library.check;
        // Toggling a folder copies its new state to every following row until the next folder or
        // the end of the list.
        if (library.type == 0) {
            for (int i = 1;position+i<namelist.size()&&namelist.get(position+i).type!=0;i++) {
                namelist.get(position+i).check = library.check;
            }
        }else if (library.type == 1) {
            // Toggling a category recomputes the parent folder as the AND of this row and its
            // siblings below and above.
            boolean temp = library.check;
            for (int i = 1;position+i<namelist.size()&&namelist.get(position+i).type!=0;i++) {
                if (temp&&namelist.get(position+i).check) {
                    temp = true;
                }else {
                    temp = false;
                }
            }
            int i = 1;
            // The loop stops before index 0, which is safe because the first row in flash mode is
            // always a folder. For rows [F, A, B] and a click on B at 2: i=1 visits A, i=2 fails
            // 2-2>0, and position-i=0 lands on F.
            for (;position-i>0&&namelist.get(position-i).type!=0;i++) {
                if (temp&&namelist.get(position-i).check) {
                    temp = true;
                }else {
                    temp = false;
                }
            }
            // the entry reached walking upwards is the owning folder
            namelist.get(position -i).check = temp;
        }else if (library.type == 2) {
        }
        adapter.notifyDataSetChanged();
        return;
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    public ListView getListView() {
        return listView;
    }

    public class SelectStudyAdapter extends BaseAdapter {
        private ViewHolder viewHolder;

        @Override
        public int getCount() {
            return namelist == null ? 0 : namelist.size();
        }

        /**
         * The dialog never goes through getItem or getItemId; rows are read from namelist by
         * position.
         */
        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = View.inflate(getActivity(), R.layout.item_quicklist_select, null);
                viewHolder = new ViewHolder();
                viewHolder.ivMark = (CheckBox) convertView.findViewById(R.id.ivMark);
                viewHolder.tvName = (TextView) convertView.findViewById(R.id.tvPost);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            viewHolder.tvName.setText(namelist.get(position).name);
            // Every branch resets colour, padding and drawable, because a recycled view may still
            // carry a folder's red text and icon or a category's 50px indent.
            if (namelist.get(position).type == 0) {
                Drawable drawable = getResources().getDrawable(R.mipmap.folder_open);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                viewHolder.tvName.setTextColor(Color.RED);
                viewHolder.tvName.setPadding(0, 0, 0, 0);
                viewHolder.tvName.setCompoundDrawables(drawable, null, null, null);
            }else if(namelist.get(position).type == 1){
                viewHolder.tvName.setTextColor(Color.BLACK);
                viewHolder.tvName.setPadding(50, 0, 0, 0);
                viewHolder.tvName.setCompoundDrawables(null, null, null, null);
            }else if (namelist.get(position).type == 2) {
                viewHolder.tvName.setTextColor(Color.BLACK);
                viewHolder.tvName.setPadding(0, 0, 0, 0);
                viewHolder.tvName.setCompoundDrawables(null, null, null, null);
            }
            // The checkbox is re-set on every bind from the model, so a recycled row never shows a
            // stale tick.
            if (namelist.get(position).check) {
				viewHolder.ivMark.setChecked(true);
			}else {
				viewHolder.ivMark.setChecked(false);
			}
            return convertView;
        }

        private class ViewHolder {
            TextView tvName;
            CheckBox ivMark;
        }
    }

    /**
     * Same rounding as elsewhere: 180dp at density 1.5 gives 270.5, which becomes 270.
     */
    private int dipToPx(int dip) {
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        float scale = metrics.density;
        return (int) (dip * scale + 0.5f);
    }

	public boolean isFlash_story() {
		return flash_story;
	}

	/**
	 * Must be called before the view is created to take effect.
	 */
	public void setFlash_story(boolean flash_story) {
		this.flash_story = flash_story;
	}
}
