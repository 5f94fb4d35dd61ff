// Stand-in for the app's server, module "order": checkout, queryOrders, getNoFinishOrder, hurriedMeal, confirmGood,
// orderPraise, foodPraise. Status codes: 0/1 waiting, 2 accepted, 3 delivering, 4 delivered, 5 invalid, 6 unpaid.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

class OrderApi extends Api {
	JsonObject call(ApiServer.Req r) {
		if (!in(r.a, "checkout queryOrders getNoFinishOrder hurriedMeal confirmGood orderPraise foodPraise")) {
			return null;
		}
		Model.User u = s.user(r, false);
		if (u == null) {
			return ApiServer.expired();
		}
		if ("checkout".equals(r.a)) {
			return checkout(r, u);
		} else if ("queryOrders".equals(r.a)) {
			String today = ApiServer.now().substring(0, 10);
			boolean isToday = "today".equals(r.p("type"));
			List<JsonObject> l = new ArrayList<JsonObject>();
			for (int i = s.orders.size() - 1; i >= 0; i--) {
				Model.Order o = s.orders.get(i);
				if (o.owner == u && ApiServer.s(o.j, "orderTime").startsWith(today) == isToday) {
					l.add(quick(o.j));
				}
			}
			return ApiServer.ok("", ApiServer.array(ApiServer.page(l, ApiServer.toInt(r.p("current"), 1))));
		} else if ("getNoFinishOrder".equals(r.a)) {
			JsonArray a = new JsonArray();
			for (int i = s.orders.size() - 1; i >= 0; i--) {
				JsonObject j = s.orders.get(i).j;
				if (s.orders.get(i).owner == u && unfinished(j)) {
					JsonArray foods = new JsonArray();
					for (JsonElement f : j.getAsJsonArray("oFoods")) {
						JsonObject fo = f.getAsJsonObject();
						foods.add(ApiServer.obj("title", ApiServer.s(fo, "title"), "price", ApiServer.s(fo, "price"), "nums",
								ApiServer.s(fo, "nums")));
					}
					quick(j);
					a.add(ApiServer.obj("rsp", ApiServer.s(j, "rsp"), "orderno", ApiServer.s(j, "orderno"), "quickAble",
							ApiServer.s(j, "quickAble"), "quick_content", ApiServer.s(j, "quick_content"), "rsPhone",
							j.get("rsPhone"), "oFoods", foods));
				}
			}
			return ApiServer.ok("", a);
		}
		boolean info = in(r.a, "orderPraise foodPraise");
		Model.Order o = find(u, info ? r.i("orderno") : r.p("orderno"));
		if (o == null) {
			return ApiServer.fail("订单不存在");
		}
		JsonObject j = o.j;
		if ("hurriedMeal".equals(r.a)) {
			if (!unfinished(j)) {
				return ApiServer.fail("该订单不能催餐");
			}
			String content = r.p("content").length() > 0 ? r.p("content") : ApiServer.s(j, "quick_content");
			JsonObject x = s.rest(ApiServer.s(j, "rsp"));
			MessageApi.add(s, u, ApiServer.s(j, "rsp"), ApiServer.s(x, "rsName"), s.url(ApiServer.s(x, "logo")), "1",
					"[催餐] 订单" + ApiServer.s(j, "orderno") + "：" + content);
			return ApiServer.ok("催餐成功");
		} else if ("confirmGood".equals(r.a)) {
			if (!unfinished(j)) {
				return ApiServer.fail("该订单当前不能确认收货");
			}
			j.addProperty("received", "1");
			status(j, "4");
			return ApiServer.ok("收货成功");
		}
		if (!"1".equals(ApiServer.s(j, "received"))) {
			return ApiServer.fail("确认收货后才能评价");
		}
		String now = ApiServer.now();
		if ("orderPraise".equals(r.a)) {
			if (!"0".equals(ApiServer.s(j, "commentType"))) {
				return ApiServer.fail("订单已经评价过了");
			}
			if (r.i("content").length() == 0) {
				return ApiServer.fail("评价内容不能为空");
			}
			j.addProperty("commentType", "1");
			j.addProperty("fwStar", r.i("fwStar"));
			j.addProperty("sTime", r.i("sendTime"));
			j.addProperty("content", r.i("content"));
			j.addProperty("commentTime", now);
		} else {
			JsonObject food = null;
			for (JsonElement f : j.getAsJsonArray("oFoods")) {
				if (ApiServer.s(f.getAsJsonObject(), "foodId").equals(r.i("foodId"))) {
					food = f.getAsJsonObject();
				}
			}
			if (food == null) {
				return ApiServer.fail("订单中没有该美食");
			}
			if ("1".equals(ApiServer.s(food, "has_comment"))) {
				return ApiServer.fail("该美食已经评价过了");
			}
			if (r.i("content").length() == 0) {
				return ApiServer.fail("评价内容不能为空");
			}
			food.addProperty("has_comment", "1");
			food.addProperty("content", r.i("content"));
			food.addProperty("kwStar", String.valueOf(Math.max(0, Math.min(5, ApiServer.toInt(r.i("fwStar"), 0)))));
			food.addProperty("commentTime", now);
		}
		u.integral += 10;
		return ApiServer.ok("点评成功，获取10个积分");
	}

