/*
 * Checks the app's entry path. The splash opens the guide on a first run and MainActivity once the
 * guide's start button has been used. The home page then shows the side menu and a listed shop. A
 * second test only registers and logs a user in through the shared helpers.
 */
package com.quavinix.cxtx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;

import com.quavinix.sys.MyGlobal;

public class StartTest extends AppTestBase {

	@Test
	public void splashOpensGuideOnFirstRunThenMainActivity() {
		MainLoadingActivity splash = Robolectric.buildActivity(MainLoadingActivity.class).setup().get();
		// Advances the scheduler so the splash's delayed step runs and starts the next screen.
		idle(2000);
		Intent next = shadowOf(splash).getNextStartedActivity();
		assertEquals(GuideActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(splash.isFinishing());

		GuideActivity guide = Robolectric.buildActivity(GuideActivity.class).setup().get();
		guide.findViewById(R.id.btnGuideStart).performClick();
		assertEquals(MainActivity.class.getName(), shadowOf(guide).getNextStartedActivity().getComponent().getClassName());

		// Same launch as the first, but after the guide's click, so the guide is skipped.
		MainLoadingActivity again = Robolectric.buildActivity(MainLoadingActivity.class).setup().get();
		idle(2000);
		assertEquals(MainActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());

		MainActivity main = startHome();
		assertTrue(main.mMenu.isAdded());
		assertTrue(screenText(main).contains("福州鱼丸店"));
	}

	@Test
	public void registeredUserIsLoggedIn() {
		startHome();
		registerAndLogin("tester1", "13800000001", "secret1");
		assertEquals("tester1", MyGlobal.loginTable.getData().getUsername());
	}
}
