package com.minetia.dictionary.activity.activity;

import android.os.Bundle;

import com.minetia.wcc.dictionary.R;

public class CopyRightActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_copyright);
	}

}