	JsonObject checkout(ApiServer.Req r, Model.User u) {
		ShopcarApi.Cart c = ShopcarApi.cart(s, s.rest(r.i("rsp")), r.arr("shopCarFoods"), r);
		if (c.error != null) {
			return ApiServer.fail(c.error);
		}
		JsonObject x = c.rest;
		JsonObject addr = AreaApi.address(u, r.i("addressId"));
		if (addr == null) {
			return ApiServer.fail("请选择配送地址");
		}
		boolean online = "1".equals(r.i("payOnline"));
		if (online && (u.guest || !"1".equals(ApiServer.s(x, "payOnline")))) {
			return ApiServer.fail(u.guest ? "登录才可以使用在线支付" : "该餐厅不支持在线支付");
		}
		String phone = ApiServer.s(addr, "phone");
		if (!u.guest && u.phone.length() == 0) {
			JsonObject o = ApiServer.fail("请绑定手机号码");
			o.add("data", ApiServer.obj("errStatus", "3"));
			return o;
		}
		if (!u.verified.contains(phone) && (u.guest || !phone.equals(u.phone))) {
			JsonObject o = ApiServer.fail("请验证手机号");
			o.add("data", ApiServer.obj("errStatus", "1"));
			return o;
		}
		String preOrderTime = r.i("preOrderTime");
		if (preOrderTime.length() == 0 && !"1".equals(ApiServer.s(x, "openStatus"))) {
			return ApiServer.fail("餐厅当前只接受预订，请选择送达时间");
		}
		JsonObject pack = null;
		for (JsonObject p : u.packs) {
			if (r.i("pac_id").length() > 0 && ApiServer.s(p, "pac_id").equals(r.i("pac_id"))) {
				pack = p;
			}
		}
		if (r.i("pac_id").length() > 0 && (pack == null || !ShopcarApi.usable(pack, c))) {
			return ApiServer.fail("该优惠不能使用");
		}
		double total = c.total() - (pack == null ? 0 : ApiServer.num(ApiServer.s(pack, "price")));
		total = Math.max(0, total);
		JsonArray others = new JsonArray();
		if (c.pack > 0) {
			others.add(ApiServer.obj("title", "打包费", "nums", String.valueOf(c.count), "price", ApiServer.money(c.pack)));
		}
		if (c.send > 0) {
			others.add(ApiServer.obj("title", "配送费", "nums", "1", "price", ApiServer.money(c.send)));
		}
		for (JsonElement e : c.activInfo) {
			JsonObject a = e.getAsJsonObject();
			others.add(ApiServer.obj("title", ApiServer.s(a, "name"), "nums", "1", "price", ApiServer.s(a, "price")));
		}
		if (pack != null) {
			pack.addProperty("status", "1");
			others.add(ApiServer.obj("title", ApiServer.s(pack, "name"), "nums", "1", "price",
					ApiServer.money(-ApiServer.num(ApiServer.s(pack, "price")))));
		}
		JsonArray foods = new JsonArray();
		for (JsonElement e : c.items) {
			JsonObject f = e.getAsJsonObject().deepCopy();
			f.addProperty("has_comment", "0");
			f.addProperty("content", "");
			f.addProperty("kwStar", "0");
			f.addProperty("commentTime", "");
			foods.add(f);
			JsonObject df = s.food(x, ApiServer.s(f, "foodId"));
			df.addProperty("monOrders", String.valueOf(ApiServer.toInt(ApiServer.s(df, "monOrders"), 0)
					+ ApiServer.toInt(ApiServer.s(f, "nums"), 0)));
		}
		x.addProperty("orderMonNums", String.valueOf(ApiServer.toInt(ApiServer.s(x, "orderMonNums"), 0) + 1));
		String orderno = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date())
				+ String.format(Locale.US, "%03d", ++s.seq % 1000);
		Model.Order o = new Model.Order();
		o.owner = u;
		o.j = ApiServer.obj("orderno", orderno, "phone", phone, "backUpPhone", ApiServer.s(addr, "backupPhone"),
				"address", ApiServer.s(addr, "bulidName") + " " + ApiServer.s(addr, "address"), "totleFee",
				ApiServer.money(total), "info", r.i("info"), "orderStatus", "0", "payOnline", online ? "1" : "0",
				"received", "0", "commentType", "0", "sTime", "", "logo", s.url(ApiServer.s(x, "logo")), "tradeId",
				"T" + orderno, "callback", s.base() + "notify.php", "preOrderTime", preOrderTime, "orderTime",
				ApiServer.now(), "desc_info", "", "send_fee", ApiServer.money(c.send), "rsName", ApiServer.s(x, "rsName"),
				"rsp", ApiServer.s(x, "rsp"), "fwStar", "", "content", "", "commentTime", "", "rsPhone", x.get("phone"),
				"quickAble", "0", "quick_content", ApiServer.s(s.data, "quickContent"), "oFoods", foods,
				"orderOtherInfos", others, "orderTrackings", new JsonArray());
		status(o.j, "0");
		s.orders.add(o);
		String errStatus = "0";
		if (!online) {
			status(o.j, "2");
		} else if (u.money >= total) {
			u.money -= total;
			status(o.j, "2");
		} else {
			o.balanceUse = u.money;
			status(o.j, "6");
			errStatus = "2";
		}
		return ApiServer.ok("提交订单成功", ApiServer.obj("errStatus", errStatus, "orderno", orderno, "totle_fee",
				ApiServer.money(total), "account_money", ApiServer.money(o.balanceUse), "trade_id", "T" + orderno,
				"trade_content", "外卖在线支付", "callback", s.base() + "notify.php"));
	}

	Model.Order find(Model.User u, String orderno) {
		for (Model.Order o : s.orders) {
			if (o.owner == u && ApiServer.s(o.j, "orderno").equals(orderno)) {
				return o;
			}
		}
		return null;
	}

	/** Accepted or on its way and not yet received. */
	static boolean unfinished(JsonObject j) {
		return in(ApiServer.s(j, "orderStatus"), "0 1 2 3 4") && "0".equals(ApiServer.s(j, "received"));
	}

	/** quickAble: "2" (phone or message) while unfinished, "0" after. */
	static JsonObject quick(JsonObject j) {
		j.addProperty("quickAble", unfinished(j) && !"4".equals(ApiServer.s(j, "orderStatus")) ? "2" : "0");
		return j;
	}

	/** Moves the order's time and its trackings' times back by the days. */
	static void age(JsonObject j, int days) {
		j.addProperty("orderTime", back(ApiServer.s(j, "orderTime"), days));
		for (JsonElement e : j.getAsJsonArray("orderTrackings")) {
			JsonObject t = e.getAsJsonObject();
			t.addProperty("updateTime", back(ApiServer.s(t, "updateTime"), days));
		}
	}

	static String back(String time, int days) {
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
		try {
			return f.format(new Date(f.parse(time).getTime() - days * 86400000L));
		} catch (java.text.ParseException e) {
			return time;
		}
	}

	/** Sets the status and appends it to the order's trackings. */
	static void status(JsonObject j, String st) {
		j.addProperty("orderStatus", st);
		j.getAsJsonArray("orderTrackings").add(ApiServer.obj("orderStatus", st, "updateTime", ApiServer.now()));
	}
}
