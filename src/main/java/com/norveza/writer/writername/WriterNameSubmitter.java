/*
 * Thin wrapper that owns one WriterNameModel and forwards each submit call to it with the same
 * name, QQ text and handler.
 */
package com.norveza.writer.writername;

import android.os.Handler;

/**
 * 笔名向服务器提交的控制类
 *
 */
public class WriterNameSubmitter {

    private WriterNameModel submitModel;
     
    public WriterNameSubmitter() {
        submitModel = new WriterNameModel();
    }
    
    public void submit(final String writerName, final String qq, Handler handler) {  
        submitModel.submit(writerName, qq, handler);
    }

}
