/*
 * Distinct int codes, one for each screen named in its Javadoc, running consecutively from 1000 to
 * 1017 with no gaps or repeats.
 */
package com.quavinix.finals;

/**
 * Every value is unique, so a code matches exactly one screen, and a new entry that reused a value
 * would make two screens indistinguishable. Starting at 1000 keeps them apart from the 0 to 9
 * identifiers in FinalPullRefresh.
 */
public class FinalReturn {
	/**
	 * 已注册城市列表
	 */
	public static final int CityListActivityReturn = 1000;
	/**
	 * 登录界面
	 */
	public static final int LoginActivityReturn = 1001;
	/**
	 * 新增和修改收货地址页面
	 */
	public static final int UserEditAddressActivityReturn = 1002;
	/**
	 * 首页选择区域频道
	 */
	public static final int ChgAreaActivityReturn = 1003;
	/**
	 * 个人中心选择区域
	 */
	public static final int ChgArea2ActivityReturn = 1004;
	/**
	 * 搜索结果页面
	 */
	public static final int ShopItemSearchActivityReturn = 1005;
	/**
	 * 点单-提交
	 */
	public static final int ShopSubmitActivityReturn = 1006;
	/**
	 * 收货地址列表
	 */
	public static final int UserAddressListActivityReturn = 1007;
	/**
	 * 结账备注显示
	 */
	public static final int CheckoutNoteActivityReturn = 1008;
	/**
	 * 还礼包
	 */
	public static final int UserActPackageActivity2Return = 1009;
	/**
	 * 扫描二维码页面
	 */
	public static final int MipcaActivityCaptureReturn = 1010;
	/**
	 * 完善个人资料
	 */
	public static final int PerfectUserActivityReturn = 1011;
	/**
	 * 使用二维码/短信支付
	 */
	public static final int CodeShowActivityReturn = 1012;
	/**
	 * 备注要求
	 */
	public static final int OrderRemarkActivityReturn = 1013;
	/**
	 * 备注详情
	 */
	public static final int OrderRemarkSeeActivityReturn = 1014;
	/**
	 * 兑换
	 */
	public static final int GiftExchangeActivityReturn = 1015;
	/**
	 * 关注人查看他人餐厅列表
	 */
	public static final int GetUserFocusCtActivityReturn = 1016;
	/**
	 * 订单实时跟踪
	 */
	public static final int OrderTrackingsActivityReturn = 1017;


}
