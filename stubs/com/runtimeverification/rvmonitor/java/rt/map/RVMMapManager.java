// Stand-in for the runtime package's RVMMapManager, written for this project from its callers.
package com.runtimeverification.rvmonitor.java.rt.map;

/**
 * Starts nothing: the monitor hands it no map to manage, and its maps are cleaned by an explicit
 * cleanUp() call instead.
 */
public final class RVMMapManager {
    public void start() {
    }
}
