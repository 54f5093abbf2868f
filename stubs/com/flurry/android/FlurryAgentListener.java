/*
 * Stand-in for the Flurry agent's session listener (com.flurry.android.FlurryAgentListener), a
 * replacement written for this build. DicApplication implements onSessionStarted; the stand-in
 * FlurryAgent calls it when its Builder starts the agent.
 */
package com.flurry.android;

public interface FlurryAgentListener {

    void onSessionStarted();
}
