/*
 * Shows text in which single code points, or pairs of adjacent code points, that have a matching
 * drawable resource are drawn as images. Each candidate is turned into a lowercase hex name,
 * prefixed with the name field, and looked up among the app's drawable resources. A hit becomes an
 * ImageSpan over the matching chars. At each position a pair is tried before the single code
 * point, so a two-code-point match takes priority over its first half.
 */
package com.minetia.commonuilib.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.widget.TextView;

public class EmojiTextView extends TextView {

	private String name = "goemoji_";
	private String defType = "drawable";
	/**
	 * Package searched for the emoji drawables; it is set from the context in init, which each
	 * constructor calls before any lookup can run.
	 */
	private String defPackage;

	public EmojiTextView(Context context) {
		super(context);
		init();
	}

	public EmojiTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public EmojiTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		defPackage = getContext().getPackageName();
	}

	public void setEmojiText(String text) {
		setText(emojiParser(text));
		// LinkMovementMethod lets clickable spans already in the text respond to taps.
		setMovementMethod(LinkMovementMethod.getInstance());
	}

	public void setEmojiText(SpannableString text) {
		setText(emojiParser(text));
		setMovementMethod(LinkMovementMethod.getInstance());
	}

	private SpannableString emojiParser(String text) {
		if (TextUtils.isEmpty(text)) {
			// Null or empty input yields an empty span string rather than null.
			return new SpannableString("");
		}
		return emojiParser(new SpannableString(text));
	}

	private SpannableString emojiParser(SpannableString text) {
		int[] codePoints = toCodePointArray(text.toString());
		// i indexes code points, j is the char offset in the text
		int i = 0;
		int j = 0;
		StringBuilder builder = new StringBuilder();
		while (i < codePoints.length) {
			builder.delete(0, builder.length());
			if (i + 1 < codePoints.length) {
				String s1 = Integer.toHexString(codePoints[i]);
				// Only the first code point of a pair is padded, so 0x23 becomes "0023", while the
				// second code point stays as plain hex.
				if (s1.length() <= 2) {
					s1 = "00" + s1;
				}
				builder.append(s1);
				builder.append("_").append(Integer.toHexString(codePoints[i + 1]));
				// getIdentifier returns 0 when no drawable has that name, which is the signal to
				// fall back to the single code point below.
				int resId = getContext().getResources().getIdentifier(name + builder, defType, defPackage);
				if (resId != 0) {
					// The span covers the chars of both code points, so "1f1fa_1f1f8" covers 4
					// chars and j moves 4; a BMP pair covers 2.
					int end = Character.charCount(codePoints[i]) + Character.charCount(codePoints[i + 1]);
					Drawable emojiDrawable = getContext().getResources().getDrawable(resId);
					// A new drawable has zero-sized bounds, so without this the image would not
					// show inside the span.
					emojiDrawable.setBounds(0, 0, emojiDrawable.getIntrinsicWidth(), emojiDrawable.getIntrinsicHeight());
					text.setSpan(new ImageSpan(emojiDrawable), j, j + end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					if (end > 2) {
						j += end - 2;
					}
					i += 2;
					j += 2;
					continue;
				}
			}
			builder.delete(0, builder.length());
			String s = Integer.toHexString(codePoints[i]);
			if (s.length() <= 2) {
				s = "00" + s;
			}
			builder.append(s);
			int resId = getContext().getResources().getIdentifier(name + builder, defType, defPackage);
			if (resId != 0) {
				// Five or more hex digits means a supplementary code point, which takes two chars:
				// "1f600" gives a span of 2, while a four-digit name spans 1.
				int end = builder.length() >= 5 ? 2 : 1;
				Drawable emojiDrawable = getContext().getResources().getDrawable(resId);
				emojiDrawable.setBounds(0, 0, emojiDrawable.getIntrinsicWidth(), emojiDrawable.getIntrinsicHeight());
				text.setSpan(new ImageSpan(emojiDrawable), j, j + end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				if(end == 2)
				{
					j++;
				}
			} else if (Character.isSupplementaryCodePoint(codePoints[i])) {
				j++;
			}
			i++;
			j++;
		}
		return text;
	}

	/**
	 * Splits the string into code points so that a surrogate pair counts as one entry; j walks the
	 * char array by one or two chars per code point.
	 */
	private int[] toCodePointArray(String str) {
		char[] ach = str.toCharArray();
		int len = Character.codePointCount(ach, 0, ach.length);
		int[] acp = new int[len];
		int j = 0;
		for (int i = 0; i < len; i++) {
			int cp = Character.codePointAt(ach, j);
			acp[i] = cp;
			j += Character.charCount(cp);
		}
		return acp;
	}
}
