/*
 * Shows stories in a grid, three per list row. Each cell has a cover image loaded from a URL built
 * from the story id, a background colored by rank, the story name, and a lock marker shown while
 * the story's local folder is missing. A story titled "addBook" turns its cell into a button that
 * opens MaterialsActivity. Taps on story cells go to clickStory, which either posts a message
 * carrying the story to the handler given to the constructor or asks the user to log in. getView
 * sets the three shared position fields before it calls showStory, which reads them, so that order
 * must hold.
 */
package com.minetia.dictionary.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.minetia.core.util.LanguagePreferences;
import com.minetia.dictionary.Constant;
import com.minetia.dictionary.DicApplication;
import com.minetia.dictionary.DotManager;
import com.minetia.dictionary.PreferencesWrapper;
import com.minetia.dictionary.activity.activity.BaseActivity;
import com.minetia.dictionary.activity.activity.MaterialsActivity;
import com.minetia.dictionary.memberShip.MemberShipManager;
import com.minetia.dictionary.model.table.Story;
import com.minetia.dictionary.util.DMPUtil;
import com.minetia.networkimage.ImageCacheView;
import com.minetia.wcc.dictionary.R;

import java.io.File;
import java.util.ArrayList;

public class StoryListAdapterNew extends BaseAdapter {
	private ArrayList<Story> storyList;

	private Context context;

	private Handler handler;
	
	/**
	 * Index in storyList of the current row's first cell. It is set in getView and read by
	 * showStory and its helpers, so it is only meaningful during the getView call that set it.
	 */
	private int storyOneposition;

	private int storyTwoposition;
	
	private int storyThreeposition;

	/**
	 * The %s is replaced by a story id in showStory and clickStory. The resulting string is also
	 * the key used with DotManager.
	 */
	private String url;
	
	private PreferencesWrapper pref;

	public StoryListAdapterNew(Context theActivity, ArrayList<Story> myList, Handler handler) {
		storyList = myList;
		context = theActivity;
		this.handler = handler;
		pref = PreferencesWrapper.getInstanse(context);
		// Example: a story with id 12 gets a URL ending in "fileName=12_story-title-pic.png".
		url = DMPUtil.getDefaultDownloadUrl()
                + "/dictionaryMobile/file/download!rediects3.action?fileName=%s_story-title-pic.png";
	}
	
	
	/**
	 * Views of the three cells of one row, found once per inflated row and kept as the row view's
	 * tag.
	 */
	public static class ViewHolder {
		ImageCacheView imgViewOne;
		ImageCacheView imgViewTwo;
		ImageCacheView imgViewThree;
		TextView storyOneName;
		TextView storyTwoName;
		TextView storyThreeName;
		int nIndex = 0;
		FrameLayout storyOnell;
		FrameLayout storyTwoll;
		FrameLayout storyThreell;
		TextView imgOneLock;
		TextView imgTwoLock;
		TextView imgThreeLock;
		ImageView imgRedDot1;
		ImageView imgRedDot2;
		ImageView imgRedDot3;
		
		ImageView iv_addbook1;
		ImageView iv_addbook2;
		ImageView iv_addbook3;
	}

	public int getCount() {
		// Rounds up so a partial last row still counts: 7 stories give (7+2)/3 = 3 rows, and 6
		// give 2.
		return storyList == null ? 0 : (storyList.size() + 2) / 3;
	}

	public Object getItem(int arg0) {
		// This method is given a row position, but it indexes storyList directly.
		return storyList != null ? storyList.get(arg0) : null;
	}

	public long getItemId(int arg0) {
		return arg0;
	}

