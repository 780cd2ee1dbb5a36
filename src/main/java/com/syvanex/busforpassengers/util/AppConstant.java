/*
 * Holds the app's fixed strings: the server base URL, relative endpoint paths for line, order,
 * personal, custom, rent and payment requests, a login-info key, action names under the app's
 * package prefix, and a pipe-separated list of map POI search categories. Endpoint paths carry no
 * host, so a request URL is formed by putting SERVICE_IP in front of one. The base address is read
 * once, when the class initializes, from the busforpassengers.server system property, with a
 * built-in default when that property is unset.
 */
package com.syvanex.busforpassengers.util;

/**
 * Every member is a public static final String. The plain literals are compile-time constants that
 * Java inlines into callers, so changing one means recompiling its users. SERVICE_MAGE_IP and
 * SERVICE_IP come from a property read, so they are not compile-time constants and are fixed only
 * when the class initializes.
 */
public class AppConstant {
	// 服务器地址
	public static final String SERVICE_MAGE_IP = System.getProperty("busforpassengers.server", "http://203.0.113.10:805/qcxbus");
	/**
	 * Appends the index.php segment and a slash to the base, so a path is joined straight after
	 * it. For example, SERVICE_IP + GET_USER_INFO gives the base followed by
	 * /index.php/Personal/User/get_user_info/. Paths are joined exactly as written, so those
	 * without a trailing slash, such as LINEJOIN, give URLs without one.
	 */
	public static final String SERVICE_IP = SERVICE_MAGE_IP + "/index.php/";

	/** 用户登录信息 */
	public static final String WIMART_LOGIN_INFO = "bus_Users_info";

	// 路线详情
	public static final String GET_LINE_DETAIL = "Constline/User/get_line_detail/";
	// 路线查询（条件）
	public static final String GET_LINE = "Constline/User/get_line/";
	// 获取任务详情
	public static final String GET_TASK_DETAIL = "Constline/User/get_task_detail/";
	//定制线路
	public static final String PUT_LINE_COSTOM_NEEDS ="Customline/User/put_line_custom_needs/";
	//定制需求
	public static final String PUT_NEEDS ="Constline/User/put_needs/";
	// 获取个人信息
	public static final String GET_USER_INFO = "Personal/User/get_user_info/";

	// 设置个人信息
	public static final String PUT_USER_INFO = "Personal/User/put_user_info/";
	
	// 上传头像
  public static final String PUT_USER_HEAD = "Personal/User/put_user_head/";
	// 获取未生效订单
	public static final String GET_USER_ORDER_VALID = "Personal/User/get_user_order_valid/";
	// 获取已生效订单
	public static final String GET_USER_ORDER_END = "Personal/User/get_user_order_end/";
	// 获取用户消息提醒
	public static final String GET_USER_REMIND = "Personal/User/get_user_remind/";
	// 退出登录
	public static final String LOGOUT = "Extra/User/logout/";

  //获取验证码
  public static final String GETYANZHENGCODE = "Extra/User/regist_sendsms/";

  //注册短信验证
  public static final String ZHUCEYANZHENG = "Extra/User/regist_submit/";

	// 自动登录
	public static final String AUTOLOGIN = "Extra/User/autosignin/";

	// 密码登录
	public static final String PASSWORDSIGNIN = "Extra/User/passwordsignin/";

	/**
	 * Endpoint path in the Personal/User group, joined after SERVICE_IP like the other paths.
	 */
	public static final String GETPROTOCOL = "Personal/User/get_protocol/";

	// 发送修改密码的短信验证码
	public static final String CHANGEPSWSMS = "Extra/User/changepswsms/";
	// 提交修改后的密码
	public static final String DOCHANGEPSW = "Extra/User/dochangepsw/";

	// 取消报名
	public static final String PUTORDERUNDO = "Constline/User/put_order_undo";
	// 删除订单
	public static final String PUTORDERDEL = "Constline/User/put_order_del";

	// 路线报名
	public static final String LINEJOIN = "Constline/User/join";
	
	// 路线支付
	public static final String LINEPAYTICKET = "Constline/User/put_order";
	
