package im.yixin.family.emoji;

/**
 * Receives the keys tapped on the emoji panel.
 */
public interface InputListener {

    /**
     * An emoji was tapped.
     */
    void onInput(CharSequence text);

    /**
     * The delete key was tapped.
     */
    void onDelete();
}
