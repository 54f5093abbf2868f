/*
 * Stand-in for Firebase App Indexing's action builders
 * (com.google.firebase.appindexing.builders.Actions), a replacement written for this build.
 * SplashActivity.getAction calls newView(title, url) for the screen it indexes.
 */
package com.google.firebase.appindexing.builders;

import com.google.firebase.appindexing.Action;

public final class Actions {

    private static final String TYPE_VIEW = "ViewAction";

    private Actions() {
    }

    public static Action newView(String name, String url) {
        return new Action(TYPE_VIEW, name, url);
    }
}
