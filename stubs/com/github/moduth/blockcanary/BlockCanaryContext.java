/*
 * Stand-in for BlockCanary's settings base class (com.github.moduth.blockcanary.BlockCanaryContext),
 * a replacement written for this build. DicApplication.AppContext overrides the two settings below;
 * the main-thread block monitor itself is not rebuilt, and nothing in the app installs it.
 */
package com.github.moduth.blockcanary;

public class BlockCanaryContext {

    /**
     * Main-thread blocks longer than this many milliseconds are reported.
     */
    public int provideBlockThreshold() {
        return 1000;
    }

    /**
     * Whether monitoring pauses while a debugger is attached.
     */
    public boolean stopWhenDebugging() {
        return true;
    }
}
