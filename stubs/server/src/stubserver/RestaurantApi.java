// Stand-in for the app's server, module "restaurant": queryRestaurantDataByArea, queryRestaurant, queryFood,
// opFocusRes, getUserFocus, resQRcode.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

class RestaurantApi extends Api {
	JsonObject call(ApiServer.Req r) {
		Model.User u = s.user(r, true);
		if ("queryRestaurantDataByArea".equals(r.a)) {
			JsonObject area = s.areaOf(r.i("latlng"));
			if (area == null) {
				return ApiServer.fail("当前区域未覆盖");
			}
			String type = r.i("modelType"), id = r.i("modelId");
			if ("0".equals(id)) {
				type = "0";// 筛选窗口的"全部"
			}
			List<JsonObject> l = new ArrayList<JsonObject>();
			for (JsonObject x : inArea(area)) {
				if (("1".equals(type) && !ApiServer.has(x, "catIds", id))
						|| ("3".equals(type) && !ApiServer.has(x, "actAreaIds", id))
						|| ("2".equals(type) && (u == null || !u.follows.contains(ApiServer.s(x, "rsp"))))) {
					continue;
				}
				l.add(x);
			}
			sort(l, r.i("sortType"));
			JsonObject d = ApiServer.obj("resList", rows(ApiServer.page(l, ApiServer.toInt(r.i("current"), 1)), u));
			if ("1".equals(r.i("getSelCon"))) {
				d.add("cats", s.data.get("cats"));
				d.add("areaClassifies", s.data.get("areaClassifies"));
			}
			return ApiServer.ok("", d);
		} else if ("queryRestaurant".equals(r.a)) {
			JsonObject area = s.areaOf(r.i("latlng"));
			String key = r.i("keyWord");
			List<JsonObject> l = new ArrayList<JsonObject>();
			for (JsonObject x : area != null ? inArea(area) : s.list("restaurants")) {
				if (ApiServer.s(x, "rsName").contains(key) || hasFood(x, key)) {
					l.add(x);
				}
			}
			return ApiServer.ok("", rows(ApiServer.page(l, ApiServer.toInt(r.i("current"), 1)), u));
		} else if ("getUserFocus".equals(r.a)) {
			if (u == null) {
				return ApiServer.expired();
			}
			List<String> f = new ArrayList<String>(u.follows);
			Collections.reverse(f);
			List<JsonObject> rows = new ArrayList<JsonObject>();
			for (String rsp : ApiServer.page(f, ApiServer.toInt(r.p("current"), 1))) {
				JsonObject x = s.rest(rsp);
				rows.add(ApiServer.obj("rsp", rsp, "thumbLogo", s.url(ApiServer.s(x, "logo")), "rsName",
						ApiServer.s(x, "rsName"), "orderMonNums", ApiServer.s(x, "orderMonNums"), "focus",
						ApiServer.s(x, "focus"), "openStatus", ApiServer.s(x, "openStatus"), "commentStar",
						ApiServer.s(x, "commentStar"), "minSendFee", ApiServer.s(x, "minSendFee"), "minSendTime",
						ApiServer.s(x, "minSendTime")));
			}
			return ApiServer.ok("", ApiServer.array(rows));
		}
		if (!in(r.a, "queryFood opFocusRes resQRcode")) {
			return null;
		}
		String rsp = r.p("rsp");
		JsonObject x = s.rest(rsp);
		if ("opFocusRes".equals(r.a)) {
			if (u == null) {
				return ApiServer.expired();
			}
			if (x == null) {
				return ApiServer.fail("餐厅不存在");
			}
			boolean add = "1".equals(r.p("isFocus"));
			if (add == u.follows.contains(rsp)) {
				return ApiServer.fail(add ? "您已经关注过该餐厅" : "您还没有关注该餐厅");
			}
			if (add) {
				u.follows.add(rsp);
			} else {
				u.follows.remove(rsp);
			}
			x.addProperty("focus", String.valueOf(ApiServer.toInt(ApiServer.s(x, "focus"), 0) + (add ? 1 : -1)));
			return ApiServer.ok(add ? "关注成功" : "已取消关注", ApiServer.obj("focus", ApiServer.s(x, "focus"), "myFocus",
					String.valueOf(u.follows.size())));
		}
		if (x == null) {
			return ApiServer.fail("餐厅不存在");
		}
		String isFocus = u != null && u.follows.contains(rsp) ? "1" : "0";
		if ("resQRcode".equals(r.a)) {
			int goods = 0;
			for (JsonElement c : x.getAsJsonArray("foodCats")) {
				goods += c.getAsJsonObject().getAsJsonArray("foods").size();
			}
			return ApiServer.ok("", ApiServer.obj("rsName", ApiServer.s(x, "rsName"), "intro", ApiServer.s(x, "intro"),
					"address", ApiServer.s(x, "address"), "focus", ApiServer.s(x, "focus"), "goodsNums",
					String.valueOf(goods), "rsp", rsp, "isFocus", isFocus, "minSendFee", ApiServer.s(x, "minSendFee"),
					"avgSendTime", ApiServer.s(x, "avgSendTime"), "openTime", ApiServer.s(x, "openTime")));
		}
		JsonObject d = ApiServer.obj("rsp", rsp, "rsName", ApiServer.s(x, "rsName"), "openStatus",
				ApiServer.s(x, "openStatus"), "isFocus", isFocus, "commentStar", ApiServer.s(x, "commentStar"), "addFee",
				ApiServer.s(x, "addFee"), "minSendFee", ApiServer.s(x, "minSendFee"), "avgSendTime",
				ApiServer.s(x, "avgSendTime"), "focus", ApiServer.s(x, "focus"), "openTime", ApiServer.s(x, "openTime"),
				"announcement", ApiServer.s(x, "announcement"), "intro", ApiServer.s(x, "intro"), "address",
				ApiServer.s(x, "address"), "phone", x.get("phone"), "thumbLogo", s.url(ApiServer.s(x, "logo")),
				"foodCats", x.get("foodCats"));
		return ApiServer.ok("", d);
	}

