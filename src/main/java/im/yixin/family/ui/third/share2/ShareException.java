/*
 * Checked error a share handler throws when a share can't be sent.
 */
package im.yixin.family.ui.third.share2;

public class ShareException extends Exception {

	public ShareException(String message) {
		super(message);
	}

}
