/*
 * Holds single-use pending values per instance, where each take method returns the stored value
 * and resets it to -1. A second take without a new set therefore yields -1. registerKey issues
 * increasing ids from an atomic counter and remembers the key for each id in a SparseArray.
 */
package im.yixin.family.ui.webview.helper;

import android.util.SparseArray;

import java.util.concurrent.atomic.AtomicInteger;

public final class RequestCodes {
	
	private boolean enabled = true;
	private int pendingId = -1;
	private int spareId = -1;
	private AtomicInteger idCounter = new AtomicInteger(0);
	private SparseArray<String> requestKeys = new SparseArray<String>();
	private int pendingRequest = -1;
	private int pendingResult = -1;
	private int pendingFlag = -1;
	
	public int takePendingId() {
		int rid = pendingId;
		pendingId = -1;
		return rid;
	}
	
	public int registerKey(String requestKey) {
		// The first id is 1 because the counter starts at 0 and increments before returning; ids
		// are not reused by this class.
		int rid = idCounter.incrementAndGet();
		requestKeys.put(rid, requestKey);
		return rid;
	}

	public void setPendingRequest(int requestCode) {
		pendingRequest = requestCode;
	}

	public int takePendingRequest() {
		int rc = pendingRequest;
		pendingRequest = -1;
		return rc;
	}

	public void setPendingResult(int requestCode) {
		pendingResult = requestCode;
	}

	public int takePendingResult() {
		int rc = pendingResult;
		pendingResult = -1;
		return rc;
	}

	public void setPendingFlag(int flag) {
		pendingFlag = flag;
	}

	public int takePendingFlag() {
		int rf = pendingFlag;
		pendingFlag = -1;
		return rf;
	}
}
