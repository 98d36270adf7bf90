/*
 * Row that holds the search input box. Each bind of a SearchItem attaches a text watcher that
 * sends the box's full text to the SearchListener after every edit. The watcher reads the listener
 * field at each change, so a setListener call made after binding still takes effect.
 */
package im.yixin.family.ui.local.list;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import im.yixin.family.R;
import im.yixin.family.ui.base.adapter.ItemViewHolder;
import im.yixin.family.ui.local.model.ListItem;
import im.yixin.family.ui.local.model.SearchItem;

public class SearchHolder extends ItemViewHolder<ListItem> {

    private SearchListener listener;

    public void setListener(SearchListener listener) {
        this.listener = listener;
    }

    public SearchHolder(ViewGroup parent, View itemView) {
        super(parent, itemView);
    }

    private EditText searchBox;

    private TextWatcher watcher;

    @Override
    public void initView() {
        searchBox = (EditText) itemView.findViewById(R.id.search_input_box);
    }

    @Override
    public void bindData(ListItem listItem) {
        if (listItem instanceof SearchItem) {
            // Removing the previous watcher first keeps a single watcher on the box when the
            // holder is bound again. Without it, each rebind would add another watcher and one
            // edit would report the query several times.
            if (watcher != null) {
                searchBox.removeTextChangedListener(watcher);
            }
            searchBox.addTextChangedListener(watcher = new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {}

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {}

                @Override
                public void afterTextChanged(Editable editable) {
                    // With no listener set, edits are simply not reported.
                    if (listener != null) {
                        listener.onQueryChanged(editable.toString());
                    }
                }
            });
        }
    }

    @Override
    public boolean isClickable() {
        return false;
    }
}
