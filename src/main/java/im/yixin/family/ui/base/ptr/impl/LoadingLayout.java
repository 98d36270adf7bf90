package im.yixin.family.ui.base.ptr.impl;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * Base of the loading views; subclasses inflate their content into it.
 */
public class LoadingLayout extends FrameLayout {

    public LoadingLayout(Context context) {
        super(context);
    }
}
