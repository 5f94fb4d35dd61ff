/*
 * Keeps an XMPP push connection alive in a background thread and turns incoming push messages into
 * screen broadcasts or a status-bar notification. onCreate starts a thread that waits for a saved
 * client id. The thread then checks every 10 seconds and calls loginXmppContract whenever the
 * shared xmppConnection is missing or disconnected. The packet filter added at login parses each
 * Message with PushParser and passes its "desc" and "module" values to shownotification. onDestroy
 * sets the volatile isStop flag, which ends the thread's loops, and disconnects.
 */
package com.quavinix.push;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.media.RingtoneManager;
import android.os.IBinder;

import com.quavinix.cxtx.MainActivity;
import com.quavinix.cxtx.R;
import com.quavinix.finals.FinalAction;
import com.quavinix.sys.MyGlobal;
import com.quavinix.util.DisplayUtil;
import com.quavinix.util.MyShared;

import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketFilter;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;

public class PutService extends Service {
	
	/**
	 * Written only by the background thread started in onCreate and read there and in onDestroy;
	 * null until the first login attempt returns.
	 */
	XMPPConnection xmppConnection;
	
	volatile boolean isStop = false;   //onDestroy后为true，后台线程结束
	
	PushParser parser = PushParser.getInstance();   //xml推送数据解析类
	
	//登录xmpp服务器
	private XMPPConnection loginXmppContract(String username,String pwd){
		// Steps: connect, register, and log in only if registration returns a packet; without one
		// it disconnects, as the catch does. The connection is returned even if login fails.
		XMPPConnection conn = PushNetworkHelper.getConnection();
		try {
			conn.connect();
			XMPPConnection.DEBUG_ENABLED=true;
			PushRegister reg = PushRegister.getInstance(username,pwd);
			IQ packet = reg.packet();
			if (null!=packet) {
				conn.login(username, pwd);
				// The listener body is empty; the push handling runs in the filter below, which
				// sees each incoming packet.
				conn.addPacketListener(new PacketListener() {
					public void processPacket(Packet arg0) {
						
					}
				}, new PacketFilter() {
					public boolean accept(Packet packet) {
						//显示推送消息
						if (!(packet instanceof IQ) && packet instanceof Message) {
							Message message = (Message) packet;
							//解析XML推送数据
							String codexml = parser.parserXml(message.toXML());
							//取得业务模块的代号
							String module = parser.getValue(codexml, "module");
							//取得业务模块的业务数据
							String desc = parser.getValue(codexml, "desc");
							//显示业务数据状态栏
							System.out.println("desc=====" + desc);
							shownotification(desc,module);
						}
						// Returning true hands every packet on to the empty listener, so nothing
						// more is done with it.
						return true;
					}
					
				});
			}
			else{
				conn.disconnect();
			}
		} catch (Exception e) {
			System.out.println(e.getMessage()+"----XMPPConnection登录失败!");
			if (conn.isConnected()) {
				conn.disconnect();
			}
		}
		// A connection that failed or was disconnected is still returned; the caller's next check
		// finds it not connected and tries again 10 seconds later.
		return conn;
	}

	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	@Override
	public void onCreate() {
		new Thread(new Runnable() {
			public void run() {
				String username = MyShared.getClientId(PutService.this);
				while(true){
					try {
						// Wait in 5-second steps until a client id has been saved or the service is
						// destroyed. If the wait is interrupted, the loop starts waiting again.
						while ("".equals(username) && !isStop) {
							Thread.sleep(5000);
							username = MyShared.getClientId(PutService.this);
							System.out.println("没有取到clientId");
						}
						break;
					} catch (InterruptedException e) {
						System.out.println(e.getMessage());
					}
				}
				// Checks the connection every 10 seconds and logs in again when it is down. This
				// loop ends once onDestroy has run.
				while(!isStop){
					try {
						if (null==xmppConnection || !xmppConnection.isConnected()){
							// The XMPP account name is the client id plus "_1", so a client id of
							// "abc" logs in as "abc_1".
							xmppConnection = loginXmppContract(username+"_1","PUSH_PASSWORD_PLACEHOLDER");
						}	
						Thread.sleep(10000);
					} catch (InterruptedException e) {
						System.out.println(e.getMessage() + "------xmpp登录异常");
					}
				}
			}
		}).start();
	}

