/*
 * Presents a story's name and introduction with two buttons, and hands the story on to
 * DownloadDialog when its files are not yet on disk. onCreate reads the serialized story from the
 * arguments under "story" and checks its folder before onCreateView builds the view. That order
 * lets the right button's text and the download notice reflect the check. Back presses and outside
 * touches don't close it; only the buttons do.
 */
package com.minetia.dictionary.UI.dialog;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.minetia.dictionary.Constant;
import com.minetia.dictionary.activity.activity.BaseActivity;
import com.minetia.dictionary.model.table.Story;
import com.minetia.wcc.dictionary.R;

import java.io.File;

public class StoryReadDialog extends DialogFragment implements OnClickListener{
	private Story story;
	private boolean needDownLoad = false;
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.giftDialog);
        setCancelable(false);
        // The caller must supply arguments holding a Story under "story", because story is used
        // without a null check in every later step.
        story = (Story) getArguments().getSerializable("story");
        setNeedDownload();
    }
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.dialog_story_read, null);
        TextView tvInfo = (TextView) v.findViewById(R.id.tvInfo);
        tvInfo.setText(story.getIntroduction());
        TextView tvDialogTitle = (TextView) v.findViewById(R.id.tvDialogTitle);
        tvDialogTitle.setText(story.getName());
        Button btnGiftLeft = (Button) v.findViewById(R.id.btnGiftLeft);
        Button btnGiftRight = (Button) v.findViewById(R.id.btnGiftRight);
        if(needDownLoad){
        	btnGiftRight.setText(R.string.download);
        	TextView tvDownload = (TextView) v.findViewById(R.id.tvDownload);
        	tvDownload.setVisibility(View.VISIBLE);
        }
        btnGiftLeft.setOnClickListener(this);
        btnGiftRight.setOnClickListener(this);
        return v;
    }
	
	private void setNeedDownload(){
		// The path comes from formatting Constant.PATH_STORY_FOLDER with the story id, and only
		// the folder's existence is checked, not what it contains.
		String path = String.format(Constant.PATH_STORY_FOLDER, story.getId());
		File pathFile = new File(path);
		if(!pathFile.exists()){
			needDownLoad = true;
		}else{
			needDownLoad = false;
		}
	}
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btnGiftLeft:
			dismiss();
			break;
		case R.id.btnGiftRight:
			dismiss();
			Bundle data = new Bundle();
			data.putSerializable("story", story);
			// If the folder already exists the right button only dismisses. Otherwise
			// DownloadDialog gets the same story under "story", which needs the host activity to
			// be a BaseActivity.
			if(needDownLoad){
				((BaseActivity) getActivity()).showDialog(DownloadDialog.class,data);
	        }
			break;
		default:
			break;
		}
	}
}
