/*
 * Static entry points for the Safe_Lock property. Acquire and release are bound to a lock and
 * thread pair, while begin and end are bound to a thread alone. Each event method spins on one
 * shared ReentrantLock before touching the index maps, the caches or the timestamp counter.
 * Safe_Lock_l_t_Map finds the single monitor for a pair. Safe_Lock_t_Map maps a thread to a tuple
 * holding a set of that thread's monitors and a thread-only monitor. A new pair monitor is cloned
 * from the thread-only monitor when the timestamp check allows and is created fresh otherwise;
 * begin and end are broadcast through the thread's set.
 */
package mop;

public final class Safe_LockRuntimeMonitor implements com.runtimeverification.rvmonitor.java.rt.RVMObject {
    
    
    /**
     * Asks both index trees to drop mappings they report as unneeded and returns the sum of their
     * counts.
     */
    public static int cleanUp() {
        int cleanedUp = 0;
        cleanedUp += Safe_Lock_t_Map.cleanUpUnnecessaryMappings();
        cleanedUp += Safe_Lock_l_t_Map.cleanUpUnnecessaryMappings();
        return cleanedUp;
    }

    // Declarations for the Lock Class
    private static com.runtimeverification.rvmonitor.java.rt.map.RVMMapManager Safe_LockMapManager;


    /**
     * The single lock each event method holds while it reads and updates the index maps, the cache
     * fields and Safe_Lock_timestamp.
     */
    final static java.util.concurrent.locks.ReentrantLock Safe_Lock_RVMLock;
    final static java.util.concurrent.locks.Condition Safe_Lock_RVMLock_cond;

    
    /**
     * Shared logical clock starting at 1. A fresh monitor takes two ticks: one passed to its
     * constructor and one as its disable stamp. Example: with the counter at 5, the monitor gets
     * 5, disable becomes 6 and the counter ends at 7. A clone takes only the disable tick.
     */
    private static long Safe_Lock_timestamp = 1;
    private static boolean Safe_Lock_activated = false;
    
    // Declarations for indexing tree (Lock)
    
    private static final com.runtimeverification.rvmonitor.java.rt.table.MapOfSetMonitor<mop.Safe_LockMonitor_Set, mop.Safe_LockMonitor> Safe_Lock_t_Map;
    
    /**
     * Two-level index: the lock picks an inner MapOfMonitor, and the thread picks the one monitor
     * for that pair inside it.
     */
    private static final com.runtimeverification.rvmonitor.java.rt.table.MapOfMap<com.runtimeverification.rvmonitor.java.rt.table.MapOfMonitor<mop.Safe_LockMonitor>> Safe_Lock_l_t_Map;

    // cached values for the Lock class
    
    private static Object Safe_Lock_l_t_Map_cachekey_l;
    
    /**
     * Together with the lock key, this holds the last pair looked up by acquire or release. Keys
     * are compared by reference and held as plain strong fields, and the value is the monitor
     * found or made for that pair.
     */
    private static Object Safe_Lock_l_t_Map_cachekey_t;
    
    private static mop.Safe_LockMonitor Safe_Lock_l_t_Map_cachevalue;

    /**
     * One-entry cache for begin and end: the last thread looked up and its tuple of monitor set
     * and thread-only monitor.
     */
    private static Object Safe_Lock_t_Map_cachekey_t;
    private static com.runtimeverification.rvmonitor.java.rt.tablebase.TableAdopter.Tuple2<mop.Safe_LockMonitor_Set, mop.Safe_LockMonitor> Safe_Lock_t_Map_cachevalue;

    static {
        // Class initialization starts the map manager and the terminated-monitor cleaner before
        // any static event method can run.
        Safe_LockMapManager = new com.runtimeverification.rvmonitor.java.rt.map.RVMMapManager();
        Safe_LockMapManager.start();
        Safe_Lock_RVMLock = new java.util.concurrent.locks.ReentrantLock();
        Safe_Lock_RVMLock_cond = Safe_Lock_RVMLock.newCondition();

        Safe_Lock_t_Map = new com.runtimeverification.rvmonitor.java.rt.table.MapOfSetMonitor<mop.Safe_LockMonitor_Set, mop.Safe_LockMonitor>(1) ;
        
        Safe_Lock_l_t_Map = new com.runtimeverification.rvmonitor.java.rt.table.MapOfMap<com.runtimeverification.rvmonitor.java.rt.table.MapOfMonitor<mop.Safe_LockMonitor>>(0);
        com.runtimeverification.rvmonitor.java.rt.tablebase.TerminatedMonitorCleaner.start();
        com.runtimeverification.rvmonitor.java.rt.RuntimeOption.enableFineGrainedLock(false); 
    }

