/*
 * A frameless searching dialog that the user cannot cancel; its text view shows mStrName when that
 * field is set before the view is created.
 */
package com.minetia.dictionary.UI.dialog;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.minetia.wcc.dictionary.R;

public class LoadingDialog extends DialogFragment {

	public String mStrName = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setStyle(DialogFragment.STYLE_NO_FRAME, R.style.searchDialog);
		// Back presses and outside touches cannot close it, so the caller must dismiss it.
		setCancelable(false);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.dialog_searching, null);
		// When mStrName is null, the layout's own text stays.
		if (mStrName != null) {
			((TextView) v.findViewById(R.id.textView1)).setText(mStrName);
		}
		return v;
	}
}
