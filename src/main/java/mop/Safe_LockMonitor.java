/*
 * Keeps the open brackets of one trace on a stack and judges each event against it: opens push
 * their kind, and closes pop the innermost bracket and compare it. The caller picks the monitor,
 * calls one Prop_1_event_ method, then reads Prop_1_Category_fail and calls Prop_1_handler_fail
 * when it is set. A clone carries the stack as it stands, so a new monitor can go on from
 * another's state.
 */
package mop;

/**
 * Checks the Safe_Lock property on one thread's method begins and ends and, for a pair monitor,
 * on one lock's acquires and releases by that thread. Begin and acquire open a bracket; end and
 * release close the innermost open one, which must be a begin or an acquire respectively. The
 * first event that breaks this fails the trace and terminates the monitor. The monitor keeps no
 * reference to its lock or thread, so cleanUp can drop them once the program does.
 */
final class Safe_LockMonitor implements java.lang.Cloneable {
    /**
     * Creation stamp, kept by clones.
     */
    private final long tau;
    private long disable;

    /**
     * The open brackets, innermost last: true for an acquire, false for a begin.
     */
    private java.util.ArrayDeque<java.lang.Boolean> Prop_1_stack = new java.util.ArrayDeque<java.lang.Boolean>();

    /**
     * Set by the failing event. A failed trace can't be made safe again, so every later event is
     * ignored.
     */
    private boolean Prop_1_terminated = false;

    /**
     * Whether the last event made the trace fail. The callers run the fail handler exactly then.
     */
    boolean Prop_1_Category_fail = false;

    Safe_LockMonitor(long tau) {
        this.tau = tau;
    }

    /**
     * A copy with its own brackets, so that its later progress is its own.
     */
    @Override
    protected mop.Safe_LockMonitor clone() {
        try {
            mop.Safe_LockMonitor ret = (mop.Safe_LockMonitor) super.clone();
            // super.clone copies fields shallowly, so without a new deque the copy and its source
            // would share one stack and see each other's events.
            ret.Prop_1_stack = new java.util.ArrayDeque<java.lang.Boolean>(Prop_1_stack);
            return ret;
        } catch (java.lang.CloneNotSupportedException e) {
            throw new java.lang.InternalError(e);
        }
    }

    final long getTau() {
        return tau;
    }

    final long getDisable() {
        return disable;
    }

    final void setDisable(long value) {
        disable = value;
    }

    final boolean isTerminated() {
        return Prop_1_terminated;
    }

    /**
     * The lock and thread arguments are never read here; the caller has already settled which
     * trace the event belongs to by picking this monitor.
     */
    final void Prop_1_event_begin(pgm.AThread t_b) {
        Prop_1_open(false);
    }

    final void Prop_1_event_end(pgm.AThread t_d) {
        Prop_1_close(false);
    }

    final void Prop_1_event_acquire(pgm.ALock l, pgm.AThread t_acq) {
        Prop_1_open(true);
    }

    final void Prop_1_event_release(pgm.ALock l, pgm.AThread t_rel) {
        Prop_1_close(true);
    }

    /**
     * A begin or an acquire never fails.
     */
    private void Prop_1_open(boolean acquire) {
        // Cleared on every event, so the flag speaks only of the last one; any event after the
        // failing one leaves it false, since a terminated monitor sets nothing.
        Prop_1_Category_fail = false;
        if (!Prop_1_terminated) {
            Prop_1_stack.addLast(acquire);
        }
    }

    /**
     * Fails unless the innermost open bracket is of the kind this event closes.
     */
    private void Prop_1_close(boolean acquire) {
        Prop_1_Category_fail = false;
        if (!Prop_1_terminated) {
            // pollLast gives null on an empty stack, so a release with nothing open fails. For
            // example, with begin then acquire open, an end pops the acquire, which is the wrong
            // kind, and fails.
            java.lang.Boolean innermost = Prop_1_stack.pollLast();
            if (innermost == null || innermost.booleanValue() != acquire) {
                Prop_1_Category_fail = true;
                Prop_1_terminated = true;
            }
        }
    }

    final void Prop_1_handler_fail() {
        System.err.println("Safe_Lock property violated: improper lock use");
    }
}
