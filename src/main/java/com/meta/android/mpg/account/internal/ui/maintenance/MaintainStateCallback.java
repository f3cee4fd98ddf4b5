/*
 * Reports whether one maintenance status check found maintenance data.
 */
package com.meta.android.mpg.account.internal.ui.maintenance;

public interface MaintainStateCallback {

    void onCheckResult(boolean inMaintaining);

}