	// 上下车点action
	public static final String UPANDOFFACTION = "com.syvanex.busforpassengers.upAndOff";
	
	/**
	 * Its value uses the package-name prefix like the other action strings, unlike the server
	 * paths that go after SERVICE_IP.
	 */
	public static final String UPNODATESITE = "com.syvanex.busforpassengers.upnodateSite";

	// 上下车点线路
	public static final String GETLINEHOUSE = "get_line_house";
	// 获取司机位置
	public static final String GETDRIVERGPS = "Personal/User/get_driver_gps";
	
	//更新站点action
	public static final String UPDATESITE = "com.syvanex.busforpassengers.updateSite";

	// 包车action
	public static final String CHAERERACTION = "com.syvanex.busforpassengers.charter";
	// 定制服务action
	public static final String CUSTOMACTION = "com.syvanex.busforpassengers.custom";

	// 自定义线路查询
	public static final String GET_LINE_CUSTOM = "Customline/User/get_line_custom/";
	// 获取自定义订单
	public static final String GET_CUSTOM_ORDER = "Customline/User/get_custom_order/";

	// 获取批量广告
	public static final String GET_AD_INFO = "Extra/Driver/get_ad_info/";

	// 自定义报名
	public static final String PUT_CUSTOM_ORDER = "Customline/User/put_custom_order/";

	// 自定义个人报名撤销
	public static final String PUT_CUSTOM_ORDER_UNDO = "Customline/User/put_custom_order_undo/";

	// 自定义个人报名删除
	public static final String PUT_CUSTOM_ORDER_DEL = "Customline/User/put_custom_order_del/";

	// 我的自定义需求
	public static final String GETLINECUSTOMNEEDS = "Customline/User/get_line_custom_needs/";

	// 上传分享信息
	public static final String PUTSHAREINFO = "Personal/User/put_share_info/";

	// 意见反馈
	public static final String PUT_SUGGEST = "Personal/User/put_propose/";

	// 投诉
	public static final String PUT_COMPLANTINFO = "Personal/User/put_complaint/";

	// 评价列表
	public static final String GETAPPRAISEINFO = "Personal/User/get_appraiseinfo/";

	// 更多评论信息
	public static final String GETAPPRAISEINFOALL = "Personal/User/get_appraiseinfo_all/";
	
	//评论提交
	public static final String PUT_APPREAISEINFO= "Personal/User/put_appraiseinfo/";
	//获取用户钱包信息
	public static final String GETUSERWATER= "Personal/User/get_user_water";
	//定制服务删除订单撤销订单
	public static final String CUSTOMUNDO = "Rent/User/put_rent_order_undo/";
	//定制服务更新订单
	public static final String CUSTOMUPDATE = "Rent/User/put_rent_order_update/";
	//包车订单撤销
	public static final String PUTRENTORDERUNDO = "Customline/User/put_rent_order_undo/";
	// 新增包车需求
	public static final String PUT_LINE_RENT_NEEDS = "Rent/User/put_line_rent_needs/";

	//定制服务线路查询
	public static final String GETLINERENTNEEDS = "Rent/User/get_line_rent_needs/";
	//地图POI搜索类型
	public static final String POITYPE = "商务住宅|汽车服务|汽车销售|汽车维修|摩托车服务|餐饮服务|购物服务|生活服务|体育休闲服务|医疗保健服务|住宿服务|风景名胜|政府机构及社会团体|科教文化服务|交通设施服务|金融保险服务|公司企业|道路附属设施|地名地址信息|公共设施";
  //获取任务详情
	public static final String GETTASKDETAIL = "Customline/User/get_task_detail";
	//积分支付
	public static final String COINPAY = "Userpay/Coin/pay";
	//微信支付
	public static final String WXPAY = "Userpay/Weixin/pay";
	//微信充值
	public static final String WXCHARGE = "Userpay/Weixin/charge";
	//支付宝支付
	public static final String ZFBPAY = "Userpay/Zhifb/pay";
	//支付宝充值
	public static final String ZFBCHARGE = "Userpay/Zhifb/charge";
	//模拟支付
	public static final String SIMUPAY = "Userpay/Simu/pay";

}
