/*
 * Robolectric tests for leaving messages and reading them back. A message can be left from a
 * restaurant page or from the about page's feedback row, and a guest's feedback form checks its
 * contact field. The tests also cover the message list, with paging, pull-to-refresh and an
 * offline failure, and a thread screen that shows replies and takes a new one. The message list is
 * reached by touching a side-menu row, and each started screen is built with Robolectric from the
 * intent that was captured. The static helpers below drive those screens and read rows back as
 * "|"-joined texts, so assertions compare plain strings.
 */
package com.quavinix.cxtx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import com.quavinix.sys.MyGlobal;

public class MessageTest extends AppTestBase {

	/**
	 * The two MyGlobal flags are static, so a page shown in an earlier test would leave them set
	 * for the next one; clearing them before each test gives every test the same start.
	 */
	@Before
	public void resetFlags() {
		MyGlobal.isMessageMainShow = false;
		MyGlobal.isMessageReplyShow = false;
	}

	@Test
	public void leftMessagesFromShopAndAboutPageShowInList() {
		MainActivity main = startHome();
		registerAndLogin("msguser1", "13800000011", "secret1");
		// Builds the restaurant page directly for rsp "fz001". Its leave-message row only starts
		// the form, so send builds the form from the intent the page started.
		final ShopActivity shop = Robolectric.buildActivity(ShopActivity.class,
				new Intent(app, ShopActivity.class).putExtra("rsp", "fz001")).setup().get();
		waitFor("shop page", () -> shop.findViewById(R.id.rlToLeave) != null);
		shop.findViewById(R.id.rlToLeave).performClick();
		send(this, shadowOf(shop).getNextStartedActivity(), "鱼丸很好吃", null);

		tapRow(main, R.id.line5);
		waitFor("about page", () -> main.findViewById(R.id.rlAboutFeedback) != null);
		main.findViewById(R.id.rlAboutFeedback).performClick();
		Intent feedback = shadowOf(main).getNextStartedActivity();
		// Feedback from the about page carries no rsp, so send checks that the form is titled 反馈建议
		// rather than with a restaurant name.
		assertEquals(null, feedback.getStringExtra("rsp"));
		send(this, feedback, "希望多些餐厅", "反馈建议");

		final ListView lv = openList(this, main);
		// There are three threads: the feedback, the restaurant message and the welcome system
		// message that registration leaves. They are listed newest first, so the system message is
		// last.
		waitFor("three threads", () -> count(lv) == 3);
		String[] r = { row(lv, 0), row(lv, 1), row(lv, 2) };
		assertTrue(r[0], r[0].startsWith("反馈建议|") && r[0].endsWith("|希望多些餐厅"));
		assertTrue(r[1], r[1].startsWith("福州鱼丸店|") && r[1].endsWith("|鱼丸很好吃"));
		assertTrue(r[2], r[2].startsWith("系统消息|") && r[2].endsWith("欢迎注册，祝您用餐愉快！"));
	}

