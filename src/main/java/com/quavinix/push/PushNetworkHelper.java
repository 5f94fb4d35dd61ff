/*
 * Keeps one shared XMPP connection for the push code. getConnection reuses it while it is
 * connected and otherwise builds a fresh, unconnected one from system properties.
 */
package com.quavinix.push;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.ConnectionConfiguration.SecurityMode;
import org.jivesoftware.smack.XMPPConnection;

/**
 * 推送服务器(XMPP)连接。主机和端口默认为本机localhost:5222，可由系统属性push.host/push.port改变。
 */
public class PushNetworkHelper {

	/**
	 * The service name stays fixed whatever host is configured.
	 */
	private static final String SERVICE_NAME = "localhost";

	private static XMPPConnection connection;

	/**
	 * 返回共用的连接：已有连接仍连着时返回它，否则新建一个(未连接的)连接。不抛出异常。
	 */
	public static synchronized XMPPConnection getConnection() {
		// A disconnected connection is replaced rather than reconnected, and the new one is not
		// connected here.
		if (connection == null || !connection.isConnected()) {
			String host = System.getProperty("push.host", "localhost");
			int port = 5222;
			try {
				port = Integer.parseInt(System.getProperty("push.port", "5222"));
			} catch (NumberFormatException e) {
				System.out.println("push.port无效，使用5222");
			}
			ConnectionConfiguration config = new ConnectionConfiguration(host, port, SERVICE_NAME);
			// No TLS is used, while SASL authentication stays on.
			config.setSecurityMode(SecurityMode.disabled);
			config.setSASLAuthenticationEnabled(true);
			// 断线重连由PutService自己处理
			config.setReconnectionAllowed(false);
			// PutService连接后会打开DEBUG_ENABLED，这里始终关闭调试窗口
			config.setDebuggerEnabled(false);
			connection = new XMPPConnection(config);
		}
		return connection;
	}
}
