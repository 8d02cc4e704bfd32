/*
 * Holds a flat set of configuration values as text: BOLL, KDJ and MACD parameters, two chart line
 * formats, on/off switches for features, payment and comments, and the texts for sharing,
 * teaching, lever and account dialogs. Every field is a String, including numbers and switches, so
 * readers must parse numbers themselves and compare switches as text. No field has an initial
 * value, so anything not set reads as null, and the defaults named in some field comments are not
 * applied here.
 */
package com.zalterix.recommendstock.Bean;

public class InfoBean {
	  //&# BOLL指标的一些可配置的：首先就是线格式
	private String BOLL_N;
	/**
	 * BOLL_N and BOLL_K are numbers carried as text. Integer.parseInt throws NumberFormatException
	 * on null or on text such as "20.0", and Double.parseDouble throws NullPointerException on
	 * null, so guard before parsing.
	 */
	private String BOLL_K;
	private String approve;//审核模式
	/**
	 * Like the other switch fields, taoSign is a string; put the literal on the left, as in
	 * "1".equals(value), so an unset field does not throw a NullPointerException.
	 */
	private String taoSign;//引导举报按钮是否显示
	private String dark_horse_sign;
	private String email_sign;

	private String setting_apns_sign;
	private String stock_information_sign;
	/**
	 * hotAndNewNum is a number kept as text; parse it before using it as a count or limit, and
	 * expect null if the setter never ran.
	 */
	private String hotAndNewNum;
	
	/**
	 * The accessors for alipay_sign and pay_order_sign come last in the class, after the teaching
	 * fields, although the fields are declared here.
	 */
	private String alipay_sign;
	private String pay_order_sign;
	

	//#kdj
	private String kdj_cycle;//基准日期
    /**
     * The three KDJ settings are strings. The default of 3 mentioned for the K and D day counts is
     * not assigned here, so a caller that parses them must supply that fallback itself when the
     * value is null.
     */
    private String kdj_k_day;//k的日期天数，默认就是3
	private String kdj_d_day;//d的日期天数，默认就是3
	
	//&# 量价图线格式
	private String tu_m1;
    /**
     * The four tu_ values describe one line format and the five ji_ values another; ji splits its
     * per_p value into separate high and low fields, while tu keeps a single tu_per_p.
     */
    private String tu_m2;
    private String tu_per_v;
    private String tu_per_p;
    //&# 吉恩图线格式
    private String ji_m1;
    private String ji_m2;
    private String ji_per_v;
    private String ji_per_p_high;
    private String ji_per_p_low;
    
  //&# MACD指标的EMA1和EMA2,DEM以及一次趋势交易次数
    private String EMA1;
    /**
     * All four MACD settings are text and must be parsed before any calculation; a null or blank
     * value fails to parse rather than falling back to a default.
     */
    private String EMA2;
    private String DEM;
    private String BS_MACD_Count;
    /**
     * comment_approve and comment_unapprove sit beside the comment switch but are independent
     * strings; setting one does not change the others.
     */
    private String commentstate;//评论开关
    private String comment_approve;
    private String comment_unapprove;
    private String recommendStockText;
    
    /**
     * Both product descriptions are stored side by side. This class does not pick one by platform,
     * so callers choose which one to read.
     */
    private String product_describe_pro;//iOS产品
    private String product_describe_apns;//安卓产品
    private String alive_device_num;//活跃设备=
    
    private String taobao_title_text;
    
    /**
     * The two share strings are kept separately, one for the message and one for the content, and
     * neither is checked for length.
     */
    private String wechatShareMessage;
    private String wechatShareContent;
    
    private String wechatpay_sign;
    private String energySign;//能量入口开关
    
    private String instructionsSign;//查看说明
    
    /**
     * The report address is stored without any format check and is returned exactly as it was set.
     */
    private String email_address ;  //举报邮箱
    
    
    /**
     * Under the stated rule only the exact text "1" means on, so "1 ", "01", "true" and null all
     * count as off; "1".equals(teachSign) applies the rule without risking a NullPointerException.
     */
    private String teachSign;//教学开关 值为1：开，不为1：关
    
    /**
     * leverSign and accountSign follow the same exact-"1" rule and need the same literal-first
     * comparison.
     */
    private String leverSign;//杠杆开关 值为1：开，不为1：关
    
    private String accountSign;//资金开关 值为1：开，不为1：关
    
    /**
     * teachText, leverText and accountText hold the dialog bodies that go with the three switches,
     * but each text is stored independently of its switch.
     */
    private String teachText;//教学弹框内容
    
    private String teachButton;//教学按钮文字
    
    private String teachDescription;//教学页面的标题
    
