/*
 * Backs a list of image folders, one row per folder showing its name, its image count, a cover
 * thumbnail and a check mark on the selected row. The folder list comes from the constructor or
 * from setFolders. getView reads folders through getItemAt and shows the check only on the row
 * whose index equals selectedPosition. Changing the list or the selection calls
 * notifyDataSetChanged, so visible rows are bound again.
 */
package im.yixin.media.imagepicker.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import im.yixin.media.R;
import im.yixin.media.imagepicker.ImagePicker;
import im.yixin.media.imagepicker.ImageUtils;
import im.yixin.media.imagepicker.model.ImageFolder;

import java.util.ArrayList;
import java.util.List;

public class FolderAdapter extends BaseAdapter {

    /**
     * Index of the row whose check mark is visible; it starts at the first folder.
     */
    private int selectedPosition=0;
    private Activity activity;
    private ImagePicker imagePicker;
    private List<ImageFolder> folders;
    /**
     * Edge length of each cover, taken from the grid column width and used for both width and
     * height.
     */
    private int thumbSize;
    private LayoutInflater inflater;

    @Override
    public Object getItem(int i) {
        return getItemAt(i);
    }

    public FolderAdapter(Activity mActivity, List<ImageFolder> folders) {
        activity = mActivity;
        // A null or empty argument is replaced by a new empty list, so getCount never reads a null
        // list.
        if (folders != null && folders.size()>0)
            this.folders=folders;
        else
            this.folders=new ArrayList<>();

        imagePicker=ImagePicker.getInstance();
        thumbSize= ImageUtils.getColumnWidth(mActivity);
        inflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    }

    public void setFolders(List<ImageFolder> folders) {
        // A null or empty argument empties the held list in place instead of replacing it, so a
        // list passed in earlier is emptied too.
        if (folders!=null && folders.size()>0){
            this.folders=folders;
        }else{
            this.folders.clear();
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return folders.size();
    }

    public ImageFolder getItemAt(int i) {
        return folders.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        FolderViewHolder holder;
        // A recycled row carries its holder as the view tag, which the FolderViewHolder
        // constructor stored.
        if (view == null) {
            view = inflater.inflate(R.layout.adapter_folder_list_item, viewGroup, false);
            holder = new FolderViewHolder(view);
        } else {
            holder = (FolderViewHolder) view.getTag();
        }

        ImageFolder folder = getItemAt(i);
        holder.name.setText(folder.name);
        holder.count.setText(activity.getString(R.string.folder_image_count, folder.images.size()));
        // Every folder must have a non-null cover here, because its path is read without a check.
        imagePicker.getSortMode().displayImage(activity,folder.cover.getPath(), holder.cover, thumbSize, thumbSize);

        // INVISIBLE rather than GONE keeps the check's space, so the row layout does not shift
        // when the selection moves.
        if (selectedPosition == i) {
            holder.check.setVisibility(View.VISIBLE);
        } else {
            holder.check.setVisibility(View.INVISIBLE);
        }
        return view;
    }

    public void setSelectedPosition(int selectedPosition) {
        // Setting the same index again is ignored and does not rebind the rows.
        if (this.selectedPosition!=selectedPosition){
            this.selectedPosition = selectedPosition;
            notifyDataSetChanged();
        }

    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    /**
     * Caches the four child views of one row, so findViewById runs only once for each inflated
     * view.
     */
    private static class FolderViewHolder {
        ImageView cover;
        TextView name;
        TextView count;
        ImageView check;

        public FolderViewHolder(View view) {
            cover = (ImageView) view.findViewById(R.id.iv_cover);
            name = (TextView) view.findViewById(R.id.tv_folder_name);
            count = (TextView) view.findViewById(R.id.tv_image_count);
            check = (ImageView) view.findViewById(R.id.iv_folder_check);
            // Stores itself as the tag that getView reads back when the view is reused.
            view.setTag(this);
        }
    }
}
