// Stand-in for the UC game SDK's setting of that name, with the one value the game uses (see UCGameSDK).
package cn.uc.gamesdk;

public enum UCLoginFaceType {
	USE_WIDGET
}
