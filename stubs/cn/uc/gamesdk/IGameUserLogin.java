// Stand-in for the UC game SDK's hook for a game's own accounts (see UCGameSDK).
package cn.uc.gamesdk;

public interface IGameUserLogin {
	GameUserLoginResult process(String userName, String passWord);
}
