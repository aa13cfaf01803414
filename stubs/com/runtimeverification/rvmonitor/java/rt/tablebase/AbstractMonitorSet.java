// Stand-in for the runtime package's AbstractMonitorSet, written for this project from its
// callers.
package com.runtimeverification.rvmonitor.java.rt.tablebase;

/**
 * The monitors of one set are elements[0] to elements[size - 1], in the order they were added.
 * Subclasses dispatch events over them and compact the array as they go.
 */
public abstract class AbstractMonitorSet<M> {
    public int size;
    public M[] elements;

    public final void add(M monitor) {
        if (size == elements.length) {
            elements = java.util.Arrays.copyOf(elements, elements.length * 2 + 1);
        }
        elements[size++] = monitor;
    }
}
