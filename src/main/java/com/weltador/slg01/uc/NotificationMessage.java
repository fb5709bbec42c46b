/*
 * Serializable carrier for one scheduled notification, passed to NotificationService as an intent
 * extra. m_Time is an absolute time in milliseconds at which the message becomes due.
 */
package com.weltador.slg01.uc;

import java.io.Serializable;

public class NotificationMessage implements Serializable {
	private static final long serialVersionUID = 1L;
	private String m_Msg = "";
	private String m_Title = "";
	private int m_SpecialID = 0;
	private long m_Time = 0;
	
	public NotificationMessage(){
		
	}
	
	public NotificationMessage(int tSpecialID, String tTitle, String tMsg, long tTime) {
		m_Msg = tMsg;
		m_Title = tTitle;
		m_SpecialID = tSpecialID;
		m_Time = tTime;
	}
	
	public String getMsg() {
		return m_Msg;
	}
	
	public int getSpecialID() {
		return m_SpecialID;
	}
	
	public String getTitle() {
		return m_Title;
	}
	
	public long getTime() {
		return m_Time;
	}
}
