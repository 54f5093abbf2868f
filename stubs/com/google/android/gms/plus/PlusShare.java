/*
 * Stand-in for Google+ sharing (com.google.android.gms.plus.PlusShare), a replacement written for
 * this build; the Google+ service no longer exists. GBGooglePlus.post fills the Builder with a
 * type, a text and, for a picture, one content stream, then starts getIntent() for a result. The
 * stand-in builds an ordinary ACTION_SEND intent from those values, so any app that takes shared
 * content can answer it.
 */
package com.google.android.gms.plus;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

public final class PlusShare {

    private PlusShare() {
    }

    public static class Builder {

        private String mType;
        private CharSequence mText;
        private Uri mStream;

        /**
         * The activity is the one the share starts from; GBGooglePlus starts the intent from it
         * itself, so the Builder needs nothing from it.
         */
        public Builder(Activity activity) {
        }

        public Builder setType(String mimeType) {
            mType = mimeType;
            return this;
        }

        public Builder setText(CharSequence text) {
            mText = text;
            return this;
        }

        /**
         * GBGooglePlus adds a single picture, so one stream is kept; a later call replaces it.
         */
        public Builder addStream(Uri streamUri) {
            mStream = streamUri;
            return this;
        }

        public Intent getIntent() {
            Intent intent = new Intent(Intent.ACTION_SEND);
            if (mType != null) {
                intent.setType(mType);
            }
            if (mText != null) {
                intent.putExtra(Intent.EXTRA_TEXT, mText);
            }
            if (mStream != null) {
                intent.putExtra(Intent.EXTRA_STREAM, mStream);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }
            return intent;
        }
    }
}
