/*
 * Downloads a zip archive and unzips it while showing percent progress. The archive is the GIF
 * pack when the host is SearchResultActivity, and otherwise a story archive for the Story passed
 * in the "story" argument. DownLoadUtil reports progress and completion as messages on handler. On
 * completion, unZipThread extracts the archive and posts back 4 or 5 for the GIF pack, or 6 or 3
 * for a story. The callback then shows a toast and dismisses, opens StoryDefActivity, or offers a
 * retry dialog.
 */
package com.minetia.dictionary.UI.dialog;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.minetia.dictionary.Constant;
import com.minetia.dictionary.PreferencesWrapper;
import com.minetia.dictionary.activity.activity.BaseActivity;
import com.minetia.dictionary.activity.activity.SearchResultActivity;
import com.minetia.dictionary.activity.activity.StoryDefActivity;
import com.minetia.dictionary.memberShip.MemberShipManager;
import com.minetia.dictionary.model.table.Story;
import com.minetia.dictionary.util.DownLoadUtil;
import com.minetia.dictionary.util.FileUtil;
import com.minetia.dictionary.util.ThreadWrap;
import com.minetia.wcc.dictionary.R;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class DownloadDialog extends DialogFragment {
	private TextView tvRate, tvUnZip;

	private DownLoadUtil downloadUtil;
	private Story story;

	private String urlKey;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setStyle(STYLE_NO_FRAME, R.style.searchDialog);
		// The dialog cannot be cancelled, so it closes only through the handler outcomes 3, 4, 5
		// and 6.
		setCancelable(false);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.dialog_download, null);
		tvRate = (TextView) view.findViewById(R.id.tvRate);
        tvUnZip = (TextView) view.findViewById(R.id.tvUnZip);

		// The host's type picks the archive: SearchResultActivity gets the GIF pack, and any other
		// host must pass a Story under "story".
		if (getActivity() instanceof SearchResultActivity) {
			downloadUtil = new DownLoadUtil(
					getDownloadURL() + "/dictionaryMobile/file/download!rediects3.action?fileName=new_gif_android1703.zip",
					Constant.PATH_GIF_ZIP, handler);
		} else {
			story = (Story) getArguments().getSerializable("story");
			// Free stories use the plain download action. Other stories use the authenticated
			// action with the member token, URL-encoded as UTF-8 so it survives as a query value.
			if (story.isFree()) {
                Log.e("urlstory", String.format(getDownloadURL() + "/dictionaryMobile/file/download!rediects3.action?fileName=story-%d.zip", story.getId()));
                downloadUtil = new DownLoadUtil(
						String.format(getDownloadURL() + "/dictionaryMobile/file/download!rediects3.action?fileName=story-%d.zip",
                                story.getId()),
						String.format(Constant.PATH_STORY_ZIP, story.getId()),
						handler);
			} else {
                try {
                    String token = URLEncoder.encode(MemberShipManager.getInstance().getToken(), "utf-8");
					downloadUtil = new DownLoadUtil(
							String.format(
									getDownloadURL() + "/dictionaryMobile/file/download!authDownload.action?fileName=story-%d.zip&token=%s",
									story.getId(), token), String
									.format(Constant.PATH_STORY_ZIP,
											story.getId()), handler);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
		}
		// The download starts as soon as the view is built, and progress and the result arrive
		// later as messages on handler.
		downloadUtil.startDownLoad();
		return view;
	}

	/**
	 * Picks the archive and target folder by host type, the same way onCreateView does, and
	 * reports 4 or 5 for the GIF pack and 6 or 3 for a story.
	 */
	private ThreadWrap unZipThread = new ThreadWrap(new Runnable() {
		@Override
		public void run() {
			if (getActivity() instanceof SearchResultActivity) {
                if (FileUtil.unZip(Constant.PATH_GIF_ZIP, Constant.PATH_GIF_FOLDER)) {
					Message msg = handler.obtainMessage(4);
					handler.sendMessage(msg);
				} else {
                    Message msg = handler.obtainMessage(5);
					handler.sendMessage(msg);
				}
			} else {
                if (FileUtil.unZip(String.format(Constant.PATH_STORY_ZIP, story.getId()),
                        String.format(Constant.PATH_STORY_FOLDER, story.getId()))) {
                    Message msg = handler.obtainMessage(6);
					handler.sendMessage(msg);
				} else {
                    Message msg = handler.obtainMessage(3);
					handler.sendMessage(msg);
				}
			}
		}
	});

	// 0/1: progress, 2: downloaded, 3: failed, 4: gif unzipped, 5: offer retry, 6: story unzipped
	private Handler.Callback callback = new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
                if (tvRate != null) {
                    // The percentage is an integer: downloaded bytes divided by one hundredth of
                    // the total size. For example, 1,250,000 of 5,000,000 gives 1,250,000 / 50,000
                    // = 25%.
                    int rate = downloadUtil.getDownLoadFileSize() / (downloadUtil.getFileSize() / 100);
                    tvRate.setText(rate + "%");
                }
				break;
			case 1:
				if (tvRate != null) {
					int rate = downloadUtil.getDownLoadFileSize()
							/ (downloadUtil.getFileSize() / 100);
					tvRate.setText(rate + "%");
				}
				break;
			case 2:
                if (tvUnZip != null) {
                    tvUnZip.setText(R.string.unzip);
                }
                if (tvRate != null)
                    tvRate.setVisibility(View.GONE);
                // Unzipping begins only after the download reports completion with message 2.
                unZipThread.start();
				break;
			case 3:
                Toast.makeText(getActivity(), R.string.download_retry, Toast.LENGTH_SHORT).show();
                dismissAllowingStateLoss();
                break;
			case 4:
                Toast.makeText(getActivity(), R.string.download_success, Toast.LENGTH_SHORT).show();
                dismissAllowingStateLoss();
                break;
			case 6:
                // Dismisses first, then opens the story page with the same Story.
                dismissAllowingStateLoss();
                Bundle bundle = new Bundle();
                bundle.putSerializable("story", story);
                ((BaseActivity) getActivity()).gotoPager(StoryDefActivity.class, bundle);
                break;
            case 5:
                dismissAllowingStateLoss();
                BaseActivity activity = (BaseActivity) getActivity();
                String title = getString(R.string.download_again_title);
                String body = getString(R.string.download_again_body);
                String cancel = getString(R.string.Cancel);
                String success = getString(R.string.retrybtn);
                // When the two-button dialog reports 1, a new DownloadDialog opens with the same
                // story; any other message does nothing here.
                Handler mHandler = new Handler() {
                    public void handleMessage(android.os.Message msg) {
                        if (msg.what == 1) {
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("story", story);
                            activity.showDialog(DownloadDialog.class, bundle);
                        }
                        super.handleMessage(msg);
                    };
                };
                ((BaseActivity) getActivity()).showTwoBtnsDialog("flashcardBuy", title, body, cancel, success, mHandler);
                break;
            default:
				break;
			}
			// Returning false lets Handler also run its own handleMessage, which does nothing by
			// default.
			return false;
		}
	};

	/**
	 * Declared after callback so that field is already set when this Handler is built; the Handler
	 * binds to the looper of the thread that creates the dialog.
	 */
	private Handler handler = new Handler(callback);

    /**
     * Returns the base host that starts every download URL, read from preferences on each call.
     */
    public String getDownloadURL() {
        return PreferencesWrapper.getInstanse(getActivity()).getDownloadURLAuto();
    }
}
