/*
 * Frameless busy dialog whose text view shows mStrName when the caller sets it before the view is
 * created; otherwise the layout's own text stays.
 */
package com.minetia.dictionary.UI.dialog;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.minetia.wcc.dictionary.R;

public class SearchDialog extends DialogFragment {
	public String mStrName = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setStyle(STYLE_NO_FRAME, R.style.searchDialog);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.dialog_searching, null);

		// Setting the field after creation has no effect until the view is built again.
		if (mStrName != null) {
			TextView tv = (TextView) v.findViewById(R.id.textView1);
			tv.setText(mStrName);
		}
		return v;
	}
}
