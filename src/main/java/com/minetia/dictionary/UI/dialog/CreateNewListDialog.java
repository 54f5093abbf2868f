package com.minetia.dictionary.UI.dialog;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.minetia.common.platforms.GBUserInfo;
import com.minetia.core.util.LanguagePreferences;
import com.minetia.dictionary.db.DataManageFactory;
import com.minetia.dictionary.db.IDataManage;
import com.minetia.dictionary.memberShip.MemberShipManager;
import com.minetia.dictionary.model.table.CharacterBaseInfo;
import com.minetia.dictionary.model.table.MyGroup;
import com.minetia.dictionary.util.DMPUtil;
import com.minetia.wcc.dictionary.R;

import java.util.ArrayList;

/**
 * Asks for the name of a new flash card list and creates it under the user's quick-list chapter.
 * When `word` is set, the word goes into the new list as well. On success the dialog closes and
 * the handler from setHandler gets message 1 with the new MyGroup in obj; when the list cannot be
 * made (no login, no unlimited-lists purchase, or the name is taken) it stays open with a toast.
 */
public class CreateNewListDialog extends DialogFragment implements View.OnClickListener {
    /**
     * Optional; set before the dialog is shown.
     */
    public CharacterBaseInfo word;
    private Handler handler;
    private EditText etGroupName;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.giftDialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_edit_group_name, null);
        LanguagePreferences pref = LanguagePreferences.getInstanse(getActivity());
        TextView tvTitle = (TextView) view.findViewById(R.id.tvDialogTitle);
        etGroupName = (EditText) view.findViewById(R.id.etGroupName);
        Button btnCancel = (Button) view.findViewById(R.id.btnCancel);
        Button btnDone = (Button) view.findViewById(R.id.btnDone);

        tvTitle.setText(pref.getPreferenceStringValue("app_button_crneli"));
        etGroupName.setHint(R.string.flashcards_txt_enternamehint);
        btnCancel.setText(pref.getPreferenceStringValue("app_button_cancel"));
        btnDone.setText(pref.getPreferenceStringValue("app_button_done"));

        btnCancel.setOnClickListener(this);
        btnDone.setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnCancel:
                dismiss();
                break;
            case R.id.btnDone:
                // Blank names are ignored, as on the edit-name screen.
                String name = etGroupName.getText().toString().trim();
                if (TextUtils.isEmpty(name)) {
                    return;
                }
                IDataManage dataManage = DataManageFactory.getDataManageInstance(0);
                MyGroup myGroup = dataManage.createMyGroup(name, getQuickListSyncId());
                if (myGroup == null) {
                    DMPUtil.showWhiteToast(getString(R.string.list_save_failed));
                    return;
                }
                if (word != null) {
                    ArrayList<MyGroup> addGroups = new ArrayList<MyGroup>();
                    addGroups.add(myGroup);
                    dataManage.addOrRemoveQuick(addGroups, new ArrayList<MyGroup>(), word);
                }
                dismiss();
                if (handler != null) {
                    Message msg = handler.obtainMessage(1, myGroup);
                    handler.sendMessage(msg);
                }
                break;
            default:
                break;
        }
    }

    /**
     * The quick-list chapter's sync id, built as the flash card screens build it: "myquick_list"
     * logged out, otherwise "<email>##myquick_list", or the user name when the email is empty.
     */
    private String getQuickListSyncId() {
        GBUserInfo userInfo = MemberShipManager.getInstance().getUserInfo();
        if (userInfo == null) {
            return "myquick_list";
        } else if (!TextUtils.isEmpty(userInfo.getEmail())) {
            return String.format("%s##myquick_list", userInfo.getEmail());
        } else {
            return String.format("%s##myquick_list", userInfo.getUserName());
        }
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }
}
