package com.quavinix.cxtx;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import com.quavinix.sys.MyGlobal;
import com.quavinix.util.MyShared;

import stubserver.ApiServer;

/** Starts the server stand-in on the port R.string.publicServiceName names, fresh for each test, and drives the looper. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

	protected ApiServer server;
	protected Application app;

	@Before
	public void startServer() {
		app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_FINE_LOCATION,
				Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.CALL_PHONE);
		String base = app.getString(R.string.publicServiceName);
		int port = Integer.parseInt(base.replaceAll("^.*:(\\d+)/?$", "$1"));
		server = ApiServer.start(port);
		MyGlobal.loginTable = null;
	}

	@After
	public void stopServer() {
		if (server != null) {
			server.stop();
		}
	}

	/** The device's position, as the host's LocationManager hands it to the AMap stand-in. */
	protected void giveLocation(double lat, double lng, String cityCode, String desc, String district) {
		LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		Location l = new Location(LocationManager.NETWORK_PROVIDER);
		l.setLatitude(lat);
		l.setLongitude(lng);
		l.setTime(System.currentTimeMillis());
		Bundle e = new Bundle();
		e.putString("citycode", cityCode);
		e.putString("desc", desc);
		e.putString("district", district);
		l.setExtras(e);
		shadowOf(lm).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, l);
		shadowOf(lm).simulateLocation(l);
	}

	/** The home page's own position in the data file's main area (福州). */
	protected void giveHomeLocation() {
		giveLocation(26.0856, 119.3035, "0591", "福建省福州市鼓楼区五四路", "鼓楼区");
	}

	/**
	 * Runs the main looper (and lets worker threads answer) until the condition holds; fails after 30 s. A condition
	 * that throws (it read a list while a worker thread was swapping its data) counts as not yet.
	 */
	protected void waitFor(String what, Callable<Boolean> condition) {
		long end = System.currentTimeMillis() + 30000;
		Exception last = null;
		while (System.currentTimeMillis() < end) {
			ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
			try {
				if (Boolean.TRUE.equals(condition.call())) {
					return;
				}
			} catch (Exception e) {
				last = e;
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(what, e);
			}
		}
		throw new AssertionError("timed out waiting for: " + what + " (last toast: " + lastToast() + ")", last);
	}

	/**
	 * Lets worker threads run for a while without running the main looper, then checks that the list's adapter still
	 * counts what the list was last told: a worker that changes the adapter's data itself puts the two out of step.
	 */
	protected void assertListInStepWhileWorking(android.widget.ListView lv) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		while (shadowOf(Looper.getMainLooper()).isIdle() && System.currentTimeMillis() < end) {
			Thread.sleep(20);
		}
		Thread.sleep(500);
		org.junit.Assert.assertEquals("list and adapter counts", lv.getCount(), lv.getAdapter().getCount());
	}

	/** Pulls the list down far enough to refresh it. */
	protected static void pull(View lv) {
		long t = android.os.SystemClock.uptimeMillis();
		lv.onTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 50, 10, 0));
		lv.onTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_MOVE, 50, 400, 0));
		lv.onTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_UP, 50, 400, 0));
	}

	protected void idle(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/** Every shown text under the view, in order. */
	protected static List<String> texts(View v) {
		List<String> out = new ArrayList<String>();
		collect(v, out);
		return out;
	}

	private static void collect(View v, List<String> out) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			out.add(((TextView) v).getText().toString());
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				collect(g.getChildAt(i), out);
			}
		}
	}

	/** Launches the home page with the device in the main area and waits for the restaurant list. */
	protected MainActivity startHome() {
		giveHomeLocation();
		final MainActivity main = org.robolectric.Robolectric.buildActivity(MainActivity.class).setup().get();
		waitFor("restaurant list", () -> screenText(main).contains("起送"));
		return main;
	}

	/**
	 * Waits until the home page's startup chain is through: its list loaded (after newVersion) and, when logged in,
	 * the login that newVersion's session asks for done (its token saved).
	 */
	protected void awaitStartup(final MainActivity main) {
		waitFor("startup chain", () -> {
			android.widget.ListView lv = (android.widget.ListView) main.mMain.getView().findViewById(R.id.lvData);
			return lv.getAdapter() != null && lv.getAdapter().getCount() > lv.getHeaderViewsCount() + lv.getFooterViewsCount()
					&& (!"true".equals(pref("isLogin")) || MyGlobal.loginTable != null && MyGlobal.loginTable.isSuccess()
							&& pref("access_token").equals(MyGlobal.loginTable.getData().getAccess_token()));
		});
	}

	/** Registers a new account through RegistActivity (which logs in with it) and waits for the login. */
	protected void registerAndLogin(String user, String phone, String pass) {
		final RegistActivity reg = org.robolectric.Robolectric.buildActivity(RegistActivity.class).setup().get();
		((TextView) reg.findViewById(R.id.editUser)).setText(user);
		((TextView) reg.findViewById(R.id.editPhone)).setText(phone);
		((TextView) reg.findViewById(R.id.editPass)).setText(pass);
		((TextView) reg.findViewById(R.id.editPass2)).setText(pass);
		reg.findViewById(R.id.btnReg).performClick();
		// the login's posted runnable saves its access token last
		waitFor("login after register", () -> "true".equals(pref("isLogin")) && MyGlobal.loginTable != null
				&& MyGlobal.loginTable.isSuccess() && pref("access_token").equals(MyGlobal.loginTable.getData().getAccess_token()));
	}

	protected static String screenText(Activity a) {
		return String.join("|", texts(a.getWindow().getDecorView()));
	}

	protected static String lastToast() {
		return ShadowToast.getTextOfLatestToast();
	}

	protected String pref(String key) {
		return MyShared.getData(app, key);
	}
}
