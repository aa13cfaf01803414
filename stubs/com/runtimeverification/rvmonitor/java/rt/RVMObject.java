// Stand-in for the runtime package's RVMObject, written for this project from its callers.
package com.runtimeverification.rvmonitor.java.rt;

/**
 * Marks a class that the runtime monitors.
 */
public interface RVMObject {
}
