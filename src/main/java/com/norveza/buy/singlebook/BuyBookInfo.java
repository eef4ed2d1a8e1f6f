/*
 * Holds a whole-book purchase reply as parsed from the server (state, message and a
 * BuyBookInfoData payload) and converts it into the app-wide purchase result. getResult reads the
 * code string from data's info and maps it to a numeric result code. It then copies book, price,
 * balance, coupon, ticket, month-ticket and popup fields into a new
 * com.norveza.android.bean.buy.BuyBookInfo. The same NetResponse field is reused and returned on
 * each call, so a later call overwrites what an earlier caller holds.
 */
package com.norveza.buy.singlebook;

import com.norveza.android.bean.buy.BuyBookExtInfo;
import com.norveza.android.net.NetResponse;

import java.io.Serializable;

/**
 * 全本购买
 */
public class BuyBookInfo implements Serializable {

	/**
	 * Public server codes for a closed reader and a closed book; getResult maps them to 20302 and
	 * 20301.
	 */
	public static final String RETURN_READ_CLOSE="14";
	public static final String RETURN_BOOK_CLOSE="15";
	
	/**购买成功*/
	private static final String BUY_SUCCESS = "1";
	/**部分章节购买失败*/
	private static final String RETURN_PARTIAL = "2";
	/**购买失败*/
	private static final String RETURN_BUY_FAIL = "13";
	/**书币不足*/
	private static final String RETURN_BALANCE_LOW = "10";
	/**未登录*/
	private static final String RETURN_NEED_LOGIN = "5";
	/**正在付款中*/
	private static final String RETURN_PAY_PENDING = "9";
	//return-453 包月图书
	public static final String RETURN_MONTHLY_BOOK_ERROR = "453";
	
	// 与 RETURN_MONTHLY_BOOK_ERROR 同值
	private static final String RETURN_MONTHLY_BOOK_ERROR_ALT = "453";

	/**
	 * Coupon-expired server code, which getResult maps to 20219.
	 */
	public static final String RETURN_TICKET_EXPIRE = "305";
	//vipUser failure
	public static final String RETURN_MEMBER_RIGHT_ILLEGAL = "470";
	// vipUser failure
	public static final String RETURN_UPDATE_MEMBER_FAILURE = "471";

	private static final long serialVersionUID = 1L;
	

	private String state;
	/**
	 * Starts non-null so getResult can read it before any setData call; getResult needs it
	 * non-null.
	 */
	private BuyBookInfoData data = new BuyBookInfoData();
	private String message;
	

	
	
	/**
	 * @return the state
	 */
	public String getState() {
		return state;
	}
	/**
	 * @param state the state to set
	 */
	public void setState(String state) {
		this.state = state;
	}
	/**
	 * @return the data
	 */
	public BuyBookInfoData getData() {
		return data;
	}
	/**
	 * @param data the data to set
	 */
	public void setData(BuyBookInfoData data) {
		this.data = data;
	}
	/**
	 * @return the message
	 */
	public String getMessage() {
		return message;
	}
	/**
	 * @param message the message to set
	 */
	public void setMessage(String message) {
		this.message = message;
	}
	
	/**
	 * Single response object owned by this bean; getResult mutates and returns it instead of
	 * creating a new one.
	 */
	private NetResponse<com.norveza.android.bean.buy.BuyBookInfo> result = new NetResponse<com.norveza.android.bean.buy.BuyBookInfo>();
	
	/**
	 * 变换 result
	 */
	public NetResponse<com.norveza.android.bean.buy.BuyBookInfo> getResult(){
		// A new target bean is built on each call, but it is stored into the shared result field.
		com.norveza.android.bean.buy.BuyBookInfo bookInfo = new com.norveza.android.bean.buy.BuyBookInfo();
		//bookId
		bookInfo.setBookId(data.getInfo().getBookId());
		bookInfo.setType(data.getInfo().getCode());
		bookInfo.setLastBuyTime(data.getLastBuyTime());
		bookInfo.setBuyDiffCids(data.getBuyDiffCids());
		// Codes are compared as strings in order, and the first match wins. Type "10" gives 20001,
		// "9" gives 20303, and an unlisted value such as "7", or null, falls through to 10006.
		if(BUY_SUCCESS.equals(bookInfo.getType())){
			result.setCode(200);
		}else if(RETURN_PARTIAL.equals(bookInfo.getType())){
			result.setCode(20201);
		}else if(RETURN_BUY_FAIL.equals(bookInfo.getType())){
			result.setCode(20202);
		}else if(RETURN_BALANCE_LOW.equals(bookInfo.getType())){
			//balanceLow
			result.setCode(20001);
		} else if(RETURN_NEED_LOGIN.equals(bookInfo.getType())){
			//need login
			result.setCode(20216);
		}else if(RETURN_MONTHLY_BOOK_ERROR.equals(bookInfo.getType())){
			result.setCode(20217);
		} else if(RETURN_TICKET_EXPIRE.equals(bookInfo.getType())){//优惠券过期
			result.setCode(20219);
		} else if(RETURN_MEMBER_RIGHT_ILLEGAL.equals(bookInfo.getType())){
			result.setCode(20220);
		} else if(RETURN_UPDATE_MEMBER_FAILURE.equals(bookInfo.getType())){
			result.setCode(20221);
		}else if(RETURN_READ_CLOSE.equals(bookInfo.getType())){
			result.setCode(20302);
		}else if(RETURN_BOOK_CLOSE.equals(bookInfo.getType())){
			result.setCode(20301);
		}else if(RETURN_PAY_PENDING.equals(bookInfo.getType())){
			result.setCode(20303);
		}else if(RETURN_MONTHLY_BOOK_ERROR_ALT.equals(bookInfo.getType())) {
			result.setCode(20309);
		}else{
			result.setCode(10006);
		}
		bookInfo.setIsUpdateCatalog(data.getInfo().getUpdate());
		bookInfo.setPrice(data.getInfo().getPrice());
		bookInfo.setMessage(data.getInfo().getMsg());
		// A fresh ext object replaces any existing one, and only four popup content fields are
		// copied over from data's ext.
		BuyBookExtInfo buyBookExtInfo = new BuyBookExtInfo();
		bookInfo.setExtInfo(buyBookExtInfo);
		buyBookExtInfo.getPop().getContent().setCode(data.getExt().getPop().getContent().getCode());
		buyBookExtInfo.getPop().getContent().setShowType(data.getExt().getPop().getContent().getShowType());
		buyBookExtInfo.getPop().getContent().setSource(data.getExt().getPop().getContent().getSource());
		buyBookExtInfo.getPop().getContent().setMsg(data.getExt().getPop().getContent().getMsg());
		bookInfo.setBalance(data.getInfo().getBalance());
		bookInfo.setChapterCouponNum(data.getInfo().getChapterCouponNum());
		bookInfo.setFullCouponNum(data.getInfo().getFullCouponNum());
		bookInfo.setTicketNum(data.getInfo().getTicketNum());
		// The response message is the same info msg already set on the bean above.
		result.setMsg(data.getInfo().getMsg());
		bookInfo.setMonthTicketInfo(data.getSendMonthTicket());
		result.setResult(bookInfo);
		return result;
	}
	
}
