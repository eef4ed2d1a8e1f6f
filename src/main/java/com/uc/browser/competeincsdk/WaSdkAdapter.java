/*
 * Connects the WA statistics framework to this SDK by overriding its adapter hooks. c() registers
 * the app, a business config, the header keys and a WaSdkConfig that supplies their values. Stored
 * data passes through AesUtil in both directions, and uploads go out over HttpURLConnection with
 * the outcome recorded in a c object. m() gathers device, screen, network and build attributes
 * into a map, and k() picks the device id used there, preferring the id given to the constructor.
 */
package com.uc.browser.competeincsdk;

import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.uc.base.wa.adapter.a_2;
import com.uc.base.wa.adapter.c;
import com.uc.base.wa.f;
import com.uc.base.wa.k;
import com.uc.browser.competeincsdk.util.AppPrefs;
import com.uc.browser.competeincsdk.util.DeviceInfo;
import com.uc.browser.competeincsdk.util.AesUtil;
import com.uc.browser.competeincsdk.util.NetworkUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Locale;

public class WaSdkAdapter extends a_2 {

	/**
	 * Id from the caller; when null, k() derives one from the device instead.
	 */
	private String utdid = null;

	public WaSdkAdapter(String utdid) {
		this.utdid = utdid;
	}

	@Override
	public void c() {
		f.a("YOUR_WA_APP_ID");
		com.uc.base.wa.config.b bizConfig = new com.uc.base.wa.config.b();
		bizConfig.a(3);
		f.a("competesdk", bizConfig);
		// These keys match those that WaSdkConfig puts into its two maps and resolves in
		// a(String).
		String[] atrs = { "ver", "sver" };
		String[] atrs1 = { "tm" };
		String[] weaks = {};
		f.a(atrs, atrs1, k.END, weaks);
		f.a(new WaSdkConfig(this));
	}

	@Override
	public void b(String str) {
		Log.d("assertFail", "assertFail--->>>>" + str);
	}

	@Override
	public byte[] a(byte[] bts) {
		// Encrypts in memory with AesUtil; g() reports the same scheme name.
		return AesUtil.encrypt(bts);
	}

	/**
	 * Encrypts bts and writes it over any existing file content; returns true once written and
	 * false on an IOException, while errors on close are ignored.
	 */
	@Override
	public boolean a(byte[] bts, File file) {
		FileOutputStream outputStream = null;
		try {
			outputStream = new FileOutputStream(file);
			outputStream.write(AesUtil.encrypt(bts));
			return true;
		} catch (IOException e) {
			Log.e("write error in wa", e.toString());
			return false;
		} finally {
			if (outputStream != null) {
				try {
					outputStream.close();
				} catch (IOException e) {
				}
			}
		}
	}

	@Override
	public byte[] a(File file) {
		byte[] data = null;
		FileInputStream inputStream = null;
		try {
			// The buffer is sized from the file length; a missing file reports length 0 and gives
			// an empty buffer.
			data = new byte[(int) file.length()];
			inputStream = new FileInputStream(file);
			inputStream.read(data);
		} catch (FileNotFoundException e) {
			Log.e("read error in wa", e.toString());
		} catch (IOException e) {
			Log.e("read error in wa", e.toString());
		} finally {
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (IOException e) {
				}
			}
		}

		// If decryption throws, the caller gets this empty array instead of an exception.
		byte[] decryptedBytes = new byte[0];
		try {
			decryptedBytes = AesUtil.decrypt(data);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return decryptedBytes;
	}

	/**
	 * Sends bts as the request body to URL s and returns a c holding the outcome: d gets the body
	 * length, b the HTTP status, c the response body for status 200 only, and a any exception
	 * thrown.
	 */
	@Override
	public c a(String s, byte[] bts) {

		c sendResult = new c();
		InputStream in = null;
		OutputStream out = null;
		HttpURLConnection connection = null;
		ByteArrayOutputStream bos = null;
		byte[] buf = new byte[1024];
		int l = 0;
		try {
			connection = (HttpURLConnection) new URL(s)
					.openConnection();
			// Both the connect phase and each read are limited to 3 seconds.
			connection.setConnectTimeout(3000);
			connection.setReadTimeout(3000);
			connection.setDoInput(true);
			// Enabling output makes HttpURLConnection send the body with POST.
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type",
					"application/x-www-form-urlencoded");
			connection.setRequestProperty("Content-Lenth", String.valueOf(bts.length));
			out = connection.getOutputStream();
			out.write(bts);
			out.close();
			// Cleared so the finally block does not close this stream a second time.
			out = null;

			sendResult.d = bts.length;
			sendResult.b = connection.getResponseCode();

			if (sendResult.b == HttpURLConnection.HTTP_OK) {

				bos = new ByteArrayOutputStream();
				in = connection.getInputStream();
				// Copies the body in chunks of up to 1024 bytes; a 2500-byte reply can arrive as
				// 1024, 1024 and 452 bytes before read returns -1.
				while ((l = in.read(buf)) >= 0) {
					bos.write(buf, 0, l);
				}
				sendResult.c = bos.toByteArray();
			}
		} catch (Exception e) {

			// Timeouts and other failures land here; fields set before the failure keep their
			// values.
			sendResult.a = e;
			Log.e("wa_sdk", "", e);

			com.uc.base.wa.adapter.a_2.a().b(e.toString());
		} finally {
			if (bos != null)
				try {
					bos.close();
				} catch (IOException e) {
					Log.e("wa_sdk", "", e);
				}
			if (in != null)
				try {
					in.close();
				} catch (IOException e) {
					Log.e("wa_sdk", "", e);
				}
			if (out != null)
				try {
					out.close();
				} catch (IOException e) {
					Log.e("wa_sdk", "", e);
				}
			if (connection != null)
				connection.disconnect();
		}

