package c.c.a;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in for the image loading library the welfare campaign list calls as
 * {@code c_2.t(context).o(url).l(imageView)}: it downloads the image at the URL off the main
 * thread, decodes it and sets it on the view on the main thread. A failed load leaves the view as it is.
 */
public final class c_2 {

    private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(2);
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private String url;

    private c_2() {
    }

    /** Starts a request for the given context. */
    public static c_2 t(Context context) {
        return new c_2();
    }

    /** Sets the image address. */
    public c_2 o(String url) {
        this.url = url;
        return this;
    }

    /** Loads the image into the view. */
    public void l(final ImageView view) {
        final String address = url;
        if (address == null || address.isEmpty()) {
            return;
        }
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                try (InputStream in = new URL(address).openStream()) {
                    final Bitmap bitmap = BitmapFactory.decodeStream(in);
                    if (bitmap != null) {
                        MAIN.post(new Runnable() {
                            @Override
                            public void run() {
                                view.setImageBitmap(bitmap);
                            }
                        });
                    }
                } catch (Exception ignored) {
                    // the view keeps its current image
                }
            }
        });
    }
}
