/*
 * Downloads an updated APK with resume support and installs it. showDownloadDialog opens a
 * non-cancelable progress dialog and starts run on a new thread, which uses m_Url and m_SaveName
 * from initDownload and reports back only through g_Handler messages. The handler updates the
 * dialog while downloading, dismisses it with a toast on error or a short download, and on
 * completion calls installApk, which opens the system installer and kills the process. g_Handler
 * uses the no-argument Handler constructor, so it binds to the looper of the thread that builds
 * this object.
 */
package com.weltador.slg01.uc;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.cocos2dx.lib.Cocos2dxHelper;

@SuppressLint({ "NewApi", "DefaultLocale" })
public class UpdateManager implements Runnable {
	
	public final int EM_NEED_UPDATE   	= 0;
	public final int EM_ERROR 		  	= 1;
	public final int EM_DOWNLOAD_DONE 	= 2;
	public final int EM_DOWNLOADING	  	= 3;
	public final int EM_USER_CUT		= 4;
	
	public String m_Url = "";
	public String m_SavePath = "";     //apk保存地址
	public String m_SaveName = "";     //apk保存名字
	// Read by the download loop after each chunk's 40 ms pause; setting it ends the loop, and the
	// short file then yields EM_USER_CUT.
	public boolean m_IsCancel = false; 
	
	public ProgressDialog m_ProgressBarDialog = null; 
	
