// Stand-in for the app's server: base of the per-module handlers (tk_api.php?m=<module>&a=<action>).
package stubserver;

import com.google.gson.JsonObject;

abstract class Api {
	ApiServer s;

	/** The reply for action r.a, or null when the module has no such action. */
	abstract JsonObject call(ApiServer.Req r);

	/** Whether action a is one of the space-separated names. */
	static boolean in(String a, String names) {
		return (" " + names + " ").contains(" " + a + " ");
	}
}