    private String leverText;//杠杆弹框内容
    
    private String accountText;//资金弹框内容
    /**
     * teachAddress is kept as text with no URL check, and no link is built from it in this class.
     */
    private String teachAddress;//进入教学地址
	
	/**
	 * 获取余额支付开关的值
	 * @return
	 */

	public String getWechatpay_sign() {
		// Returns the stored string as is, or null if it was never set; what counts as on is
		// decided by the caller.
		return wechatpay_sign;
	}

	public void setWechatpay_sign(String wechatpay_sign) {
		this.wechatpay_sign = wechatpay_sign;
	}
	/**
	 * 获取跟荐股备注
	 * @return
	 */
    public String getRecommendStockText() {
		return recommendStockText;
	}

	public void setRecommendStockText(String recommendStockText) {
		this.recommendStockText = recommendStockText;
	}
	/**
	 * 获取能量入口开关值
	 * @return
	 */
	public String  getEnergySign(){
		return energySign;
	}
	public void setEnergySign(String energySign){
		this.energySign=energySign;
	}

    /**
	 * 获取BOLL的格式
	 * @return
	 */

	public String getBOLL_N() {
		return BOLL_N;
	}
	
	public void setBOLL_N(String BOLL_N) {
		this.BOLL_N = BOLL_N;
	}
	
	public String getBOLL_K() {
		return BOLL_K;
	}
	
	public void setBOLL_K(String BOLL_K) {
		this.BOLL_K = BOLL_K;
	}

	/**
	 * 获取审核模式
	 * @return
	 */
	public String getApprove() {
		return approve;
	}

	public void setApprove(String approve) {
		this.approve = approve;
	}



	public String getTaoSign() {
		return taoSign;
	}

	public void setTaoSign(String taoSign) {
		this.taoSign = taoSign;
	}
   /**
	 * 获取黑马入口开关值
	 * @return
	 */
	public String getDark_horse_sign() {
		return dark_horse_sign;
	}
	public void setDark_horse_sign(String dark_horse_sign) {
		this.dark_horse_sign = dark_horse_sign;
	}
	public String getEmail_sign() {
		return email_sign;
	}

	public void setEmail_sign(String email_sign) {
		this.email_sign = email_sign;
	}

	public String getSetting_apns_sign() {
		return setting_apns_sign;
	}

	public void setSetting_apns_sign(String setting_apns_sign) {
		this.setting_apns_sign = setting_apns_sign;
	}

	public String getStock_information_sign() {
		return stock_information_sign;
	}

	public void setStock_information_sign(String stock_information_sign) {
		this.stock_information_sign = stock_information_sign;
	}

	public String getHotAndNewNum() {
		return hotAndNewNum;
	}

	public void setHotAndNewNum(String hotAndNewNum) {
		this.hotAndNewNum = hotAndNewNum;
	}

	


	public String getKdj_cycle() {
		return kdj_cycle;
	}

	public void setKdj_cycle(String kdj_cycle) {
		this.kdj_cycle = kdj_cycle;
	}

	public String getKdj_k_day() {
		return kdj_k_day;
	}

	public void setKdj_k_day(String kdj_k_day) {
		this.kdj_k_day = kdj_k_day;
	}

	public String getKdj_d_day() {
		return kdj_d_day;
	}

	public void setKdj_d_day(String kdj_d_day) {
		this.kdj_d_day = kdj_d_day;
	}

	public String getTu_m1() {
		return tu_m1;
	}

	public void setTu_m1(String tu_m1) {
		this.tu_m1 = tu_m1;
	}

	public String getTu_m2() {
		return tu_m2;
	}

	public void setTu_m2(String tu_m2) {
		this.tu_m2 = tu_m2;
	}

	public String getTu_per_v() {
		return tu_per_v;
	}

	public void setTu_per_v(String tu_per_v) {
		this.tu_per_v = tu_per_v;
	}

	public String getTu_per_p() {
		return tu_per_p;
	}

	public void setTu_per_p(String tu_per_p) {
		this.tu_per_p = tu_per_p;
	}

	public String getJi_m1() {
		return ji_m1;
	}

	public void setJi_m1(String ji_m1) {
		this.ji_m1 = ji_m1;
	}

	public String getJi_m2() {
		return ji_m2;
	}

	public void setJi_m2(String ji_m2) {
		this.ji_m2 = ji_m2;
	}

	public String getJi_per_v() {
		return ji_per_v;
	}

	public void setJi_per_v(String ji_per_v) {
		this.ji_per_v = ji_per_v;
	}

	public String getJi_per_p_high() {
		return ji_per_p_high;
	}

