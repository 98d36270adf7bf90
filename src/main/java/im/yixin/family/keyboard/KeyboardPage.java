/*
 * Base for a keyboard page: show() runs the one-time onShow setup only on its first call, while
 * activation and deactivation can repeat.
 */
package im.yixin.family.keyboard;

public abstract class KeyboardPage {
    private boolean shown;

    public void show() {
        if (!shown) {
            onShow();
            shown = true;
        }
    }

    public boolean isShown() {
        return shown;
    }

    protected abstract void onShow();

    public abstract void onActivate();

    public abstract void onDeactivate();

    public abstract int getKeyboardId();

}
