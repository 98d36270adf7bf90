/*
 * Holds keyboard pages keyed by id and switches between them so that at most one is active. select
 * shows the chosen page (building it on first use), deactivates every other registered page, then
 * activates the chosen one and records it as current. hideAll and dismiss deactivate everything
 * and clear the current id, where -1 means none.
 */
package im.yixin.family.keyboard;

import android.util.SparseArray;

public class KeyboardManager {
    private SparseArray<KeyboardPage> keyboards;

    private int currentId = -1;

    public KeyboardManager() {
        keyboards = new SparseArray<>(5);
    }

    public void register(KeyboardPage keyboard) {
        // append keeps keys sorted; registering a second page with the same id replaces the first.
        keyboards.append(keyboard.getKeyboardId(), keyboard);
    }

    public void select(int keyboardId) {
        KeyboardPage keyboard = keyboards.get(keyboardId);
        if (keyboard == null) {
            // An unknown id throws before anything is shown or hidden, so the previous page stays
            // as it was.
            throw new RuntimeException("no such keyboard id!");
        }

        keyboard.show();

        hideOthers(keyboardId);

        keyboard.onActivate();

        currentId = keyboardId;
    }

    public void hideOthers(int keyboardId) {
        for (int i = 0, size = keyboards.size(); i < size; i++) {
            KeyboardPage keyboard = keyboards.valueAt(i);
            if (keyboard.getKeyboardId() != keyboardId) {
                keyboard.onDeactivate();
            }
        }
        // currentId survives only when the kept page is already current; e.g. current 1 and
        // hideOthers(0) reset it to -1, and select then sets it to 0.
        if (currentId != keyboardId) {
            currentId = -1;
        }
    }

    public void hideAll() {
        for (int i = 0, size = keyboards.size(); i < size; i++) {
            KeyboardPage keyboard = keyboards.valueAt(i);
            keyboard.onDeactivate();
        }
        currentId = -1;
    }

    /**
     * Returns whether a page was active, so callers can tell if anything was closed; a second call
     * returns false.
     */
    public boolean dismiss() {
        if (currentId != -1) {
            hideAll();
            return true;
        }
        return false;
    }

    public int getCurrentId() {return currentId;}
}
