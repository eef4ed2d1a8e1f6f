/*
 * CallForPaperDialog invokes this after a successful submission, passing a partial copy of the
 * item.
 */
package com.norveza.writer.contribute;

/**
 * 投稿结果回调
 */
public interface ContributeCallback {
    void onSubmitResult(boolean result, ContributeBookListBean.ContributeBookItem bookItem);
}
