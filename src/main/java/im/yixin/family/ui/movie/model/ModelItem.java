/*
 * List item for a movie template that adds a selected flag to the base item and writes it to a
 * Parcel after the base fields as an int, 1 for true and 0 for false.
 */
package im.yixin.family.ui.movie.model;

import android.os.Parcel;
import android.os.Parcelable;

import im.yixin.family.ui.common.model.BaseItem;

public class ModelItem extends BaseItem {

    public boolean selected;

    public ModelItem(int type, Object data, boolean selected) {
        super(type, data);
        this.selected = selected;
    }

    public ModelItem(Parcel in) {
        super(in);
        // Must read in the order writeToParcel writes: base fields first, then the flag, where
        // only 1 counts as selected.
        selected = in.readInt() == 1;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        super.writeToParcel(parcel, i);
        parcel.writeInt(selected ? 1 : 0);
    }

    public static final Parcelable.Creator<ModelItem> CREATOR = new Parcelable.Creator<ModelItem>() {
        @Override
        public ModelItem createFromParcel(Parcel parcel) {
            return new ModelItem(parcel);
        }

        @Override
        public ModelItem[] newArray(int i) {
            return new ModelItem[i];
        }
    };
}
