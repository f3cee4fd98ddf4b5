/*
 * A Runnable whose run has no effect.
 */
package app.pay.view;

class NullStateResetter implements Runnable {

    @Override
    public void run() {
    }
}
