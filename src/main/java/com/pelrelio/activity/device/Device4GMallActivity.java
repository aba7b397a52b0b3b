/*
 * Opens a 4G mall web page for one camera by posting a form-encoded set of account, device, locale
 * and SIM values into a WebView. The caller must set the static deviceParam and pass a non-zero
 * cameraid extra, or the screen finishes at once. deviceParam is cleared in onDestroy, so every
 * launch needs it set again.
 */
package com.pelrelio.activity.device;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.pelrelio.R;
import com.pelrelio.base.BaseActivity;
import com.nordaren.core.model.Xm4GDeviceParam;
import com.nordaren.core.sys.XmSystemImpl;
import com.nordaren.utils.DigestUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Locale;
import java.util.TimeZone;


public class Device4GMallActivity extends BaseActivity {

	private WebView webView;
	private int cameraId;
	/**
	 * Shared static input that buildPostParams reads for the imsi and module serial values.
	 */
	public static Xm4GDeviceParam deviceParam;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_device_4g_mall);
		cameraId = getIntent().getExtras().getInt("cameraid");

		if(deviceParam == null || cameraId == 0){
			finish();
			return;
		}
		setupViews();
		onLoadCancel();
		
	}

	private void setupViews() {
		findViewById(R.id.btn_bar_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				onBackPressed();
			}
		});
		setTitleRes(R.string.macket_4g);
		webView = (WebView) findViewById(R.id.webview);
		
		// Keeps link navigation inside this WebView by loading each clicked URL itself.
		webView.setWebViewClient(new WebViewClient(){

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}
		});
	}

	private void onLoadCancel() {
		
		final String data_post = buildPostParams();
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				webView.postUrl("https://mall.example:20001/Index/DCP_index", data_post.getBytes());
				}
		});
	}
	
	/**
	 * Builds the form body with numbered format arguments; string values pass through enc and
	 * numbers do not. zone is the raw UTC offset in seconds without daylight saving, so UTC+8
	 * gives 28800.
	 */
	private String buildPostParams(){
				String name = XmSystemImpl.getInstance().xmGetCurAccount().getmUsername();
				int id = cameraId;
				String devicetype = XmSystemImpl.getInstance().xmFindDevice(cameraId).getmDevPara();
				String l = Locale.getDefault().getLanguage();
				int pageSign=0;
				int onlineFlag = 1;
				String region = XmSystemImpl.getInstance().xmGetUserLoginCountry();
				String uuid = XmSystemImpl.getInstance().xmFindDevice(cameraId).getmUuid();
				String devicename = XmSystemImpl.getInstance().xmFindDevice(cameraId).getmName();
				int zone = TimeZone.getDefault().getRawOffset() / 1000;
				String imsi = deviceParam.getImsi();
				String modulesn = deviceParam.getCgsn();
				String key = DigestUtils.hourKey();
				String app_id = "YOUR_APP_ID";
				return String.format("name=%1$s&id=%2$s&devicetype=%3$s&app_id=%4$s&l=%5$s&pageSign=%6$s&online=%7$s&region=%8$s&UUID=%9$s&devicename=%10$s&zone=%11$s&imsi=%12$s&modulesn=%13$s&key=%14$s",
						enc(name),id,enc(devicetype),enc(app_id),enc(l),pageSign,onlineFlag,enc(region),enc(uuid),enc(devicename),zone,enc(imsi),enc(modulesn),enc(key));
	}

	/**
	 * String.valueOf turns null into the text "null" before encoding. If UTF-8 were reported
	 * unsupported, the value would be returned unencoded.
	 */
	private static String enc(String v) {
		try {
			return URLEncoder.encode(String.valueOf(v), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return String.valueOf(v);
		}
	}

	@Override
	protected void onDestroy() {
		deviceParam = null;
		super.onDestroy();
	}
}
