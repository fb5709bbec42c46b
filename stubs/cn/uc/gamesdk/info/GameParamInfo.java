// Stand-in for the UC game SDK's game parameters (see cn.uc.gamesdk.UCGameSDK).
package cn.uc.gamesdk.info;

public class GameParamInfo {
	private int mCpId = 0;
	private int mGameId = 0;
	private int mServerId = 0;
	private FeatureSwitch mFeatureSwitch = null;

	public void setCpId(int cpId) {
		mCpId = cpId;
	}

	public void setGameId(int gameId) {
		mGameId = gameId;
	}

	public void setServerId(int serverId) {
		mServerId = serverId;
	}

	public void setFeatureSwitch(FeatureSwitch featureSwitch) {
		mFeatureSwitch = featureSwitch;
	}

	@Override
	public String toString() {
		return "cpId=" + mCpId + ",gameId=" + mGameId + ",serverId=" + mServerId;
	}
}
