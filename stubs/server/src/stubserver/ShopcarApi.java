// Stand-in for the app's server, module "shopcar": refreshShopCar (prices, fees, minimum and activities worked out
// from the data file), preorder (default address, delivery time slots), getUserPrePackage.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

class ShopcarApi extends Api {
	/** A priced cart: error is the refusal text (null when the cart can be ordered). */
	static class Cart {
		String error;
		JsonObject rest;
		double foods, pack, send, discount;
		int count;
		JsonArray items = new JsonArray(), activInfo = new JsonArray();

		double total() {
			return foods + pack + send - discount;
		}
	}

	JsonObject call(ApiServer.Req r) {
		if ("refreshShopCar".equals(r.a)) {
			Cart c = cart(s, s.rest(r.i("rsp")), r.arr("shopCarFoods"), r);
			if (c.error != null) {
				return ApiServer.fail(c.error);
			}
			return ApiServer.ok("", ApiServer.obj("activInfo", c.activInfo, "packFee", ApiServer.money(c.pack),
					"sendAddFee", ApiServer.money(c.send), "totleFee", ApiServer.money(c.total())));
		} else if ("preorder".equals(r.a)) {
			Model.User u = s.user(r, false);
			if (u == null) {
				return ApiServer.expired();
			}
			JsonObject x = s.rest(r.p("rsp"));
			if (x == null) {
				return ApiServer.fail("餐厅不存在");
			}
			JsonObject def = null;
			for (JsonObject a : u.addresses) {
				if ("1".equals(ApiServer.s(a, "isDefault"))) {
					def = a;
				}
			}
			return ApiServer.ok("", ApiServer.obj("addressId", def == null ? "" : ApiServer.s(def, "addressId"),
					"address", def == null ? "" : ApiServer.s(def, "address"), "phone",
					def == null ? "" : ApiServer.s(def, "phone"), "backupPhone",
					def == null ? "" : ApiServer.s(def, "backupPhone"), "sendNow",
					"1".equals(ApiServer.s(x, "openStatus")) ? "1" : "0", "payOnline", ApiServer.s(x, "payOnline"),
					"preOrderTime", slots(x)));
		} else if ("getUserPrePackage".equals(r.a)) {
			Model.User u = s.user(r, false);
			if (u == null) {
				return ApiServer.expired();
			}
			Cart c = cart(s, s.rest(r.i("rsp")), r.arr("shopCarFoods"), r);
			List<JsonObject> rows = new ArrayList<JsonObject>();
			for (JsonObject p : u.packs) {
				if (c.error == null && usable(p, c)) {
					rows.add(ApiServer.obj("pac_id", ApiServer.s(p, "pac_id"), "name", ApiServer.s(p, "name"), "nums", "1",
							"price", ApiServer.s(p, "price")));
				}
			}
			return rows.isEmpty() ? ApiServer.ok("没有可用的优惠") : ApiServer.ok("", ApiServer.array(rows));
		}
		return null;
	}

	static boolean usable(JsonObject p, Cart c) {
		return "0".equals(ApiServer.s(p, "status")) && ApiServer.s(p, "endTime").compareTo(ApiServer.now()) > 0
				&& c.foods >= ApiServer.num(ApiServer.s(p, "minFee"));
	}

	/** Prices the cart [{foodId, fnums}] by the restaurant's foods and rules. */
	static Cart cart(ApiServer s, JsonObject rest, JsonArray foods, ApiServer.Req r) {
		Cart c = new Cart();
		c.rest = rest;
		if (rest == null) {
			c.error = "餐厅不存在";
			return c;
		}
		String st = ApiServer.s(rest, "openStatus");
		if (!"1".equals(st) && !"2".equals(st)) {
			c.error = "3".equals(st) ? "餐厅已打烊，暂不接受订单"
					: "4".equals(st) ? "餐厅繁忙，暂停接单" : "餐厅休假中，暂不接受订单";
			return c;
		}
		for (JsonElement e : foods) {
			JsonObject item = e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
			JsonObject f = s.food(rest, r.str(item, "foodId"));
			int n = ApiServer.toInt(r.str(item, "fnums"), 0);
			if (f == null) {
				c.error = "部分美食已下架，请重新选择";
				return c;
			}
			if (n <= 0) {
				continue;
			}
			double promote = ApiServer.num(ApiServer.s(f, "promotePrice"));
			double unit = promote > 0 ? promote : ApiServer.num(ApiServer.s(f, "price"));
			c.foods += unit * n;
			c.count += n;
			c.items.add(ApiServer.obj("foodId", ApiServer.s(f, "fId"), "title", ApiServer.s(f, "title"), "price",
					ApiServer.money(unit), "nums", String.valueOf(n)));
		}
		if (c.count == 0) {
			c.error = "购物车是空的，请先选择美食";
			return c;
		}
		double min = ApiServer.num(ApiServer.s(rest, "minSendFee"));
		if (c.foods < min) {
			c.error = "未达到起送价￥" + ApiServer.s(rest, "minSendFee") + "，还差￥" + ApiServer.money(min - c.foods);
			return c;
		}
		c.pack = ApiServer.num(ApiServer.s(rest, "packFee")) * c.count;
		c.send = ApiServer.num(ApiServer.s(rest, "addFee"));
		JsonObject best = null;
		for (JsonElement e : rest.getAsJsonArray("activities")) {
			JsonObject a = e.getAsJsonObject();
			if (c.foods >= a.get("full").getAsDouble()
					&& (best == null || a.get("minus").getAsDouble() > best.get("minus").getAsDouble())) {
				best = a;
			}
		}
		if (best != null) {
			c.discount = best.get("minus").getAsDouble();
			c.activInfo.add(ApiServer.obj("name", ApiServer.s(best, "name"), "nums", "1", "price",
					ApiServer.money(-c.discount)));
		}
		return c;
	}

	/** Half-hour delivery slots from now + the average delivery time until closing; tomorrow's when too late. */
	static JsonArray slots(JsonObject rest) {
		String[] hours = ApiServer.s(rest, "openTime").split("-");
		int open = minutes(hours[0]), close = minutes(hours.length > 1 ? hours[1] : "23:59");
		Calendar cal = Calendar.getInstance();
		int from = cal.get(Calendar.HOUR_OF_DAY) * 60 + cal.get(Calendar.MINUTE)
				+ ApiServer.toInt(ApiServer.s(rest, "avgSendTime"), 30);
		from = Math.max(open, (from + 29) / 30 * 30);
		String label = "";
		if (from > close) {
			cal.add(Calendar.DAY_OF_MONTH, 1);
			from = (open + 29) / 30 * 30;
			label = "明天 ";
		}
		String day = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(cal.getTime());
		JsonArray a = new JsonArray();
		for (int t = from; t <= close && a.size() < 8; t += 30) {
			String hm = String.format(Locale.US, "%02d:%02d", t / 60, t % 60);
			a.add(ApiServer.obj("key", day + " " + hm, "z_time", label + hm));
		}
		return a;
	}

	static int minutes(String hm) {
		String[] p = hm.trim().split(":");
		return ApiServer.toInt(p[0], 0) * 60 + (p.length > 1 ? ApiServer.toInt(p[1], 0) : 0);
	}
}
