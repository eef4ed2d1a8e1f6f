/*
 * Forwards each submit, bean and Handler unchanged, to the one WriterUpgradeModel it creates at
 * construction; results come back through that Handler.
 */
package com.norveza.writer.upgrade;

import android.os.Handler;

import com.norveza.writer.attestation.WriterAuthorInfoBean;

public class WriterUpgradeController  {
	
	private WriterUpgradeModel model;
	
	public WriterUpgradeController() {
		model = new WriterUpgradeModel();
	}
	
	/**
	 * 提交作者认证信息
	 * 
	 * @param authorInfoBean 作家用户信息
	 */
	public void submit(WriterAuthorInfoBean authorInfoBean , Handler handler) {
		model.submit(authorInfoBean,handler);
	}

}
