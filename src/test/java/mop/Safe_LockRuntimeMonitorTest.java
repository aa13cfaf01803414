/*
 * Each test swaps System.err for a buffer and counts the fail handler's lines, one per report. The
 * tests feed events through Safe_LockRuntimeMonitor's static methods, and the last test checks
 * what cleanUp counts once weak references show their keys were collected.
 */
package mop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.ref.WeakReference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import pgm.ALock;
import pgm.AThread;

/**
 * Drives the monitor through its four events, as a watched program does. The maps and caches are
 * static, so every test uses locks and threads of its own.
 */
public class Safe_LockRuntimeMonitorTest {
    /**
     * JUnit 4 makes a new instance for each test, so err starts empty every time, and the saved
     * stream lets restoreErr put the real one back.
     */
    private final PrintStream originalErr = System.err;
    private final ByteArrayOutputStream err = new ByteArrayOutputStream();

    @Before
    public void captureErr() {
        System.setErr(new PrintStream(err, true));
    }

    @After
    public void restoreErr() {
        System.setErr(originalErr);
    }

    private int reports() {
        // The empty case is checked first because splitting "" on newlines gives one empty
        // element, which would count as one report.
        return err.toString().isEmpty() ? 0 : err.toString().split("\n").length;
    }

    @Test
    public void nestedTraceIsSilent() {
        AThread t1 = new AThread();
        AThread t2 = new AThread();
        ALock a = new ALock();
        ALock b = new ALock();
        // t1 begins before its first acquire, so its pair monitors start from its own monitor.
        Safe_LockRuntimeMonitor.beginEvent(t1);
        Safe_LockRuntimeMonitor.acquireEvent(a, t1);
        Safe_LockRuntimeMonitor.beginEvent(t1);
        Safe_LockRuntimeMonitor.acquireEvent(b, t1);
        // t2 acquires before any begin, so its pair monitor starts fresh.
        Safe_LockRuntimeMonitor.acquireEvent(a, t2);
        Safe_LockRuntimeMonitor.beginEvent(t2);
        // All pairs close in order. a with t1 holds begin, acquire, begin: the inner end pops the
        // begin, the release of a pops the acquire, and the last end pops the first begin. a with
        // t2 starts empty and holds acquire, then begin, which the end of t2 and then the release
        // close.
        Safe_LockRuntimeMonitor.releaseEvent(b, t1);
        Safe_LockRuntimeMonitor.endEvent(t1);
        Safe_LockRuntimeMonitor.endEvent(t2);
        Safe_LockRuntimeMonitor.releaseEvent(a, t1);
        Safe_LockRuntimeMonitor.releaseEvent(a, t2);
        Safe_LockRuntimeMonitor.endEvent(t1);
        assertEquals("", err.toString());
    }

    @Test
    public void eachViolationIsReportedOnce() {
        AThread t = new AThread();
        ALock neverTaken = new ALock();
        // Nothing is open for this pair, so the release pops from an empty stack and fails.
        Safe_LockRuntimeMonitor.releaseEvent(neverTaken, t);
        assertEquals("release with no acquire", 1, reports());
        assertEquals("Safe_Lock property violated: improper lock use", err.toString().trim());

        AThread u = new AThread();
        ALock heldAtEnd = new ALock();
        Safe_LockRuntimeMonitor.beginEvent(u);
        Safe_LockRuntimeMonitor.acquireEvent(heldAtEnd, u);
        // The pair monitor holds the begin taken from u's state and then the acquire, so the end
        // finds the acquire innermost.
        Safe_LockRuntimeMonitor.endEvent(u);
        assertEquals("method ends holding a lock it took", 2, reports());

        AThread v = new AThread();
        ALock takenOutside = new ALock();
        Safe_LockRuntimeMonitor.acquireEvent(takenOutside, v);
        Safe_LockRuntimeMonitor.beginEvent(v);
        // This pair monitor starts empty and holds acquire, then begin; the release finds the
        // begin innermost.
        Safe_LockRuntimeMonitor.releaseEvent(takenOutside, v);
        assertEquals("lock taken before a method, released inside it", 3, reports());
    }

    @Test
    public void failedMonitorReportsNoMore() {
        AThread t = new AThread();
        ALock l = new ALock();
        Safe_LockRuntimeMonitor.releaseEvent(l, t);
        // The first release terminated the monitor, so these events are ignored; otherwise the
        // second release, with nothing open, would report again.
        Safe_LockRuntimeMonitor.acquireEvent(l, t);
        Safe_LockRuntimeMonitor.releaseEvent(l, t);
        Safe_LockRuntimeMonitor.releaseEvent(l, t);
        assertEquals(1, reports());
    }

    @Test
    public void endReachesEveryLockMonitorOfItsThread() {
        AThread t = new AThread();
        Safe_LockRuntimeMonitor.beginEvent(t);
        Safe_LockRuntimeMonitor.acquireEvent(new ALock(), t);
        Safe_LockRuntimeMonitor.acquireEvent(new ALock(), t);
        // Each lock has its own pair monitor holding begin and acquire, and the end fails in both.
        Safe_LockRuntimeMonitor.endEvent(t);
        assertEquals(2, reports());
    }

    @Test
    public void cleanUpRemovesMappingsOfCollectedLockAndThread() {
        ALock l = new ALock();
        AThread t = new AThread();
        Safe_LockRuntimeMonitor.beginEvent(t);
        Safe_LockRuntimeMonitor.acquireEvent(l, t);
        Safe_LockRuntimeMonitor.releaseEvent(l, t);
        Safe_LockRuntimeMonitor.endEvent(t);
        // Events with other objects take l and t out of the one-entry caches.
        AThread other = new AThread();
        Safe_LockRuntimeMonitor.beginEvent(other);
        Safe_LockRuntimeMonitor.acquireEvent(new ALock(), other);
        // Drops what earlier tests left behind, so that only l and t are collected below.
        collect(new WeakReference<Object>(new Object()));
        Safe_LockRuntimeMonitor.cleanUp();

        // The references are taken before l and t are nulled, so the test can see both collected
        // without keeping them alive.
        WeakReference<ALock> lockRef = new WeakReference<ALock>(l);
        WeakReference<AThread> threadRef = new WeakReference<AThread>(t);
        l = null;
        t = null;
        collect(lockRef, threadRef);
        // One mapping for t in the thread map, one for l in the lock map.
        assertEquals(2, Safe_LockRuntimeMonitor.cleanUp());
        // Mappings that were already removed are not counted again.
        assertEquals(0, Safe_LockRuntimeMonitor.cleanUp());
    }

    private static void collect(WeakReference<?>... refs) {
        for (WeakReference<?> ref : refs) {
            // gc is only a request, so it is retried up to 50 times before the assertion gives up.
            for (int i = 0; i < 50 && ref.get() != null; i++) {
                System.gc();
            }
            assertNull("still reachable", ref.get());
        }
    }
}
