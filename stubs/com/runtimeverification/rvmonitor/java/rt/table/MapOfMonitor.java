// Stand-in for the runtime package's MapOfMonitor, written for this project from its callers.
package com.runtimeverification.rvmonitor.java.rt.table;

/**
 * Maps a key object to the monitor bound to it.
 */
public class MapOfMonitor<M> extends WeakKeyMap<M> {
    public MapOfMonitor(int treeLevel) {
        super(treeLevel);
    }
}
