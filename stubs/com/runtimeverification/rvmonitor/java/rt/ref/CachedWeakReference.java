// Stand-in for the runtime package's CachedWeakReference, written for this project from its
// callers.
package com.runtimeverification.rvmonitor.java.rt.ref;

/**
 * A weak reference used as an index map key. Two references to the same live object are equal and
 * hash alike, by the object's identity; once cleared, a reference equals only itself, and it keeps
 * its hash so that a map can still find and remove it.
 */
public class CachedWeakReference extends java.lang.ref.WeakReference<Object> {
    private final int hash;

    public CachedWeakReference(Object referent) {
        super(referent);
        hash = System.identityHashCode(referent);
    }

    @Override
    public int hashCode() {
        return hash;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof CachedWeakReference)) {
            return false;
        }
        Object referent = get();
        return referent != null && referent == ((CachedWeakReference) other).get();
    }
}
