/*
 * Receives Agoo push callbacks. Each incoming message's id and body are relayed as a broadcast
 * limited to this app, and registration, unregistration and errors are logged.
 */
package com.norveza.controller;

import android.content.Context;
import android.content.Intent;

import com.norveza.base.statistics.log.LogUtils;
import com.norveza.service.push.PushAgent;
import com.norveza.service.push.PushConfig;
import com.taobao.agoo.TaobaoBaseIntentService;

public class TaobaoIntentService extends TaobaoBaseIntentService {

	public static final String ACTION_CLICK = "com.broadcast.action.click";
	public static final String ACTION_CLEAR = "com.broadcast.action.clear";// 删除
	public static final String EXTRA_PUSH_INFO = "push_info";


	/**
	*  收到消息后触发，将消息以广播转发出去。
	* @param context
	* @param intent
	*/
	@Override
	protected void onMessage(Context context, Intent intent) {
	    // The id and body extras may be null; they are forwarded unchanged.
	    String messageId = intent.getStringExtra("id");
	    String message = intent.getStringExtra("body");
		// Message content is logged only when PushConfig.DEBUG is set.
		if (PushConfig.DEBUG) {
			LogUtils.info("PushAgent", "onMessage: messageId= " + messageId + ", message= " + message);
		}
	    Intent result = new Intent();
	    result.putExtra("extra_push_message_id", messageId);
	    result.putExtra("extra_push_message", message);
	    result.setAction("com.norveza.push.receiver");
	    // Setting the package limits delivery to receivers inside this app's own package.
	    result.setPackage(context.getPackageName());
	    context.sendBroadcast(result);
	}
	
	/**
	* 从Agoo服务器上注销时触发。
	* @param context
	* @param errorMessage 服务器返回的信息
	*/
	@Override
	protected void onUnregistered(final Context context, String errorMessage) {
		LogUtils.info("PushAgent", "onUnregistered():[" + errorMessage + "]");
	} 
	
	/**
	* 向Agoo服务器注册成功时触发。
	* @param context
	* @param data 服务器返回的device_token
	*/
	@Override
	protected void onRegistered(final Context context, String data) {
		LogUtils.info("PushAgent", "onRegistered():[" + data + "]");
	}


	/**
	* 出错时触发。
	* @param context
	* @param errorMessage 服务器返回的错误信息
	*/
	@Override
	protected void onError(final Context context, String errorMessage) {
		LogUtils.info("PushAgent", "onError():[" + errorMessage + "]");
		// After logging, the context is handed to PushAgent.handleError.
		PushAgent.handleError(context);
	}


}
