package im.yixin.family.proto.service.event;

import im.yixin.family.error.ErrorCodes;
import im.yixin.family.proto.service.request.ErrorEvent;

public class UserNotBoundEvent extends ErrorEvent {
	
	public UserNotBoundEvent(){
		super(-2147483643);
	}
	
	public UserNotBoundEvent(Throwable cause){
		super(-2147483643, cause);
	}
	
	/**
	 * Tests the event code, not the cause; isOk tests only the cause.
	 */
	public final boolean isNotBound(){
		return matchesCode(ErrorCodes.USER_NOT_BOUND);
	}
	
	public final boolean isOk(){
		return !this.hasCause();
	}

	/**
	 * Answered with USER_NOT_BOUND: the number cannot be bound as it is, only rebound.
	 */
	public final boolean isNeedRebind(){
		return matchesCode(ErrorCodes.USER_NOT_BOUND);
	}

	/**
	 * The number is registered already; binding joins the third party to that user.
	 */
	public final boolean isAlreadyRegistered(){
		return matchesCode(ErrorCodes.AUTH_USER_EXISTS);
	}

}