    /**
     * Finds or creates the monitor for the exact (l, t_acq) pair, steps only that monitor with
     * acquire, and runs its fail handler if that step reached fail.
     */
    public static final void acquireEvent(pgm.ALock l, pgm.AThread t_acq) {
        Safe_Lock_activated = true;
        // Spins with tryLock and Thread.yield until the lock is held; the unlock at the end of the
        // method pairs with it.
        while(!Safe_Lock_RVMLock.tryLock()) {
            Thread.yield();
        }

        {
            boolean cache_hit = false;
            com.runtimeverification.rvmonitor.java.rt.ref.CachedWeakReference l_weakref = null;
            com.runtimeverification.rvmonitor.java.rt.ref.CachedWeakReference t_acq_weakref = null;

            com.runtimeverification.rvmonitor.java.rt.table.MapOfMonitor<mop.Safe_LockMonitor> l_t_m= null; 

            mop.Safe_LockMonitor l_t;

            // Cache lookup. Invoked when the Map is a leaf
            if (l == Safe_Lock_l_t_Map_cachekey_l &&
                t_acq == Safe_Lock_l_t_Map_cachekey_t) {
                // A hit needs both arguments to match the last pair by reference. The cached
                // monitor is reused and no weak references are built, which is why the creation
                // path below builds them when they are still null.
                l_t = Safe_Lock_l_t_Map_cachevalue;
                cache_hit = true; 
            } else {
                // Not found in the cache for such an action, so get the Monitor from the index maps
                l_weakref = new com.runtimeverification.rvmonitor.java.rt.ref.CachedWeakReference(l);
                t_acq_weakref = new com.runtimeverification.rvmonitor.java.rt.ref.CachedWeakReference(t_acq);

                
                // Creates the lock's inner map the first time the lock is seen, so a lookup that
                // misses the cache leaves l_t_m set for the creation path, which puts into it.
                l_t_m = Safe_Lock_l_t_Map.getNodeEquivalent(l_weakref);
                if(l_t_m == null) {
                    l_t_m = new com.runtimeverification.rvmonitor.java.rt.table.MapOfMonitor<mop.Safe_LockMonitor>(1);
                    Safe_Lock_l_t_Map.putNode(l_weakref, l_t_m);
                }
                
                l_t = l_t_m.getNodeEquivalent(t_acq_weakref);
                

            }

            // No monitor exists for this pair yet, so one is derived or created, registered in
            // both trees and stamped.
            if(l_t == null) {
                // arguments are not found in the tree, so create Monitor
                if (l_weakref == null)
                    l_weakref = new com.runtimeverification.rvmonitor.java.rt.ref.CachedWeakReference(l);

                if (t_acq_weakref == null)
                    t_acq_weakref = new com.runtimeverification.rvmonitor.java.rt.ref.CachedWeakReference(t_acq);

                mop.Safe_LockMonitor suffix_l_t= null ;
                
                // A thread-only monitor under the same thread is the clone candidate. It is the
                // one begin and end create, so it has already seen those events for this thread.
                com.runtimeverification.rvmonitor.java.rt.tablebase.TableAdopter.Tuple2<mop.Safe_LockMonitor_Set, mop.Safe_LockMonitor> unnecessary_t_1= Safe_Lock_t_Map.getNodeEquivalent(t_acq_weakref);
                
                if (unnecessary_t_1 != null) {
                    suffix_l_t = unnecessary_t_1.getValue2();
                }
                
                if(suffix_l_t != null) {
                    boolean possible = true;
                    
                    com.runtimeverification.rvmonitor.java.rt.table.MapOfMonitor<mop.Safe_LockMonitor> unnecessary_l_t_m = Safe_Lock_l_t_Map.getNodeEquivalent(l_weakref);
                    if (unnecessary_l_t_m != null) {
                        mop.Safe_LockMonitor unnecessary_l_t =unnecessary_l_t_m.getNodeEquivalent(t_acq_weakref);
                               
                        // Cloning is refused if a pair monitor is found whose disable stamp is
                        // later than the candidate's tau, or whose nonzero tau is earlier than the
                        // candidate's. Example: with candidate tau 3 and existing disable 8, 8 >
                        // 3, so possible becomes false and a fresh monitor is made below.
                        if (unnecessary_l_t != null) {
                            //the unnecessary binding also exists in the l_t map
                            if (unnecessary_l_t.getDisable() > suffix_l_t.getTau() ||
                                    (unnecessary_l_t.getTau() > 0 && unnecessary_l_t.getTau() < suffix_l_t.getTau()) ) {
                                possible = false;
                            }
                        }
                    }
                    
                    // if the parameter could be bound and reach here,
                    // the binding would be able to create necessary instance of JavaMOP
                    if (possible) {
                           
                        // The pair monitor starts from a clone of the thread-only monitor. It is
                        // put in this lock's inner map and added to the thread's set so later
                        // begin and end broadcasts reach it.
                        l_t = suffix_l_t.clone();
                        
                        
                        

                        
                        l_t_m.putNode(t_acq_weakref, l_t);
                        com.runtimeverification.rvmonitor.java.rt.tablebase.TableAdopter.Tuple2<mop.Safe_LockMonitor_Set, mop.Safe_LockMonitor> my_t_1= Safe_Lock_t_Map.getNodeEquivalent(t_acq_weakref);
                        if (my_t_1 == null) {
                            my_t_1 = new com.runtimeverification.rvmonitor.java.rt.tablebase.TableAdopter.Tuple2<mop.Safe_LockMonitor_Set, mop.Safe_LockMonitor>();
                            Safe_Lock_t_Map.putNode(t_acq_weakref, my_t_1);
                            my_t_1.setValue1(new mop.Safe_LockMonitor_Set());
                        }
                        my_t_1.getValue1().add(l_t);
                        
                    }
                }
                // Fallback when there was no candidate or cloning was refused. A fresh monitor
                // takes the next tick as its constructor argument and is registered in both trees
                // the same way as a clone.
                if(l_t == null) {
                    l_t = new mop.Safe_LockMonitor(Safe_Lock_timestamp++);
                    l_t_m.putNode(t_acq_weakref, l_t);
                    com.runtimeverification.rvmonitor.java.rt.tablebase.TableAdopter.Tuple2<mop.Safe_LockMonitor_Set, mop.Safe_LockMonitor> my_t_1= Safe_Lock_t_Map.getNodeEquivalent(t_acq_weakref);
                    // The thread's tuple and its set are made on demand when this is the first
                    // monitor seen for that thread.
                    if (my_t_1 == null) {
                        my_t_1 = new com.runtimeverification.rvmonitor.java.rt.tablebase.TableAdopter.Tuple2<mop.Safe_LockMonitor_Set, mop.Safe_LockMonitor>();
                        Safe_Lock_t_Map.putNode(t_acq_weakref, my_t_1);
                        my_t_1.setValue1(new mop.Safe_LockMonitor_Set());
                    }
                    my_t_1.getValue1().add(l_t);
                }
                
                // Every new pair monitor, cloned or fresh, gets the next tick as its disable
                // stamp, and the clone check compares that stamp against tau.
                l_t.setDisable(Safe_Lock_timestamp++);
                
            }

            // Acquire steps only the one pair monitor; unlike begin and end, it is not broadcast
            // through the thread's set.
            l_t.Prop_1_event_acquire(l, t_acq);
            
            if (l_t.Prop_1_Category_fail){
                l_t.Prop_1_handler_fail();
            }

            // The cache is refreshed on a miss; on a hit it already holds these keys and this
            // monitor.
            if (!cache_hit) {
                // update cache for the Lock instance (Not found previously from the cache, so we should update)
                Safe_Lock_l_t_Map_cachekey_l = l;
                Safe_Lock_l_t_Map_cachekey_t = t_acq;
                Safe_Lock_l_t_Map_cachevalue = l_t;
            }
        }
        Safe_Lock_RVMLock.unlock();
    }

