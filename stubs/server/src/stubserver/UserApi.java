// Stand-in for the app's server, module "user": login, qq_login, sina_login, register, changePwd, findPwd,
// bindAccountPhone.
package stubserver;

import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

class UserApi extends Api {
	JsonObject call(ApiServer.Req r) {
		if ("login".equals(r.a)) {
			String name = r.p("name");
			for (Model.User u : s.users) {
				if (name.length() > 0 && (name.equals(u.name) || name.equals(u.phone)) && u.pwd.equals(r.p("pwd"))) {
					return login(r, u);
				}
			}
			return ApiServer.fail("用户名或密码错误");
		} else if ("qq_login".equals(r.a) || "sina_login".equals(r.a)) {
			boolean qq = "qq_login".equals(r.a);
			String t = r.p(qq ? "qq_token" : "sina_token");
			if (t.length() == 0) {
				return ApiServer.fail(qq ? "QQ授权失败" : "微博授权失败");
			}
			for (Model.User u : s.users) {
				if (t.equals(qq ? u.qq : u.sina)) {
					return login(r, u);
				}
			}
			// a new social account: keep the token on the session until register complete=1
			Model.Session ss = s.session(r, null);
			if (qq) {
				ss.qq = t;
			} else {
				ss.sina = t;
			}
			return ApiServer.obj("result", 2, "message", "请完善个人资料");
		} else if ("register".equals(r.a)) {
			return register(r);
		} else if ("changePwd".equals(r.a)) {
			Model.User u = s.user(r, true);
			if (u == null) {
				return ApiServer.expired();
			}
			if (!u.pwd.equals(r.p("old_pwd"))) {
				return ApiServer.fail("原密码错误");
			}
			if (r.p("new_pwd").length() < 6) {
				return ApiServer.fail("新密码不能少于6位");
			}
			u.pwd = r.p("new_pwd");
			s.session(r, u);
			return ApiServer.ok("修改成功");
		} else if ("findPwd".equals(r.a)) {
			Model.User u = s.userByPhone(r.p("phone"));
			if (u == null) {
				return ApiServer.fail("该手机号未注册");
			}
			if (r.p("new_pwd").length() < 6) {
				return ApiServer.fail("新密码不能少于6位");
			}
			if (!s.checkCode(r.p("phone"), r.p("verCode"))) {
				return ApiServer.fail("验证码错误");
			}
			u.pwd = r.p("new_pwd");
			u.verified.add(u.phone);
			return ApiServer.ok("密码修改成功");
		} else if ("bindAccountPhone".equals(r.a)) {
			Model.User u = s.user(r, true);
			if (u == null) {
				return ApiServer.expired();
			}
			String phone = r.p("phone");
			if (!ApiServer.isPhone(phone)) {
				return ApiServer.fail("手机号格式不正确");
			}
			Model.User other = s.userByPhone(phone);
			if (other != null && other != u) {
				return ApiServer.fail("该手机号已绑定其他账号");
			}
			if (!s.checkCode(phone, r.p("verCode"))) {
				return ApiServer.fail("验证码错误");
			}
			u.phone = phone;
			u.verified.add(phone);
			return ApiServer.ok("绑定成功");
		}
		return null;
	}

	/** Binds a new token and session to the user and answers with the full login data. */
	JsonObject login(ApiServer.Req r, Model.User u) {
		Model.Client old = s.tokens.get(r.p("access_token"));
		Model.Client c = s.token(old != null ? old.clientId : s.hex(16), u);
		s.session(r, u);
		return ApiServer.ok("登录成功", s.loginData(u, c.token));
	}

	/** A new unused activity package of the data file's kind p, valid from now for its days. */
	static JsonObject pack(ApiServer s, JsonObject p) {
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
		long now = System.currentTimeMillis();
		return ApiServer.obj("pac_id", String.valueOf(++s.seq), "name", ApiServer.s(p, "name"), "sendName",
				ApiServer.s(p, "sendName"), "price", ApiServer.s(p, "price"), "minFee", ApiServer.s(p, "minFee"),
				"startTime", f.format(new Date(now)), "endTime",
				f.format(new Date(now + p.get("days").getAsLong() * 86400000L)), "status", "0");
	}

	JsonObject register(ApiServer.Req r) {
		String name = r.i("username"), phone = r.i("phone"), pwd = r.i("pwd");
		boolean complete = "1".equals(r.i("complete"));
		Model.Session ss = r.sid == null ? null : s.sessions.get(r.sid);
		if (name.length() == 0) {
			return ApiServer.fail("用户名不能为空");
		}
		if (!ApiServer.isPhone(phone)) {
			return ApiServer.fail("手机号格式不正确");
		}
		if (pwd.length() < 6) {
			return ApiServer.fail("密码长度不能小于6位");
		}
		for (Model.User u : s.users) {
			if (name.equals(u.name) || name.equals(u.phone)) {
				return ApiServer.fail("用户名已存在");
			}
		}
		if (s.userByPhone(phone) != null) {
			return ApiServer.fail("该手机号已被注册");
		}
		if (complete && (ss == null || (ss.qq == null && ss.sina == null))) {
			return ApiServer.fail("请先使用QQ或微博登录");
		}
		Model.User u = new Model.User();
		u.id = ++s.seq;
		u.name = name;
		u.phone = phone;
		u.pwd = pwd;
		for (JsonObject p : s.list("actPackages")) {
			u.packs.add(pack(s, p));
		}
		MessageApi.add(s, u, "", "系统消息", "", "0", ApiServer.s(s.data, "welcome"));
		s.users.add(u);
		if (!complete) {
			return ApiServer.ok("注册成功", s.loginData(u, r.p("access_token")));
		}
		u.qq = ss.qq != null ? ss.qq : "";
		u.sina = ss.sina != null ? ss.sina : "";
		ss.qq = null;
		ss.sina = null;
		return login(r, u);
	}
}
