// Stands in for MetaApp's home router module (goHome), looked up by RouterModuleImpl.
package com.meta.router.interfaces.business.home;

import android.content.Context;

public interface IHomeModule {

    void goHome(Context context);
}