    /**
     * Same lookup, derivation and caching as acquireEvent, with release as the event. Both methods
     * share one pair cache, so an acquire followed by a release on the same lock and thread hits
     * the cache.
     */
    public static final void releaseEvent(pgm.ALock l, pgm.AThread t_rel) {
        Safe_Lock_activated = true;
        // Spins with tryLock and yield until the shared lock is held.
        while(!Safe_Lock_RVMLock.tryLock()) {
            Thread.yield();
        }

        {
            boolean cache_hit = false;
            com.runtimeverification.rvmonitor.java.rt.ref.CachedWeakReference l_weakref = null;
            com.runtimeverification.rvmonitor.java.rt.ref.CachedWeakReference t_rel_weakref = null;

            com.runtimeverification.rvmonitor.java.rt.table.MapOfMonitor<mop.Safe_LockMonitor> l_t_m= null; 

            mop.Safe_LockMonitor l_t;

            // Cache lookup. Invoked when the Map is a leaf
            if (l == Safe_Lock_l_t_Map_cachekey_l &&
                t_rel == Safe_Lock_l_t_Map_cachekey_t) {
                l_t = Safe_Lock_l_t_Map_cachevalue;
                cache_hit = true; 
            } else {
                // Not found in the cache for such an action, so get the Monitor from the index maps
                l_weakref = new com.runtimeverification.rvmonitor.java.rt.ref.CachedWeakReference(l);
                t_rel_weakref = new com.runtimeverification.rvmonitor.java.rt.ref.CachedWeakReference(t_rel);

                
                l_t_m = Safe_Lock_l_t_Map.getNodeEquivalent(l_weakref);
                if(l_t_m == null) {
                    l_t_m = new com.runtimeverification.rvmonitor.java.rt.table.MapOfMonitor<mop.Safe_LockMonitor>(1);
                    Safe_Lock_l_t_Map.putNode(l_weakref, l_t_m);
                }
                
                l_t = l_t_m.getNodeEquivalent(t_rel_weakref);
                

            }

            if(l_t == null) {
                // arguments are not found in the tree, so create Monitor
                if (l_weakref == null)
                    l_weakref = new com.runtimeverification.rvmonitor.java.rt.ref.CachedWeakReference(l);

                if (t_rel_weakref == null)
                    t_rel_weakref = new com.runtimeverification.rvmonitor.java.rt.ref.CachedWeakReference(t_rel);

                mop.Safe_LockMonitor suffix_l_t= null ;
                
                com.runtimeverification.rvmonitor.java.rt.tablebase.TableAdopter.Tuple2<mop.Safe_LockMonitor_Set, mop.Safe_LockMonitor> unnecessary_t_1= Safe_Lock_t_Map.getNodeEquivalent(t_rel_weakref);
                
                if (unnecessary_t_1 != null) {
                    suffix_l_t = unnecessary_t_1.getValue2();
                }
                
                if(suffix_l_t != null) {
                    boolean possible = true;
                    
                    com.runtimeverification.rvmonitor.java.rt.table.MapOfMonitor<mop.Safe_LockMonitor> unnecessary_l_t_m = Safe_Lock_l_t_Map.getNodeEquivalent(l_weakref);
                    if (unnecessary_l_t_m != null) {
                        mop.Safe_LockMonitor unnecessary_l_t =unnecessary_l_t_m.getNodeEquivalent(t_rel_weakref);
                               
                        if (unnecessary_l_t != null) {
                            //the unnecessary binding also exists in the l_t map
                            if (unnecessary_l_t.getDisable() > suffix_l_t.getTau() ||
                                    (unnecessary_l_t.getTau() > 0 && unnecessary_l_t.getTau() < suffix_l_t.getTau()) ) {
                                possible = false;
                            }
                        }
                    }
                    
                    // if the parameter could be bound and reach here,
                    // the binding would be able to create necessary instance of JavaMOP
                    if (possible) {
                           
                        l_t = suffix_l_t.clone();
                        
                        
                        

                        
                        l_t_m.putNode(t_rel_weakref, l_t);
                        com.runtimeverification.rvmonitor.java.rt.tablebase.TableAdopter.Tuple2<mop.Safe_LockMonitor_Set, mop.Safe_LockMonitor> my_t_1= Safe_Lock_t_Map.getNodeEquivalent(t_rel_weakref);
                        if (my_t_1 == null) {
                            my_t_1 = new com.runtimeverification.rvmonitor.java.rt.tablebase.TableAdopter.Tuple2<mop.Safe_LockMonitor_Set, mop.Safe_LockMonitor>();
                            Safe_Lock_t_Map.putNode(t_rel_weakref, my_t_1);
                            my_t_1.setValue1(new mop.Safe_LockMonitor_Set());
                        }
                        my_t_1.getValue1().add(l_t);
                        
                    }
                }
                if(l_t == null) {
                    l_t = new mop.Safe_LockMonitor(Safe_Lock_timestamp++);
                    l_t_m.putNode(t_rel_weakref, l_t);
                    com.runtimeverification.rvmonitor.java.rt.tablebase.TableAdopter.Tuple2<mop.Safe_LockMonitor_Set, mop.Safe_LockMonitor> my_t_1= Safe_Lock_t_Map.getNodeEquivalent(t_rel_weakref);
                    if (my_t_1 == null) {
                        my_t_1 = new com.runtimeverification.rvmonitor.java.rt.tablebase.TableAdopter.Tuple2<mop.Safe_LockMonitor_Set, mop.Safe_LockMonitor>();
                        Safe_Lock_t_Map.putNode(t_rel_weakref, my_t_1);
                        my_t_1.setValue1(new mop.Safe_LockMonitor_Set());
                    }
                    my_t_1.getValue1().add(l_t);
                }
                
                l_t.setDisable(Safe_Lock_timestamp++);
                
            }

            // Release also steps only the one pair monitor.
            l_t.Prop_1_event_release(l, t_rel);
            
            if (l_t.Prop_1_Category_fail){
                l_t.Prop_1_handler_fail();
            }

            if (!cache_hit) {
                // update cache for the Lock instance (Not found previously from the cache, so we should update)
                Safe_Lock_l_t_Map_cachekey_l = l;
                Safe_Lock_l_t_Map_cachekey_t = t_rel;
                Safe_Lock_l_t_Map_cachevalue = l_t;
            }
        }
        Safe_Lock_RVMLock.unlock();
    }