	/**
	 * Inflates or reuses a row, resets every cell to its default state, then fills the cells that
	 * have a story. When the story count is not a multiple of three, the last row fills only one
	 * or two cells.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		long t = System.currentTimeMillis();
		ViewHolder holder = null;
		View storyView = convertView;
		if (storyView == null) {
			holder = new ViewHolder();
			storyView = LayoutInflater.from(context).inflate(R.layout.item_story_list_new,
					null);
			holder.imgViewOne = (ImageCacheView) storyView.findViewById(R.id.storyImgOne);
			holder.imgViewTwo = (ImageCacheView) storyView.findViewById(R.id.storyImgTwo);
			holder.imgViewThree = (ImageCacheView) storyView.findViewById(R.id.storyImgThree);
			holder.storyOnell = (FrameLayout) storyView.findViewById(R.id.storyone);
			holder.storyTwoll = (FrameLayout) storyView.findViewById(R.id.storytwo);
			holder.storyThreell = (FrameLayout) storyView.findViewById(R.id.storythree);
			holder.imgOneLock = (TextView) storyView.findViewById(R.id.storyOneLock);
			holder.imgTwoLock = (TextView) storyView.findViewById(R.id.storyTwoLock);
			holder.imgThreeLock = (TextView) storyView.findViewById(R.id.storyThreeLock);
			holder.storyOneName = (TextView) storyView.findViewById(R.id.storyOneTitle);
			holder.storyTwoName = (TextView) storyView.findViewById(R.id.storyTwoTitle);
			holder.storyThreeName = (TextView) storyView.findViewById(R.id.storyThreeTitle);
			holder.imgRedDot1 = (ImageView) storyView.findViewById(R.id.newbookreddot1);
			holder.imgRedDot2 = (ImageView) storyView.findViewById(R.id.newbookreddot2);
			holder.imgRedDot3 = (ImageView) storyView.findViewById(R.id.newbookreddot3);
			holder.iv_addbook1 = (ImageView) storyView.findViewById(R.id.iv_addbook1);
			holder.iv_addbook2 = (ImageView) storyView.findViewById(R.id.iv_addbook2);
			holder.iv_addbook3 = (ImageView) storyView.findViewById(R.id.iv_addbook3);
			storyView.setTag(holder);
		} else {
			holder = (ViewHolder) storyView.getTag();
		}
		// Reset on every call because showStory only ever makes these visible, and a recycled row
		// may still show them.
		holder.iv_addbook1.setVisibility(View.GONE);
		holder.iv_addbook2.setVisibility(View.GONE);
		holder.iv_addbook3.setVisibility(View.GONE);
		
		holder.imgRedDot1.setVisibility(View.GONE);
		holder.imgRedDot2.setVisibility(View.GONE);
		holder.imgRedDot3.setVisibility(View.GONE);
		
		// Example: row 2 covers stories 6, 7 and 8.
		storyOneposition = position * 3;
		storyTwoposition = storyOneposition + 1;
		storyThreeposition = storyOneposition + 2;
		holder.storyOnell.setVisibility(View.VISIBLE);
		holder.imgOneLock.setVisibility(View.VISIBLE);
		holder.storyTwoll.setVisibility(View.VISIBLE);
		holder.imgTwoLock.setVisibility(View.VISIBLE);
		holder.imgThreeLock.setVisibility(View.VISIBLE);
		holder.storyThreell.setVisibility(View.VISIBLE);
		// A position of -1 makes showLockImg hide both the lock text and the view after it, which
		// clears any state left by a recycled row.
		showLockImg(-1, holder.imgOneLock);
		showLockImg(-1, holder.imgTwoLock);
		showLockImg(-1, holder.imgThreeLock);
		if (storyList.size() % 3 != 0) {
			// Example: with 7 stories, row 7/3 = 2 is the last row, and 7%3 = 1 leaves only its
			// first cell in use; with 8 stories it keeps two cells.
			if (position == storyList.size() / 3 && storyList.size()%3 == 1) {
				holder.storyTwoll.setVisibility(View.INVISIBLE);
				holder.imgTwoLock.setVisibility(View.GONE);
				holder.imgThreeLock.setVisibility(View.GONE);
				holder.storyThreell.setVisibility(View.INVISIBLE);
				showStory(holder, position, 1);
				return storyView;
			} else if (position == storyList.size() / 3 && storyList.size()%3 == 2) {
				holder.storyThreell.setVisibility(View.INVISIBLE);
				holder.imgThreeLock.setVisibility(View.GONE);
				showStory(holder, position, 1);
				showStory(holder, position, 2);
				return storyView;
			}
		} 
		showStory(holder, position, 1);
		showStory(holder, position, 2);
		showStory(holder, position, 3);
		Log.e("Time22:  ", "" + (System.currentTimeMillis() - t));
		return storyView;
	}

	/**
	 * The which argument (1 to 3) picks a cell; the story index comes from the shared position
	 * fields, not from position. The first switch handles the "addBook" placeholder and returns
	 * early. Otherwise the second switch loads the cover, the lock marker, the background, the
	 * name and the click handling.
	 */
	public void showStory(final ViewHolder holder, int position, int which) {

		switch (which) {
		case 1:
			showLockImg(storyOneposition, holder.imgOneLock);
			if (storyList.get(storyOneposition).getTitle().equals("addBook")) {
				//添加书籍
				holder.iv_addbook1.setVisibility(View.VISIBLE);
				holder.storyOnell.setVisibility(View.INVISIBLE);
				holder.imgOneLock.setVisibility(View.INVISIBLE);
				holder.iv_addbook1.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Bundle args = new Bundle();
						args.putInt("selectPosition", 3);
						FlurryAgent.logEvent("user_click_on_addbook_button");
						((BaseActivity) context).gotoPager(MaterialsActivity.class, args);
						// Clearing the flag keeps the red dot hidden when the add-book cell is
						// drawn again.
						pref.setPreferenceBooleanValue("has_new_getmore_book", false);
					}
				});
				// The red dot is shown only while the "has_new_getmore_book" preference is true.
				if(pref.getPreferenceBooleanValue("has_new_getmore_book")){
    				holder.imgRedDot1.setVisibility(View.VISIBLE);
    			}
				return;
			}
			break;
		case 2:
			showLockImg(storyTwoposition, holder.imgTwoLock);
			if (storyList.get(storyTwoposition).getTitle().equals("addBook")) {
				holder.iv_addbook2.setVisibility(View.VISIBLE);
				holder.storyTwoll.setVisibility(View.INVISIBLE);
				holder.imgTwoLock.setVisibility(View.INVISIBLE);
				holder.iv_addbook2.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Bundle args = new Bundle();
						args.putInt("selectPosition", 3);
						FlurryAgent.logEvent("user_click_on_addbook_button");
						((BaseActivity) context).gotoPager(MaterialsActivity.class, args);
						pref.setPreferenceBooleanValue("has_new_getmore_book", false);
					}
				});
				if(pref.getPreferenceBooleanValue("has_new_getmore_book")){
    				holder.imgRedDot2.setVisibility(View.VISIBLE);
    			}
				return;
			}
			break;
		case 3:
			showLockImg(storyThreeposition, holder.imgThreeLock);
			if (storyList.get(storyThreeposition).getTitle().equals("addBook")) {
				holder.iv_addbook3.setVisibility(View.VISIBLE);
				holder.storyThreell.setVisibility(View.INVISIBLE);
				holder.imgThreeLock.setVisibility(View.INVISIBLE);
				holder.iv_addbook3.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Bundle args = new Bundle();
						args.putInt("selectPosition", 3);
						FlurryAgent.logEvent("user_click_on_addbook_button");
						pref.setPreferenceBooleanValue("has_new_getmore_book", false);
						((BaseActivity) context).gotoPager(MaterialsActivity.class, args);
					}
				});
				if(pref.getPreferenceBooleanValue("has_new_getmore_book")){
    				holder.imgRedDot3.setVisibility(View.VISIBLE);
    			}
				return;
			}
			break;
		}
		switch (which) {
		case 1:
			// The story id is appended to an empty string so it fills the %s in url.
			String urlOne = String.format(url,storyList.get(storyOneposition).getId()+"");
			holder.imgViewOne.setTag(urlOne);
			if (holder.imgViewOne.getTag() != null
					&& holder.imgViewOne.getTag().equals(urlOne)) {
				holder.imgViewOne.setImageUrl(urlOne, true, Bitmap.CompressFormat.PNG);
			}
			showLockImg(storyOneposition, holder.imgOneLock);
			setBackgroundDrawableAndName(holder.storyOnell, storyOneposition, holder.storyOneName);
			// The shared listener reads this tag to know which story was tapped.
			holder.storyOnell.setTag(storyOneposition);
			holder.storyOnell.setOnClickListener(listener);
			showNewBookRedDot(storyOneposition, holder.imgRedDot1, urlOne);
			break;
		case 2:
			String urlTwo = String.format(url,storyList.get(storyTwoposition).getId()+"");
			holder.imgViewTwo.setTag(urlTwo);
			if (holder.imgViewTwo.getTag() != null
					&& holder.imgViewTwo.getTag().equals(urlTwo)) {
				holder.imgViewTwo.setImageUrl(urlTwo, true, Bitmap.CompressFormat.PNG);
			}
			showLockImg(storyTwoposition, holder.imgTwoLock);
			setBackgroundDrawableAndName(holder.storyTwoll, storyTwoposition, holder.storyTwoName);
			holder.storyTwoll.setTag(storyTwoposition);
			holder.storyTwoll.setOnClickListener(listener);
			showNewBookRedDot(storyTwoposition, holder.imgRedDot2, urlTwo);
			break;
		case 3:
			String urlThree = String.format(url,storyList.get(storyThreeposition).getId()+"");
			holder.imgViewThree.setTag(urlThree);
			if (holder.imgViewThree.getTag() != null
					&& holder.imgViewThree.getTag().equals(urlThree)) {
				holder.imgViewThree.setImageUrl(urlThree, true, Bitmap.CompressFormat.PNG);
			}
			showLockImg(storyThreeposition, holder.imgThreeLock);
			setBackgroundDrawableAndName(holder.storyThreell, storyThreeposition, holder.storyThreeName);
			holder.storyThreell.setTag(storyThreeposition);
			holder.storyThreell.setOnClickListener(listener);
			showNewBookRedDot(storyThreeposition, holder.imgRedDot3, urlThree);
			break;
		}
	}
	
	/**
	 * Called for each filled cell with the cell's red dot and cover URL.
	 */
	private void showNewBookRedDot(int position,ImageView dot,String url){
	}
	
	/**
	 * Only swaps the reference; the list shows the new data after notifyDataSetChanged.
	 */
	public void setStoryList(ArrayList<Story> data){
		this.storyList = data;
	}

	/**
	 * A single listener for all cells; it relies on each cell's tag holding an Integer story
	 * index.
	 */
	View.OnClickListener listener = new View.OnClickListener() {

		public void onClick(View v) {
			int position = (Integer) v.getTag();
			clickStory(position);
		}
	};

	/**
	 * For stories with id above 76, the story's URL is marked in DotManager the first time it is
	 * clicked, and the list is redrawn. The rest of the method then sends one message to the
	 * handler, or shows the login prompt.
	 */
	public void clickStory(int position) {
		Story story = storyList.get(position);
		String urlTwo = String.format(url,storyList.get(position).getId()+"");
		if (story.getId() > 76L) {
			if(!DotManager.getIsShowDot(urlTwo,pref)){
				DotManager.setIsShowDot(urlTwo,true,pref);
				notifyDataSetChanged();
			}
		}
		// Order of checks: a story that is not bought, unless its id is 44, posts code 12. Next,
		// an existing story folder posts 10. Next, a logged-in user (non-null nickname) posts 13
		// with a toast when the preference keyed by the story name is 1, and 11 otherwise. Anyone
		// else is asked to log in.
		if (story.getId() != 44 && story.isHaveBuy() ==false) {
			Message msg = handler.obtainMessage();
			msg.what = 12;
			msg.obj = story;
			handler.sendMessage(msg);
		} else if (new File(String.format(Constant.PATH_STORY_FOLDER, story.getId())).exists()) {
			Message msg = handler.obtainMessage();
			msg.what = 10;
			msg.obj = story;
			handler.sendMessage(msg);
		}else if(MemberShipManager.getInstance().getNickName() != null){
			if(pref.getPreferenceIntValue(story.getName()) == 1){
				DMPUtil.showWhiteToast(LanguagePreferences.getInstanse(DicApplication.getContext()).
						getPreferenceStringValue("app_download_fle_indownload"));
				Message msg = handler.obtainMessage();
				msg.what = 13;
				msg.obj = story;
				handler.sendMessage(msg);
			}else{
				Message msg = handler.obtainMessage();
				msg.what = 11;
				msg.obj = story;
				handler.sendMessage(msg);
			}
		}else{
			goToLogin((BaseActivity)context);
		}
	}
	
	
	/**
	 * Shows a two-button dialog; the login page opens only when the dialog reports what == 1 to
	 * the handler built here.
	 */
	private void goToLogin(BaseActivity activity){
		Handler loginHandler = new Handler(){
			public void handleMessage(Message msg) {
				if (msg.what == 1) {
					MemberShipManager.getInstance().gotoLoginPage();
				}
			};
		};
		activity.showTwoBtnsDialog(
				"promptDia",
				activity.getResources().getString(R.string.dialog_prompt_login_title),
				activity.getResources().getString(R.string.dialog_prompt_login_text),
				activity.getResources().getString(R.string.dialog_prompt_login_BtnTitle_Skip),
				activity.getResources().getString(R.string.login_btn_title_login),
				loginHandler);
	}
	
	/**
	 * Ranks 1, 2 and 3 pick the green, yellow and red backgrounds. Any other rank leaves whatever
	 * background the recycled view already had, while the name is always set.
	 */
	public void setBackgroundDrawableAndName(FrameLayout layout,
			int position, TextView name) {
		int storyRank = storyList.get(position).getRank();
		if (storyRank == 1) {
			layout.setBackgroundDrawable(context.getResources().getDrawable(
					R.drawable.story_nothing_green));
		}
		if (storyRank == 2) {
			layout.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.story_nothing_yellow));
		}
		if (storyRank == 3) {
			layout.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.story_nothing_red));
		}
				
		name.setText(storyList.get(position).getName());
	}
	
	/**
	 * Treats the view right after image in the same parent as its companion lock view, so the row
	 * layout must place one there. Both views are shown only for a valid position whose story
	 * folder does not exist yet, and hidden otherwise.
	 */
	@SuppressLint("NewApi")
	public void showLockImg(int position, TextView image) {
		ViewGroup viewGroup = ((ViewGroup) (image.getParent()));
		int index = viewGroup.indexOfChild(image);
		View lock = ((ViewGroup) (image.getParent())).getChildAt(index + 1);
		// Negative positions, such as the -1 passed from getView, fall to the hide branch.
		if (position < storyList.size() - 1 && position >= 0) {
			Story story = storyList.get(position);
			if (new File(String.format(Constant.PATH_STORY_FOLDER, story.getId())).exists()) {
				image.setVisibility(View.GONE);
				lock.setVisibility(View.GONE);
			} else {
				image.setVisibility(View.VISIBLE);
				lock.setVisibility(View.VISIBLE);
			}
		} else {
			image.setVisibility(View.GONE);
			lock.setVisibility(View.GONE);
		}
	}
	
}
