// Stand-in for the runtime package's MapOfSetMonitor, written for this project from its callers.
package com.runtimeverification.rvmonitor.java.rt.table;

import com.runtimeverification.rvmonitor.java.rt.tablebase.TableAdopter;

/**
 * Maps a key object to the set of its monitors and the monitor bound to that object alone.
 */
public class MapOfSetMonitor<S, M> extends WeakKeyMap<TableAdopter.Tuple2<S, M>> {
    public MapOfSetMonitor(int treeLevel) {
        super(treeLevel);
    }
}
