// Stands in for MetaApp's quit-game float view, which the container adds over each game activity;
// its child is inflated with the host's context.
package com.meta.box;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

public class QuitGameFloatView extends FrameLayout {

    public QuitGameFloatView(Context hostContext) {
        super(hostContext);
        addView(new View(hostContext));
    }
}
