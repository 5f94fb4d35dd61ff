// Stand-in for the app's server, modules "actPackage" (getUserActPackage: the user's activity packages) and "gift"
// (getUserActPackage: the gift list; exchangeGift: points for a gift).
package stubserver;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

class GiftApi extends Api {
	JsonObject call(ApiServer.Req r) {
		if ("actPackage".equals(r.m) && "getUserActPackage".equals(r.a)) {
			Model.User u = s.user(r, true);
			if (u == null) {
				return ApiServer.expired();
			}
			List<JsonObject> rows = new ArrayList<JsonObject>();
			for (int i = u.packs.size() - 1; i >= 0; i--) {
				JsonObject p = u.packs.get(i);
				rows.add(ApiServer.obj("name", ApiServer.s(p, "name"), "sendName", ApiServer.s(p, "sendName"), "startTime",
						ApiServer.s(p, "startTime"), "endTime", ApiServer.s(p, "endTime"), "status",
						ApiServer.s(p, "status")));
			}
			return ApiServer.ok("", ApiServer.array(ApiServer.page(rows, ApiServer.toInt(r.p("current"), 1))));
		} else if ("gift".equals(r.m) && "getUserActPackage".equals(r.a)) {
			List<JsonObject> rows = new ArrayList<JsonObject>();
			for (JsonObject g : s.list("gifts")) {
				JsonObject o = g.deepCopy();
				o.addProperty("img", s.url(ApiServer.s(g, "img")));
				o.addProperty("thumbImg", s.url(ApiServer.s(g, "thumbImg")));
				rows.add(o);
			}
			return ApiServer.ok("", ApiServer.array(rows));
		} else if ("gift".equals(r.m) && "exchangeGift".equals(r.a)) {
			Model.User u = s.user(r, true);
			if (u == null) {
				return ApiServer.expired();
			}
			JsonObject g = s.find("gifts", "goods_id", r.i("giftId"));
			if (g == null) {
				return ApiServer.fail("礼品不存在");
			}
			if (r.i("name").length() == 0 || r.i("phone").length() == 0 || r.i("address").length() == 0) {
				return ApiServer.fail("请填写收货人、电话和地址");
			}
			int grade = ApiServer.toInt(ApiServer.s(g, "grade"), 0);
			if (grade > u.integral) {
				return ApiServer.fail("您当前的积分不足");
			}
			u.integral -= grade;
			u.exchanges.add(ApiServer.obj("giftId", ApiServer.s(g, "goods_id"), "title", ApiServer.s(g, "title"), "grade",
					ApiServer.s(g, "grade"), "name", r.i("name"), "phone", r.i("phone"), "address", r.i("address"),
					"content", r.i("content"), "time", ApiServer.now()));
			return ApiServer.ok("兑换成功", ApiServer.obj("integral", String.valueOf(u.integral)));
		}
		return null;
	}
}
