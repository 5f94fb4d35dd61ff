// Stand-in for the app's server, module "pay": recharge (an unpaid recharge record; the account's phone must be
// verified), exchagePayWay (an unpaid order to pay on delivery). Payment itself is Alipay's, which is not rebuilt,
// so recharges and online orders stay unpaid.
package stubserver;

import com.google.gson.JsonObject;

class PayApi extends Api {
	JsonObject call(ApiServer.Req r) {
		if (!in(r.a, "recharge exchagePayWay")) {
			return null;
		}
		Model.User u = s.user(r, !"exchagePayWay".equals(r.a));
		if (u == null) {
			return ApiServer.expired();
		}
		if ("recharge".equals(r.a)) {
			if (!u.verified.contains(u.phone)) {
				JsonObject o = ApiServer.fail("绑定手机号码才能在线充值");
				o.addProperty("errStatus", "1");
				return o;
			}
			double money = ApiServer.num(r.p("money"));
			if (money <= 0) {
				return ApiServer.fail("充值金额不正确");
			}
			Model.Recharge rc = new Model.Recharge();
			rc.tradeId = "R" + System.currentTimeMillis() + (++s.seq);
			rc.user = u;
			rc.money = money;
			s.recharges.put(rc.tradeId, rc);
			return ApiServer.ok("", ApiServer.obj("trade_id", rc.tradeId, "callback", s.base() + "notify.php"));
		}
		for (Model.Order o : s.orders) {
			if (o.owner == u && ApiServer.s(o.j, "orderno").equals(r.p("orderno"))) {
				if (!"6".equals(ApiServer.s(o.j, "orderStatus"))) {
					return ApiServer.fail("该订单不能更改支付方式");
				}
				o.j.addProperty("payOnline", "0");
				o.balanceUse = 0;
				OrderApi.status(o.j, "2");
				return ApiServer.ok("已改为货到付款");
			}
		}
		return ApiServer.fail("订单不存在");
	}
}
