/*
 * Holds an image to share as a bitmap, a remote URL or a local path, on top of the common share
 * fields. It always reports that a thumbnail is wanted, so ShareTask shows its progress message
 * whenever an activity is set and the handler is ready.
 */
package im.yixin.family.ui.third.share2;

import android.graphics.Bitmap;

import im.yixin.util.image.BitmapUtils;

public class ImageShareData extends ShareData {

	private Bitmap bitmap;
	private String imageUrl;
	private String localPath;

	public ImageShareData() {
		super(ShareLauncher.ContentType.IMAGE);
	}

	public Bitmap getBitmap() {
		return bitmap;
	}

	/**
	 * Encodes the held bitmap on every call; there is no separate byte field. Null without a
	 * bitmap.
	 */
	public byte[] getBitmapBytes() {
		return bitmap == null ? null : BitmapUtils.toBytes(bitmap, false);
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public ImageShareData setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
		return this;
	}

	public String getLocalPath() {
		return localPath;
	}

	public ImageShareData setLocalPath(String localPath) {
		this.localPath = localPath;
		return this;
	}

	/**
	 * Always true, unlike the base rule that depends on a thumbnail URL being set. ShareTask reads
	 * this to decide on the progress message and the half-second wait before sharing.
	 */
	@Override
	protected boolean isThumbRequired() {
		return true;
	}
}
