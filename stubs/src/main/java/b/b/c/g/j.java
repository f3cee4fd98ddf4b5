package b.b.c.g;

/**
 * Stand-in for the object pool interface that FactoryPools wraps: {@code b()} takes an instance
 * (null when the pool is empty), {@code a(T)} gives one back (false when the pool is full).
 */
public interface j<T> {

    T b();

    boolean a(T instance);
}
