/*
 * Stand-in for Firebase App Indexing's Action (com.google.firebase.appindexing.Action), a
 * replacement written for this build. SplashActivity builds one with Actions.newView(name, url)
 * and hands it to FirebaseUserActions.start/end; the action only carries what it was built from.
 */
package com.google.firebase.appindexing;

public final class Action {

    private final String mType;
    private final String mName;
    private final String mUrl;

    public Action(String type, String name, String url) {
        mType = type;
        mName = name;
        mUrl = url;
    }

    @Override
    public String toString() {
        return mType + " " + mName + " " + mUrl;
    }
}
