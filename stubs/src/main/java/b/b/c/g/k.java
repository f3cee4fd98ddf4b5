package b.b.c.g;

/**
 * Stand-in for the synchronized object pool that FactoryPools wraps: the simple pool with each
 * call made under one lock.
 */
public class k<T> extends l<T> {

    private final Object lock = new Object();

    public k(int size) {
        super(size);
    }

    @Override
    public T b() {
        synchronized (lock) {
            return super.b();
        }
    }

    @Override
    public boolean a(T instance) {
        synchronized (lock) {
            return super.a(instance);
        }
    }
}
