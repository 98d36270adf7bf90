/*
 * Adds a flagged boolean to the base item and carries it through parceling after the base type and
 * label.
 */
package im.yixin.family.ui.common.model;

import android.os.Parcel;
import android.os.Parcelable;

public class CommentMessageItem extends BaseItem {

    public static final Parcelable.Creator<CommentMessageItem> CREATOR
            = new Parcelable.Creator<CommentMessageItem>() {
        public CommentMessageItem createFromParcel(Parcel in) {
            return createItem(in);
        }

        public CommentMessageItem[] newArray(int size) {
            return createArray(size);
        }

        public CommentMessageItem createItem(Parcel in) {
            return new CommentMessageItem(in);
        }

        public CommentMessageItem[] createArray(int size) {
            return new CommentMessageItem[size];
        }
    };

    public boolean flagged;

    public CommentMessageItem(int type) {
        super(type);
    }

    /**
     * The label becomes empty and flagged stays false.
     */
    public CommentMessageItem(int type, Object obj) {
        super(type, obj);
    }

    public CommentMessageItem(int type, Object obj, boolean flagged) {
        super(type, obj);
        this.flagged = flagged;
    }

    public CommentMessageItem(Parcel in) {
        super(in);
        // The flag travels as an int, 1 for true and 0 for false; any nonzero value reads back as
        // true.
        this.flagged = in.readInt() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The base fields must be written first because the parcel constructor calls super(in)
        // before it reads the flag.
        super.writeToParcel(dest, flags);
        dest.writeInt(flagged ? 1 : 0);
    }
}
