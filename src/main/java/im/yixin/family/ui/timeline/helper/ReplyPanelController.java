/*
 * Runs a reply bar for comments: an editor, a send button and an icon, with a KeyboardManager
 * switching between the soft keyboard and a bottom input panel. The constructor binds the views
 * once and starts closed. showPanel opens the bar on the editor keyboard, and back presses, icon
 * taps and dismiss close it again. The target set by setReplyTarget receives the editor text on
 * send, and switching to a different target drops the draft. The panel listener hears every show
 * and close, and each text change is passed to TextChangeRecorder.
 */
package im.yixin.family.ui.timeline.helper;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import im.yixin.family.R;
import im.yixin.family.text.emoji.TextChangeRecorder;
import im.yixin.family.keyboard.EditTextKeyboard;
import im.yixin.family.keyboard.InputPanelKeyboard;
import im.yixin.family.keyboard.KeyboardManager;
import im.yixin.family.keyboard.YXEditText;
import im.yixin.family.keyboard.widget.YXReplyPanelLayout;
import im.yixin.family.ui.timeline.b.FeedEntry;

/**
 * Reply bar with two keyboards. select(0) comes from the editor and select(1) from the icon. The
 * same ids are checked in onKeyPreIme and onIconSelected.
 */
public class ReplyPanelController implements YXEditText.KeyPreImeListener
{
    private YXReplyPanelLayout panelLayout;
    private YXEditText editor;
    private View sendButton;
    private KeyboardManager keyboard;
    /**
     * The entry being replied to. It is null until setReplyTarget runs and again after clearDraft;
     * while it is null, the send button only hides the keyboards.
     */
    private FeedEntry replyTarget;
    private ReplyPanelListener panelListener;

    public ReplyPanelController(YXReplyPanelLayout panelLayout)
    {
        this.panelLayout = panelLayout;

        ensureBound();
        // Starts hidden. panelListener is still null at this point, so no onClose is reported.
        closePanel();
    }

    private void ensureBound()
    {
        // The editor serves as the bound marker, since bindViews assigns it first.
        if (editor != null)
        {
            return;
        }

        bindViews();
    }

    private void bindViews()
    {
        final View barLayout = panelLayout.getBarLayout();
        final ViewGroup bottomLayout = panelLayout.getBottomLayout();

        editor = (YXEditText) barLayout.findViewById(R.id.widget_reply_panel_editor);
        editor.setKeyPreImeListener(this);
        editor.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                keyboard.select(0);
            }
        });
        editor.addTextChangedListener(new ReplyTextWatcher(editor.getContext()));

        sendButton = barLayout.findViewById(R.id.widget_reply_send);
        sendButton.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                // The keyboards are hidden on every tap, even when nothing is sent.
                keyboard.hideAll();

                // The draft is copied into the target's text and sent only if not empty. With no
                // target, the tap just hides the keyboards.
                if (replyTarget != null)
                {
                    syncDraft();

                    if (hasDraftText())
                    {
                        sendReply(replyTarget);
                    }
                }
            }
        });

        barLayout.findViewById(R.id.widget_reply_panel_icon).setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                keyboard.select(1);
            }
        });

        // Registered in this order: the editor keyboard first, then the bottom-layout panel, which
        // is also given the editor.
        keyboard = new KeyboardManager();
        keyboard.register(new EditTextKeyboard(editor));
        keyboard.register(new InputPanelKeyboard(bottomLayout, editor));
    }

    private void sendReply(FeedEntry target)
    {
        // Submits the whole entry; syncDraft has just copied the text into it.
        TimelineActions.submitComment(target);
    }

    /**
     * Needs replyTarget to be non-null. It reads the synced text, not the editor.
     */
    private boolean hasDraftText()
    {
        return !TextUtils.isEmpty(replyTarget.getText());
    }

    private void syncDraft()
    {
        // Copies the editor text into the target, replacing what it held, so the emptiness check
        // and the submit both see the same text.
        replyTarget.setText(editor.getText().toString());
    }

    public void showPanel()
    {
        ensureBound();

        panelLayout.show();
        // Always opens on the editor keyboard.
        keyboard.select(0);

        if (panelListener != null)
        {
            panelListener.onShow();
        }
    }

    public boolean handleBack()
    {
        // First, a keyboard that was up is dismissed and the whole panel closes with it. Failing
        // that, a shown panel is closed. Returns false only when neither was open, so the caller
        // can let the back press continue.
        boolean processed = false;
        if (keyboard != null && keyboard.dismiss())
        {
            processed = true;

            closePanel();
        }

        if (!processed && isPanelShown())
        {
            processed = true;

            closePanel();
        }

        return processed;
    }

    public boolean isPanelShown()
    {
        return panelLayout != null && panelLayout.isPanelShown();
    }

    private void closePanel()
    {
        if (keyboard != null)
        {
            keyboard.hideAll();
        }

        if (panelLayout != null)
        {
            panelLayout.hide();
        }

        if (panelListener != null)
        {
            panelListener.onClose();
        }
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event)
    {
        // Takes only the back key's release, and only while the editor keyboard is current. Back
        // then closes the whole panel rather than just the soft keyboard. Returning false leaves
        // every other key, and the press itself, to normal handling.
        if (keyCode == KeyEvent.KEYCODE_BACK
                && keyboard != null && keyboard.getCurrentId() == 0
                && event.getAction() == KeyEvent.ACTION_UP)
        {
            return handleBack();
        }

        return false;
    }

    public void setReplyTarget(FeedEntry entry)
    {
        // entry must be non-null. A different entry, compared with equals, empties the editor; the
        // same entry keeps the draft.
        if (!entry.equals(replyTarget))
        {
            clearDraft();
        }

        // Assigned after clearDraft, which sets replyTarget to null.
        replyTarget = entry;

        // Replies to a comment get a hint built from the shortened replied-to name.
        if (entry.isReplyToComment())
        {
            final Context context = panelLayout.getContext();
            editor.setHint(context.getString(R.string.timeline_hint_reply_reply, entry.getShortReplyToName()));
        }
        else
        {
            editor.setHint(R.string.timeline_hint_reply);
        }
    }

    public void dismiss()
    {
        closePanel();
    }

    public void clearDraft()
    {
        // Emptying the editor also goes through ReplyTextWatcher.
        editor.setText("");
        replyTarget = null;
    }

    public void onIconSelected(int id)
    {
        // Id 1 while the panel is shown is handled like a back press, which closes the panel.
        if (isPanelShown() && id == 1)
        {
            handleBack();
        }
    }

    public void setPanelListener(ReplyPanelListener listener)
    {
        panelListener = listener;
    }

    public interface ReplyPanelListener
    {
        void onShow();

        void onClose();
    }

    /**
     * Remembers the range of the latest change from onTextChanged, which Android calls before
     * afterTextChanged. It then passes that range and the final text to TextChangeRecorder.
     */
    private static class ReplyTextWatcher implements TextWatcher
    {

        private int changeStart;
        private int changeCount;
        private Context context;

        public ReplyTextWatcher(Context context)
        {
            this.context = context;
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count)
        {
            changeStart = start;
            changeCount = count;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after)
        {

        }

        @Override
        public void afterTextChanged(Editable s)
        {
            TextChangeRecorder.record(context, s, changeStart, changeCount);
        }
    }
}
