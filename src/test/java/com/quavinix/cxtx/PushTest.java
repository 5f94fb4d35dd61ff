/*
 * Checks push delivery end to end. A login starts PutService, which the test builds and starts by
 * hand. A second XMPP account then logs in on localhost:5222 and sends chat messages whose bodies
 * carry a module code and a JSON desc. While no message screen is shown, each push must post a
 * status-bar notification whose tap intent opens MainActivity on that module's screen. While the
 * message list or thread is shown, the push reloads it and posts no notification. The service's
 * private connection is read by reflection, and the after-hook disconnects both sides.
 */
package com.quavinix.cxtx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.ListView;

import org.jivesoftware.smack.AccountManager;
import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.Message;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;

import com.quavinix.entity.MsgListTable;
import com.quavinix.push.PushParser;
import com.quavinix.push.PutService;
import com.quavinix.sys.MyGlobal;

/** Pushes sent as the backend does, from an XMPP account of the test's own on the local prosody. */
public class PushTest extends AppTestBase {

	/**
	 * The sender's own connection. It stays null until the test reaches its login, so the
	 * after-hook checks it.
	 */
	private XMPPConnection backend;
	/**
	 * The service under test, built from the intent the login recorded. appConnection reads its
	 * connection field.
	 */
	private PutService service;

	@After
	public void stopPush() throws Exception {
		// These flags are static, so without this reset a later test's pushes would still find a
		// message screen marked as shown.
		MyGlobal.isMessageMainShow = false;
		MyGlobal.isMessageReplyShow = false;
		if (backend != null) {
			backend.disconnect();
		}
		if (service != null) {
			// PutService's thread logs in again every 10 s until onDestroy: point it at a closed port first.
			System.setProperty("push.port", "1");
			// Null if the service never set its connection.
			XMPPConnection c = appConnection();
			if (c != null) {
				c.disconnect();
			}
		}
	}

	@Test
	public void pushesPostNotificationsOrReachTheShownMessageScreen() throws Exception {
		// Cleared before startup so the first pushes take the notification path.
		MyGlobal.isMessageMainShow = false;
		MyGlobal.isMessageReplyShow = false;
		startHome();
		registerAndLogin("pushuser", "13800000021", "secret1");
		// Robolectric records started services but does not run them, so the test builds
		// PutService itself from the same intent.
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(PutService.class.getName(), started.getComponent().getClassName());
		service = Robolectric.buildService(PutService.class, started).create().startCommand(0, 1).get();
		// The app's address on the push server: the stored clientId with _1 appended, at the local
		// domain, so a clientId "abc" gives "abc_1@localhost".
		final String to = pref("clientId") + "_1@localhost";
		// The service logs in on its own thread, so nothing is sent until its connection exists
		// and is authenticated.
		waitFor("app logged in to the push server", () -> appConnection() != null && appConnection().isAuthenticated());
		backend = new XMPPConnection(config());
		backend.connect();
		try {
			// Creating an existing account throws. The catch lets the login below reuse it.
			new AccountManager(backend).createAccount("backend", "backendpw");
		} catch (XMPPException e) {
			// registered by an earlier run
		}
		backend.login("backend", "backendpw");

		// The module code picks the screen the tap opens: 2011 lands on the order page and 2012 on
		// the message list.
		MainActivity orders = openNotification(to, "2011", "餐厅已确认");
		assertTrue(orders.mCurrentMain instanceof OrderActivity);

		MainActivity main = openNotification(to, "2012", "你好");
		assertTrue(main.mCurrentMain == main.mMesg && main.mMesg instanceof MessageMainActivity);
		final ListView lv = (ListView) main.findViewById(R.id.lvMessageMain);
		// the page loaded while the startup chain renewed the token: the menu's message row loads it again
		MyGlobal.showMesg();
		waitFor("message list", () -> MessageTest.count(lv) == 1);

		// A message left from the shop page gives the list a second row that only a reload can
		// show.
		MessageTest.send(this, new Intent(app, LeaveMsgActivity.class).putExtra("rsp", "fz001"), "有包间吗", null);
		// With the list on screen, this push must reload it rather than notify.
		push(to, "2012", "0", "你好");
		waitFor("list reloaded on the push", () -> MessageTest.count(lv) == 2);
		assertTrue(MessageTest.row(lv, 0).endsWith("|有包间吗"));

		MessageReplyActivity thread = MessageTest.openThread(main, lv, 0);
		String msgId = ((MsgListTable) thread.getIntent().getSerializableExtra("data")).getMsg_id();
		final ListView replies = (ListView) thread.findViewById(R.id.lvData);
		waitFor("thread", () -> MessageTest.count(replies) == 1);
		// This push names a different msg_id and must not reach the open thread. The exact count
		// of two below proves it was dropped and only the reply with the thread's own id was
		// added.
		push(to, "2012", "x" + msgId, "别的留言");
		push(to, "2012", msgId, "有的");
		waitFor("pushed reply", () -> MessageTest.count(replies) >= 2);
		assertEquals(2, MessageTest.count(replies));
		assertTrue(MessageTest.row(replies, 1).endsWith("有的"));
		// Neither push posted a notification while a message screen was shown.
		assertEquals(null, notifications().getNotification(R.string.app_name));

		PushParser parser = PushParser.getInstance();
		// A chat message without a body parses to an empty module rather than failing.
		assertEquals("", parser.getValue(parser.parserXml(new Message(to, Message.Type.chat).toXML()), "module"));
		// After onDestroy the connection must be closed. The 11 s sleep outlasts the 10 s login
		// interval, so a login after destroy would show here.
		service.onDestroy();
		assertFalse(appConnection().isConnected());
		Thread.sleep(11000);
		assertFalse("no login after destroy", appConnection().isConnected());
	}

