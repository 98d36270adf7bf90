/*
 * Wraps one adapter row: any data object plus a view type and position, both -1 until set. Setters
 * return the item so calls chain, as in obtain().setData(d).setType(t). The constructor is
 * private, so instances come only from the shared EMPTY item or from ItemPool, whose reset puts
 * data back to null and type and position back to -1.
 */
package im.yixin.family.ui.timeline.c;

public class AdapterItem {

    private Object data;
    private int type = -1;
    private int position = -1;

    private AdapterItem() {
    }

    public int getType() {
        return type;
    }

    public AdapterItem setType(int type) {
        this.type = type;
        return this;
    }

    public Object getData() {
        return this.data;
    }

    public AdapterItem setData(Object data) {
        this.data = data;
        return this;
    }

    public int getPosition() {
        return position;
    }
    
    public AdapterItem setPosition(int position) {
        this.position = position;
        return this;
    }

    public static AdapterItem getEmpty() {
        return EMPTY;
    }

    private static final AdapterItem EMPTY = new AdapterItem();

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        AdapterItem that = (AdapterItem) o;

        // Equal only when type, position and data all match; two items with null data and the same
        // type and position compare equal.
        return type == that.type && position == that.position && !(data != null ? !data.equals(that.data) : that.data != null);
    }

    @Override
    public int hashCode() {
        int result = type;
        result = 31 * result + (data != null ? data.hashCode() : 0);
        result = 31 * result + position;
        return result;
    }

    public static class ItemPool extends ObjectPool<AdapterItem> {

        @Override
        protected AdapterItem create() {
            return createItem();
        }

        protected AdapterItem createItem() {
            return new AdapterItem();
        }

        @Override
        protected void resetItem(AdapterItem item) {
            item.setData(null);
            item.setType(-1);
            item.setPosition(-1);
        }
    }
}