    /**
     * Thread-only event. It finds or makes the thread's tuple and makes sure a thread-only monitor
     * exists. Then it broadcasts begin to every monitor in the thread's set, which holds the pair
     * monitors and the thread-only one.
     */
    public static final void beginEvent(pgm.AThread t_b) {
        Safe_Lock_activated = true;
        while(!Safe_Lock_RVMLock.tryLock()) {
            Thread.yield();
        }

        

        {
            boolean cache_hit = false;
            com.runtimeverification.rvmonitor.java.rt.ref.CachedWeakReference t_b_weakref = null;

            com.runtimeverification.rvmonitor.java.rt.tablebase.TableAdopter.Tuple2<mop.Safe_LockMonitor_Set,mop.Safe_LockMonitor> my_t_1;


            // Cache lookup. Invoked when the Map is a leaf
            if (t_b == Safe_Lock_t_Map_cachekey_t) {
                // A hit compares the thread by reference with the last begin or end argument and
                // reuses the cached tuple.
                my_t_1 = Safe_Lock_t_Map_cachevalue;
                cache_hit = true; 
            } else {
                // Not found in the cache for such an action, so get the Monitor from the index maps
                t_b_weakref = new com.runtimeverification.rvmonitor.java.rt.ref.CachedWeakReference(t_b);

                
                my_t_1 = Safe_Lock_t_Map.getNodeEquivalent(t_b_weakref);
                
                // The first begin or end for this thread creates its tuple with an empty set;
                // value2 stays null until the step below.
                if ( my_t_1 == null ) {
                    my_t_1 = new com.runtimeverification.rvmonitor.java.rt.tablebase.TableAdopter.Tuple2<mop.Safe_LockMonitor_Set, mop.Safe_LockMonitor>();
                    Safe_Lock_t_Map.putNode(t_b_weakref, my_t_1);
                    my_t_1.setValue1(new mop.Safe_LockMonitor_Set());
                }
                

            }

            mop.Safe_LockMonitor l_t = my_t_1.getValue2();
            // The thread-only monitor is made once per tuple, stored as value2 and added to the
            // set. The broadcast steps it together with the pair monitors, and later acquire or
            // release calls on this thread use it as their clone candidate.
            if(l_t == null) {
                // arguments are not found in the tree, so create Monitor
                if (t_b_weakref == null) {
                    t_b_weakref = new com.runtimeverification.rvmonitor.java.rt.ref.CachedWeakReference(t_b);
                }
                if(l_t == null) {
                    l_t = new mop.Safe_LockMonitor(Safe_Lock_timestamp++);
                    my_t_1.setValue2(l_t);
                    my_t_1.getValue1().add(l_t);
                }
                
                // Takes the next tick as the disable stamp, the same as for pair monitors.
                l_t.setDisable(Safe_Lock_timestamp++);
                
            }

            // The set drops terminated monitors and runs fail handlers as it dispatches.
            my_t_1.getValue1().event_begin(t_b);
            
            // The thread cache is refreshed on a miss.
            if (!cache_hit) {
                // update cache for the Lock instance (Not found previously from the cache, so we should update)
                Safe_Lock_t_Map_cachekey_t = t_b;
                Safe_Lock_t_Map_cachevalue = my_t_1;
            }
        }
        Safe_Lock_RVMLock.unlock();
    }

