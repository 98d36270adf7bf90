/*
 * Holds one typed, labeled entry with an optional data object and lets it travel in a Parcel;
 * subclasses extend both the parcel constructor and writeToParcel, reading their own fields after
 * the base ones.
 */
package im.yixin.family.ui.common.model;

import android.os.Parcel;
import android.os.Parcelable;

public class BaseItem implements Parcelable {

    public static final Parcelable.Creator<BaseItem> CREATOR
            = new Parcelable.Creator<BaseItem>() {
        public BaseItem createFromParcel(Parcel in) {
            return createItem(in);
        }

        public BaseItem[] newArray(int size) {
            return createArray(size);
        }

        public BaseItem createItem(Parcel in) {
            return new BaseItem(in);
        }

        public BaseItem[] createArray(int size) {
            return new BaseItem[size];
        }
    };

    public int type;

    public String label;

    public Object data;

    public BaseItem(int type) {
        this(type, "");
    }

    public BaseItem(int type, String label) {
        this(type, label, null);
    }

    public BaseItem(int type, Object obj) {
        this(type, "", obj);
    }

    /**
     * The shorter constructors end here, with an empty label and a null data object as the
     * defaults.
     */
    public BaseItem(int type, String label, Object obj) {
        this.type = type;
        this.label = label;
        this.data = obj;
    }

    /**
     * Reads fields in the order writeToParcel writes them; data is never parceled, so a restored
     * item always has data null.
     */
    public BaseItem(Parcel in) {
        this.type = in.readInt();
        this.label = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(type);
        dest.writeString(label);
    }
}
