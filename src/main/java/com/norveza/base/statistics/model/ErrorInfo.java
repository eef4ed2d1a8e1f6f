/*
 * Carries a book id, an error code and an error message for one failure, set through the
 * constructor and replaceable through setters. The ERROR_CODE_ constants hold code strings for
 * errorCode; they are static but not final, so any class can reassign them.
 */
package com.norveza.base.statistics.model;

public class ErrorInfo {

    public static String ERROR_CODE_1001 = "1001";

    public static String ERROR_CODE_1003 = "1003";

    public static String ERROR_CODE_1004 = "1004";

    public static String ERROR_CODE_1005 = "1005";

    public static String ERROR_CODE_1006 = "1006";
    
    public static String ERROR_CODE_1007 = "1007";
    
    public static String ERROR_CODE_1008 = "1008";
    
    public static String ERROR_CODE_1009 = "1009";
    
    public static String ERROR_CODE_1010 = "1010";

    private String bid;// 书籍id

    private String errorCode;// 错误代码

    private String errorMessage;// 错误信息

    public ErrorInfo(String bid, String errorCode, String errorMessage) {
        super();
        this.bid = bid;
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    public String getBid() {
        return bid;
    }

    public void setBid(String bid) {
        this.bid = bid;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

}
