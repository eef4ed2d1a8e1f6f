/*
 * Mutable holder for the values a payment needs. It carries user id, amount, transaction id, pay
 * type and extra param for the order requests, plus card fields, a loading flag, a common-recharge
 * flag and a tag. Services read it through getters. PayServiceHelper reads uid, amount, card type
 * and card id again after payment to save the user's defaults.
 */
package com.norveza.payment.recharge.service.api;

/**
 * 用以保存一些支付模块必要的参数
 */
public class PayServiceParams {

	/**
     * 用户id
     */
	private String uid;
	/**
     * 充值金额
     */
	private String amount;
	/**
     * 交易id
     */
	private String transactionId;
	/**
     * 支付类型
     */
	private String payType;
	/**
	 * Passed unchanged as the last argument of both order requests made by AlipayService.
	 */
	private String extraParam;
	/**
	 * PayServiceHelper also uses this as the mode id when saving defaults, and "2" selects the
	 * recacard order label.
	 */
	private String cardType;//卡类型
	private String cardId;
	private String cardSecret;//卡密
	private String cardNo;//卡号
	/**
     * 显示/隐藏 loading dialog
     */
	private boolean showLoading = true;

	private Object tag;

	/**
     * 是否使用通用充值接口
     */
	private boolean useCommonRechargeMethod;
	
	public String getUid() {
		return uid;
	}
	
	public void setUid(String uid) {
		this.uid = uid;
	}
	
	public String getAmount() {
		return amount;
	}
	
	public void setAmount(String amount) {
		this.amount = amount;
	}
	
	public String getTransactionId() {
		return transactionId;
	}
	
	public void setTransactionId(String transactionId) {
		this.transactionId = transactionId;
	}

	public String getExtraParam() {
		return extraParam;
	}

	public void setExtraParam(String mExtraParam) {
		this.extraParam = mExtraParam;
	}

	public String getCardType() {
		return cardType;
	}
	
	public void setCardType(String cardType) {
		this.cardType = cardType;
	}
	
	public String getCardId() {
		return cardId;
	}
	
	public void setCardId(String cardId) {
		this.cardId = cardId;
	}
	
	public String getCardSecret() {
		return cardSecret;
	}

	public void setCardSecret(String cardSecret) {
		this.cardSecret = cardSecret;
	}
	
	public String getCardNo() {
		return cardNo;
	}

	public void setCardNo(String cardNo) {
		this.cardNo = cardNo;
	}

	public Object getTag() {
		return tag;
	}

	public void setTag(Object tag) {
		this.tag = tag;
	}

	public String getPayType() {
		return payType;
	}

	public void setPayType(final String payType) {
		this.payType = payType;
	}

	
	/**
	 * Defaults to true, so AlipayService shows its dialog unless a caller turns it off.
	 */
	public boolean getShowLoading() {
		return showLoading;
	}

	public void setShowLoading(boolean showLoading) {
		this.showLoading = showLoading;
	}

	/**
	 * PayServiceFactory copies this into the service when it creates one, so a later change does
	 * not reach a service already built.
	 */
	public boolean getUseCommonRechargeMethod() {
		return useCommonRechargeMethod;
	}

	public void setUseCommonRechargeMethod(boolean useCommonRechargeMethod) {
		this.useCommonRechargeMethod = useCommonRechargeMethod;
	}
}
