package example;

import com.meta.android.mpg.initialize.InitManager;
import com.meta.box.HostedGameApplication;

/**
 * The example game's Application as the MetaApp container stand-in runs it: the host installed,
 * the game's dirs under the host's data dir, then the SDK started with the example's app key.
 */
public class HostedExampleApplication extends HostedGameApplication {

    @Override
    public void onCreate() {
        super.onCreate();
        InitManager.getInstance().init(this, ExampleGameApplication.APP_KEY);
    }
}