    /**
     * Mirrors beginEvent with end as the broadcast event; begin and end share the same thread
     * cache.
     */
    public static final void endEvent(pgm.AThread t_d) {
        Safe_Lock_activated = true;
        while(!Safe_Lock_RVMLock.tryLock()) {
            Thread.yield();
        }

        

        {
            boolean cache_hit = false;
            com.runtimeverification.rvmonitor.java.rt.ref.CachedWeakReference t_d_weakref = null;

            com.runtimeverification.rvmonitor.java.rt.tablebase.TableAdopter.Tuple2<mop.Safe_LockMonitor_Set,mop.Safe_LockMonitor> my_t_1;


            // Cache lookup. Invoked when the Map is a leaf
            if (t_d == Safe_Lock_t_Map_cachekey_t) {
                my_t_1 = Safe_Lock_t_Map_cachevalue;
                cache_hit = true; 
            } else {
                // Not found in the cache for such an action, so get the Monitor from the index maps
                t_d_weakref = new com.runtimeverification.rvmonitor.java.rt.ref.CachedWeakReference(t_d);

                
                my_t_1 = Safe_Lock_t_Map.getNodeEquivalent(t_d_weakref);
                
                if ( my_t_1 == null ) {
                    my_t_1 = new com.runtimeverification.rvmonitor.java.rt.tablebase.TableAdopter.Tuple2<mop.Safe_LockMonitor_Set, mop.Safe_LockMonitor>();
                    Safe_Lock_t_Map.putNode(t_d_weakref, my_t_1);
                    my_t_1.setValue1(new mop.Safe_LockMonitor_Set());
                }
                

            }

            // Creates the thread-only monitor if neither begin nor an earlier end has made one for
            // this thread.
            mop.Safe_LockMonitor l_t = my_t_1.getValue2();
            if(l_t == null) {
                // arguments are not found in the tree, so create Monitor
                if (t_d_weakref == null) {
                    t_d_weakref = new com.runtimeverification.rvmonitor.java.rt.ref.CachedWeakReference(t_d);
                }
                if(l_t == null) {
                    l_t = new mop.Safe_LockMonitor(Safe_Lock_timestamp++);
                    my_t_1.setValue2(l_t);
                    my_t_1.getValue1().add(l_t);
                }
                
                l_t.setDisable(Safe_Lock_timestamp++);
                
            }

            // Every live monitor in the thread's set receives end, including pair monitors for any
            // lock.
            my_t_1.getValue1().event_end(t_d);
            
            if (!cache_hit) {
                // update cache for the Lock instance (Not found previously from the cache, so we should update)
                Safe_Lock_t_Map_cachekey_t = t_d;
                Safe_Lock_t_Map_cachevalue = my_t_1;
            }
        }
        Safe_Lock_RVMLock.unlock();
    }


}
