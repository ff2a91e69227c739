/*
 * Drives WebviewActivity from the intent that payOrderRequest starts. A shadow WebView records
 * postUrl instead of loading the page. Tests read back the posted form, and they simulate page
 * loads by calling onPageFinished on the activity's WebViewClient. The outcomes list shows which
 * IPaymentCallback method ran.
 */
package com.obrelio.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebView;

import com.obrelio.main.IPaymentCallback;
import com.obrelio.main.ObreLio;
import com.obrelio.utils.RHelper;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = WebviewActivityTest.ShadowPostingWebView.class)
public class WebviewActivityTest {

	private static final String CALLBACK = "https://shop.example/paid";

	/**
	 * Registered through Config, so every WebView in these tests posts into these fields instead
	 * of loading.
	 */
	@Implements(WebView.class)
	public static class ShadowPostingWebView extends ShadowWebView {
		String postedUrl;
		byte[] postedData;

		@Implementation
		protected void postUrl(String url, byte[] postData) {
			postedUrl = url;
			postedData = postData;
		}
	}

	/**
	 * Collects callback calls in the order they happen; each test gets a fresh list.
	 */
	private final List<String> outcomes = new ArrayList<>();

	/**
	 * Initializes the singleton, captures the intent that payOrderRequest starts on the host, and
	 * launches WebviewActivity from that intent.
	 */
	private WebviewActivity startPay(String sCode, boolean isRace) {
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		ObreLio.getInstance().Initialize(host, sCode, "key", isRace);
		ObreLio.getInstance().payOrderRequest(host, "O1", 12.5, "memo", CALLBACK, new IPaymentCallback() {
			public void onOrderFinished() {
				outcomes.add("finished");
			}

			public void onOrderNotFinished() {
				outcomes.add("not finished");
			}
		});
		return Robolectric.buildActivity(WebviewActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
	}

	private WebView webView(Activity activity) {
		// Finds the activity's WebView by its id name, which is resolved through RHelper.
		return activity.findViewById(RHelper.getResourseIdByName(activity, "id", "unionPayWebView"));
	}

	private void pageFinished(Activity activity, String url) {
		WebView webView = webView(activity);
		shadowOf(webView).getWebViewClient().onPageFinished(webView, url);
	}

	@Test
	public void postsTheSignedOrderToThePayPage() {
		ShadowPostingWebView webView = Shadow.extract(webView(startPay("S001", false)));
		assertEquals("https://pay-service.example/pay.aspx", webView.postedUrl);
		// The field order and the fixed 32-character sign are part of this assertion, so changing
		// the signed fields or the key changes the expected body.
		assertEquals("scode=S001&orderid=O1&amount=12.5&currcode=CNY&memo=memo&callbackurl=" + CALLBACK
				+ "&sign=242be44fb1b90451130556057153d79f", new String(webView.postedData, StandardCharsets.UTF_8));
	}

	@Test
	public void jumpPageShowsProgressAndCallbackPageFinishesTheOrder() {
		WebviewActivity activity = startPay("S001", false);
		// Loading the jump-page URL should leave a progress dialog showing.
		pageFinished(activity, "https://www.gnete.com/NetJumpPage.asp?id=1");
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		// The callback URL with a query string appended still finishes the activity and reports
		// finished exactly once.
		pageFinished(activity, CALLBACK + "?orderid=O1");
		assertTrue(activity.isFinishing());
		assertEquals(List.of("finished"), outcomes);
	}

	@Test
	public void backKeyLeavesTheOrderNotFinished() {
		WebviewActivity activity = startPay("S001", false);
		// Pressing back closes the page and reports not finished.
		activity.onBackPressed();
		assertTrue(activity.isFinishing());
		assertEquals(List.of("not finished"), outcomes);
	}

	@Test
	public void raceModeCallbackPageFinishesTheOrder() {
		WebviewActivity activity = startPay("EID001", true);
		// In race mode, the bare callback URL also finishes the order.
		pageFinished(activity, CALLBACK);
		assertTrue(activity.isFinishing());
		assertEquals(List.of("finished"), outcomes);
	}
}
