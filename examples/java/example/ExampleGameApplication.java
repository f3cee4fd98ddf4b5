package example;

import android.app.Application;

import com.meta.android.mpg.initialize.InitManager;

/**
 * The game's Application: starts the SDK with the game's app key.
 */
public class ExampleGameApplication extends Application {

    static final String APP_KEY = "example-app-key";

    @Override
    public void onCreate() {
        super.onCreate();
        InitManager.getInstance().init(this, APP_KEY);
    }
}
