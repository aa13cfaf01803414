// Stand-in for the runtime package's RuntimeOption, written for this project from its callers.
package com.runtimeverification.rvmonitor.java.rt;

/**
 * Options that the generated monitors set when they load.
 */
public final class RuntimeOption {
    private RuntimeOption() {
    }

    /**
     * Nothing here locks per map, so there is no fine-grained locking to turn on or off.
     */
    public static void enableFineGrainedLock(boolean enable) {
    }
}