	/** Pushes, waits for the status-bar notification and starts MainActivity with its tap intent. */
	private MainActivity openNotification(String to, String module, String text) {
		push(to, module, "0", text);
		// An array holds the result because the lambda can only capture effectively final locals.
		final Notification[] n = new Notification[1];
		waitFor("notification", () -> (n[0] = notifications().getNotification(R.string.app_name)) != null);
		assertEquals(text, n[0].extras.getString(Notification.EXTRA_TEXT));
		// Cancelling empties the slot keyed by R.string.app_name, so the next call waits for its
		// own notification, not this one.
		notificationsOf(service).cancelAll();
		// Robolectric's PendingIntent shadow returns the wrapped intent, which the test then
		// launches as a tap would.
		Intent tap = shadowOf(n[0].contentIntent).getSavedIntent();
		assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());
		MainActivity main = Robolectric.buildActivity(MainActivity.class, tap).setup().get();
		awaitStartup(main);
		return main;
	}

	/** The backend's push: PushParser's body format, desc a JSON object. */
	private void push(String to, String module, String msgId, String text) {
		// The body is text that PushParser reads, not an XMPP extension. text goes into the JSON
		// unescaped, so it must hold no quote or backslash.
		Message m = new Message(to, Message.Type.chat);
		m.setBody("<module>" + module + "</module><desc>{\"msg_id\":\"" + msgId + "\",\"title\":\"新消息\",\"text\":\""
				+ text + "\",\"time\":\"2014-01-01 10:00:00\"}</desc>");
		backend.sendPacket(m);
	}

	private NotificationManager notificationsOf(Context c) {
		return (NotificationManager) c.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	private org.robolectric.shadows.ShadowNotificationManager notifications() {
		return shadowOf(notificationsOf(service));
	}

	private XMPPConnection appConnection() throws Exception {
		// Read on each call, so it returns whatever connection the service holds at that moment.
		java.lang.reflect.Field f = PutService.class.getDeclaredField("xmppConnection");
		f.setAccessible(true);
		return (XMPPConnection) f.get(service);
	}

	private static ConnectionConfiguration config() {
		// Local server on the standard client port, with TLS off and reconnection off, so a
		// disconnect in the after-hook stays final.
		ConnectionConfiguration c = new ConnectionConfiguration("localhost", 5222, "localhost");
		c.setSecurityMode(ConnectionConfiguration.SecurityMode.disabled);
		c.setDebuggerEnabled(false);
		c.setReconnectionAllowed(false);
		return c;
	}
}
