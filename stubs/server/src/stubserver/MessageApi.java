// Stand-in for the app's server, module "message": sendSms (code logged, not sent), checkPhonePass, getMsgList,
// getReplyMsg, reply, leaveMsg.
package stubserver;

import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

class MessageApi extends Api {
	JsonObject call(ApiServer.Req r) {
		if ("sendSms".equals(r.a)) {
			if (s.user(r, false) == null) {
				return ApiServer.expired();
			}
			String phone = r.p("phone");
			if (!ApiServer.isPhone(phone)) {
				return ApiServer.fail("手机号格式不正确");
			}
			String code = String.valueOf(100000 + s.rnd.nextInt(900000));
			s.sms.put(phone, code);
			System.out.println("SMS to " + phone + ": " + code);
			return ApiServer.ok("验证码已发送");
		} else if ("checkPhonePass".equals(r.a)) {
			Model.User u = s.user(r, false);
			if (u == null) {
				return ApiServer.expired();
			}
			if (!s.checkCode(r.p("phone"), r.p("verCode"))) {
				return ApiServer.fail("验证码错误");
			}
			u.verified.add(r.p("phone"));
			return ApiServer.ok("验证成功");
		} else if ("leaveMsg".equals(r.a)) {
			Model.User u = s.user(r, false);
			if (u == null) {
				return ApiServer.expired();
			}
			String content = r.p("content"), rsp = r.p("rsp");
			if (content.length() == 0) {
				return ApiServer.fail("留言内容不能为空");
			}
			if (u.guest && r.p("contact").length() == 0) {
				return ApiServer.fail("联系方式不能为空");
			}
			JsonObject rest = s.rest(rsp);
			if (rsp.length() > 0 && rest == null) {
				return ApiServer.fail("餐厅不存在");
			}
			add(s, u, rsp, rest == null ? "反馈建议" : ApiServer.s(rest, "rsName"),
					rest == null ? "" : s.url(ApiServer.s(rest, "logo")), "1", content);
			return ApiServer.ok("留言成功");
		}
		if (!in(r.a, "getMsgList getReplyMsg reply")) {
			return null;
		}
		Model.User u = s.user(r, true);
		if (u == null) {
			return ApiServer.expired();
		}
		if ("getMsgList".equals(r.a)) {
			// u.threads is kept in order of last activity (see touch), so reversed it is newest first
			List<Model.MsgThread> l = new ArrayList<Model.MsgThread>(u.threads);
			Collections.reverse(l);
			List<JsonObject> rows = new ArrayList<JsonObject>();
			for (Model.MsgThread t : ApiServer.page(l, ApiServer.toInt(r.p("page"), 1))) {
				rows.add(ApiServer.obj("msg_id", t.msgId, "title", t.title, "logo", t.logo, "new_content",
						last(t, "content"), "m_date", last(t, "time")));
			}
			if (rows.isEmpty()) {
				// data "" is what the app's service reads as "no data"
				return ApiServer.ok("您目前没有消息", new JsonPrimitive(""));
			}
			return ApiServer.ok("", ApiServer.obj("msgList", ApiServer.array(rows)));
		} else if ("getReplyMsg".equals(r.a)) {
			Model.MsgThread t = thread(u, r.p("msg_id"));
			if (t == null) {
				return ApiServer.fail("消息不存在");
			}
			return ApiServer.ok("", ApiServer.obj("replys", ApiServer.array(t.replys)));
		} else if ("reply".equals(r.a)) {
			Model.MsgThread t = thread(u, r.p("msg_id"));
			if (t == null) {
				return ApiServer.fail("消息不存在");
			}
			if ("系统消息".equals(t.title)) {
				return ApiServer.fail("系统消息不能回复");
			}
			if (r.p("content").length() == 0) {
				return ApiServer.fail("留言内容不能为空");
			}
			t.replys.add(ApiServer.obj("self", "1", "content", r.p("content"), "time", ApiServer.now()));
			touch(u, t);
			return ApiServer.ok("留言成功");
		}
		return null;
	}

	static String last(Model.MsgThread t, String k) {
		return t.replys.isEmpty() ? "" : ApiServer.s(t.replys.get(t.replys.size() - 1), k);
	}

	static Model.MsgThread thread(Model.User u, String msgId) {
		for (Model.MsgThread t : u.threads) {
			if (t.msgId.equals(msgId)) {
				return t;
			}
		}
		return null;
	}

	/** Appends to the user's thread with that restaurant / title, opening it when new. */
	static Model.MsgThread add(ApiServer s, Model.User u, String rsp, String title, String logo, String self,
			String content) {
		Model.MsgThread t = null;
		for (Model.MsgThread x : u.threads) {
			if (x.rsp.equals(rsp) && x.title.equals(title)) {
				t = x;
			}
		}
		if (t == null) {
			t = new Model.MsgThread();
			t.msgId = String.valueOf(++s.seq);
			t.rsp = rsp;
			t.title = title;
			t.logo = logo;
			u.threads.add(t);
		}
		t.replys.add(ApiServer.obj("self", self, "content", content, "time", ApiServer.now()));
		touch(u, t);
		return t;
	}

	/** Moves the thread to the end of the user's list: the list stays in order of last activity. */
	static void touch(Model.User u, Model.MsgThread t) {
		u.threads.remove(t);
		u.threads.add(t);
	}
}
