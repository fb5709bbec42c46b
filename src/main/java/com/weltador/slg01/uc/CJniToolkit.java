package com.weltador.slg01.uc;

import android.content.Intent;
import android.content.pm.PackageManager.NameNotFoundException;

import java.io.File;
import java.util.Iterator;

public class CJniToolkit {

	// Deletes the file, or the folder with everything under it. A missing path is no error.
	public static void DeleteForAll(File tFile) {
		File[] tChildren = tFile.listFiles();
		if (tChildren != null) {
			for (File tChild : tChildren) {
				DeleteForAll(tChild);
			}
		}
		tFile.delete();
	}

	public static String getPackageVersion() {
		try {
			return MainGame.s_AppContext.getPackageManager()
					.getPackageInfo(MainGame.s_AppContext.getPackageName(), 0).versionName;
		} catch (NameNotFoundException e) {
			e.printStackTrace();
			return "";
		}
	}

	// A message with a title is queued by the service. null (drop all) and a message without a
	// title (drop that id) remove from the queue instead, so they never reach it.
	public static void SendNotificationService(NotificationMessage tMessage) {
		if (tMessage == null) {
			NotificationService.m_MessageAdd.clear();
			return;
		}
		if (tMessage.getTitle() == null) {
			synchronized (NotificationService.m_MessageAdd) {
				Iterator<NotificationMessage> tIt = NotificationService.m_MessageAdd.iterator();
				while (tIt.hasNext()) {
					if (tIt.next().getSpecialID() == tMessage.getSpecialID()) {
						tIt.remove();
					}
				}
			}
			return;
		}
		Intent tIntent = new Intent(MainGame.s_AppContext, NotificationService.class);
		tIntent.putExtra("com.weltador.slg01.uc", tMessage);
		MainGame.s_AppContext.startService(tIntent);
	}
}