	@Override
	public void onDestroy() {
		// Setting isStop ends the background loop at its next test, which can come after a sleep
		// of up to 10 seconds.
		isStop = true;
		if (xmppConnection != null) {
			xmppConnection.disconnect();
		}
	}
	
	@Override
	public void onStart(Intent intent, int startId) {

	}
	
	//显示服务器主动推送的消息
	public void shownotification(String desc,String module){
		//手机中没有打开主窗体时，显示系统状态栏
		if ("2011".equals(module) || "2012".equals(module)){
			// Any other module code does nothing here; while the main screen is not shown, both
			// codes go to the status bar.
			if (!MyGlobal.isMainShow){
				showTongZhi(desc,module);
			}
			else{
				// With the main screen shown, only "2012" is broadcast to an open message screen,
				// and the reply screen is tried first; "2011" goes to the status bar.
				if("2012".equals(module)){
					//定义用于窗口间传值的Intent
					Intent intent = new Intent();
					//设置Intent界面间传值
					intent.putExtra("msg", desc);
					intent.putExtra("module", module);	
					//判断消息界面是否显示
					if (MyGlobal.isMessageReplyShow){
						//设置intent名称
						intent.setAction(FinalAction.MyAction_MessageReply);
						//使用sendBroadcast跳转界面传值
						sendBroadcast(intent);
					}
					//判断消息界面是否显示
					else if(MyGlobal.isMessageMainShow){
						//设置intent名称
						intent.setAction(FinalAction.MyAction_MessageMain);
						//使用sendBroadcast跳转界面传值
						sendBroadcast(intent);
					}
					else{
						showTongZhi(desc, module);
					}
				}
				else{
					showTongZhi(desc,module);
				}
			}
		}
	}
	
	//显示状态栏
	@SuppressWarnings("deprecation")
	private void showTongZhi(String desc,String module){
		// Repeats the module check, so no notification is posted for any other code.
		if ("2011".equals(module) || "2012".equals(module)){
			//获得系统的状态栏NotificationManager,用于发送通知
			NotificationManager barmanager = (NotificationManager) this.getSystemService(NOTIFICATION_SERVICE);
			//构建一个Notification通知
			Notification notice = new Notification(R.drawable.applogo,"示例订餐消息", System.currentTimeMillis());		
			//声音属性新价
			notice.sound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
			//加入状态栏设置标志
			notice.flags=Notification.FLAG_AUTO_CANCEL;
			//设置Intent跳转界面
			Intent appIntent = new Intent(this,MainActivity.class);
			//设置Intent界面间传值
			appIntent.putExtra("msg", desc);
			appIntent.putExtra("module", module);	
			//设置intent名称
			appIntent.setAction(FinalAction.MyAction_Main);
			//添加到桌面
			appIntent.addCategory(Intent.CATEGORY_LAUNCHER);
			//设置Intent启动方式
			appIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
			//获得PendingIntent
			PendingIntent contentIntent = PendingIntent.getActivity(this, 0,appIntent,PendingIntent.FLAG_UPDATE_CURRENT);
			//设置通知显示内容
			String title = DisplayUtil.getJsonData("title", desc);
			// desc is read as JSON, and its "title" and "text" fields become the notification's
			// two lines.
			String text = DisplayUtil.getJsonData("text", desc);
			// The id is always R.string.app_name, so each new push replaces the notification still
			// shown; with FLAG_UPDATE_CURRENT and request code 0, the pending intent carries the
			// latest desc and module.
			notice.setLatestEventInfo(this, title, text, contentIntent);
			//发送通知
			barmanager.notify(R.string.app_name,notice);
		}
	}
}
