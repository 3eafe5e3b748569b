package com.quanolor.android;

import static com.quanolor.android.TestSupport.logs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import java.io.File;
import java.nio.file.Files;

import kr.co.callalin.npaccount.NPAccount;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import stubserver.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class GameHostTest {
	@Before
	public void setUp() throws Exception {
		TestSupport.resetSdk();
	}

	@Test
	public void startRunsAnalyticsRefusedAntiCheatEngineAndAccountPlugin() throws Exception {
		GApplication application = (GApplication) RuntimeEnvironment.getApplication();
		assertTrue(application.aaw.isAlive());
		StandInServer server = TestSupport.startServer();
		try {
			Intent launch = application.getPackageManager().getLaunchIntentForPackage(application.getPackageName());
			Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().windowFocusChanged(true);
			for (String handed : logs("GiderosApplication"))
				System.out.println("engine was handed: " + handed);
		} finally {
			server.stop();
		}
		assertTrue(logs("FiveRocks").contains("init YOUR_FIVEROCKS_APP_ID"));
		assertTrue(logs("AppsFlyerLib").contains("sendTracking"));
		assertTrue(logs("XigncodeClient").contains("initialize refused"));
		assertTrue(logs("GiderosApplication").contains("plugin passed over com.quanolor.android.plugins.iab.Iab"));
		assertTrue(logs("GiderosApplication").contains("plugin started kr.co.callalin.npaccount.NPAForGideros"));
		assertNotNull(NPAccount.getInstance());
	}
}
