/*
 * Feeds a list view with blog posts appended through adddate. getView reuses a recycled row
 * through its ViewHolder tag and renders the title and content as HTML. It shows the tags
 * separated by " | ", scales every text from one base size chosen by the fontSize preference, and
 * loads the optional photo with Glide. Tapping a row opens WebBrowserActivity with that post as a
 * Parcelable extra.
 */
package com.minetia.dictionary.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;
import android.text.Html;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.minetia.core.util.BaseUtils;
import com.minetia.dictionary.PreferencesWrapper;
import com.minetia.dictionary.activity.activity.WebBrowserActivity;
import com.minetia.dictionary.model.table.Blog;
import com.minetia.wcc.dictionary.R;

import java.util.ArrayList;
import java.util.List;

public class PostsAdapter extends BaseAdapter {

	public int ct = 10;
	List<Blog> blogs = new ArrayList<Blog>();
	Context context;

	public PostsAdapter(Context context) {
		this.context = context;
	}

	@Override
	public int getCount() {
		return blogs.size();
	}

	@Override
	public Object getItem(int position) {
		if (position < blogs.size()) {
			return blogs.get(position);
		}
		return null;
	}

	@Override
	public long getItemId(int arg0) {
		// Every row reports id 0.
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holer = null;

		// Views are inflated and looked up only for a new row; both paths then read the holder
		// back from the tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_blogpost, null);
			holer = new ViewHolder();
			holer.mTitleTextView = (TextView) convertView.findViewById(R.id.tv_title);
			holer.mContentTextView = (TextView) convertView.findViewById(R.id.tv_content);
			holer.mTipsTextView = (TextView) convertView.findViewById(R.id.tv_tips);
			holer.mTipinTextView = (TextView) convertView.findViewById(R.id.tv_tipin);
			convertView.setTag(holer);
		}

		holer = (ViewHolder) convertView.getTag();

		final Blog blog = blogs.get(position);
		// The listener is replaced on every bind, so a recycled row opens the post at its current
		// position.
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Blog blog = blogs.get(position);
				Intent intent = new Intent(context, WebBrowserActivity.class);
				// Blog must implement Parcelable, or this cast throws when the row is tapped.
				intent.putExtra("WebBrowserActivity_Blog", (Parcelable) blog);
				context.startActivity(intent);
			}
		});

		holer.mTitleTextView.setText(Html.fromHtml(blog.getTitle()));
		holer.mContentTextView.setText(Html.fromHtml(blog.getContent()));
		// A tag string such as java,android shows as java | android.
		holer.mTipsTextView.setText(blog.getTag().replace(",", " | "));
		// With a base size of 28px, the title is 32px, the content 24.5px, and tips and tipin
		// 22.4px.
		holer.mTitleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getTextSizeId() * 8.0f / 7);
		holer.mContentTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getTextSizeId() * 7.0f / 8);
		holer.mTipsTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getTextSizeId() * 4.0f / 5);
		holer.mTipinTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getTextSizeId() * 4.0f / 5);

		// INVISIBLE keeps the image's space in the layout. Visibility is set on every bind because
		// a recycled row may carry the previous state.
		if (BaseUtils.isNullOrEmpty(blog.getPhoto())) {
			convertView.findViewById(R.id.ivPost).setVisibility(View.INVISIBLE);
		} else {
			convertView.findViewById(R.id.ivPost).setVisibility(View.VISIBLE);
			// Glide.with casts the context to Activity, so rows with a photo need an Activity
			// context.
			Glide.with((Activity) context).load(blog.getPhoto()).centerCrop()
					.diskCacheStrategy(DiskCacheStrategy.ALL)
					.placeholder(context.getResources().getDrawable(R.color.gray_232_232_232))
					.into((ImageView) convertView.findViewById(R.id.ivPost));
		}

		return convertView;
	}

	/**
	 * Appends without notifying the list, so the caller must call notifyDataSetChanged.
	 */
	public void adddate(List<Blog> list) {

		blogs.addAll(list);
	}

	public class ViewHolder {
		TextView mTitleTextView;
		TextView mContentTextView;
		TextView mTipsTextView;
		TextView mTipinTextView;
	}

	/**
	 * fontSize 1 selects tv_flashcards_size and 2 selects tv_flashcardn_size; any other value
	 * keeps tv_flashcardl_size.
	 */
	private float getTextSizeId() {
		float contentTvSize = context.getResources().getDimension(R.dimen.tv_flashcardl_size);

		PreferencesWrapper pref = PreferencesWrapper.getInstanse(context);
		int fontSize = pref.getPreferenceIntValue("fontSize");

		if (fontSize == 1) {
			contentTvSize = context.getResources().getDimension(R.dimen.tv_flashcards_size);
		} else if (fontSize == 2) {
			contentTvSize = context.getResources().getDimension(R.dimen.tv_flashcardn_size);
		}

		return contentTvSize;
	}

}