	public static void installApk(Context tContext, String tPath, String tName)
    {
        File apkfile = new File(tPath, tName);   //需要安装的apk包位置
        
        if(apkfile.exists()){
        	
        	File tDelFile = new File(Cocos2dxHelper.getCocos2dxWritablePath()+"/downRes");
        	CJniToolkit.DeleteForAll(tDelFile);
        	
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK); 
            intent.setDataAndType(Uri.parse("file://" + apkfile.toString()), "application/vnd.android.package-archive");  //在新的Task中去打开
            tContext.startActivity(intent);
            
    	    // The process is killed right after the installer starts, so nothing after installApk
    	    // in the caller runs.
    	    android.os.Process.killProcess(android.os.Process.myPid());
        }
        
    }

	@SuppressLint({ "HandlerLeak", "ShowToast" })
    public Handler g_Handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case EM_DOWNLOADING:
					m_ProgressBarDialog.setIndeterminate(false);
					// Progress and max are whole megabytes by integer division, e.g. arg1
					// 5,767,168 gives 5 and arg2 20,971,520 gives 20, while the label keeps two
					// decimals (5.50MB / 20.00MB).
					m_ProgressBarDialog.setProgress(msg.arg1/1024/1024);
					m_ProgressBarDialog.setMax(msg.arg2/1024/1024);
					String tFormat = String.format("%1.2fMB / %2.2fMB", (float)msg.arg1/1024/1024, (float)msg.arg2/1024/1024);
					m_ProgressBarDialog.setProgressNumberFormat(tFormat);
					break;
				case EM_DOWNLOAD_DONE:
					installApk(MainGame.s_AppContext, m_SavePath, m_SaveName);
					break;
				case EM_ERROR:
				case EM_USER_CUT:
					m_ProgressBarDialog.dismiss();
					System.out.println("Download Exception !!");
					Toast.makeText(MainGame.s_AppContext, "下载错误,请检查网络状态并重启游戏!", 5).show();
					break;
			}
		}
	};
	
	//主程序使用
	public void initDownload(String tUrl, String tName)//下载路径   apk名字
	{
		m_Url = tUrl;
		m_SaveName = tName;
		g_Handler.sendEmptyMessage(EM_NEED_UPDATE);
	}
    
	public void showDownloadDialog(String tStr)//标题，提示信息
	{
		// tStr must hold title and message separated by a comma; without one sp[1] throws
		// ArrayIndexOutOfBoundsException.
		String[] sp = tStr.split(",");
		m_ProgressBarDialog = new ProgressDialog(MainGame.s_Game);//进度条对话框
		m_ProgressBarDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		m_ProgressBarDialog.setTitle(sp[0]);
		m_ProgressBarDialog.setMessage(sp[1]);
		m_ProgressBarDialog.setProgressNumberFormat(String.format("%1.2fMB / %2.2fMB", (float)0, (float)0));
		m_ProgressBarDialog.setCancelable(false);
		m_ProgressBarDialog.setIndeterminate(true);
		m_ProgressBarDialog.show();
		
		// The dialog is dismissed only by the handler's error and cut path; on success installApk
		// ends the process instead.
		new Thread(this).start();
	}
	
	boolean checkPathInfo(){
        //判断是否存在sd卡
        boolean sdCardExist = Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED);
        if (sdCardExist)
        {
            //获取主文件下路径
            m_SavePath = Environment.getExternalStorageDirectory() + "/download";
            
            //创建目录 
            File file = new File(m_SavePath);
            if (!file.exists()) {
            	file.mkdir();
            }
            return true;
        }else{
            return false;
        }
	}
		
	@Override
	public void run() {
		try
        {
			// With no mounted external storage, run returns without sending any handler message.
			if(!checkPathInfo()){
				return;
			}
			
			int localFileSize = 0;
			File file = new File(m_SavePath, m_SaveName);
	        if (file.exists()) {
	        	// The size of any earlier partial file is the resume offset.
	        	localFileSize = (int)file.length();
	        }
	        
	        URL url = new URL(m_Url);
	        HttpURLConnection conTest = (HttpURLConnection)url.openConnection();
	        conTest.connect();
	        
	        // Equal sizes mean the file is already complete and goes straight to install; a
	        // missing length gives -1, which never matches, so the ranged download runs.
	        int remoteFileSize = conTest.getContentLength();
	        
	        if(remoteFileSize == localFileSize){
	        	conTest.disconnect();
	        	g_Handler.sendEmptyMessage(EM_DOWNLOAD_DONE);
	        }else{
	        	
		        HttpURLConnection conn = (HttpURLConnection)url.openConnection();
		        // Asks for everything from the offset on, e.g. a 3,000,000-byte local file gives
		        // bytes=3000000-, and no local file gives bytes=0-.
		        conn.setRequestProperty("Range", "bytes=" + localFileSize+"-");
		        conn.connect();
		        
		        InputStream tIs = conn.getInputStream();
		        int downLoadSize = conn.getContentLength();
		        // Only a 206 answer continues the part; any other sends the whole file from the start.
		        if (conn.getResponseCode() != HttpURLConnection.HTTP_PARTIAL) {
		        	localFileSize = 0;
		        }
		        
	 		    // Appends only when resuming; otherwise the old file is truncated and rewritten.
	 		    FileOutputStream tFos = new FileOutputStream(file, localFileSize > 0);
	 		    
	 		    int sizeNow = localFileSize;
			    // For a 206 the response length counts only the remaining bytes: 3,000,000 local
			    // plus 7,000,000 sent gives sizeMax 10,000,000.
			    int sizeMax = localFileSize+downLoadSize;
			    
			    byte[] tBuffer = new byte[2 * 1024 * 1024];//2M
			    
			    // Starting at 0 makes the first chunk report at once; after that reports come at
			    // most every 100 ms.
			    long timeStart = 0;
			    while (true)
			    {
			    	int tReadSize = tIs.read(tBuffer);
			    	if(tReadSize < 0)
			    	{
			    		// 数据流已结束
			    		break;
			    	}
			    	if(tReadSize > 0)
			    	{
			    		tFos.write(tBuffer, 0, tReadSize);
			    		sizeNow += tReadSize;
			    	}
			    	
			    	long timeNow = System.currentTimeMillis();
			    	if(timeNow - timeStart > 100){
			    		checkDownloading(sizeNow, sizeMax);
			    		timeStart = timeNow;
			    	}
			    	
			    	if(sizeNow >= sizeMax)
			    	{
			    		break;
			    	}
			    	
			    	// A 40 ms pause per chunk slows the download, then the cancel flag is checked.
			    	Thread.sleep(40);
			    	if(m_IsCancel)
			    	{
			    		break;
			    	}
			    }
	        
			    // Falling short, by cancel or an early end of stream, is sent as EM_USER_CUT and
			    // handled like an error; the partial file is kept, so the next run resumes from
			    // it.
			    if(sizeNow < sizeMax){
			    	g_Handler.sendEmptyMessage(EM_USER_CUT);
			    }else{
				    g_Handler.sendEmptyMessage(EM_DOWNLOAD_DONE);
			    }   
			    
			    tFos.flush();
			    tFos.close();
			    tIs.close();
			    conn.disconnect(); 
			    conTest.disconnect(); 
        	}
        } 
        catch (Exception ex)
        {
        	// Any failure, such as a bad URL or an I/O error, dismisses the dialog through
        	// EM_ERROR.
        	g_Handler.sendEmptyMessage(EM_ERROR);
            ex.printStackTrace();
        }
	}
	
    private void checkDownloading(int tCount, int tLength) 
    {
    	Message msg = new Message();
        msg.what = EM_DOWNLOADING;
        msg.arg1 = tCount;
        msg.arg2 = tLength;
        g_Handler.sendMessage(msg);
    }
	
}
