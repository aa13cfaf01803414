/*
 * Holds an array of Safe_LockMonitor objects and passes each of four events to all of them in one
 * pass. The runtime keeps one such set per thread key, so it holds every pair monitor for that
 * thread plus the thread-only one. Each event method walks the first size slots and moves live
 * monitors toward the front. It feeds the event to each live monitor and runs its fail handler
 * when the fail flag is set. Then it clears the leftover tail and shrinks size to the live count.
 */
package mop;

final class Safe_LockMonitor_Set extends com.runtimeverification.rvmonitor.java.rt.tablebase.AbstractMonitorSet<mop.Safe_LockMonitor> {
    Safe_LockMonitor_Set() {
        size = 0;
        // Starts empty with four slots, and size counts the filled prefix of elements.
        elements = new mop.Safe_LockMonitor[4];
    }

    /**
     * Compacts and dispatches in the same loop. num_alive_parameters is both the live count so far
     * and the next write slot, and it never passes i, so no unread monitor is overwritten.
     * Example: with size 3 and the middle monitor terminated, the slots end as [m0, m2] and size
     * becomes 2.
     */
    final void event_acquire(pgm.ALock l, pgm.AThread t_acq) {
        int num_alive_parameters = 0;
        for (int i = 0; i < size; i++) {
            mop.Safe_LockMonitor monitor = elements[i];
            // Terminated monitors get no event and are not copied forward, so the loop drops them.
            if (!monitor.isTerminated()) {
                elements[num_alive_parameters] = monitor;
                num_alive_parameters = num_alive_parameters + 1;
                
                {
                    monitor.Prop_1_event_acquire(l, t_acq);
                }
                
                // The flag is read after the step, so the handler runs for the step that just
                // reached fail.
                if (monitor.Prop_1_Category_fail) {
                    monitor.Prop_1_handler_fail();
                }
            }
        }
        // Nulls the slots past the live prefix so the array does not keep dropped monitors
        // reachable.
        for (int i = num_alive_parameters; i < size; i++) {
            elements[i] = null;
        }
        size = num_alive_parameters;
    }

    /**
     * Same compaction and dispatch as event_acquire, with release as the event.
     */
    final void event_release(pgm.ALock l, pgm.AThread t_rel) {
        int num_alive_parameters = 0;
        for (int i = 0; i < size; i++) {
            mop.Safe_LockMonitor monitor = elements[i];
            if (!monitor.isTerminated()) {
                elements[num_alive_parameters] = monitor;
                num_alive_parameters = num_alive_parameters + 1;
                
                {
                    monitor.Prop_1_event_release(l, t_rel);
                }
                
                if (monitor.Prop_1_Category_fail) {
                    monitor.Prop_1_handler_fail();
                }
            }
        }
        for (int i = num_alive_parameters; i < size; i++) {
            elements[i] = null;
        }
        size = num_alive_parameters;
    }

    /**
     * Same compaction and dispatch, with begin as the event.
     */
    final void event_begin(pgm.AThread t_b) {
        int num_alive_parameters = 0;
        for (int i = 0; i < size; i++) {
            mop.Safe_LockMonitor monitor = elements[i];
            if (!monitor.isTerminated()) {
                elements[num_alive_parameters] = monitor;
                num_alive_parameters = num_alive_parameters + 1;
                
                {
                    monitor.Prop_1_event_begin(t_b);
                }
                
                if (monitor.Prop_1_Category_fail) {
                    monitor.Prop_1_handler_fail();
                }
            }
        }
        for (int i = num_alive_parameters; i < size; i++) {
            elements[i] = null;
        }
        size = num_alive_parameters;
    }

    /**
     * Same compaction and dispatch, with end as the event.
     */
    final void event_end(pgm.AThread t_d) {
        int num_alive_parameters = 0;
        for (int i = 0; i < size; i++) {
            mop.Safe_LockMonitor monitor = elements[i];
            if (!monitor.isTerminated()) {
                elements[num_alive_parameters] = monitor;
                num_alive_parameters = num_alive_parameters + 1;
                
                {
                    monitor.Prop_1_event_end(t_d);
                }
                
                if (monitor.Prop_1_Category_fail) {
                    monitor.Prop_1_handler_fail();
                }
            }
        }
        for (int i = num_alive_parameters; i < size; i++) {
            elements[i] = null;
        }
        size = num_alive_parameters;
    }


}
