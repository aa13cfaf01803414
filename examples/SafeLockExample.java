/**
 * Plays a watched program that reports its method entries and exits and its lock use to the
 * Safe_Lock monitor. Build first, then run: java -cp target/classes examples/SafeLockExample.java
 */
public class SafeLockExample {
    public static void main(String[] args) {
        runTraces();
        // runTraces has returned, so its locks and threads are unreachable; gc only requests a
        // collection, so cleanUp may count fewer mappings than there are.
        System.gc();
        System.out.println("cleanUp() removed " + mop.Safe_LockRuntimeMonitor.cleanUp()
                + " mappings of collected locks and threads");
    }

    private static void runTraces() {
        pgm.AThread main = new pgm.AThread();
        pgm.ALock a = new pgm.ALock();
        pgm.ALock b = new pgm.ALock();
        System.out.println("A method takes a, then b, and gives them back in turn: no report.");
        // main begins before its acquires, so the monitors for a and for b with main start from
        // main's open begin, and each release and the end close what was opened.
        mop.Safe_LockRuntimeMonitor.beginEvent(main);
        mop.Safe_LockRuntimeMonitor.acquireEvent(a, main);
        mop.Safe_LockRuntimeMonitor.acquireEvent(b, main);
        mop.Safe_LockRuntimeMonitor.releaseEvent(b, main);
        mop.Safe_LockRuntimeMonitor.releaseEvent(a, main);
        mop.Safe_LockRuntimeMonitor.endEvent(main);

        pgm.AThread worker = new pgm.AThread();
        pgm.ALock c = new pgm.ALock();
        System.out.println("A method of another thread returns while it holds c: one report.");
        mop.Safe_LockRuntimeMonitor.beginEvent(worker);
        mop.Safe_LockRuntimeMonitor.acquireEvent(c, worker);
        // The monitor for c with worker holds a begin and then an acquire, so the end finds the
        // acquire innermost and fails.
        mop.Safe_LockRuntimeMonitor.endEvent(worker);
    }
}
