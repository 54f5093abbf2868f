/*
 * The dialog shows the shared group-name layout with its texts taken from LanguagePreferences, and
 * both buttons go to one onClick that tells them apart by view id. Cancel only dismisses. Done
 * trims the text, ignores it if blank, and asks the data manager to rename the group. It closes
 * the dialog and broadcasts the refresh only when the rename succeeds.
 */
package com.minetia.dictionary.UI.dialog;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.minetia.core.util.LanguagePreferences;
import com.minetia.dictionary.activity.fragment.NewStudyFlashCardFragment;
import com.minetia.dictionary.db.DataManageFactory;
import com.minetia.dictionary.util.DMPUtil;
import com.minetia.wcc.dictionary.R;

/**
 * Renames one group. The caller sets the public fields groupName and groupSyncID before showing
 * it: the field starts with groupName, and Done renames the group groupSyncID. After a rename the
 * flash card list is told to reload; a rename that is refused (the name is taken) keeps the dialog
 * open with a toast.
 */
public class EditMyGroupDialog extends DialogFragment implements View.OnClickListener {

    /**
     * Read when the view is created; if it is null the field stays empty and shows only the hint.
     */
    public String groupName;
    /**
     * Passed unchanged to editMyGroup; the dialog reads it nowhere else.
     */
    public String groupSyncID;
    private EditText etGroupName;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // No frame, so the inflated layout's own title bar and buttons make up the whole dialog.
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

        tvTitle.setText(pref.getPreferenceStringValue("app_button_edit"));
        etGroupName.setHint(R.string.flashcards_txt_enternamehint);
        if (groupName != null) {
            etGroupName.setText(groupName);
            // Puts the cursor after the last character, so typing extends the old name.
            etGroupName.setSelection(groupName.length());
        }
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
                // Trimming makes a name of spaces count as empty, and that is ignored with no
                // toast.
                String name = etGroupName.getText().toString().trim();
                if (TextUtils.isEmpty(name)) {
                    return;
                }
                // The dialog is dismissed only after a true result, so the member can change the
                // text and press Done again.
                if (!DataManageFactory.getDataManageInstance(0).editMyGroup(groupSyncID, name)) {
                    DMPUtil.showWhiteToast(getString(R.string.list_save_failed));
                    return;
                }
                // Keeps the field in step with the stored name if this fragment is shown again.
                groupName = name;
                dismiss();
                // The intent carries only the action, not the group or its new name.
                getActivity().sendBroadcast(new Intent(NewStudyFlashCardFragment.Action_Refresh));
                break;
            default:
                break;
        }
    }
}
