package com.norveza.writer;

/**
 * 协议结果回调接口
 */
public interface WriterProtocolListener {

    /**
     * 同意协议
     */
    void onAgree();

    /**
     * 取消协议
     */
    void onCancel();
}
