/*
 * Shows a single-choice list built from intent extras: "last_post_date" supplies the option
 * labels, "title" the heading and "chooseItem" the preselected index. Each inflated row gets a
 * click listener that clears the checkmark from every sibling row, draws it on the clicked row and
 * stores that row's index. Pressing back returns the stored index under "chooseItem" with
 * RESULT_OK.
 */
package com.minetia.dictionary.activity.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.minetia.dictionary.activity.customview.MyTextView;
import com.minetia.wcc.dictionary.R;

import java.util.List;

public class ChoosesetActivity extends BaseActivity {
	List<String> chooseitems;
	MyTextView tv_first;
	MyTextView tv_second;
	int selecterItem = 0;
	public static int Chooseset_Type_Tone = 17;
	public static int Chooseset_Type_Character = 18;
	public static int Chooseset_Type_Display = 19;
	public static int Chooseset_Type_Order = 20;
	public static final int QUANTITY =101;
	public static final int DISPLAYQUESTION=102;
	public static final int TEXTORDER=103;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_characterset);
		LinearLayout ll_main = (LinearLayout) findViewById(R.id.ll_main);
		chooseitems= (List<String>) this.getIntent().getSerializableExtra("last_post_date");
		String title=this.getIntent().getStringExtra("title");
		TextView tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText(title);
		// Defaults to 0, the first option, when the caller passes no index.
		selecterItem=this.getIntent().getIntExtra("chooseItem",0);


		for (int i=0;i<chooseitems.size();i++){
			View childView = LayoutInflater.from(this).inflate(R.layout.item_chooseset, null,false);
			ll_main.addView(childView);
			TextView tvFirst = (TextView) childView.findViewById(R.id.tv_first);
			tvFirst.setText(chooseitems.get(i));
			childView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Removing the drawable from every sibling first keeps exactly one row
					// checked.
					for (int i = 0; i < ((ViewGroup) v.getParent()).getChildCount(); i++) {
						TextView itemText = (TextView) ((ViewGroup) v.getParent()).getChildAt(i).findViewById(R.id.tv_first);
						itemText.setCompoundDrawables(null, null, null, null);
					}
					Drawable checkmark = getResources().getDrawable(R.mipmap.orange_red_checkmark);
					// setCompoundDrawables uses the drawable's own bounds, so they are set to its
					// minimum size before attaching it.
					checkmark.setBounds(0, 0, checkmark.getMinimumWidth(), checkmark.getMinimumHeight());
					TextView selectedText = (TextView) v.findViewById(R.id.tv_first);
					selectedText.setCompoundDrawables(null, null, checkmark, null);
					// The stored choice is the row's child index inside its parent layout.
					selecterItem=((ViewGroup) v.getParent()).indexOfChild(v);
				}
			});
		}
		// Clicking the preselected row programmatically draws its initial checkmark; an index
		// beyond the added rows gives null here.
		ll_main.getChildAt(selecterItem).performClick();
	}

	@Override
	public void onBackPressed() {
		Intent intent=new Intent();
		intent.putExtra("chooseItem",selecterItem);
		setResult(RESULT_OK,intent);
		finish();
	}

	private void initData(){}
}
