// Stand-in for the UC game SDK's answer of a game's own account check (see UCGameSDK).
package cn.uc.gamesdk;

public class GameUserLoginResult {
	private int mLoginResult = 0;
	private String mSid = "";

	public void setLoginResult(int loginResult) {
		mLoginResult = loginResult;
	}

	public void setSid(String sid) {
		mSid = sid;
	}
}
