/*
 * Hosts the cocos2d-x game as an Android activity and exposes static entry points that native code
 * calls through the single instance held in s_Game. A web page can be laid over the game:
 * static_OpenUrl stores the URL and layout string, OpenUrl builds the WebView on the UI thread,
 * and static_IsOpenWebDone polls for the marker it leaves. CloseUrl and removeWebView take the
 * page down. Other helpers report Wi-Fi state, queue notifications, show the update prompt and
 * forward login, exit and role data to SdkUCTools.
 */
package com.weltador.slg01.uc;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.URLUtil;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import java.io.File;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.cocos2dx.lib.Cocos2dxHelper;

@SuppressLint({ "SetJavaScriptEnabled", "InlinedApi", "NewApi" }) 
public class MainGame extends Cocos2dxActivity{
	public static final String TAG = "OurGame";
    
	// When non-empty, this string replaces the version CJniToolkit reports in
	// static_GetPackageVersion.
	public static final String LOCK_VERSION = "";
    
	public static final boolean IS_CAN_PAY = false;
	
	// Set in onCreate, and the static helpers reach the activity through it, so none of them may
	// run before the activity is created.
	public static MainGame s_Game = null;
	public static Context s_AppContext = null;
	
    static {
         // Loads the native library that supplies the J2C native methods, once, when the class is
         // first loaded.
         System.loadLibrary("game");
    }
    
    public MainGame() {
    	// Created with the activity object, before onCreate, so it already exists when
    	// ShowNoticeUpdate calls initDownload.
    	s_UpdateManager = new UpdateManager();
    }
    
    @Override
    @SuppressLint("InlinedApi")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		s_Game = this;
        s_AppContext = getApplicationContext();
		System.out.println("WritePath:"+Cocos2dxHelper.getCocos2dxWritablePath());
      
