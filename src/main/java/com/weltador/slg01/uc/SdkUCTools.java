/*
 * Wraps the UC game SDK (cn.uc.gamesdk) for init, login, logout, exit, the floating button,
 * payment and role-data submission, all through UCGameSDK.defaultSDK() and the static activity
 * MainGame.s_Game. ucSdkInit registers a logout listener before initializing, and that listener
 * calls back into ucSdkInit, ucSdkLogin or ucSdkLogout depending on the code it gets. A successful
 * login creates and shows the floating button, then hands the SDK sid to the game through
 * MainGame's static fields and J2CLoginBack. Login and floating-button work is posted to the UI
 * thread with runOnUiThread.
 */
package com.weltador.slg01.uc;

import android.util.Log;

import cn.uc.gamesdk.GameUserLoginResult;
import cn.uc.gamesdk.IGameUserLogin;
import cn.uc.gamesdk.UCCallbackListener;
import cn.uc.gamesdk.UCCallbackListenerNullException;
import cn.uc.gamesdk.UCFloatButtonCreateException;
import cn.uc.gamesdk.UCGameSDK;
import cn.uc.gamesdk.UCLogLevel;
import cn.uc.gamesdk.UCLoginFaceType;
import cn.uc.gamesdk.UCOrientation;
import cn.uc.gamesdk.info.FeatureSwitch;
import cn.uc.gamesdk.info.GameParamInfo;
import cn.uc.gamesdk.info.OrderInfo;
import cn.uc.gamesdk.info.PaymentInfo;

import org.json.JSONObject;

public class SdkUCTools {

	/**
	 * Passed to initSDK as its debug flag and echoed in the init log line.
	 */
	public static final boolean FINAL_IS_DEBUG = false;//打印调试开关
	public static final int FINAL_CPID = 56272;
	public static final int FINAL_GAMEID = 555340;

	public SdkUCTools(){
		
	}
	
