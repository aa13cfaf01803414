/*
 * Shows that an event pass over a Safe_LockMonitor_Set drops a monitor that is already terminated,
 * here by an end with nothing open, and moves the others down in their order, leaving nulls
 * behind.
 */
package mop;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

import pgm.AThread;

public class Safe_LockMonitor_SetTest {
    @Test
    public void passDropsTerminatedMonitorsAndKeepsOrder() {
        AThread t = new AThread();
        Safe_LockMonitor first = new Safe_LockMonitor(1);
        Safe_LockMonitor failed = new Safe_LockMonitor(2);
        Safe_LockMonitor last = new Safe_LockMonitor(3);
        Safe_LockMonitor_Set set = new Safe_LockMonitor_Set();
        set.add(first);
        set.add(failed);
        set.add(last);
        failed.Prop_1_event_end(t);

        set.event_begin(t);

        assertEquals(2, set.size);
        assertArrayEquals(new Safe_LockMonitor[] {first, last, null, null}, set.elements);
    }
}
