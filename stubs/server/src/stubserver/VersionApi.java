// Stand-in for the app's server, module "version": newVersion, getCitys, refreshToken.
package stubserver;

import com.google.gson.JsonObject;

class VersionApi extends Api {
	JsonObject call(ApiServer.Req r) {
		if ("newVersion".equals(r.a)) {
			return newVersion(r);
		} else if ("getCitys".equals(r.a)) {
			return ApiServer.ok("", ApiServer.array(s.list("citys")));
		} else if ("refreshToken".equals(r.a)) {
			// a refresh keeps the login of the old token; an empty token (logout) gets an anonymous one
			Model.Client old = s.tokens.get(r.p("access_token"));
			String clientId = r.p("clientId").length() > 0 ? r.p("clientId") : old != null ? old.clientId : s.hex(16);
			Model.User u = old != null ? old.user : null;
			Model.Client c = s.token(clientId, u);
			s.session(r, u);
			return ApiServer.ok("", u != null ? s.loginData(u, c.token) : ApiServer.obj("access_token", c.token));
		}
		return null;
	}

	JsonObject newVersion(ApiServer.Req r) {
		JsonObject v = s.version();
		String city = r.i("cityCode");
		if (city.length() > 0 && s.find("citys", "cityCode", city) == null) {
			JsonObject o = ApiServer.fail("该城市暂未开通服务");
			o.add("data", ApiServer.obj("detail", "该城市暂未开通服务，请选择其他城市"));
			return o;
		}
		String clientId = r.i("clientId").length() > 0 ? r.i("clientId") : "c" + s.hex(15);
		Model.Client c = s.token(clientId, null);
		s.session(r, null);
		String ver = r.i("versionNo");
		int isCurrentVer = ver.length() > 0 && compare(ver, ApiServer.s(v, "versionNo")) < 0 ? 1 : 0;
		return ApiServer.ok("", ApiServer.obj("clientId", clientId, "serverName", s.base(), "access_token", c.token,
				"isCurrentVer", isCurrentVer, "detail", ApiServer.s(v, "detail"), "updateUrl", s.base() + "update.apk",
				"csHotline", ApiServer.s(v, "csHotline")));
	}

	/** Dotted version compare: "1.0" < "1.0.1" < "1.2". */
	static int compare(String a, String b) {
		String[] x = a.split("\\."), y = b.split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			int d = ApiServer.toInt(i < x.length ? x[i] : "0", 0) - ApiServer.toInt(i < y.length ? y[i] : "0", 0);
			if (d != 0) {
				return d;
			}
		}
		return 0;
	}
}
