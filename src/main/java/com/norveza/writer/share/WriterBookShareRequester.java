/*
 * Sends a signed, encrypted request for one book's share information and maps the outcome onto a
 * NetResponse. The callbacks fill the returned object in place: 200 with a parsed WriterShareInfo
 * on success, 10006 when the server state is not 200, 10005 when the reply is not valid JSON, and
 * 10103 on transport failure.
 */
package com.norveza.writer.share;

import com.google.gson.Gson;
import com.norveza.android.net.HttpCallback;
import com.norveza.android.net.HttpClient;
import com.norveza.android.net.RequestParams;
import com.norveza.android.net.NetResponse;
import com.norveza.android.utils.CommonUtils;
import com.norveza.app.NorvezaApplication;
import com.norveza.base.common.CommonParams;
import com.norveza.base.common.utils.SignHelper;
import com.norveza.base.common.utils.NetworkUtils;
import com.norveza.base.model.store.AccountStore;
import com.norveza.base.statistics.log.LogUtils;
import com.norveza.common.NorvezaUrls;
import com.norveza.controller.main.R;
import com.norveza.security.M9Util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 作品分享信息请求
 */
public class WriterBookShareRequester {
	
	private static final String TAG = CommonUtils.buildTag("WriterBookShareRequester");
	
	/**
	 * 获得分享信息
	 * @param bookId 书籍id
	 * @return 网络请求结果
	 */
	public static NetResponse<WriterShareInfo> requestShareInfo(String bookId) {
		final NetResponse<WriterShareInfo> response = new NetResponse<WriterShareInfo>();
		HttpClient client = HttpClient.getInstance();
		String[] host = AccountStore.getInstance().getUrls("walden",
						NorvezaUrls.getWriterShareUrl());
		RequestParams params = new RequestParams(false);
		params.setEncrypt(true);
		params.add("bookId",bookId);
		params.add("timestamp", NetworkUtils.getTimestamp());
		// 签名计算
		String sign = SignHelper.getSign(params.getParams(), 1);
		SignHelper.prepareSignParams(params.getParams());
		params.add("sign", sign);
		// 加上通用参数
		params.addParams(CommonParams.getCommonParams());
		client.request(host, params, new HttpCallback() {

			@Override
			public void onFailure(Throwable arg0) {
				response.setResultCode(10103);
				response.setMsg(NorvezaApplication.getAppContext().getString(R.string.net_error_text));
			}

			@Override
			public void onSucceed(int stateCode, byte[] data) {
				String result = M9Util.getDecodeData(data);
				LogUtils.i(TAG, "onSucceed() statusCode=" + stateCode
						+ ",result=" + result);
				JSONObject jsonObject;
				try {
					jsonObject = new JSONObject(result);
					// A missing or non-numeric state reads as 0 and so falls into the 10006
					// branch.
					int state = jsonObject.optInt("state");
					if (200 == state) {
						response.setResultCode(200);
						Gson gson = new Gson();
						WriterShareInfo info = gson.fromJson(jsonObject.optString("data"), WriterShareInfo.class);
						response.setResult(info);
					} else {
						response.setResultCode(10006);
					}
					// The server message is copied on both branches, so callers can show it when
					// the state is not 200.
					response.setMsg(jsonObject.optString("message"));
				} catch (JSONException e) {
					LogUtils.e(TAG, String.valueOf(e));
					response.setResultCode(10005);
					response.setMsg(NorvezaApplication.getAppContext().getString(R.string.msg_exception_parser));
				}
			}
		});

		// The result code and message on this object are set only once one of the callbacks has
		// run.
		return response;
	}
}
