// Stand-in for the UC game SDK, a sign-in and billing service that no registry serves. It logs
// what the game hands over under the tag "UCGameSDK", makes a new session id at each login and
// answers every payment unpaid: only a test's own setPayAnswer call gives one payment another answer.
package cn.uc.gamesdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;

import java.util.UUID;

import org.json.JSONObject;

import cn.uc.gamesdk.info.GameParamInfo;
import cn.uc.gamesdk.info.OrderInfo;
import cn.uc.gamesdk.info.PaymentInfo;

public class UCGameSDK {
	private static final String TAG = "UCGameSDK";
	private static final int PAY_NOT_PAID = -500;
	private static final UCGameSDK sDefault = new UCGameSDK();

	private UCCallbackListener<String> mLogoutListener = null;
	private String mSid = "";
	private int mPayCode = PAY_NOT_PAID;
	private OrderInfo mPayOrder = null;

	public static UCGameSDK defaultSDK() {
		return sDefault;
	}

	private static <T> UCCallbackListener<T> checked(UCCallbackListener<T> listener) throws UCCallbackListenerNullException {
		if (listener == null) {
			throw new UCCallbackListenerNullException();
		}
		return listener;
	}

	public void setLogoutNotifyListener(UCCallbackListener<String> listener) throws UCCallbackListenerNullException {
		mLogoutListener = checked(listener);
		Log.i(TAG, "setLogoutNotifyListener");
	}

	public void setOrientation(UCOrientation orientation) {
		Log.i(TAG, "setOrientation " + orientation);
	}

	public void setLoginUISwitch(UCLoginFaceType faceType) {
		Log.i(TAG, "setLoginUISwitch " + faceType);
	}

	public void initSDK(Context context, UCLogLevel logLevel, boolean debug, GameParamInfo info,
			UCCallbackListener<String> listener) throws UCCallbackListenerNullException {
		checked(listener);
		Log.i(TAG, "initSDK " + info + ",logLevel=" + logLevel + ",debug=" + debug);
		listener.callback(0, "init");
	}

	public void login(Context context, UCCallbackListener<String> listener) throws UCCallbackListenerNullException {
		checked(listener);
		mSid = UUID.randomUUID().toString();
		Log.i(TAG, "login sid=" + mSid);
		// Answers success at once in this stub, with a new random session id and no sign-in
		// screen, unlike the UC SDK, whose login shows its own account screen before the callback.
		listener.callback(0, "login");
	}

	public void login(Context context, UCCallbackListener<String> listener, IGameUserLogin gameUserLogin,
			String title) throws UCCallbackListenerNullException {
		login(context, listener);
	}

	public String getSid() {
		return mSid;
	}

	public void logout() throws UCCallbackListenerNullException {
		checked(mLogoutListener);
		mSid = "";
		Log.i(TAG, "logout");
		mLogoutListener.callback(0, "logout");
	}

	// The exit choice: the positive button answers -702 (exit), the negative -703 (keep playing).
	public void exitSDK(Activity activity, final UCCallbackListener<String> listener) {
		DialogInterface.OnClickListener tAnswer = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				listener.callback(which == DialogInterface.BUTTON_POSITIVE ? -702 : -703, "exit");
			}
		};
		new AlertDialog.Builder(activity).setTitle("退出游戏")
				.setPositiveButton("退出", tAnswer).setNegativeButton("继续游戏", tAnswer).show();
	}

	public void createFloatButton(Activity activity, UCCallbackListener<String> listener)
			throws UCCallbackListenerNullException, UCFloatButtonCreateException {
		checked(listener);
		Log.i(TAG, "createFloatButton");
	}

	public void showFloatButton(Activity activity, int x, int y, boolean visible) throws UCCallbackListenerNullException {
		// Only logs in this stub, as do createFloatButton and destoryFloatButton, while the UC SDK
		// creates, shows and removes a floating button over the activity.
		Log.i(TAG, "showFloatButton " + x + "," + y + "," + visible);
	}

	public void destoryFloatButton(Activity activity) {
		Log.i(TAG, "destoryFloatButton");
	}

	public void submitExtendData(String type, JSONObject data) {
		Log.i(TAG, "submitExtendData " + type + " " + data);
	}

	public void pay(Context context, PaymentInfo info, UCCallbackListener<OrderInfo> listener) throws UCCallbackListenerNullException {
		checked(listener);
		Log.i(TAG, "pay " + info);
		int tCode = mPayCode;
		OrderInfo tOrder = mPayOrder;
		mPayCode = PAY_NOT_PAID;
		mPayOrder = null;
		listener.callback(tCode, tOrder);
	}

	// For tests only: the answer that the next payment gets.
	public void setPayAnswer(int code, OrderInfo order) {
		mPayCode = code;
		mPayOrder = order;
	}
}
