/*
 * Adapts the shared status controller to timeline screens. newBuilder returns a builder whose
 * build creates this class and supplies the timeline status layout. Error statuses are turned into
 * string resources by ErrorCodeHelper. The constructor is protected, so instances come only
 * through the builder or subclasses.
 */
package im.yixin.family.ui.timeline.helper;

import android.content.Context;
import android.view.ViewGroup;

import im.yixin.family.R;
import im.yixin.family.ui.common.helper.ErrorCodeHelper;
import im.yixin.family.ui.common.status.StatusController;

public class TimelineStatusFactory extends StatusController
{

    public static StatusViewBuilder newBuilder(ViewGroup parentView)
    {
        return new StatusViewBuilder(parentView);
    }

    protected TimelineStatusFactory(Builder builder)
    {
        super(builder);
    }

    @Override
    public int getErrorRes(Context context, Integer status)
    {
        return ErrorCodeHelper.getCodeStringId(context, status);
    }

    public static class StatusViewBuilder extends Builder
    {

        public StatusViewBuilder(ViewGroup receiver)
        {
            super(receiver);
        }

        @Override
        public StatusController build()
        {
            return new TimelineStatusFactory(this);
        }

        @Override
        protected int getLayoutRes()
        {
            return R.layout.timeline_view_status_layout;
        }
    }
}
