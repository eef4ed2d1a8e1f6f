/*
 * Supplies the values for the keys that WaSdkAdapter.c() declares: the two map methods add the
 * keys, and a(String) turns each key into its text value when it is called.
 */
package com.uc.browser.competeincsdk;

import com.uc.base.wa.u;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

class WaSdkConfig extends u {
	final WaSdkAdapter adapter;

	WaSdkConfig(WaSdkAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public void a(HashMap map) {
		map.put(String.valueOf("ver"), 1);
		map.put(String.valueOf("sver"), 1);
	}

	@Override
	public void b(HashMap map) {
		map.put(String.valueOf("tm"), 1);
	}

	@Override
	public String a(String s) {
		// tm is the current time as year-month-day hour:minute:second in the default time zone;
		// any other unknown key gives null.
		String res = null;
		if ("tm".equals(s)) {
			res = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis()));
		} else if ("ver".equals(s)) {
			res = "1.0";
		} else if ("sver".equals(s)) {
			res = "release_01";
		}
		return res;
	}

}
