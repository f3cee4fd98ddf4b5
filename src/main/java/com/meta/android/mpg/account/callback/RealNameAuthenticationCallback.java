package com.meta.android.mpg.account.callback;

import com.meta.android.mpg.account.model.RealNameResult;

/**
 * Outcome of a real-name check or submission.
 */
public interface RealNameAuthenticationCallback {

    void realNameAuthenticationResult(RealNameResult result);
}
