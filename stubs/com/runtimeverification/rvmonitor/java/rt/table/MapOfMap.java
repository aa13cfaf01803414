// Stand-in for the runtime package's MapOfMap, written for this project from its callers.
package com.runtimeverification.rvmonitor.java.rt.table;

/**
 * Maps a key object to an inner index map, one level down the index tree.
 */
public class MapOfMap<V extends WeakKeyMap<?>> extends WeakKeyMap<V> {
    public MapOfMap(int treeLevel) {
        super(treeLevel);
    }

    /**
     * Also cleans the inner maps of key objects still alive, and counts what they remove.
     */
    @Override
    public int cleanUpUnnecessaryMappings() {
        int removed = super.cleanUpUnnecessaryMappings();
        for (V inner : values()) {
            removed += inner.cleanUpUnnecessaryMappings();
        }
        return removed;
    }
}
