// Stand-in for the runtime package's TerminatedMonitorCleaner, written for this project from its
// callers.
package com.runtimeverification.rvmonitor.java.rt.tablebase;

/**
 * Starts nothing: the monitor hands it no monitor, and each monitor set drops its terminated
 * monitors itself on every event pass.
 */
public final class TerminatedMonitorCleaner {
    private TerminatedMonitorCleaner() {
    }

    public static void start() {
    }
}