	@Test
	public void listPagesRefreshesAndOpensThread() throws Exception {
		MainActivity main = startHome();
		registerAndLogin("msguser2", "13800000012", "secret2");
		// Messages go to fz001 through fz009, and registration adds the system thread, which makes
		// 10 threads. That exactly fills the first page, so the second page comes back empty and
		// the list stays at 10.
		for (int i = 1; i <= 9; i++) {
			send(this, new Intent(app, LeaveMsgActivity.class).putExtra("rsp", "fz00" + i), "留言" + i, null);
		}
		final ListView lv = openList(this, main);
		waitFor("first page", () -> count(lv) == 10);
		assertTrue(row(lv, 0).startsWith("快乐便当|") && row(lv, 0).endsWith("|留言9"));
		// The footer is the adapter's last item. Its texts are read again while waiting, because
		// they change with the load state: 查看更多, then 正在加载..., then empty.
		final View footer = lv.getAdapter().getView(lv.getAdapter().getCount() - 1, null, lv);
		assertEquals("[查看更多]", texts(footer).toString());
		lv.performItemClick(footer, lv.getAdapter().getCount() - 1, -1);
		waitFor("empty second page ends load-more", () -> texts(footer).isEmpty());
		assertEquals(10, count(lv));

		final MessageMainActivity mesg = (MessageMainActivity) main.mMesg;
		// Pausing and resuming must leave exactly one receiver for "MyAction_MessageMain" and must
		// not stack a second registration.
		mesg.onPause();
		mesg.onResume();
		assertEquals(1, shadowOf(app).getReceiversForIntent(new Intent("MyAction_MessageMain")).size());

		// An eleventh thread (fz010) means the refreshed first page is full again with one left
		// over, so the footer offers 查看更多. The tap on it waits for refreshEnded, because a tap is
		// ignored until then.
		send(this, new Intent(app, LeaveMsgActivity.class).putExtra("rsp", "fz010"), "再来一条", null);
		pull(lv);
		waitFor("refreshed first page, more to load",
				() -> row(lv, 0).endsWith("|再来一条") && texts(footer).contains("查看更多") && refreshEnded(lv));
		assertEquals(10, count(lv));
		lv.performItemClick(footer, lv.getAdapter().getCount() - 1, -1);
		idle(0); // runs the tap's own UI work first
		assertListInStepWhileWorking(lv);
		// The second page brings only the eleventh thread, the oldest one, which is the system
		// message.
		waitFor("second page", () -> count(lv) == 11);
		assertTrue(row(lv, 10).startsWith("系统消息|"));
		pull(lv);
		idle(0);
		assertListInStepWhileWorking(lv);
		waitFor("first page again", () -> count(lv) == 10 && refreshEnded(lv));

		// Row 0 is the thread just left at fz010. Its title comes from the restaurant, and it
		// holds one reply.
		MessageReplyActivity thread = openThread(main, lv, 0);
		assertEquals("甜蜜芋泥", ((TextView) thread.findViewById(R.id.txtTitle)).getText().toString());
		final ListView replies = (ListView) thread.findViewById(R.id.lvData);
		waitFor("thread", () -> count(replies) == 1);
		assertTrue(row(replies, 0).endsWith("再来一条"));

		// offline the refresh fails; the load-more after it throws and steps back to page 1
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// The current network info is kept so it can be put back. Setting it to null makes the
		// device look offline to the app.
		NetworkInfo on = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null);
		pull(lv);
		// The refresh that fails offline leaves the list with no rows.
		waitFor("refresh failed", () -> count(lv) == 0 && refreshEnded(lv));
		shadowOf(cm).setActiveNetworkInfo(on);
		lv.performItemClick(footer, lv.getAdapter().getCount() - 1, -1);
		assertEquals("[正在加载...]", texts(footer).toString());
		waitFor("page stepped back", () -> mesg.page == 1);
	}

	@Test
	public void threadShowsRepliesOldestFirstAndTakesReply() throws Exception {
		MainActivity main = startHome();
		registerAndLogin("msguser3", "13800000013", "secret3");
		// Two messages to fz002 form one thread and fz004 forms another, which with the system
		// thread makes 3. Newest first puts fz004 at row 0 and the fz002 thread (沙县小吃) at row 1.
		send(this, new Intent(app, LeaveMsgActivity.class).putExtra("rsp", "fz002"), "第一条", null);
		send(this, new Intent(app, LeaveMsgActivity.class).putExtra("rsp", "fz002"), "第二条", null);
		send(this, new Intent(app, LeaveMsgActivity.class).putExtra("rsp", "fz004"), "别家", null);
		ListView lv = openList(this, main);
		waitFor("threads", () -> count(lv) == 3);
		final MessageReplyActivity thread = openThread(main, lv, 1);
		assertEquals("沙县小吃", ((TextView) thread.findViewById(R.id.txtTitle)).getText().toString());
		final ListView replies = (ListView) thread.findViewById(R.id.lvData);
		waitFor("replies", () -> count(replies) == 2);
		assertTrue(row(replies, 0).contains("第一条") && row(replies, 1).contains("第二条"));

		TextView edit = (TextView) thread.findViewById(R.id.editMessage);
		// A text of blanks only is refused with a toast.
		edit.setText("   ");
		thread.findViewById(R.id.btnSendMsg).performClick();
		waitFor("empty refused", () -> "亲，说点什么吧！".equals(lastToast()));
		edit.setText("第三条");
		thread.findViewById(R.id.btnSendMsg).performClick();
		// A reply that is taken is added at the end, oldest first, and the input box is cleared.
		waitFor("reply added", () -> count(replies) == 3 && edit.getText().length() == 0);
		assertTrue(row(replies, 2).contains("第三条"));

		// Touching the side-menu row again reloads the list, and the thread with the newest
		// message, the reply, moves to the top.
		tapRow(main, R.id.line3);
		waitFor("replied thread first", () -> row(lv, 0).startsWith("沙县小吃|") && row(lv, 0).endsWith("|第三条"));
		MessageReplyActivity again = openThread(main, lv, 0);
		final ListView kept = (ListView) again.findViewById(R.id.lvData);
		// A newly built thread screen loads the replies again, so 3 rows here show that the server
		// stored the reply.
		waitFor("server keeps the reply", () -> count(kept) == 3 && row(kept, 2).contains("第三条"));

		MessageReplyActivity system = openThread(main, lv, 2);
		// Row 2 is the system thread, which cannot be answered, so its send box is hidden.
		assertEquals(View.GONE, system.findViewById(R.id.svSendMsg).getVisibility());

		// A fourth message to fz002 is left from the form, so only a pull on the thread's list can
		// show it.
		send(this, new Intent(app, LeaveMsgActivity.class).putExtra("rsp", "fz002"), "第四条", null);
		pull(kept);
		idle(0);
		assertListInStepWhileWorking(kept);
		waitFor("refreshed thread", () -> count(kept) == 4);
		pull(kept);
		again.onDestroy(); // the user left while it refreshes
		// The activity is destroyed while the second pull is in flight. The sleep lets that
		// background refresh end, and what it leaves behind is a list with 0 rows.
		Thread.sleep(1500);
		waitFor("refresh after leaving", () -> count(kept) == 0);
	}

	@Test
	public void guestFeedbackChecksContactAndListNeedsLogin() {
		MainActivity main = startHome();
		tapRow(main, R.id.line5);
		waitFor("about page", () -> main.findViewById(R.id.rlAboutFeedback) != null);
		main.findViewById(R.id.rlAboutFeedback).performClick();
		LeaveMsgActivity leave = Robolectric.buildActivity(LeaveMsgActivity.class,
				shadowOf(main).getNextStartedActivity()).setup().get();
		assertEquals(View.VISIBLE, leave.findViewById(R.id.linePhone).getVisibility());
		TextView msg = (TextView) leave.findViewById(R.id.editMsg);
		TextView phone = (TextView) leave.findViewById(R.id.editPhone);
		// Each case is message, phone and expected toast, checked in order: empty message, then
		// empty contact, then a contact that is neither an email nor a phone number.
		String[][] cases = { { "", "", "留言内容不能为空" }, { "建议", "", "联系方式不能为空" },
				{ "建议", "abc", "联系方式必须是邮箱或者手机号码" } };
		for (String[] c : cases) {
			msg.setText(c[0]);
			phone.setText(c[1]);
			leave.findViewById(R.id.btnOk).performClick();
			waitFor(c[2], () -> c[2].equals(lastToast()));
		}
		// None of the refused sends closed the form.
		assertFalse(leave.isFinishing());
		phone.setText("guest@example.com");
		leave.findViewById(R.id.btnOk).performClick();
		waitFor("sent", () -> leave.isFinishing() && "留言成功".equals(lastToast()));

		openList(this, main);
		// A guest who never logged in gets the expired-login toast on opening the message list.
		waitFor("login needed", () -> "登录已失效，请重新登录".equals(lastToast()));
	}

	/** Fills and sends the leave-message form started with the intent; checks the title, waits for success. */
	static void send(AppTestBase t, Intent intent, String text, String title) {
		final LeaveMsgActivity leave = Robolectric.buildActivity(LeaveMsgActivity.class, intent).setup().get();
		if (title != null) {
			assertEquals(title, ((TextView) leave.findViewById(R.id.txtTitle)).getText().toString());
		}
		// The phone row is hidden only for a logged-in user, as the guest test shows it visible,
		// so send must run after registerAndLogin.
		assertEquals(View.GONE, leave.findViewById(R.id.linePhone).getVisibility());
		((TextView) leave.findViewById(R.id.editMsg)).setText(text);
		leave.findViewById(R.id.btnOk).performClick();
		t.waitFor("message left", () -> leave.isFinishing() && "留言成功".equals(lastToast()));
	}

	/**
	 * Touches the side-menu message row, then waits until the message page's list has been
	 * inflated and returns it.
	 */
	static ListView openList(AppTestBase t, MainActivity main) {
		tapRow(main, R.id.line3);
		t.waitFor("message page", () -> main.findViewById(R.id.lvMessageMain) != null);
		return (ListView) main.findViewById(R.id.lvMessageMain);
	}

	/** Taps the list's row (0 = first thread) and starts the thread screen it asks for. */
	static MessageReplyActivity openThread(Activity main, ListView lv, int row) {
		// Header rows, such as the pull header, come before the data rows, so row 0 is at adapter
		// position getHeaderViewsCount().
		int p = lv.getHeaderViewsCount() + row;
		lv.performItemClick(lv.getAdapter().getView(p, null, lv), p, lv.getAdapter().getItemId(p));
		Intent i = shadowOf(main).getNextStartedActivity();
		assertEquals(MessageReplyActivity.class.getName(), i.getComponent().getClassName());
		return Robolectric.buildActivity(MessageReplyActivity.class, i).setup().get();
	}

	/** The number of data rows the list shows. */
	static int count(ListView lv) {
		ListAdapter a = lv.getAdapter();
		// Returns -1 while there is no adapter, so a wait for count == 0 cannot pass before the
		// list is set up. For example, an adapter count of 12 with 1 header and 1 footer gives 10.
		return a == null ? -1 : a.getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount();
	}

	/** The pull header has closed again (stopRefresh ran): until then a tap on load-more is ignored. */
	static boolean refreshEnded(ListView lv) {
		// Adapter position 0 is the pull header. A first child with height 0 means the header has
		// closed.
		return ((ViewGroup) lv.getAdapter().getView(0, null, lv)).getChildAt(0).getLayoutParams().height == 0;
	}

	/** The shown texts of a data row of the list (0 = first), joined with "|". */
	static String row(ListView lv, int i) {
		return String.join("|", texts(lv.getAdapter().getView(lv.getHeaderViewsCount() + i, null, lv)));
	}

	/** Presses and releases a side-menu row (the rows answer touches). */
	static void tapRow(MainActivity main, int id) {
		View row = main.findViewById(id);
		// The down and up events share one time stamp. Idling the main looper for 400 ms then runs
		// the work the touch posted with a delay of up to that long.
		long t = SystemClock.uptimeMillis();
		row.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 0, 0, 0));
		row.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 0, 0, 0));
		org.robolectric.shadows.ShadowLooper.idleMainLooper(400, java.util.concurrent.TimeUnit.MILLISECONDS);
	}
}
