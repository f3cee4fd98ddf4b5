// Stands in for MetaApp's router (com.meta.router.ModulesMgr): gives RouterModuleImpl the host's modules.
package com.meta.router;

import android.content.Context;
import android.content.Intent;

import com.meta.box.MetaHost;
import com.meta.router.interfaces.business.home.IHomeModule;
import com.meta.router.interfaces.business.login.ILoginModule;
import com.meta.router.interfaces.business.play.IPlayModule;

import kotlin.jvm.functions.Function1;

public final class ModulesMgr {

    public static final ModulesMgr INSTANCE = new ModulesMgr();

    private ModulesMgr() {
    }

    public Object get(Class<?> moduleClass) {
        if (moduleClass == IHomeModule.class) {
            // the host's home: its launcher page
            return (IHomeModule) context -> context.startActivity(new Intent(Intent.ACTION_MAIN)
                    .addCategory(Intent.CATEGORY_LAUNCHER).setPackage(MetaHost.HOST_PACKAGE)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
        if (moduleClass == IPlayModule.class) {
            return (IPlayModule) intent -> MetaHost.hostContext().sendBroadcast(intent);
        }
        if (moduleClass == ILoginModule.class) {
            return new ILoginModule() {
                @Override
                public void refreshUserInfo(Function1<? super String, ?> callback) {
                    callback.invoke(MetaHost.userJson());
                }

                @Override
                public void gotoLogin(Context context, String gamePackage) {
                    context.startActivity(new Intent(MetaHost.HOST_PACKAGE + ".LOGIN")
                            .setPackage(MetaHost.HOST_PACKAGE).putExtra("gamePackage", gamePackage)
                            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                }
            };
        }
        return null;
    }
}
