// Stand-in for the app's server, module "area": getArea, getAreas, getBuild, getAddress, addAddress, updateAddress,
// delAddress, updateDefaultAddress.
package stubserver;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

class AreaApi extends Api {
	JsonObject call(final ApiServer.Req r) {
		if ("getArea".equals(r.a)) {
			JsonObject a = s.areaAt(ApiServer.num(r.p("lat")), ApiServer.num(r.p("lng")));
			if (a == null) {
				return ApiServer.ok("当前区域未覆盖");
			}
			return ApiServer.ok("", ApiServer.obj("area", ApiServer.s(a, "area_name"), "latlng", ApiServer.latlng(a)));
		} else if ("getAreas".equals(r.a)) {
			final double lat = ApiServer.num(r.p("lat")), lng = ApiServer.num(r.p("lng"));
			List<JsonObject> l = new ArrayList<JsonObject>();
			for (JsonObject a : s.list("areas")) {
				if (ApiServer.km(lat, lng, a.get("lat").getAsDouble(), a.get("lng").getAsDouble()) <= 30) {
					l.add(a);
				}
			}
			if (l.isEmpty()) {
				return ApiServer.ok("附近没有覆盖的区域");
			}
			Collections.sort(l, new Comparator<JsonObject>() {
				public int compare(JsonObject a, JsonObject b) {
					return Double.compare(dist(a), dist(b));
				}

				double dist(JsonObject a) {
					return ApiServer.km(lat, lng, a.get("lat").getAsDouble(), a.get("lng").getAsDouble());
				}
			});
			List<JsonObject> rows = new ArrayList<JsonObject>();
			for (JsonObject a : l) {
				rows.add(ApiServer.obj("latlng", ApiServer.latlng(a), "area_name", ApiServer.s(a, "area_name")));
			}
			return ApiServer.ok("", ApiServer.array(rows));
		} else if ("getBuild".equals(r.a)) {
			JsonObject a = s.areaOf(r.p("latlng"));
			List<JsonObject> rows = new ArrayList<JsonObject>();
			for (JsonObject b : s.list("builds")) {
				if (a != null && ApiServer.s(a, "areaId").equals(ApiServer.s(b, "areaId"))) {
					rows.add(ApiServer.obj("bulidId", ApiServer.s(b, "bulidId"), "bulidName", ApiServer.s(b, "bulidName")));
				}
			}
			return rows.isEmpty() ? ApiServer.ok("该区域暂无楼宇信息") : ApiServer.ok("", ApiServer.array(rows));
		}
		if (!in(r.a, "getAddress addAddress updateAddress delAddress updateDefaultAddress")) {
			return null;
		}
		Model.User u = s.user(r, false);
		if (u == null) {
			return ApiServer.expired();
		}
		if ("getAddress".equals(r.a)) {
			return u.addresses.isEmpty() ? ApiServer.ok("没有配送地址") : ApiServer.ok("", ApiServer.array(u.addresses));
		} else if ("addAddress".equals(r.a)) {
			String phone = r.i("phone"), buildId = r.i("buildId");
			if (r.i("address").length() == 0) {
				return ApiServer.fail("详细地址不能为空");
			}
			if (!ApiServer.isPhone(phone)) {
				return ApiServer.fail("手机号格式不正确");
			}
			JsonObject b = s.find("builds", "bulidId", buildId);
			if (b == null && buildId.length() > 0 && !"0".equals(buildId)) {
				return ApiServer.fail("楼宇不存在");
			}
			u.addresses.add(ApiServer.obj("addressId", String.valueOf(++s.seq), "isDefault",
					u.addresses.isEmpty() ? "1" : "0", "address", r.i("address"), "phone", phone, "backupPhone",
					r.i("backupPhone"), "bulidName", b == null ? "其它" : ApiServer.s(b, "bulidName")));
			return ApiServer.ok("添加成功");
		}
		JsonObject addr = address(u, "updateAddress".equals(r.a) ? r.i("addressId") : r.p("addressId"));
		if ("updateAddress".equals(r.a)) {
			if (addr == null) {
				return ApiServer.fail("地址不存在");
			}
			if (r.i("address").length() == 0) {
				return ApiServer.fail("详细地址不能为空");
			}
			if (!ApiServer.isPhone(r.i("phone"))) {
				return ApiServer.fail("手机号格式不正确");
			}
			addr.addProperty("address", r.i("address"));
			addr.addProperty("phone", r.i("phone"));
			addr.addProperty("backupPhone", r.i("backupPhone"));
			return ApiServer.ok("修改成功");
		} else if ("delAddress".equals(r.a)) {
			if (addr == null) {
				return ApiServer.fail("地址不存在");
			}
			u.addresses.remove(addr);
			if ("1".equals(ApiServer.s(addr, "isDefault")) && !u.addresses.isEmpty()) {
				u.addresses.get(0).addProperty("isDefault", "1");
			}
			return ApiServer.ok("删除成功");
		} else if ("updateDefaultAddress".equals(r.a)) {
			if (addr == null) {
				return ApiServer.fail("地址不存在");
			}
			for (JsonObject a : u.addresses) {
				a.addProperty("isDefault", a == addr ? "1" : "0");
			}
			return ApiServer.ok("设置成功");
		}
		return null;
	}

	static JsonObject address(Model.User u, String id) {
		for (JsonObject a : u.addresses) {
			if (ApiServer.s(a, "addressId").equals(id)) {
				return a;
			}
		}
		return null;
	}
}
