/*
 * Pops up a close-up of the character tapped in a DefinitionActivity, drawn at the tapped spot,
 * with its pinyin, its definition and controls to search, copy, play sound or toggle the quick
 * list. The caller fills locations, and optionally charSizeByNum, before showing. onStart moves
 * the window to the tapped y, and onCreateView indents the character by x. The selected character
 * comes from the activity's DefAdapter, and its full entry is looked up from the database into
 * characterInfo, which onClick uses for each control. When no entry is found, all four controls
 * are disabled.
 */
package com.minetia.dictionary.UI.dialog;

import android.app.Service;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.minetia.dictionary.PreferencesWrapper;
import com.minetia.dictionary.activity.activity.BaseActivity;
import com.minetia.dictionary.activity.activity.DefinitionActivity;
import com.minetia.dictionary.activity.activity.SearchResultActivity;
import com.minetia.dictionary.activity.adapter.DefAdapter;
import com.minetia.dictionary.model.table.CharacterBaseInfo;
import com.minetia.dictionary.util.DMPUtil;
import com.minetia.dictionary.view.CharacterUnitView;
import com.minetia.wcc.dictionary.R;

public class SelectDialog extends DialogFragment implements OnClickListener {
	public CharacterBaseInfo selectCharInfo;
	/**
	 * Zero means the character view's normal size; any other value is passed to setCharSizeByNum.
	 */
	public int charSizeByNum;
	private DefAdapter adapter;
	/**
	 * Screen position of the tapped character: [0] is x, used as the left margin, and [1] is y,
	 * used for the window offset. Null makes onStart skip positioning and onCreateView dismiss.
	 */
	public int[] locations;
	/**
	 * Null when the lookup finds nothing; onClick reads it for each control, which is why the
	 * controls are disabled in that case.
	 */
	private CharacterBaseInfo characterInfo;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setStyle(STYLE_NO_FRAME, R.style.selectDialog);
		setCancelable(true);
	}

	@Override
	public void onStart() {
		super.onStart();
		if (getDialog() == null || locations == null) {
			return;
		}
		// Tapping outside the popup closes it as well.
		getDialog().setCanceledOnTouchOutside(true);

		Window window = getDialog().getWindow();
		// Animations are off, so the popup appears in place at once.
		window.setWindowAnimations(0);
		WindowManager.LayoutParams windowParams = window.getAttributes();
		windowParams.gravity = Gravity.LEFT | Gravity.TOP;
		// Full width with left-top gravity, so the left margin set in onCreateView lines up with
		// screen x.
		windowParams.width = this.getResources().getDisplayMetrics().widthPixels;

		Rect rect = new Rect();
		View view = getActivity().getWindow().getDecorView();
		view.getWindowVisibleDisplayFrame(rect);
		// Window y counts from the top of the visible frame. Example: a character at screen y 300
		// under a frame top of 75 places the window at y 225.
		windowParams.y = locations[1] - rect.top;
		window.setAttributes(windowParams);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Re-created with its activity: the tapped character is gone, so the popup closes.
		if (locations == null) {
			dismissAllowingStateLoss();
			return null;
		}
		View v = inflater.inflate(R.layout.dialog_select, null);
		v.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// A tap on the popup background closes it only when BaseActivity.checkStateLoss
				// returns true.
				if (((BaseActivity) getActivity()).checkStateLoss()) {
					dismiss();
				}
			}
		});
		// The adapter is taken only from a DefinitionActivity; the lookups below read from it.
		if (getActivity() instanceof DefinitionActivity) {
			adapter = ((DefinitionActivity) getActivity()).getDefAdapter();
		}

		CharacterUnitView charView = (CharacterUnitView) v
				.findViewById(R.id.charView);
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(0, 0);
		// Only the left margin is set here, placing the character at the tapped x.
		layoutParams.leftMargin = locations[0];

		charView.setLayoutParams(layoutParams);
		if (charSizeByNum != 0) {
			charView.setCharSizeByNum(charSizeByNum);
		} else {
			charView.setNomalSize();
		}
		charView.setNoPinyin(true);
		charView.setSelect(true);
		// Draws just the selected character, with its pinyin hidden, copying the advanced flag
		// from the adapter's selected view.
		charView.setText(adapter.getSelectView().getCharacter(), "", "");
		charView.setShowPinyin(false);
		if (adapter.getSelectView().isAdvanced()) {
			charView.setAdvanced(true);
		} else {
			charView.setAdvanced(false);
		}

		ImageView btnSearch = (ImageView) v.findViewById(R.id.btnSearch);
		btnSearch.setOnClickListener(this);

		ImageView btnCopy = (ImageView) v.findViewById(R.id.btnCopy);
		btnCopy.setOnClickListener(this);

		// Looks up the full entry for the adapter's selected character and index, passing !isTc as
		// the third argument.
		characterInfo = DMPUtil.getDBManager().getOneCharacterInfoFromWords(
				adapter.getSelectCharInfo(), adapter.getSelectIndex(),
				!adapter.isTc());
		
		CheckBox cbAdd = (CheckBox) v.findViewById(R.id.cb_add);
		ImageView btnVoice = (ImageView) v.findViewById(R.id.btnVoice);
		
		cbAdd.setChecked(false);
		// With no entry, the view is returned early: the controls stay disabled, and the checkbox
		// and voice listeners are never attached.
		if(characterInfo  == null){

			cbAdd.setEnabled(false);
			btnVoice.setEnabled(false);
			btnCopy.setEnabled(false);
			btnSearch.setEnabled(false);
			return v;
		}
		
		// Starts the checkbox from the entry's current quick-list membership.
		if (DMPUtil.getDBManager().isInQuickList(characterInfo)) {
			cbAdd.setChecked(true);
		} else {
			cbAdd.setChecked(false);
		}

	
	
		TextView tvChar = (TextView) v.findViewById(R.id.tvChar);
		// With isTc, the Tc form is shown when it is non-empty, otherwise Sc; without isTc, Sc is
		// always shown.
		if (adapter.isTc()) {
			if (!TextUtils.isEmpty(characterInfo.getTc()))
				tvChar.setText(characterInfo.getTc());
			else
				tvChar.setText(characterInfo.getSc());
		} else
			tvChar.setText(characterInfo.getSc());

		tvChar.setTextColor(adapter.getSelectView().getToneColor());
		tvChar.setTextSize(TypedValue.COMPLEX_UNIT_PX, getActivity().getResources().getDimension(
				getTextSizeId()));
		
		TextView tvPinyin = (TextView) v.findViewById(R.id.tvPinyin);
		// isTone selects the toned pinyin; otherwise the numbered form is shown.
		if (adapter.isTone())
			tvPinyin.setText(characterInfo.getPinyinTone());
		else
			tvPinyin.setText(characterInfo.getPinyinNum());
		tvPinyin.setTextSize(TypedValue.COMPLEX_UNIT_PX, getActivity().getResources().getDimension(
				getPinyinSizeId()));
		
		
		TextView tvDef = (TextView) v.findViewById(R.id.tvDef);
		tvDef.setText(characterInfo.getDefinition());
		tvDef.setTextSize(TypedValue.COMPLEX_UNIT_PX, getActivity().getResources().getDimension(
				getDefSizeId()));

		cbAdd.setOnClickListener(this);
		btnVoice.setOnClickListener(this);

		return v;
	}

	/**
	 * 获取对应字体大小设置
	 */
	private int getTextSizeId() {
		// fontSize 1 selects the "s" dimension, 2 the "n" dimension, and any other value the "l"
		// dimension.
		int statue = PreferencesWrapper.getInstanse(getActivity())
				.getPreferenceIntValue("fontSize");
		int id;
		if (statue == 1) {
			id = R.dimen.tv_selectdialogs_size;
		} else if (statue == 2) {
			id = R.dimen.tv_selectdialogn_size;
		} else {
			id = R.dimen.tv_selectdialogl_size;
		}
		return id;
	}

	/**
	 * Same 1, 2 or other mapping as getTextSizeId, applied to the pinyin dimensions.
	 */
	private int getPinyinSizeId() {
		int statue = PreferencesWrapper.getInstanse(getActivity())
				.getPreferenceIntValue("fontSize");
		int id;
		if (statue == 1) {
			id = R.dimen.tv_selectpinyins_size;
		} else if (statue == 2) {
			id = R.dimen.tv_selectpinyinn_size;
		} else {
			id = R.dimen.tv_selectpinyinl_size;
		}
		return id;
	}

	/**
	 * Same mapping again, applied to the definition dimensions.
	 */
	private int getDefSizeId() {
		int statue = PreferencesWrapper.getInstanse(getActivity())
				.getPreferenceIntValue("fontSize");
		int id;
		if (statue == 1) {
			id = R.dimen.tv_selectdialogdefs_size;
		} else if (statue == 2) {
			id = R.dimen.tv_selectdialogdefn_size;
		} else {
			id = R.dimen.tv_selectdialogdefl_size;
		}
		return id;
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.btnCopy:
			// Copies the same form that is displayed: Tc when isTc is set and Tc is non-empty,
			// else Sc, passed through the view tag to the clipboard.
			if (adapter.isTc() && !TextUtils.isEmpty(characterInfo.getTc())) {
				v.setTag(characterInfo.getTc());
			} else {
				v.setTag(characterInfo.getSc());
			}
			((ClipboardManager) getActivity().getSystemService(
					Service.CLIPBOARD_SERVICE)).setText((String) v.getTag());

			DMPUtil.showWhiteToast(((BaseActivity) getActivity()).lanPref
					.getPreferenceStringValue("common_txt_copiedtoclipboard"));
			break;

		case R.id.btnSearch:
			// Closes the popup, then opens SearchResultActivity with the Tc-else-Sc text and logs
			// the analytics event.
			dismiss();
			String searchText;
			searchText = characterInfo.getSc();
			if (adapter.isTc() && !TextUtils.isEmpty(characterInfo.getTc())) {
				searchText = characterInfo.getTc();
			}
			intent = new Intent(getActivity(), SearchResultActivity.class);
			intent.putExtra("searchText", searchText);
			startActivity(intent);
			
			FlurryAgent.logEvent("User_click_on_search_button_details");

			break;

		case R.id.cb_add:
			// The entry reaches BaseActivity.clickAdd as the checkbox's tag.
			v.setTag(characterInfo);
			((BaseActivity) getActivity()).clickAdd((CheckBox) v);
			break;

		case R.id.btnVoice:
			v.setTag(characterInfo);
			// Plays the entry's sound files only when the activity has a voiceUtil.
			if (((BaseActivity) getActivity()).voiceUtil != null)
				((BaseActivity) getActivity()).voiceUtil.start(((BaseActivity) getActivity()), characterInfo.getSound_files_play(), true);

			break;

		default:
			break;
		}

	}

}
