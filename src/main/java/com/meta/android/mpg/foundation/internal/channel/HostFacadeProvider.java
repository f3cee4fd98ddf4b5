/*
 * Single access point for HostAppFacade, always returning the HostAppFacadeImpl singleton.
 */
package com.meta.android.mpg.foundation.internal.channel;

public class HostFacadeProvider {

    /**
     * Returns the HostAppFacade implementation.
     */
    public static HostAppFacade getFacade() {
        return HostAppFacadeImpl.getInstance();
    }

}
