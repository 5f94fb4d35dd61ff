/*
 * Registers a username and password on the push server. packet builds a registration IQ of type
 * SET, sends it over the shared connection and waits for the matching reply.
 */
package com.quavinix.push;

import java.util.HashMap;
import java.util.Map;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.AndFilter;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Registration;

/**
 * 在推送服务器上注册帐号(XEP-0077)，使用PushNetworkHelper的共用连接。
 */
public class PushRegister {
	private String username;
	private String password;

	private PushRegister(String username, String password) {
		this.username = username;
		this.password = password;
	}

	/**
	 * Each call returns a new object; nothing is cached.
	 */
	public static PushRegister getInstance(String username, String password) {
		return new PushRegister(username, password);
	}

	/**
	 * 发送注册请求并返回服务器的应答：成功(result)或错误(error)。错误409 conflict表示帐号已注册，
	 * 也返回应答，调用者照常登录。超时没有应答时返回null。
	 */
	public IQ packet() {
		// The shared connection may be new and not yet connected; this method does not connect it.
		XMPPConnection conn = PushNetworkHelper.getConnection();
		Registration reg = new Registration();
		reg.setType(IQ.Type.SET);
		reg.setTo(conn.getServiceName());
		Map<String, String> attributes = new HashMap<String, String>();
		attributes.put("username", username);
		attributes.put("password", password);
		reg.setAttributes(attributes);
		// The collector is created before sending so a fast reply cannot be missed. It matches
		// only IQ packets carrying this request's id.
		PacketCollector collector = conn.createPacketCollector(new AndFilter(
				new PacketIDFilter(reg.getPacketID()), new PacketTypeFilter(IQ.class)));
		try {
			conn.sendPacket(reg);
			// Waits at most Smack's packet reply timeout.
			IQ result = (IQ) collector.nextResult(SmackConfiguration.getPacketReplyTimeout());
			if (result != null && result.getType() == IQ.Type.ERROR) {
				System.out.println("注册应答: " + result.getError());
			}
			return result;
		} finally {
			// Cancelling in finally removes the collector from the connection even when sending
			// throws.
			collector.cancel();
		}
	}
}
