package im.yixin.family.text.emoji;

import android.content.Context;
import android.text.Editable;

/**
 * Emoji handling of comment text. Emoji are plain Unicode characters here, which every text view
 * draws itself, so no span has to be put over them.
 */
public class TextChangeRecorder {

    /**
     * The text to show for a comment, with its emoji drawn at scale of the text size.
     */
    public static CharSequence replaceEmoji(Context context, String text, float scale, int align) {
        return text;
    }

    /**
     * Called after the editor changed count characters from start; typed emoji need no span.
     */
    public static void record(Context context, Editable text, int start, int count) {
    }
}
