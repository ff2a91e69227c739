/*
 * Singleton entry point of the payment SDK. Initialize stores the merchant code, key and race flag
 * in SDKConfig. payOrderRequest checks an order and opens WebviewActivity with it as intent
 * extras. That activity reports back through onPayOrderFinished or onPayOrderNotFinished to the
 * callback kept from the last payOrderRequest. orderCheck posts a signed status query and hands
 * back the trimmed reply.
 */
package com.obrelio.main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.obrelio.utils.Encrypt;
import com.obrelio.web.WebviewActivity;

import cz.msebera.android.httpclient.Header;

public class ObreLio {

	private Context _context = null;
	private static ObreLio instance = null;
	private IPaymentCallback _paymentCallBack = null;
	
	private static final String checkOrderURL="https://pay-service.example/checkorder.aspx";
	
	private ObreLio() {
		_context = null;
		_paymentCallBack = null;
	}
	
	public static ObreLio getInstance() {
		if (instance == null) {
			synchronized (ObreLio.class) {
				if (instance == null) {
					instance = new ObreLio();
				}
			}
		}
		return instance;
	}
	
	/**
	 * The context is stored before validation, so it is kept even when a missing code or key
	 * throws.
	 */
	public void Initialize(Context context,String sCode,String key,boolean isRace){
		_context = context.getApplicationContext();

		if(sCode==null||sCode.equals("")){
			throw new IllegalArgumentException("Please set sCode");
		}
		else{

		
		if(key==null||key.equals("")){
			throw new IllegalArgumentException("Please set key");
		}
		
		else{
			SDKConfig.getInstance().setScode(sCode);
			SDKConfig.getInstance().setKey(key);
			SDKConfig.getInstance().setIsRace(isRace);
		}

		}
	}
	
	public Context getContext() {
		return  _context;
	}
	
	
	public void payOrderRequest(Activity act,String orderid, double amount,String memo, String payCallBackUrl,IPaymentCallback callBack) {
		
		// Saved before any check, so a call that throws still replaces the earlier callback.
		_paymentCallBack = callBack;
		String sCode=SDKConfig.getInstance().getScode();
		String key=SDKConfig.getInstance().getKey();
		boolean isRace=SDKConfig.getInstance().getIsRace();
		// In race mode the code must start with "EID": "EID123" passes and "S123" throws.
		if(isRace==true){
			if(sCode.startsWith("EID")==false){
				throw new IllegalArgumentException("Wrong scode! Please confirm first");
			}
		}
		if(sCode.equals("")||sCode==null){
			throw new IllegalArgumentException("Please initialize first");
		}
		
		if(key.equals("")||key==null){
		throw new IllegalArgumentException("Please initialize first");
		}
		if(payCallBackUrl==null||payCallBackUrl.equals("")){
			throw new IllegalArgumentException("Please set callBackUrl correctly");
		}
		if(payCallBackUrl.contains("?")){
			throw new IllegalArgumentException("Please set callBackUrl correctly");
		}
		
		if(orderid==null||orderid.equals(""))
		{
			throw new IllegalArgumentException("Please set orderId");
		}
		// Zero is refused as well as negative amounts.
		if(amount<=0.0 ){
			throw new IllegalArgumentException("amount cannot be less than 0.0");
		}
		
	
		Intent intent = new Intent();
		// These keys are the ones WebviewActivity.onCreate reads back; amount travels as text, so
		// 12.5 becomes "12.5".
		intent.putExtra("orderid", orderid);
		intent.putExtra("amount", String.valueOf(amount));
		intent.putExtra("memo", memo);
		intent.putExtra("payCallbackUrl", payCallBackUrl);
		intent.setClass(act, WebviewActivity.class);
		act.startActivity(intent);

	}


	
	/**
	 * Called by WebviewActivity; does nothing without a callback, and the callback stays stored
	 * afterwards.
	 */
	public void onPayOrderFinished() {
		if (_paymentCallBack != null) {
			_paymentCallBack.onOrderFinished();
		}
	}
	
	public void onPayOrderNotFinished() {
		if (_paymentCallBack != null) {
			_paymentCallBack.onOrderNotFinished();
		}
	}
	
	
	public void orderCheck(String orderid,final ICheckOrderCallback checkOrderallBack){
		String scode=SDKConfig.getInstance().getScode();
		String key=SDKConfig.getInstance().getKey();
		boolean isRace=SDKConfig.getInstance().getIsRace();
		if(isRace==true){
			throw new IllegalArgumentException("Don't need to do this when racing");
		}
		// The signature input is code, order id and key joined, so "S1"+"42"+"K" gives "S142K".
		String sign=Encrypt.encryptMd5(scode+orderid+key);
		AsyncHttpClient client = new AsyncHttpClient(80,443);
		client.setTimeout(20000);
		
		RequestParams params=new RequestParams();
		params.put("scode", scode);
		params.put("orderid",orderid);
		params.put("sign",sign);
		
		client.post(checkOrderURL, params, new AsyncHttpResponseHandler() {
			
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] response) {
				// The body is decoded with the platform default charset, then trimmed before
				// handing on.
				String responseStr=new String(response);
				responseStr=responseStr.trim();
				checkOrderallBack.onSuccess(responseStr);
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] response,Throwable throwable) {
				// Any non-success status or transport error ends here, with no detail passed on.
				checkOrderallBack.onFailed();
			}
		});
	}

}
