/*
 * Hands out the HostModule implementation, the reflection-based RouterModuleImpl singleton.
 */
package com.meta.android.mpg.foundation.internal.channel;

public final class HostModuleProvider {

    public static HostModule getModule() {
        return RouterModuleImpl.getInstance();
    }

}
