/*
 * Music list entry that adds a file path and a selected flag to the base item and parcels them
 * after the base fields. Its type doubles as the view type in MusicAdapter, and the label goes to
 * the base item as its data.
 */
package im.yixin.family.ui.movie.model;

import android.os.Parcel;
import android.os.Parcelable;

import im.yixin.family.ui.common.model.BaseItem;

public class MusicItem extends BaseItem {

    public String musicPath;
    public boolean selected;

    /**
     * Leaves musicPath null and selected false.
     */
    public MusicItem(int type, String label) {
        super(type, label);
    }

    public MusicItem(int type, String label, String musicPath) {
        super(type, label);
        this.musicPath = musicPath;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        super.writeToParcel(parcel, i);
        parcel.writeString(this.musicPath);
        // selected is stored as 1 or 0; the reading constructor treats any nonzero value as true.
        parcel.writeInt(this.selected ? 1 : 0);
    }

    /**
     * Reads fields in the order writeToParcel writes them: base fields, then path, then flag.
     */
    protected MusicItem(Parcel in) {
        super(in);
        this.musicPath = in.readString();
        this.selected = in.readInt() != 0;
    }

    public static final Parcelable.Creator<MusicItem> CREATOR = new Parcelable.Creator<MusicItem>() {
        @Override
        public MusicItem createFromParcel(Parcel source) {
            return new MusicItem(source);
        }

        @Override
        public MusicItem[] newArray(int size) {
            return new MusicItem[size];
        }
    };
}