		return sendResult;
	}

	@Override
	public HashMap m() {
		HashMap<String, String> extraDataMap = new HashMap<String, String>();

		// DeviceInfo is initialised before any of its getters are called below.
		com.uc.browser.competeincsdk.util.DeviceInfo.init(b());

		extraDataMap.put("cpu", DeviceInfo.getCpuAbi());
		int smallerSide = com.uc.browser.competeincsdk.util.DeviceInfo
				.getSmallerScreenSide();
		int largerSide = com.uc.browser.competeincsdk.util.DeviceInfo
				.getLargerScreenSide();
		// Smaller side first: sides of 720 and 1280 give "720x1280".
		extraDataMap.put("wh", String.valueOf(smallerSide) + "x"
				+ String.valueOf(largerSide));
		extraDataMap.put("asdk", String.valueOf(Build.VERSION.SDK_INT));
		extraDataMap.put("ml", Build.MODEL);
		extraDataMap.put("bd", Build.BRAND);
		// Uses the same id rule as k(), so a constructor-supplied id is reported when present.
		extraDataMap.put("utdid", k());
		extraDataMap.put("fr", "android");
		extraDataMap
				.put("imei",
						com.uc.browser.competeincsdk.util.DeviceInfo.getImei());
		extraDataMap
				.put("mac",
						com.uc.browser.competeincsdk.util.DeviceInfo
								.getMacAddress2());
		extraDataMap.put("lang", Locale.getDefault().getLanguage());
		extraDataMap.put("rom", Build.VERSION.RELEASE);
		extraDataMap.put("apn",
				com.uc.browser.competeincsdk.util.NetworkUtil
						.getNetworkType(b()));
		// Concatenating with an empty string turns the results into strings for the map.
		extraDataMap.put(
				"ap",
				""
						+ com.uc.browser.competeincsdk.util.NetworkUtil
								.getNetworkCode(b()));
		extraDataMap.put(
				"net",
				""
						+ com.uc.browser.competeincsdk.util.NetworkUtil
								.getNetworkClass(b()));
		extraDataMap.put("isp",
				com.uc.browser.competeincsdk.util.NetworkUtil
						.getSimOperatorName(b()));
		extraDataMap.put("prd", "CompeteInc");
		extraDataMap.put("bst", "UCMobile");
		// enc matches g() and the AES encryption done in a(byte[]).
		extraDataMap.put("enc", "aes");
		extraDataMap.put("zip", "gzip");
		extraDataMap.put("ch", AppPrefs.getMetaData(b(), "channel_id"));
		return extraDataMap;
	}

	@Override
	public String j() {
		return b().getFilesDir().getPath();
	}

	@Override
	public boolean i() {
		return NetworkUtil.hasNetwork(b());
	}

	@Override
	public boolean h() {
		return NetworkUtil.isWifi(b());
	}

	@Override
	public String[] l() {
		// Two upload endpoint prefixes that differ only in port, each ending in an open param_str
		// query parameter.
		return new String[] { "http://collector.example:80/collect?param_str=",
				"http://collector.example:9081/collect?param_str=" };
	}

	@Override
	public String g() {
		return "aes";
	}

	@Override
	public String k() {
		String utdIdValue = "";
		String imei = null;
		if (this.utdid != null) {
			utdIdValue = utdid;
		} else {
			// No usable IMEI: fall back to the MAC address, then to a fixed id
			imei = com.uc.browser.competeincsdk.util.DeviceInfo.getImei();
			// Compares with the text "null", so this branch runs when getImei reports that string.
			if (imei.equals("null")) {
				if (!TextUtils.isEmpty(com.uc.browser.competeincsdk.util.DeviceInfo
						.getMacAddress2()))
					imei = com.uc.browser.competeincsdk.util.DeviceInfo
							.getMacAddress2();
				else
					imei = "867628020522306";
			}
			utdIdValue = imei;
		}

		return utdIdValue;
	}

	@Override
	public Class n() {
		return null;
	}
}
