package im.yixin.family.ui.third.share2;

/**
 * Result hooks for a share. ShareHandler implements them and forwards to an optional listener.
 */
public interface ShareStateListener {

	void onShareSuccess();

	void onShareFailed();

}
