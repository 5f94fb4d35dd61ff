/*
 * Fixed settings for the microblog SDK login: the app key, the callback page that authorization
 * returns to, and the comma-separated permission scopes to request.
 */
package com.sina.weibo.sdk.demo;

public class WeiBoConstants {
    // / 微博开放平台上应用对应的APP_KEY
    public static final String APP_KEY = "YOUR_APP_KEY"; // 应用的APP_KEY
    
    public static final String REDIRECT_URL = "http://www.shop.example/index.php?m=sinalogin&a=apilogin";    // 应用的回调页
    
    /**
     * WeiboAPI授权范围
     */
    public static final String SCOPE ="email,direct_messages_read,direct_messages_write," +
            "friendships_groups_read,friendships_groups_write,statuses_to_me_read," +
            "follow_app_official_microblog" + "," + "invitation_write";
}
