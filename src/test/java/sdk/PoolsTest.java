/*
 * Tests FactoryPools' three pool kinds: a factory-backed simple pool, a list pool, and a
 * synchronized pool shared by four threads. Item exposes a StateVerifier, so the tests can see
 * when an item is marked recycled on release and unmarked on acquire. Its held flag detects the
 * same item being out to two threads at once.
 */
package sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.support.v4.util.Pools;

import app.pool.FactoryPools;
import app.pool.StateVerifier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class PoolsTest {

    /**
     * A poolable item: verifier reports the recycled state, and held is set while one thread uses
     * the item.
     */
    static final class Item implements FactoryPools.Poolable {
        final StateVerifier verifier = StateVerifier.create();
        final AtomicBoolean held = new AtomicBoolean();

        @Override
        public StateVerifier getStateVerifier() {
            return verifier;
        }
    }

    @Test
    public void simplePoolReusesItemsAndMarksThemRecycled() {
        Pools.Pool<Item> pool = FactoryPools.newSimplePool(1, Item::new);
        // The pool is empty, so both acquires build new items through the factory.
        Item a = pool.acquire();
        Item b = pool.acquire();
        assertNotSame(a, b);
        a.getStateVerifier().throwIfRecycled();

        // The capacity-1 pool takes a back and marks it recycled, so throwIfRecycled now throws.
        assertTrue(pool.release(a));
        assertThrows(IllegalStateException.class, a.getStateVerifier()::throwIfRecycled);
        // The pool is already full, so b is refused.
        assertFalse(pool.release(b));
        // The pooled item comes back and is no longer marked recycled.
        assertSame(a, pool.acquire());
        a.getStateVerifier().throwIfRecycled();
    }

    @Test
    public void listPoolHandsBackClearedLists() {
        Pools.Pool<List<String>> pool = FactoryPools.newListPool(2);
        List<String> list = pool.acquire();
        list.add("x");
        // The released list is emptied, so the same instance returns with no elements.
        pool.release(list);
        List<String> again = pool.acquire();
        assertSame(list, again);
        assertTrue(again.isEmpty());
    }

    @Test
    public void synchronizedPoolNeverHandsOneItemToTwoThreads() throws Exception {
        Pools.Pool<Item> pool = FactoryPools.newSynchronizedPool(4, Item::new);
        AtomicInteger clashes = new AtomicInteger();
        ExecutorService threads = Executors.newFixedThreadPool(4);
        Runnable work = () -> {
            for (int i = 0; i < 20000; i++) {
                Item item = pool.acquire();
                // If another thread already holds this item, compareAndSet fails and the clash is
                // counted.
                if (!item.held.compareAndSet(false, true)) {
                    clashes.incrementAndGet();
                }
                item.getStateVerifier().throwIfRecycled();
                // Cleared before release; otherwise the next thread to acquire the item would
                // count a false clash.
                item.held.set(false);
                pool.release(item);
            }
        };
        Future<?>[] runs = new Future<?>[4];
        for (int t = 0; t < 4; t++) {
            runs[t] = threads.submit(work);
        }
        for (Future<?> run : runs) {
            // The 30-second bound fails a hung run instead of blocking; get also rethrows a
            // worker's exception, such as a recycled-state failure.
            run.get(30, TimeUnit.SECONDS);
        }
        threads.shutdown();
        assertEquals(0, clashes.get());
    }
}
