// Stand-in for the UC game SDK's checked exception of that name (see UCGameSDK).
package cn.uc.gamesdk;

public class UCCallbackListenerNullException extends Exception {
	private static final long serialVersionUID = 1L;
}
