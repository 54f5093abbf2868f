/*
 * An action sheet for one of the user's groups, with groupName and groupSyncID set by the caller
 * before showing. Edit asks the host BaseActivity to show EditMyGroupDialog with both values in a
 * Bundle. Delete opens a confirmation two-button dialog whose handler, on message 1, removes the
 * group, its learn target and its word mappings, then reopens the flashcard fragment. Cancel only
 * dismisses. The host activity must be a BaseActivity for the edit and delete paths to work.
 */
package com.minetia.dictionary.UI.dialog;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.DialogFragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.minetia.core.util.LanguagePreferences;
import com.minetia.dictionary.activity.activity.BaseActivity;
import com.minetia.dictionary.activity.activity.MainActivity;
import com.minetia.dictionary.activity.fragment.NewStudyFlashCardFragment;
import com.minetia.dictionary.db.DataManageFactory;
import com.minetia.wcc.dictionary.R;

public class OperateMyGroupDialog extends DialogFragment implements
		OnClickListener {
	private LanguagePreferences pref;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setStyle(DialogFragment.STYLE_NO_FRAME, R.style.giftDialog);
	}

	@Override
	public void onStart() {
		super.onStart();
		DisplayMetrics mDisplayMetrics = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay()
				.getMetrics(mDisplayMetrics);
		Window window = getDialog().getWindow();
		// Full display width; the height is kept at the window's current value.
		window.setLayout(mDisplayMetrics.widthPixels, getDialog().getWindow()
				.getAttributes().height);
	}

	/**
	 * Public fields written by the caller; groupSyncID is the key for all three deletions and is
	 * passed on to the edit dialog.
	 */
	public String groupName;
	public String groupSyncID;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.dialog_operate_my_group, null);
		TextView tvTitle;
		Button btEdit;
		Button btRemove;
		Button btCancle;
		tvTitle = (TextView) view.findViewById(R.id.tvDialogTitle);
		btEdit = (Button) view.findViewById(R.id.btEdit);
		btRemove = (Button) view.findViewById(R.id.btRemove);
		btCancle = (Button) view.findViewById(R.id.btCancle);
		tvTitle.setText(groupName);
		// The preferences are assigned here, and onClick reads them; a click can only arrive once
		// this view exists, so they are set by then.
		this.pref = LanguagePreferences.getInstanse(getActivity());
		btEdit.setText(this.pref
				.getPreferenceStringValue("app_button_edit"));
		btRemove.setText(this.pref
				.getPreferenceStringValue("app_button_delete"));
		btCancle.setText(this.pref
				.getPreferenceStringValue("app_button_cancel"));

		btEdit.setOnClickListener(this);
		btRemove.setOnClickListener(this);
		btCancle.setOnClickListener(this);

		return view;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btCancle:
			dismiss();
			break;
		case R.id.btEdit:
			dismiss();
			// These keys are how the edit dialog receives the group's name and sync id.
			Bundle data = new Bundle();
			data.putString("groupName", groupName);
			data.putString("groupSyncID", groupSyncID);
			((BaseActivity) getActivity()).showDialog("editMyGroup",
					EditMyGroupDialog.class, data);
			break;
		case R.id.btRemove:
			// This dialog closes before the confirmation dialog is shown in its place.
			dismiss();

			String strDialogTitle = this.pref
					.getPreferenceStringValue("app_flashcard_title_deli");
			String dialogToast = this.pref
					.getPreferenceStringValue("app_flashcard_content_deli");
			String negative = this.pref
					.getPreferenceStringValue("app_button_cancel");
			// The flashcard fragment is looked up by its class-name tag through the static
			// MainActivity reference when Delete is tapped, before the user confirms, and is
			// captured for the handler.
			final NewStudyFlashCardFragment mStudyFlashCardFragment = (NewStudyFlashCardFragment) (MainActivity.mainActivity
					.getSupportFragmentManager()
					.findFragmentByTag(
							NewStudyFlashCardFragment.class.getName()));
			String positive = this.pref
					.getPreferenceStringValue("app_button_delete");
			// Created on the thread handling the click, so the handler uses that thread's looper
			// and the deletions run there when the confirm dialog reports back.
			Handler twoBtnsDialogCallBackHandler = new Handler() {
				@Override
				public void handleMessage(android.os.Message msg) {
					switch (msg.what) {
					// Only code 1 triggers deletion; every other code leaves the data untouched.
					case 1:
						// delete the group together with its learn target and word mappings
						DataManageFactory.getDataManageInstance(0).deleteGroup(
								groupSyncID);
						DataManageFactory.getDataManageInstance(0)
								.deleteLearntargetBySyncId(groupSyncID);
						DataManageFactory.getDataManageInstance(0)
								.deleteMyGroupWordMappingByGroupId(groupSyncID);
						// Reopened after all three deletions so the fragment reloads without the
						// removed group.
						mStudyFlashCardFragment.reOpen();
						break;
					default:
						break;
					}
				}
			};

			((BaseActivity) getActivity()).showTwoBtnsDialog("deleteMyGroup",
					strDialogTitle, dialogToast, negative, positive,
					twoBtnsDialogCallBackHandler, -1);
			break;
		}
	}
}
