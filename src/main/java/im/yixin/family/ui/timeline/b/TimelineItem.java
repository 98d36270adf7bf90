/*
 * Holds a name, tag and cell width and height for one timeline item, and pairs it with a pool that
 * recycles instances. The pool's resetItem clears every field back to null or 0 before an item is
 * queued again, so an item obtained from the pool never carries values from its last use.
 */
package im.yixin.family.ui.timeline.b;

import im.yixin.family.ui.timeline.c.ObjectPool;

public class TimelineItem {

    private String name;

    private int cellWidth;
    
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getCellWidth() {
        return cellWidth;
    }

    public void setCellWidth(int cellWidth) {
        this.cellWidth = cellWidth;
    }

    private int cellHeight;

    public int getCellHeight() {
        return cellHeight;
    }

    public void setCellHeight(int cellHeight) {
        this.cellHeight = cellHeight;
    }

    private String tag;

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public static class TimelineItemPool extends ObjectPool<TimelineItem> {

        @Override
        protected TimelineItem create() {
            return createItem();
        }

        /**
         * create() delegates here, so a subclass can override this to return a different instance
         * while obtain() still goes through create().
         */
        protected TimelineItem createItem() {
            return new TimelineItem();
        }

        @Override
        protected void resetItem(TimelineItem item) {
            item.name = null;
            item.tag = null;
            item.cellWidth = 0;
            item.cellHeight = 0;
        }
    }
}
