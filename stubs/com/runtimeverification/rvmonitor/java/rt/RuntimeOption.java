// Stand-in for the runtime package's RuntimeOption, written for this project from its callers.
package com.runtimeverification.rvmonitor.java.rt;

/**
 * Options that the generated monitors set when they load.
 */
public final class RuntimeOption {
    private static boolean fineGrainedLock = false;

    private RuntimeOption() {
    }

    public static void enableFineGrainedLock(boolean enable) {
        fineGrainedLock = enable;
    }
}