		// 覆盖全屏
		Window tWindow = getWindow();
		tWindow.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		tWindow.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		// Full-screen container above the GL view. OpenUrl adds web views to it and removeWebView
		// takes them out.
		this.m_webLayout = new FrameLayout(this);
		this.addContentView(this.m_webLayout, new FrameLayout.LayoutParams
            (FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT));
	}
	
	@Override
    protected void onStart()
    {
        super.onStart();
        // Runs on every start, so each return to the foreground creates and initialises a new
        // SdkUCTools.
        initSdk();
    }
	
	@Override
	public Cocos2dxGLSurfaceView onCreateView() {
        Cocos2dxGLSurfaceView glSurfaceView = new Cocos2dxGLSurfaceView(this);
        // Requests RGB565 colour with no alpha, a 16-bit depth buffer and an 8-bit stencil buffer.
        glSurfaceView.setEGLConfigChooser(5, 6, 5, 0, 16, 8);
        return glSurfaceView;
    }
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Ends the whole process after the activity is destroyed, so no static state carries over
		// to a later launch.
		android.os.Process.killProcess(android.os.Process.myPid());
	}

	public static native void J2CPayBack(String tData);
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean bConsumed;

		// Only the first back-key release is handled, and it goes to the SDK's exit flow. Repeats
		// and other keys get the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			s_SdkUcTools.ucSdkExit();
			bConsumed = true;
		} else {
			bConsumed = super.onKeyUp(keyCode, event);
		}

		return bConsumed;
	}
	
	// URL of the page being shown. It is set by static_OpenUrl and compared in
	// shouldOverrideUrlLoading to decide which links stay in the view.
	public static String m_webUrl;
	public void OpenUrl(String tUrl)
    {
        // m_webUrl and s_WebViewParmsString are read when the Runnable runs, not when OpenUrl is
        // called, so a later static_OpenUrl before then changes what is shown.
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                
            	WebView tWebView = new WebView(MainGame.s_Game);
        		tWebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        		tWebView.setBackgroundColor(Color.TRANSPARENT);
                tWebView.getSettings().setJavaScriptEnabled(true);
                tWebView.getSettings().setSupportZoom(true);
                tWebView.getSettings().setBuiltInZoomControls(true);
		    
        		tWebView.setWebViewClient(new WebViewClient() {
		        @Override
		        public boolean shouldOverrideUrlLoading(WebView view, String url) {
		           // Only the opened page loads in place; other links go to an external viewer, tel: links are ignored
		           if (url.indexOf("tel:") < 0) {
		        	   if (url.equals(MainGame.m_webUrl)) {
				        	   view.loadUrl(url);
		        	   } else {
		        		   try {
				        	   view.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
		        		   } catch (ActivityNotFoundException e) {
		        			   // No installed app handles this link, so it is dropped.
		        			   e.printStackTrace();
		        		   }
		        	   }
		           }
		           // Returning true for every URL means the WebView never follows a link on its
		           // own; only the explicit loadUrl calls load pages.
		           return true;
		        }
		    });
        	tWebView.loadUrl(MainGame.m_webUrl);
        	// A page still shown is replaced, so it is removed and destroyed first.
        	if (m_webView != null) {
        		removeWebView();
        	}
        	m_webLayout.addView(tWebView);
        	m_webView = tWebView;
        	m_IsClosing = false;
        	// The layout is applied after addView because setWebViewParams changes the layout
        	// parameters the container gave the view.
        	setWebViewParams(s_WebViewParmsString);
        	// Readiness marker polled by static_IsOpenWebDone. It is set only
        	// after the layout has been applied.
        	s_WebViewParmsString = "Done";
            }
        	
        });
    }
    
	// Guards CloseUrl so repeated calls post only one removal. OpenUrl clears it when a new page
	// is shown.
	boolean m_IsClosing = false;
	public void CloseUrl()
	{
		if (!m_IsClosing)
		{
			m_IsClosing = true;
			if (m_webView != null) {
				System.out.println("Close Once");
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
			        	MainGame.s_Game.removeWebView();
					}
				});
			}
		}
	}
	
	public void removeWebView() {
		int tCount = 0;
		while (true) {
			// Gives up after 100 waits of 100 ms, about ten seconds, if no view appears.
			if (tCount >= 100) {
				break;
			}
			// The shown view is removed even while a new page is pending: that page's Runnable
			// waits behind this one on the UI thread.
			if (m_webView == null) {
				System.out.println("Waiting Remove ... ");
				tCount ++;
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				continue;
			}
			m_webView.setFocusable(false);
			m_webLayout.removeView(m_webView);
			m_webView.destroy();
			m_webView = null;
			System.out.println("Destroy WebView");
			break;
		}
	}
	
	public static String s_WebViewParmsString = "";
	protected WebView m_webView = null;
	protected FrameLayout m_webLayout = null;
	// Only the first ';' segment is used, and it must hold six comma-separated integers: top,
	// bottom, left and right margins, then width and height. For example "10,20,0,0,800,600" gives
	// an 800 by 600 view with a top margin of 10 and a bottom margin of 20. A null or empty
	// string, or having no view, leaves the layout unchanged.
	private void setWebViewParams(String tParams) {
		if (tParams == null) {
			return ;
		}
		if (tParams.length() < 1) {
			return ;
		}
		if (m_webView == null) {
			return ;
		}
		String[] tSp = tParams.split(";");
		for (int i = 0; i < tSp.length; i++) {
			String[] tSp0 = tSp[i].split(",");
			if (i != 0) {
				break;
			}
			FrameLayout.LayoutParams params0 = (FrameLayout.LayoutParams)m_webView.getLayoutParams();
			params0.topMargin = Integer.parseInt(tSp0[0]);
			params0.bottomMargin = Integer.parseInt(tSp0[1]);
			params0.leftMargin = Integer.parseInt(tSp0[2]);
			params0.rightMargin = Integer.parseInt(tSp0[3]);
			params0.width = Integer.parseInt(tSp0[4]);
			params0.height = Integer.parseInt(tSp0[5]);
			if (i == 0) {
				m_webView.setLayoutParams(params0);
			}
		}
	}

	public static String s_StrText = null;
	public static String s_StrUrl = null;
	public static String s_StrName = null;
	// The arguments are kept in statics so the UI-thread Runnable can read them. The text is split
	// on commas into title, message, positive label and negative label, so it needs at least four
	// fields, for example "Update,New version,Download,Quit".
	private void ShowNoticeUpdate(String tStrText, String tUrl, String tName) {
		s_StrText = tStrText;
		s_StrUrl = tUrl;
		s_StrName = tName;
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// The download is set up before the dialog appears, so the positive button can
				// open the download dialog at once.
				s_UpdateManager.initDownload(s_StrUrl, s_StrName);
				String[] tSpStr = s_StrText.split(",");
				AlertDialog.Builder tBuilder = new AlertDialog.Builder(s_Game);
				tBuilder.setTitle(tSpStr[0]);
				tBuilder.setMessage(tSpStr[1]);
	        	tBuilder.setPositiveButton(tSpStr[2], new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						s_UpdateManager.showDownloadDialog(s_AppContext.getResources().getString(R.string.notice_download_game));
					}
    			});
	        	tBuilder.setNegativeButton(tSpStr[3], new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						android.os.Process.killProcess(android.os.Process.myPid());
					}
    			});
	        	AlertDialog dialog = tBuilder.create();
				dialog.show();
			}
		});
	}
	
	public static SdkUCTools s_SdkUcTools = null;
    public void initSdk() {
    	s_SdkUcTools = new SdkUCTools();
    	s_SdkUcTools.ucSdkInit();
	}
    
    public static UpdateManager s_UpdateManager = null;
	public static void static_DeleteForAll(String tStrPath) {
		System.out.println("Deleting Original Path: " + tStrPath);
		CJniToolkit.DeleteForAll(new File(tStrPath));
	}	
	
	public static byte[] static_GetPackageVersion()
	{
		if(LOCK_VERSION.length() == 0)
			return CJniToolkit.getPackageVersion().getBytes();
		return LOCK_VERSION.getBytes();
	}
	
	public static void static_InstallApk(String tPath, String tName) {
		UpdateManager.installApk(s_Game, tPath, tName);
	}
	
	public static void static_ShowNoticeUpdate(String tStrText, String tUrl, String tName) {
		s_Game.ShowNoticeUpdate(tStrText, tUrl, tName);
	}
	
	public static boolean static_IsWifi() {
		// Returns true only when one of the listed networks has the type name WIFI and is
		// connected. A missing service or list counts as no Wi-Fi.
		ConnectivityManager connectivity = (ConnectivityManager) s_AppContext
		.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connectivity != null) {
			NetworkInfo[] infoAll = connectivity.getAllNetworkInfo();
			if (infoAll != null) {
				for (int i = 0; i < infoAll.length; i++) {
				     if (infoAll[i].getTypeName().equals("WIFI") && infoAll[i].isConnected()) {
				    	 System.out.println("NetWorkTest : Connect with Wifi !!");
				    	 return true;
				     }
				 }
			}
		}
		System.out.println("NetWorkTest : Connect without Wifi  !!");
		return false;
	}
	
	public static void static_NotifyAdd(int specialID, String tTitile, String tContent, long plusTime) {
		// plusTime is a delay in milliseconds from now, and the stored time is absolute. For
		// example 60000 makes the message due one minute after the call.
		CJniToolkit.SendNotificationService(new NotificationMessage(specialID, tTitile, tContent, plusTime + System.currentTimeMillis()));
	}

	public static void static_NotifyRemove(int specialID) {
		// An id of -1 sends null instead of a message. Any other id sends a message that holds
		// only the id and a zero time.
		if (specialID == -1) {
			CJniToolkit.SendNotificationService(null);
		} else {
			CJniToolkit.SendNotificationService(new NotificationMessage(specialID, null, null, 0));
		}
	}
	
	public static void static_CloseUrl()
	{
		s_Game.CloseUrl();
	}
	
	public static void static_OpenUrl(String tUrl, String tParam)
	{
		// Only http and https URLs are accepted. Any other URL is ignored and leaves the page and
		// the readiness marker unchanged.
		if(URLUtil.isNetworkUrl(tUrl))
		{
			m_webUrl = tUrl;
			s_WebViewParmsString = tParam;
			s_Game.OpenUrl(tUrl);
		}
	}
	
	public static native String J2CGetStringByType(int tType);
	static public int static_IsOpenWebDone() {
		if (s_WebViewParmsString.equals("Done")){
			return 11;
		}
		return 0;
	}
	
	public static boolean s_IsLoginWin = false;
	public static String s_GameSDKUID = "", s_GameSessionID = "";
	public static void static_SdkLoginXM() {
		s_SdkUcTools.ucSdkLogin();
	}
	
	public static native void J2CLoginBack(String tData);
	static public void static_SdkLogin() {
	}
	static public void static_SdkLogout() {
	}
	
	static public void static_SdkPayment(String tStrPayID, String tPayLoad) {
	}

	static public void static_SdkRecharge(String tServerID, String tGameExt) {
	}
	
	static public void static_SdkContactUs() {
	}
	
	static public void static_SdkBind() {
	}
	
	static public byte[] static_SdkGetString() {
		String tOut = "";
		// Yields "uid|session" after a successful login, and otherwise an empty byte array.
		if (s_IsLoginWin) {
			tOut = s_GameSDKUID + "|" + s_GameSessionID;
		}
		return tOut.getBytes();
	}
	
	static public void static_SdkPayXM(String tStr) {
	}
	
	static public void static_SdkPayItemXM(String tStr) {
		String[] tSp = tStr.split(",");
		// Needs at least six comma-separated fields, which are passed to the SDK in order. With
		// fewer fields nothing is sent, but the string is still logged.
		if (tSp.length >= 6) {
			s_SdkUcTools.ucSdkSubmitExtendData(tSp[0], tSp[1], tSp[2], tSp[3], tSp[4], tSp[5]);
		}
		System.out.println("static_SdkPayItemXM:");
		System.out.println(tStr);
	}
}
