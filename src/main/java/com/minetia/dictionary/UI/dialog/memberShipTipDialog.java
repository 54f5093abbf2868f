/*
 * Shows a full-width tip dialog with an optional title, a content text and one button that closes
 * it. The caller sets the public title, content and button fields. They are written to the saved
 * state and read back in onCreate so the texts survive recreation, and onCreateView applies them
 * to the layout.
 */
package com.minetia.dictionary.UI.dialog;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.minetia.wcc.dictionary.R;

public class memberShipTipDialog extends DialogFragment
{
	public static final String memberShipDialogTitleTextBundleKey = "memberShipDialogTitleTextBundleKey";
	public String title;

	public static final String memberShipDialogContentTextBundleKey = "memberShipDialogContentTextBundleKey";
	public String content;

	public static final String memberShipDialogButtonTextBundleKey = "memberShipDialogTitleButtonBundleKey";
	public String button;
	
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		// Restored values replace whatever the fields held; on first creation the caller's values
		// stay.
		if(savedInstanceState != null)
		{
			title = savedInstanceState.getString(memberShipDialogTitleTextBundleKey);
			content = savedInstanceState.getString(memberShipDialogContentTextBundleKey);
			button = savedInstanceState.getString(memberShipDialogButtonTextBundleKey);
		}
		setStyle(DialogFragment.STYLE_NO_FRAME, R.style.giftDialog);
		setCancelable(true);
	}

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		outState.putString(memberShipDialogTitleTextBundleKey, title);
		outState.putString(memberShipDialogContentTextBundleKey, content);
		outState.putString(memberShipDialogButtonTextBundleKey, button);
	}

	@Override
	public void onStart()
	{
		super.onStart();
	    //fill all screen dialog
	    DisplayMetrics metrics = new DisplayMetrics();
	    getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
	    // Width becomes the full screen width in pixels, while the height keeps the window's
	    // current value.
	    getDialog().getWindow().setLayout(metrics.widthPixels, getDialog().getWindow().getAttributes().height);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		final View v;

		// A null title selects the layout without tvTitle, so the title view is looked up only
		// when that layout has it.
		if(title != null)
		{
			v = inflater.inflate(R.layout.dialog_membership_tip, null);
			TextView tvTitle = (TextView)v.findViewById(R.id.tvTitle);
			tvTitle.setText(title);
		}
		else
		{
			//title为null，则inflate不带tvTitle的layout
			v = inflater.inflate(R.layout.dialog_membership_tip_notitle, null);
		}

		Button btnOkey = (Button)v.findViewById(R.id.btnOkey);
		TextView tvContent = (TextView)v.findViewById(R.id.tvContent);
		Button btOkey = (Button) v.findViewById(R.id.btnOkey);
		
		// A null content or button text leaves the text defined in the layout in place.
		if(content != null)
		{
			tvContent.setText(content);
		}
		
		if(button != null)
		{
			btOkey.setText(button);
		}
		
		btnOkey.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				dismiss();
			}
		});
		
		return v;
	}
	
}