	public void ucSdkInit(){
		// 初始化之前先设置登出监听回调接口
		try {
			// Registered before initSDK so that logout notifications are handled as soon as the
			// SDK is running; a null-listener exception here is ignored and initialization still
			// goes ahead.
			UCGameSDK.defaultSDK().setLogoutNotifyListener(
					new UCCallbackListener<String>() {
						@Override
						public void callback(int i, String s) {
							String tString = "游戏接收到用户退出通知。" + s + String.valueOf(i);
							Log.e("UCGameSDK", tString);
							if(i == -10){//-10：重新初始化
								ucSdkInit();
							}
							if(i == -11){//-11：重新登录
								ucSdkLogin();
							}
							// Code 0 removes the floating button before asking for a new login, so
							// the next successful login creates a fresh one.
							if (i == 0) {
								ucSdkDestoryFloatButton();
								ucSdkLogin();
							}
							if (i == -2) {//-2：注销
								ucSdkLogout();
							}

						}
					});
		} catch (UCCallbackListenerNullException e) {
		}
		// SDK的初始化
		try {
			GameParamInfo gpi = new GameParamInfo();
			gpi.setCpId(FINAL_CPID); // CpId
			gpi.setGameId(FINAL_GAMEID); // GameId
			gpi.setServerId(0); // 游戏的区服编号
			gpi.setFeatureSwitch(new FeatureSwitch(true, false));

			// 设置游戏屏幕方向为横屏
			UCGameSDK.defaultSDK().setOrientation(UCOrientation.LANDSCAPE);

			// 设置登录界面模式
			UCGameSDK.defaultSDK().setLoginUISwitch(
					UCLoginFaceType.USE_WIDGET);

			// The init result arrives later in the callback below, which only logs msg, code and
			// the debug flag; nothing waits for it, so the SDK may not be ready when this method
			// returns.
			UCGameSDK.defaultSDK().initSDK(
					MainGame.s_Game,
					UCLogLevel.ERROR,
					FINAL_IS_DEBUG,
					gpi,
					new UCCallbackListener<String>() {
						// 在此监听接口执行SDK初始化返回结果
						@Override
						public void callback(int code, String msg) {
							StringBuilder tSb = new StringBuilder();
							tSb.append("UCGameSDK初始化接口返回数据 ");
							tSb.append("msg:");
							tSb.append(msg);
							tSb.append(",");
							tSb.append("code:");
							tSb.append(code);
							tSb.append(",");
							tSb.append("debug:");
							tSb.append(FINAL_IS_DEBUG);
							tSb.append("\n");
							Log.e("UCGameSDK", tSb.toString());
						}
					});
		} catch (UCCallbackListenerNullException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Shared by every ucSdkPay call; it only prints order id, amount and pay way when code is 0
	 * and orderInfo is non-null, and ignores every other code.
	 */
	private UCCallbackListener<OrderInfo> payResultListener =  new UCCallbackListener<OrderInfo>() {
		// 在此处理支付结果
		@Override
		public void callback(int code, OrderInfo orderInfo) {
	        // code为0且orderInfo不为null时，从orderInfo中获取订单号等信息
	        if(code == 0 && orderInfo != null) {
	            String orderId = orderInfo.getOrderId();
	            float orderAmount = orderInfo.getOrderAmount();
	            int  payWay = orderInfo.getPayWay();
	            String payWayName = orderInfo.getPayWayName();
	            System.out.print(orderId+","+orderAmount+","+payWay+","+payWayName);
	        }
		}
	};

	// 校验游戏用户，用户名与密码相同时返回sid，否则返回空串
	private String verifyGameUser(String un, String pwd) {
		String sid = "";
		// un must not be null because equals is called on it; a null pwd just gives the empty
		// result.
		if (un.equals(pwd)) {
			sid = "0c3b8357-2b24-4b2f-97d9-c14ff687bd6d" + "113550";
		}
		return sid;
	}

	/**
	 * 启动UC登录框
	 */
	public void ucSdkLogin() {
		// The whole login is posted to the UI thread, so ucSdkLogin can be called from any thread,
		// including the logout listener, and returns before login begins.
		MainGame.s_Game.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				boolean gameAccount = false;// 游戏用户系统开关
				try {
					
					// 游戏中的自定义登录界面标题
					String gameAccountTitle = "松鼠大战";
					// 监听登录结果
					UCCallbackListener<String> loginCallbackListener = new UCCallbackListener<String>() {
						@Override
						public void callback(int code, String msg) {
							Log.e("UCGameSDK", "UCGameSdk登录接口返回数据:code="+code+",msg="+msg);
							// On success the float button is created and then shown, each as its
							// own UI-thread post, and the SDK sid becomes both the login token and
							// the stored UID passed to J2CLoginBack.
							if (code == 0) {
								ucSdkCreateFloatButton();
								ucSdkShowFloatButton();
								
								String tAccessToken = UCGameSDK.defaultSDK().getSid();
								MainGame.s_IsLoginWin = true;
								MainGame.s_GameSDKUID = tAccessToken;
								MainGame.J2CLoginBack(tAccessToken);
								
							}
							// -10 re-runs ucSdkInit, which registers the listener and initializes
							// again but does not start a new login itself.
							if (code == -10){
								ucSdkInit();
							}
						}
					};

					if (gameAccount) {
						// 继承IGameUserLogin接口的自定义游戏登录接口
						IGameUserLogin gameUserLoginHook = new IGameUserLogin() {
							@Override
							public GameUserLoginResult process(String userName,
									String passWord) {
								GameUserLoginResult galr = new GameUserLoginResult();

								String sid = verifyGameUser(userName, passWord);
								// A null or empty sid is reported as login result -201 with an
								// empty sid; otherwise result 0 carries the sid.
								if (sid == null || sid == "" || sid.length() <= 0) {
									galr.setLoginResult(-201);
									galr.setSid("");
								} else {
									galr.setLoginResult(0);
									galr.setSid(sid);
								}

								return galr;
							}
						};

						UCGameSDK.defaultSDK().login(MainGame.s_Game,
								loginCallbackListener, gameUserLoginHook,
								gameAccountTitle);
					} else {
						UCGameSDK.defaultSDK().login(MainGame.s_Game,
								loginCallbackListener);
					}

				} catch (UCCallbackListenerNullException e) {
					e.printStackTrace();
				}
			}
		});

	}
	
	public void ucSdkExit() {
		UCGameSDK.defaultSDK().exitSDK(MainGame.s_Game, new UCCallbackListener<String>() {
	
			@Override
			public void callback(int code, String msg) {
				// -703 leaves the game running; only -702 removes the floating button and ends the
				// process with System.exit(0).
				if (-703 == code) {
	
				} else if (-702 == code) {
					ucSdkDestoryFloatButton();
					System.exit(0);
				}
			}
			
		});
	}

	/**
	 * UC平台注销
	 */
	public void ucSdkLogout() {
		try {
			UCGameSDK.defaultSDK().logout();
		} catch (UCCallbackListenerNullException e) {
		}
	}

	private void ucSdkCreateFloatButton() {
		MainGame.s_Game.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					UCGameSDK.defaultSDK().createFloatButton(MainGame.s_Game,
								new UCCallbackListener<String>() {
									@Override
									public void callback(int statuscode,
											String data) {
										Log.d("SelectServerActivity`floatButton Callback",
												"statusCode == "
														+ statuscode
														+ "  data == " + data);
									}
								});
				} catch (UCCallbackListenerNullException e) {
					e.printStackTrace();
				} catch (UCFloatButtonCreateException e) {
					e.printStackTrace();
				}
			}
		});

	}

	private void ucSdkShowFloatButton() {
		// Posted after the create post from the login callback, so on the UI thread it runs after
		// createFloatButton has been tried.
		MainGame.s_Game.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					UCGameSDK.defaultSDK().showFloatButton(MainGame.s_Game,
							100, 50, true);
				} catch (UCCallbackListenerNullException e) {
					e.printStackTrace();
				}
			}
		});

	}

	private void ucSdkDestoryFloatButton() {
		MainGame.s_Game.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				UCGameSDK.defaultSDK().destoryFloatButton(MainGame.s_Game);
			}
		});

	}

	// 调用SDK支付
	public void ucSdkPay(String PlayerID, String PlayerName, String PlayerLv, int RMB, String OrderID) {
		//SDK支付接口
		PaymentInfo pInfo = new PaymentInfo();
		// The game's order id is carried as custom info, and RMB is passed as the amount without
		// any unit conversion.
		pInfo.setCustomInfo(OrderID);
		pInfo.setRoleId(PlayerID);
		pInfo.setRoleName(PlayerName);
		pInfo.setGrade(PlayerLv); 
		pInfo.setAmount(RMB);

		// 调用SDK支付接口
		try {
			// Uses the application context; results go to payResultListener, and a null-listener
			// exception only prints an error line.
			UCGameSDK.defaultSDK().pay(MainGame.s_AppContext, pInfo, payResultListener);
		} catch (UCCallbackListenerNullException e) {
			System.out.println("SdkUcTools: PayError");
		}
	}
	
	// 向SDK提交角色信息
	public void ucSdkSubmitExtendData(String PlayerID, String PlayerName, String PlayerLv, String PlayerVip, String zoneID, String zoneName) {
		// Any exception from building the JSON or submitting it is dropped, so callers get no sign
		// of failure.
		try {
		 JSONObject jsonExData = new JSONObject();
         jsonExData.put("roleId", PlayerID);    //"角色id"
         jsonExData.put("roleName",PlayerName); //"角色name"
         jsonExData.put("roleLevel", PlayerLv);             //"角色level"
         jsonExData.put("zoneId", zoneID);          //"所在游戏区Id"
         jsonExData.put("zoneName", zoneName);    //"所在游戏区name"
         UCGameSDK.defaultSDK().submitExtendData("loginGameRole", jsonExData);
		}catch (Exception e) {
         }
	}
}