	List<JsonObject> inArea(JsonObject area) {
		List<JsonObject> l = new ArrayList<JsonObject>();
		for (JsonObject x : s.list("restaurants")) {
			if (ApiServer.s(x, "areaId").equals(ApiServer.s(area, "areaId"))) {
				l.add(x);
			}
		}
		return l;
	}

	static boolean hasFood(JsonObject x, String key) {
		for (JsonElement c : x.getAsJsonArray("foodCats")) {
			for (JsonElement f : c.getAsJsonObject().getAsJsonArray("foods")) {
				if (f.getAsJsonObject().get("title").getAsString().contains(key)) {
					return true;
				}
			}
		}
		return false;
	}

	/** sortType 1 best rated, 2 most followed, 3 best selling, 4 fastest; else the data file's order. */
	static void sort(List<JsonObject> l, final String type) {
		Collections.sort(l, new Comparator<JsonObject>() {
			public int compare(JsonObject a, JsonObject b) {
				if ("4".equals(type)) {
					return Double.compare(key(a), key(b));
				}
				return Double.compare(key(b), key(a));
			}

			double key(JsonObject x) {
				String k = "1".equals(type) ? "commentStar" : "2".equals(type) ? "focus" : "3".equals(type)
						? "orderMonNums" : "4".equals(type) ? "minSendTime" : null;
				return k == null ? 0 : ApiServer.num(ApiServer.s(x, k));
			}
		});
	}

	JsonArray rows(List<JsonObject> l, Model.User u) {
		JsonArray a = new JsonArray();
		for (JsonObject x : l) {
			String rsp = ApiServer.s(x, "rsp");
			a.add(ApiServer.obj("rsp", rsp, "logo", s.url(ApiServer.s(x, "logo")), "is_focus",
					u != null && u.follows.contains(rsp) ? "1" : "0", "focus", ApiServer.s(x, "focus"), "rsName",
					ApiServer.s(x, "rsName"), "openStatus", ApiServer.s(x, "openStatus"), "commentStar",
					ApiServer.s(x, "commentStar"), "orderMonNums", ApiServer.s(x, "orderMonNums"), "minSendFee",
					ApiServer.s(x, "minSendFee"), "minSendTime", ApiServer.s(x, "minSendTime")));
		}
		return a;
	}
}