	public void setJi_per_p_high(String ji_per_p_high) {
		this.ji_per_p_high = ji_per_p_high;
	}

	public String getJi_per_p_low() {
		return ji_per_p_low;
	}

	public void setJi_per_p_low(String ji_per_p_low) {
		this.ji_per_p_low = ji_per_p_low;
	}

	public String getEMA1() {
		return EMA1;
	}

	public void setEMA1(String EMA1) {
		this.EMA1 = EMA1;
	}

	public String getEMA2() {
		return EMA2;
	}

	public void setEMA2(String EMA2) {
		this.EMA2 = EMA2;
	}

	public String getDEM() {
		return DEM;
	}

	public void setDEM(String DEM) {
		this.DEM = DEM;
	}

	public String getBS_MACD_Count() {
		return BS_MACD_Count;
	}

	public void setBS_MACD_Count(String BS_MACD_Count) {
		this.BS_MACD_Count = BS_MACD_Count;
	}

	public String getCommentstate() {
		return commentstate;
	}

	public void setCommentstate(String commentstate) {
		this.commentstate = commentstate;
	}

	public String getComment_approve() {
		return comment_approve;
	}

	public void setComment_approve(String comment_approve) {
		this.comment_approve = comment_approve;
	}

	public String getComment_unapprove() {
		return comment_unapprove;
	}

	public void setComment_unapprove(String comment_unapprove) {
		this.comment_unapprove = comment_unapprove;
	}

	public String getProduct_describe_pro() {
		return product_describe_pro;
	}

	public void setProduct_describe_pro(String product_describe_pro) {
		this.product_describe_pro = product_describe_pro;
	}

	public String getProduct_describe_apns() {
		return product_describe_apns;
	}

	public void setProduct_describe_apns(String product_describe_apns) {
		this.product_describe_apns = product_describe_apns;
	}

	public String getAlive_device_num() {
		return alive_device_num;
	}

	public void setAlive_device_num(String alive_device_num) {
		this.alive_device_num = alive_device_num;
	}

	public String getTaobao_title_text() {
		return taobao_title_text;
	}

	public void setTaobao_title_text(String taobao_title_text) {
		this.taobao_title_text = taobao_title_text;
	}

	public String getWechatShareMessage() {
		return wechatShareMessage;
	}

	public void setWechatShareMessage(String wechatShareMessage) {
		this.wechatShareMessage = wechatShareMessage;
	}

	public String getWechatShareContent() {
		return wechatShareContent;
	}

	public void setWechatShareContent(String wechatShareContent) {
		this.wechatShareContent = wechatShareContent;
	}

	public String getInstructionsSign() {
		return instructionsSign;
	}

	public void setInstructionsSign(String instructionsSign) {
		this.instructionsSign = instructionsSign;
	}

	public String getEmail_address() {
		return email_address;
	}

	public void setEmail_address(String email_address) {
		this.email_address = email_address;
	}

	public String getTeachSign() {
		return teachSign;
	}

	public void setTeachSign(String teachSign) {
		this.teachSign = teachSign;
	}

	public String getLeverSign() {
		return leverSign;
	}

	public void setLeverSign(String leverSign) {
		this.leverSign = leverSign;
	}

	public String getAccountSign() {
		return accountSign;
	}

	public void setAccountSign(String accountSign) {
		this.accountSign = accountSign;
	}

	public String getTeachText() {
		return teachText;
	}

	public void setTeachText(String teachText) {
		this.teachText = teachText;
	}

	public String getTeachButton() {
		return teachButton;
	}

	public void setTeachButton(String teachButton) {
		this.teachButton = teachButton;
	}

	public String getTeachDescription() {
		return teachDescription;
	}

	public void setTeachDescription(String teachDescription) {
		this.teachDescription = teachDescription;
	}

	public String getLeverText() {
		return leverText;
	}

	public void setLeverText(String leverText) {
		this.leverText = leverText;
	}

	public String getAccountText() {
		return accountText;
	}

	public void setAccountText(String accountText) {
		this.accountText = accountText;
	}

	public String getTeachAddress() {
		return teachAddress;
	}

	public void setTeachAddress(String teachAddress) {
		this.teachAddress = teachAddress;
	}


	public String getAlipay_sign() {
		return alipay_sign;
	}

	public void setAlipay_sign(String alipay_sign) {
		this.alipay_sign = alipay_sign;
	}

	/**
	 * Like the other switches, pay_order_sign is returned raw and must be compared as text.
	 */
	public String getPay_order_sign() {
		return pay_order_sign;
	}

	public void setPay_order_sign(String pay_order_sign) {
		this.pay_order_sign = pay_order_sign;
	}

}
