/*
 * A dialog that lets the user tick which of their groups a word should belong to. Ticks and
 * unticks are collected as pending add and delete lists, and these are written to the data layer
 * only when Done is pressed. onCreateView loads every group, builds the adapter around the word
 * and starts both pending lists empty. Each row click flips that row's checkbox and moves its
 * group from one list to the other. Creating a new list opens a second dialog whose result comes
 * back through a local Handler. Cancel and Done both send message 0 to the handler given to
 * setHandler, so setHandler must be called before either button is pressed.
 */
package com.minetia.dictionary.UI.dialog;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.DialogFragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.minetia.core.util.LanguagePreferences;
import com.minetia.dictionary.activity.activity.BaseActivity;
import com.minetia.dictionary.adapter.SelectQuicklistAdapter;
import com.minetia.dictionary.db.DataManageFactory;
import com.minetia.dictionary.model.table.CharacterBaseInfo;
import com.minetia.dictionary.model.table.MyGroup;
import com.minetia.wcc.dictionary.R;

import java.util.ArrayList;

public class SelectQuickListDialog extends DialogFragment implements View.OnClickListener, AdapterView.OnItemClickListener {
    /**
     * This field is never assigned in this class. It is read when the view is built and again when
     * Done saves the changes.
     */
    public CharacterBaseInfo word;
    private Handler handler;

    /**
     * The list that onItemClick positions index into.
     */
    private ArrayList<MyGroup> allGroups;
    /**
     * The pending changes. Each toggle adds the group to one of these lists and removes it from
     * the other, so a toggled group sits in at most one of them.
     */
    private ArrayList<MyGroup> addGroup;
    private ArrayList<MyGroup> deleteGroup;

    private ListView listView;
    private SelectQuicklistAdapter adapter;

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
        View view = inflater.inflate(R.layout.dialog_select_quicklist, null);


        TextView tvTitle = (TextView) view.findViewById(R.id.tvDialogTitle);
        listView = (ListView) view.findViewById(R.id.listview);
        Button btnCancel = (Button) view.findViewById(R.id.btnCancel);
        Button btnDone = (Button) view.findViewById(R.id.btnDone);
        Button btnCreateNewList = (Button) view.findViewById(R.id.btnCreateNewList);
        allGroups = DataManageFactory.getDataManageInstance(0).getAllMyGroup();
        // Past four groups the list is capped at 180dp so it scrolls instead of stretching the
        // dialog. The -1 width is MATCH_PARENT.
        if (allGroups.size() > 4) {
            listView.setLayoutParams(new LinearLayout.LayoutParams(-1, dipToPx(180)));
        }
        adapter = new SelectQuicklistAdapter(getActivity(), allGroups, word);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        LanguagePreferences preferences = LanguagePreferences.getInstanse(getActivity());
        tvTitle.setText(preferences.getPreferenceStringValue("app_flashcard_title_adwotoanli"));
        btnCancel.setText(preferences.getPreferenceStringValue("app_button_cancel"));
        btnDone.setText(preferences.getPreferenceStringValue("app_button_done"));
        btnCreateNewList.setOnClickListener(this);
        btnCancel.setOnClickListener(this);
        btnDone.setOnClickListener(this);
        // Both lists are created fresh whenever the view is built, so selections made before the
        // view is recreated are lost.
        deleteGroup = new ArrayList<MyGroup>();
        addGroup = new ArrayList<MyGroup>();
        return view;
    }

    @Override
    public void onClick(View v) {
        Message msg;
        switch (v.getId()) {
            case R.id.btnCreateNewList:
                Bundle bundle = new Bundle();
                bundle.putSerializable("word", word);
                // This Handler is built on the thread that runs onClick and expects the created
                // group as msg.obj.
                Handler h = new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        // The new group goes to the top of the list and is only a pending
                        // addition; it is not saved until Done.
                        adapter.groupList.add(0, (MyGroup) msg.obj);
                        if (adapter.groupList.size() > 4) {
                            listView.setLayoutParams(new LinearLayout.LayoutParams(-1, dipToPx(180)));
                        }
                        addGroup.add((MyGroup) msg.obj);
                        adapter.setData(addGroup, deleteGroup);
                        adapter.notifyDataSetChanged();
                    }
                };
                ((BaseActivity) getActivity()).showCallBackDialog("CreateNewListDialog",
                        CreateNewListDialog.class, h, bundle);
                break;
            case R.id.btnCancel:
                // Cancel discards the pending lists but still signals the caller with the same
                // message code as Done.
                msg = handler.obtainMessage(0);
                handler.sendMessage(msg);
                this.dismissAllowingStateLoss();
                break;
            case R.id.btnDone:
                this.dismiss();
                // Both pending lists are applied in one call. The call comes after dismiss and
                // reads fields the fragment still holds.
                DataManageFactory.getDataManageInstance(0).addOrRemoveQuick(addGroup, deleteGroup, word);
                msg = handler.obtainMessage(0);
                handler.sendMessage(msg);
                break;
            default:
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        CheckBox checkbox = ((CheckBox) view.findViewById(R.id.ivMark));
        // The row's checkbox is flipped first, and its new state decides which pending list
        // receives the group.
        checkbox.setChecked(!checkbox.isChecked());
        MyGroup group = allGroups.get(position);
        if (!checkbox.isChecked()) {
            deleteGroup.add(group);
            addGroup.remove(group);
        } else {
            addGroup.add(group);
            deleteGroup.remove(group);
        }
        adapter.setData(addGroup, deleteGroup);
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    public ListView getListView() {
        return listView;
    }

    public SelectQuicklistAdapter getAdapter() {
        return adapter;
    }

    /**
     * Rounds to the nearest pixel. For example, 180dp at density 2.0 gives 360.5, which truncates
     * to 360.
     */
    private int dipToPx(int dip) {
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        float scale = metrics.density;
        return (int) (dip * scale + 0.5f);
    }
}
