package com.weltador.slg01.uc;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

// Starts the program: Robolectric, the host here, launches MainGame (create, start, resume) as
// Android does and prints what the launch did. Run it with `mvn -B test -Dtest=Start`.
@RunWith(RobolectricTestRunner.class)
public class Start {
	@Test
	public void launch() {
		ShadowLog.stream = System.out;
		Robolectric.buildActivity(MainGame.class).setup();
	}
}
