/*
 * List model for a section title; view type 1 selects LabelHolder.
 */
package im.yixin.family.ui.local.model;

public class LabelItem extends ListItem {
    public String label;

    public LabelItem(String label) {
        this.label = label;
    }

    @Override
    public int getViewType() {
        return 1;
    }
}
