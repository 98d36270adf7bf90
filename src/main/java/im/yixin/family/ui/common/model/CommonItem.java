/*
 * Extends the base item with an int value, a subtitle and a checked state. Its constructors chain
 * down to the five-argument one, and it writes all three fields to a Parcel after the base fields.
 */
package im.yixin.family.ui.common.model;

import android.os.Parcel;
import android.os.Parcelable;

public class CommonItem extends BaseItem {

    public static final Parcelable.Creator<CommonItem> CREATOR
            = new Parcelable.Creator<CommonItem>() {
        public CommonItem createFromParcel(Parcel in) {
            return createItem(in);
        }

        public CommonItem[] newArray(int size) {
            return createArray(size);
        }

        public CommonItem createItem(Parcel in) {
            return new CommonItem(in);
        }

        public CommonItem[] createArray(int size) {
            return new CommonItem[size];
        }
    };

    public int value;

    public boolean checked;

    public String subtitle;

    public CommonItem(int value, int type) {
        this(value, type, "");
    }

    public CommonItem(int value, int type, String label) {
        this(value, type, label, "");
    }

    /**
     * Delegates with an empty subtitle and checked false, then overwrites checked.
     */
    public CommonItem(int value, int type, String label, boolean checked) {
        this(value, type, label, "");
        this.checked = checked;
    }

    public CommonItem(int value, int type, String label, String subTitle) {
        this(value, type, label, subTitle, false);
    }

    public CommonItem(int value, int type, String label, String subTitle, boolean checked) {
        super(type, label);
        this.value = value;
        this.subtitle = subTitle;
        this.checked = checked;
    }

    /**
     * Reads value, subtitle, then checked, matching writeToParcel; changing either order alone
     * scrambles restored items.
     */
    protected CommonItem(Parcel in) {
        super(in);
        this.value = in.readInt();
        this.subtitle = in.readString();
        this.checked = in.readInt() != 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(this.value);
        dest.writeString(this.subtitle);
        // For value 3, label "A", empty subtitle and checked true, the parcel holds the type, "A",
        // 3, "", 1 in that order.
        dest.writeInt(checked ? 1 : 0);
    }
}
