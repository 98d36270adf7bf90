/*
 * Builds a grid of emoji keys with a delete key last, and sends each tap to the InputListener set
 * at tap time: delete calls onDelete, any other key calls onInput with its text.
 */
package im.yixin.family.emoji;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The emoji keyboard: a grid of emoji with a delete key last. Taps go to the input listener.
 */
public class EmojiPanel {

    private static final String DELETE = "\u232B";

    private static final String[] EMOJIS = {
            "\uD83D\uDE00", "\uD83D\uDE02", "\uD83D\uDE0A", "\uD83D\uDE0D", "\uD83D\uDE18", "\uD83D\uDE1C", "\uD83D\uDE0E",
            "\uD83D\uDE22", "\uD83D\uDE2D", "\uD83D\uDE21", "\uD83D\uDE31", "\uD83D\uDE34", "\uD83E\uDD14", "\uD83D\uDE09",
            "\uD83D\uDC4D", "\uD83D\uDC4F", "\uD83D\uDE4F", "\uD83D\uDCAA", "\u2764\uFE0F", "\uD83C\uDF39", "\uD83C\uDF82",
            "\uD83C\uDF89", "\uD83C\uDF1E", "\uD83C\uDF19", "\uD83D\uDC76", "\uD83D\uDC6A", "\uD83D\uDC36", "\uD83D\uDC31"
    };

    private InputListener inputListener;

    public View createView(ViewGroup container) {
        // Arrays.asList is fixed-size, so it is copied before the delete key is added; the click
        // handler reads this list, so a tapped position maps to the key shown there.
        final List<String> keys = new ArrayList<>(Arrays.asList(EMOJIS));
        keys.add(DELETE);

        GridView grid = new GridView(container.getContext());
        // 28 emoji plus delete make 29 keys: four full rows of 7, with delete alone on a fifth
        // row.
        grid.setNumColumns(7);
        grid.setAdapter(new ArrayAdapter<>(container.getContext(), android.R.layout.simple_list_item_1, keys));
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The field is read on each tap, so a listener set after createView still works;
                // with none, taps do nothing.
                if (inputListener == null) {
                    return;
                }
                String key = keys.get(position);
                if (DELETE.equals(key)) {
                    inputListener.onDelete();
                } else {
                    inputListener.onInput(key);
                }
            }
        });
        return grid;
    }

    public void setInputListener(InputListener inputListener) {
        this.inputListener = inputListener;
    }
}
