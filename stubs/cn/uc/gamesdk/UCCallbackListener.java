// Stand-in for the UC game SDK's answer callback (see UCGameSDK).
package cn.uc.gamesdk;

public interface UCCallbackListener<T> {
	void callback(int code, T data);
}
