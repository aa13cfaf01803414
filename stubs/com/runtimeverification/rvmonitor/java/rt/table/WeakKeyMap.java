// Stand-in base of the runtime package's index maps, written for this project from its callers.
package com.runtimeverification.rvmonitor.java.rt.table;

import com.runtimeverification.rvmonitor.java.rt.ref.CachedWeakReference;

/**
 * An index map keyed by weak references, so that it never keeps a key object alive. The int that
 * the monitor passes on construction names the map's place in its index tree; nothing here needs it.
 */
public abstract class WeakKeyMap<V> {
    private final java.util.HashMap<CachedWeakReference, V> nodes = new java.util.HashMap<>();

    protected WeakKeyMap(int treeLevel) {
    }

    /**
     * Returns the value stored under the same key object as key, or null.
     */
    public final V getNodeEquivalent(CachedWeakReference key) {
        return nodes.get(key);
    }

    public final void putNode(CachedWeakReference key, V value) {
        nodes.put(key, value);
    }

    /**
     * Removes every mapping whose key object has been collected, and returns how many it removed.
     */
    public int cleanUpUnnecessaryMappings() {
        int removed = 0;
        java.util.Iterator<CachedWeakReference> keys = nodes.keySet().iterator();
        while (keys.hasNext()) {
            if (keys.next().get() == null) {
                keys.remove();
                removed++;
            }
        }
        return removed;
    }

    /**
     * The values stored under every key still held.
     */
    protected final java.util.Collection<V> values() {
        return nodes.values();
    }
}
