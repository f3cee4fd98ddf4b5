/*
 * Tracks whether a pooled object has been released, so code can call throwIfRecycled to fail fast
 * on use after release.
 */
package app.pool;

/**
 * {@link StateVerifier} 主要用于验证状态设置和获取的正确性。
 * 这个类主要用于Pool模式中
 */
public abstract class StateVerifier {

    /**
     * The private constructor limits subclasses to the nested default one, so create is the only
     * way to obtain a verifier.
     */
    private StateVerifier() {
    }

    public static StateVerifier create() {

        return new DefaultStateVerifier();
    }

    /**
     * Package-private, so only code in app.pool, such as the pool's acquire and release, can flip
     * the flag.
     */
    abstract void setRecycled(boolean isRecycled);

    public abstract void throwIfRecycled();

    /**
     * Default implementation.
     */
    private static class DefaultStateVerifier extends StateVerifier {

        private volatile boolean isReleased;

        DefaultStateVerifier() {
            super();
        }

        @Override
        public void setRecycled(boolean isRecycled) {
            this.isReleased = isRecycled;
        }

        @Override
        public void throwIfRecycled() {
            if (isReleased) {
                throw new IllegalStateException("Already released");
            }

        }
    }
}
