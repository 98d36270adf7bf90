/*
 * Shows one movie template in a list cell: its icon loaded through Glide, its name, a reminder dot
 * when the template is newer than a stored timestamp, and a mask whose selected state mirrors the
 * item's selection. initView caches the child views that bindData then fills.
 */
package im.yixin.family.ui.movie.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import im.yixin.family.R;
import im.yixin.family.cache.db.PreferenceDatabase;
import im.yixin.family.protobuf.Richmedia;
import im.yixin.family.ui.base.adapter.ItemViewHolder;
import im.yixin.family.ui.movie.model.ModelItem;
import im.yixin.media.GlideImageLoader;

public class ModelItemViewHolder extends ItemViewHolder<ModelItem> {

    private ImageView modelIcon;
    private ImageView modelMask;
    private ImageView reminderIcon;
    private TextView modelName;

    public ModelItemViewHolder(ViewGroup parent, View itemView) {
        super(parent, itemView);
    }

    @Override
    public void initView() {
        modelIcon = (ImageView) itemView.findViewById(R.id.model_icon);
        modelMask = (ImageView) itemView.findViewById(R.id.model_mask);
        reminderIcon = (ImageView) itemView.findViewById(R.id.reminder_icon);
        modelName = (TextView) itemView.findViewById(R.id.model_name);
    }

    @Override
    public void bindData(ModelItem data) {
        if (data != null) {
            // Only a ModelInfo payload fills the icon, name and reminder; for any other payload
            // these keep what the recycled cell showed before, while the mask selection is still
            // updated.
            if (data.data instanceof Richmedia.ModelInfo) {
                Richmedia.ModelInfo modelInfo = (Richmedia.ModelInfo) data.data;
                GlideImageLoader.loadDefault(modelIcon, modelInfo.getIcon());
                modelName.setText(modelInfo.getName());
                reminderIcon.setVisibility(isRecent(modelInfo) ? View.VISIBLE : View.GONE);
            }
            modelMask.setSelected(data.selected);
        }
    }

    /**
     * Compares the template time with the movie model time held in the current preference store; a
     * template time of 200 against a stored 150 shows the dot, and an equal time hides it.
     */
    private boolean isRecent(Richmedia.ModelInfo modelInfo) {
        //lasttime, 缓存当前的具体时间点，如果新更新的模板时间>lasttime, 则出现红点，没有就不出现
        return modelInfo.getTime() > PreferenceDatabase.getCurrent().getCommStore().getMovieModelTime();
    }

}
