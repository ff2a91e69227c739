/*
 * Full-screen payment page. On creation it reads the code, key and race flag from SDKConfig and
 * the order from intent extras, then POSTs a signed form to the pay URL in a JavaScript-enabled
 * WebView. Finished page loads are matched by substring to show or hide a progress dialog.
 * Reaching the callback URL closes the activity and reports success through ObreLio, and pressing
 * back closes it and reports not finished.
 */
package com.obrelio.web;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.WindowManager;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.obrelio.main.SDKConfig;
import com.obrelio.main.ObreLio;
import com.obrelio.utils.Encrypt;
import com.obrelio.utils.RHelper;

import org.apache.http.util.EncodingUtils;

@SuppressLint({ "JavascriptInterface", "SetJavaScriptEnabled" })
public class WebviewActivity extends Activity {

	private WebView UnionPayWebView;
	private WebViewClient UnionPayebViewClient;
	private ProgressDialog mProgress;

	private String sCode = "";
	private String orderId = "";
	private boolean isRace=false;
	private String amountValue = "";
	// Fixed currency, used both in the signed string and in the form.
	private static String currencyCode = "CNY";
	private String payCallBackUrl = "";
	private String key = "";
	private String memo="";
	

	// These addresses are matched with String.contains against each loaded URL in onPageFinished.
	private static String payUrl = "https://pay-service.example/pay.aspx";
	private static String msgUrl = "https://pay-service.example/msg.aspx";
	private static String interceptUrl = "https://www.gnete.com/bin/scripts/PayGate/DoTrans.asp";
	private static String jumpPageUrl = "https://www.gnete.com/NetJumpPage.asp";
	private static String BaseHttpUrl = "https://netpay.cmbchina.com/netpayment/BaseHttp.dll";

	private SDKConfig sdkConfig = null;

	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	
	}

	private void dismiss() {
		if (mProgress != null) {
			mProgress.dismiss();
		}
	}

	// Each call shows a new non-cancelable dialog and keeps only the latest in mProgress, the one
	// dismiss closes.
	private void loading() {
		mProgress = new ProgressDialog(this);
		mProgress.setTitle("Loading");
		mProgress.setMessage("Waiting for Server");
		mProgress.setCancelable(false); 
		mProgress.show();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Layout and view ids are looked up by name through RHelper, not through generated R
		// constants.
		setContentView(RHelper.getResourseIdByName(this, "layout", "activity_unionpay_webview"));
		
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// Must precede initWebView and postPayUrl, which both use UnionPayWebView.
		setUpViewComponent();

		sdkConfig = SDKConfig.getInstance();
		sCode = sdkConfig.getScode();
		key = sdkConfig.getKey();
		isRace=sdkConfig.getIsRace();
		Intent intent = getIntent();
		// Extra keys match those set in ObreLio.payOrderRequest.
		orderId = intent.getStringExtra("orderid");
		amountValue = intent.getStringExtra("amount");
		memo=intent.getStringExtra("memo");
		payCallBackUrl = intent.getStringExtra("payCallbackUrl");
	
		initWebView();
		postPayUrl(sCode, orderId, amountValue,memo, payCallBackUrl,key);
	}

	// Back never navigates WebView history; it always leaves and reports not finished.
	public void onBackPressed() {
		goBack();
	}

	private void goBack() {
		finish();
		ObreLio.getInstance().onPayOrderNotFinished();	
	}

	
	private void postPayUrl(String sCode, String orderId, String amountValue,String memo, String payCallBackUrl,String key) {
		
		String rawData=sCode+orderId+amountValue+currencyCode+payCallBackUrl+key;
		String signData=Encrypt.encryptMd5(rawData);
		String postParam = "scode="+sCode+"&orderid="+orderId+"&amount="+amountValue+"&currcode="+currencyCode+ "&memo="+memo +"&callbackurl="+ payCallBackUrl+ "&sign="+ signData;
		UnionPayWebView.postUrl(payUrl,EncodingUtils.getBytes(postParam, "base64"));
	}		

	private void setUpViewComponent() {
		UnionPayWebView = findViewById(RHelper.getResourseIdByName(
				this, "id", "unionPayWebView"));
	}

	private void initWebView() {

		UnionPayebViewClient = new WebViewClient();
		UnionPayWebView.getSettings().setDomStorageEnabled(true);
		UnionPayWebView.setWebChromeClient(new jsWebViewChromeClient());
		UnionPayWebView.getSettings().setJavaScriptEnabled(true);

		UnionPayWebView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				if (url.contains(payCallBackUrl)) {
				}

			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				// Race mode skips the dialog handling and only watches for the callback URL.
				if(isRace==true){
					if(url.contains(payCallBackUrl)){
						finish();
						ObreLio.getInstance().onPayOrderFinished();
						return;
					}
				}
				
				else{
				if (url.contains(interceptUrl)) {
					dismiss();
				} else if (url.contains(msgUrl)) {
					dismiss();

				}  else if (url.contains(jumpPageUrl)) {
					loading();

				}  else if (url.contains(BaseHttpUrl)) {
					dismiss();

				} else if (url.contains(payCallBackUrl)) {
					finish();
					ObreLio.getInstance().onPayOrderFinished();
				}
			
				}
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
			
			}
		});

	}

	// Ignores page titles and leaves JavaScript alert, prompt and confirm to the default
	// WebChromeClient handling.
	private class jsWebViewChromeClient extends WebChromeClient {

		@Override
		public void onReceivedTitle(WebView view, String title) {}

		@Override
		public boolean onJsAlert(WebView view, String url, String message,
				JsResult result) {
			return super.onJsAlert(view, url, message, result);
		}

		@Override
		public boolean onJsPrompt(WebView view, String url, String message,
				String defaultValue, JsPromptResult result) {
			return super.onJsPrompt(view, url, message, defaultValue, result);
		}

		@Override
		public boolean onJsConfirm(WebView view, String url, String message,
				JsResult result) {
			return super.onJsConfirm(view, url, message, result);
		}

	}

}
