package app.pool;

import android.support.v4.util.Pools;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * 对象池的工厂方法集合
 */
public final class FactoryPools {

    /**
     * Type 为实现类一定实现 Poolable
     */
    private static <T extends Poolable> Pools.Pool<T> createPool(Pools.Pool<T> pool,
            Factory<T> factory) {

        // Poolable items get the no-op resetter; ResettingPool still toggles their recycled flag
        // through getStateVerifier.
        return createPoolWithResetter(pool, factory, FactoryPools.<T>getNoOpResetter());
    }

    /**
     * 非必要可以为空的方法，故不需要强约束为 Poolable
     */
    private static <T> Pools.Pool<T> createPoolWithResetter(Pools.Pool<T> pool,
            Factory<T> factory, Resetter<T> resetter) {

        // Every pool handed out by this class is wrapped, so all items pass through the factory,
        // the resetter and the state verifier.
        return new ResettingPool<>(pool, factory, resetter);
    }

    @SuppressWarnings("unchecked")
    private static <T> Resetter<T> getNoOpResetter() {

        // The unchecked cast holds because the shared no-op resetter never touches its argument,
        // so one instance can serve every T.
        return (Resetter<T>) NO_OP_RESETTER;
    }

    private static final Resetter<Object> NO_OP_RESETTER =
            new Resetter<Object>() {
                @Override
                public void reset(Object object) {
                    // Do nothing.
                }
            };

    /**
     * Creates and returns a new pool using {@link Pools.SynchronizedPool}.
     *
     * @param size The maximum number of items to keep in the pool.
     * @param factory The factory to use to create new instances.
     * @param <T> The type of items in the pool.
     */
    public static <T extends Poolable> Pools.Pool<T> newSynchronizedPool(int size, Factory<T> factory) {

        return createPool(new Pools.SynchronizedPool<T>(size), factory);
    }

    /**
     * Default capacity used by newDefaultListPool: up to 20 lists are kept.
     */
    private static final int POOL_SIZE = 20;

    /**
     * Creates a new pool using {@link Pools.SimplePool}.
     * @param size The maximum number of items to keep in the pool.
     * @param factory The factory to use to create new instances.
     * @param <T> The type of items in the pool.
     */
    public static <T extends Poolable> Pools.Pool<T> newSimplePool(int size, Factory<T> factory) {

        return createPool(new Pools.SimplePool<T>(size), factory);
    }

    /**
     * Creates a new pool using {@link Pools.SimplePool} using the
     * internal default pool size to create new {@link ArrayList ArrayLists}.
     *
     * @see #newListPool(int)
     */
    public static <T> Pools.Pool<List<T>> newDefaultListPool() {

        return newListPool(POOL_SIZE);
    }

    /**
     * Creates a new pool using {@link Pools.SimplePool} to store
     * instances of ArrayList.
     *
     * @param size The maximum number of ArrayLists to keep in the pool.
     * @param <T> The type of items that will be stored in the ArrayList.
     * @see #newDefaultListPool()
     */
    public static <T> Pools.Pool<List<T>> newListPool(int size) {

        Factory<List<T>> factory = new Factory<List<T>>() {
            @Override
            public List<T> create() {
                return new ArrayList<>();
            }
        };

        Resetter<List<T>> resetter = new Resetter<List<T>>() {
            @Override
            public void reset(List<T> object) {
                // Lists are cleared when passed to release(), so a list handed out again starts empty
                // instead of carrying earlier elements.
                object.clear();
            }
        };

        return createPoolWithResetter(new Pools.SimplePool<List<T>>(size), factory,
                resetter);
    }


    /**
     * Wraps another pool. In acquire() it falls back to the factory when the wrapped pool gives null and
     * marks Poolable items as not recycled. In release() it marks them recycled and resets them before
     * passing them on.
     */
    private static final class ResettingPool<T> implements Pools.Pool<T> {

        private final Pools.Pool<T> pool;
        private final Factory<T> factory;
        private final Resetter<T> resetter;

        ResettingPool(Pools.Pool<T> pool, Factory<T> factory,
                Resetter<T> resetter) {

            this.pool = pool;
            this.factory = factory;
            this.resetter = resetter;
        }

        @Override
        public T acquire() {
            T result = pool.acquire();
            // A null from the wrapped pool means a fresh instance is built by the factory.
            if (result == null) {
                result = factory.create();
                if (Log.isLoggable(TAG, Log.VERBOSE)) {
                    Log.v(TAG, "Created new " + result.getClass());
                }
            }
            // Clear the recycled flag so throwIfRecycled passes while the caller holds the item.
            if (result instanceof Poolable) {
                ((Poolable) result).getStateVerifier().setRecycled(false);
            }

            return result;
        }

        @Override
        public boolean release(T instance) {
            // The flag is set before reset and before handing the item on, so a stale reference
            // fails throwIfRecycled even if the wrapped pool does not keep the item.
            if (instance instanceof Poolable) {
                ((Poolable) instance).getStateVerifier().setRecycled(true);
            }
            resetter.reset(instance);

            // The wrapped pool's result is returned unchanged.
            return pool.release(instance);
        }
    }

    private static final String TAG = "FactoryPools";

    public interface Poolable {

        StateVerifier getStateVerifier();
    }

    /**
     * Creates new instances of T to be used when a new instance is required.
     *
     * @param <T> The type of object to create.
     */
    public interface Factory<T> {

        /**
         * Return a new instance of type T.
         */
        T create();
    }

    /**
     * Allows resetting the state of an object before it is re-used.
     *
     * @param <T> The type of object to reset.
     */
    public interface Resetter<T> {

        /**
         * Reset the state of the given object for re-use.
         *
         * @param object The object to reset.
         */
        void reset(T object);
    }
}
