/*
 * Shows a plain Dialog whose single button opens the device's mail app with a fixed mailto link
 * and then closes itself. The constructor inflates the layout, wires the button to onClick and
 * widens the window, so the dialog is ready as soon as the caller shows it.
 */
package com.minetia.dictionary.UI.dialog;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.minetia.wcc.dictionary.R;

public class SentEmailDialog extends Dialog implements View.OnClickListener{

	
	public SentEmailDialog(Context context) {
		super(context, R.style.tipsDialog);
		LayoutInflater inflater = LayoutInflater.from(context);
	    View view = inflater.inflate(R.layout.dialog_email, null);
	    this.setContentView(view);
	    
	    
	    Button btnOk = (Button) view.findViewById(R.id.btnOk);
	    btnOk.setOnClickListener(this);
	    
	    // Leaves a 10dp margin on each side: on a 1080 px wide screen at density 3 the width is
	    // 1080 - 3*20 = 1020 px.
	    Window dialogWindow = getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		lp.width = (int) (getContext().getResources().getDisplayMetrics().widthPixels - getContext().getResources().getDisplayMetrics().density*20); // 宽度
		dialogWindow.setAttributes(lp);
	}
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnOk:
			String url = "mailto:support@mail.example"; 
			Uri uri = Uri.parse(url); 
			Intent intent = new Intent(Intent.ACTION_VIEW, uri); 
			try {
				getContext().startActivity(intent);
			} catch (ActivityNotFoundException e) {
				// No app on the device handles mail links; nothing to open.
			}
			// Runs whether or not a mail app opened, so a press on the button always closes the
			// dialog.
			dismiss();
			break;
		
		}
		
	}
}
