// Stand-in for the app's server: the in-memory records it keeps (users, tokens, sessions, orders, messages, recharges).
package stubserver;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

class Model {
	/** An account; guest accounts (one per device clientId) hold what a caller without login orders. */
	static class User {
		int id;
		boolean guest;
		String name = "", pwd = "", phone = "", qq = "", sina = "";
		/** Phones proven by an SMS code (checkPhonePass / bindAccountPhone). */
		Set<String> verified = new HashSet<String>();
		int integral;
		double money;
		/** Followed restaurants (rsp), oldest first. */
		LinkedHashSet<String> follows = new LinkedHashSet<String>();
		List<JsonObject> addresses = new ArrayList<JsonObject>();
		/** Activity packages: pac_id, name, sendName, price, minFee, startTime, endTime, status. */
		List<JsonObject> packs = new ArrayList<JsonObject>();
		/** Gift exchanges: giftId, title, grade, name, phone, address, content, time. */
		List<JsonObject> exchanges = new ArrayList<JsonObject>();
		List<MsgThread> threads = new ArrayList<MsgThread>();
	}

	/** An access_token handed out by newVersion / login / refreshToken. */
	static class Client {
		String token, clientId;
		User user;
	}

	/** A PHPSESSID session; qq / sina hold a social token waiting for register complete=1. */
	static class Session {
		String id, qq, sina;
		User user;
	}

	/** An order: j is the reply row of queryOrders; balanceUse the balance taken when it is paid online. */
	static class Order {
		User owner;
		JsonObject j;
		double balanceUse;
	}

	/** A message thread; each reply is {self, content, time}. */
	static class MsgThread {
		String msgId, title, logo = "", rsp = "";
		List<JsonObject> replys = new ArrayList<JsonObject>();
	}

	static class Recharge {
		String tradeId;
		User user;
		double money;
	}
}
