// Stands in for MetaApp's play router module (sendBroadcast), looked up by RouterModuleImpl.
package com.meta.router.interfaces.business.play;

import android.content.Intent;

public interface IPlayModule {

    void sendBroadcast(Intent intent);
}
