/*
 * Keyboard page that shows an emoji panel in the given container and sends its input into an
 * EditText. The panel view is built when the page is first shown. On activation the base class
 * schedules the view to appear, focus moves to the EditText, and the panel gets a listener that
 * writes into that EditText.
 */
package im.yixin.family.keyboard;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import im.yixin.family.emoji.EditTextListener;
import im.yixin.family.emoji.EmojiPanel;
import im.yixin.family.emoji.InputListener;

public class InputPanelKeyboard extends ViewKeyboard {
    private EmojiPanel panel;
    private EditText editText;
    private InputListener inputListener;

    public InputPanelKeyboard(ViewGroup container, EditText editText) {
        super(container);
        this.editText = editText;
        inputListener = new EditTextListener(editText);
    }

    @Override
    protected View createView(LayoutInflater layoutInflater, ViewGroup container) {
        panel = new EmojiPanel();
        return panel.createView(container);
    }

    @Override
    public int getKeyboardId() {
        return 1;
    }

    @Override
    public void onActivate() {
        super.onActivate();
        editText.requestFocus();
        // Requires show() to have run first, because panel is only created in createView;
        // KeyboardManager.select keeps this order.
        panel.setInputListener(inputListener);
    }
}
