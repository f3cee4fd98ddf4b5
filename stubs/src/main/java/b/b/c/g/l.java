package b.b.c.g;

/**
 * Stand-in for the simple (not thread-safe) object pool that FactoryPools wraps: keeps up to
 * {@code size} instances; giving back one that is already pooled is an error.
 */
public class l<T> implements j<T> {

    private final Object[] pool;
    private int count;

    public l(int size) {
        if (size <= 0) {
            throw new IllegalArgumentException("The max pool size must be > 0");
        }
        pool = new Object[size];
    }

    @Override
    @SuppressWarnings("unchecked")
    public T b() {
        if (count == 0) {
            return null;
        }
        T instance = (T) pool[--count];
        pool[count] = null;
        return instance;
    }

    @Override
    public boolean a(T instance) {
        for (int i = 0; i < count; i++) {
            if (pool[i] == instance) {
                throw new IllegalStateException("Already in the pool!");
            }
        }
        if (count < pool.length) {
            pool[count++] = instance;
            return true;
        }
        return false;
    }
}
