// Stands in for a game run inside MetaApp's container: the container hands the game its dirs under
// the host's data dir (/data/user/0/com.meta.box/l/d/<game>/), and the host is installed.
package com.meta.box;

import android.app.Application;

import java.io.File;

public class HostedGameApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        MetaHost.install(this);
    }

    @Override
    public File getCacheDir() {
        return new File("/data/user/0/" + MetaHost.HOST_PACKAGE + "/l/d/" + getPackageName() + "/cache");
    }
}
