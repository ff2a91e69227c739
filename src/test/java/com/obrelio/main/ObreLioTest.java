/*
 * Robolectric tests of ObreLio's argument checks and of the intent that payOrderRequest starts.
 * Each test first calls Initialize on the shared singleton, because the later checks read the
 * code, key and race flag set there. A rejected order must throw IllegalArgumentException with a
 * fixed message and start no activity. A valid order starts WebviewActivity, with the order fields
 * carried as string extras.
 */
package com.obrelio.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.obrelio.web.WebviewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ObreLioTest {

	private static final String CALLBACK = "https://shop.example/paid";

	/**
	 * JUnit creates a new instance for each test method, so every test gets its own resumed host
	 * activity.
	 */
	private final Activity host = Robolectric.buildActivity(Activity.class).setup().get();

	@Test
	public void initializeRejectsEmptyCodeOrKey() {
		assertEquals("Please set sCode", assertThrows(IllegalArgumentException.class,
				() -> ObreLio.getInstance().Initialize(host, "", "key", false)).getMessage());
		assertEquals("Please set key", assertThrows(IllegalArgumentException.class,
				() -> ObreLio.getInstance().Initialize(host, "S001", "", false)).getMessage());
	}

	@Test
	public void payOrderRequestRejectsBadOrdersAndStartsNothing() {
		// In race mode this code is refused; the remaining cases need non-race mode, so Initialize
		// runs again before them.
		ObreLio.getInstance().Initialize(host, "S001", "key", true);
		assertRejected("Wrong scode! Please confirm first", "O1", 1.0, CALLBACK);
		ObreLio.getInstance().Initialize(host, "S001", "key", false);
		// A callback URL that carries a query string is refused.
		assertRejected("Please set callBackUrl correctly", "O1", 1.0, CALLBACK + "?x=1");
		assertRejected("Please set orderId", "", 1.0, CALLBACK);
		// Zero is rejected as well, so an amount must be strictly above 0.0.
		assertRejected("amount cannot be less than 0.0", "O1", 0.0, CALLBACK);
		// None of the rejected calls may have started an activity before throwing.
		assertNull(shadowOf(host).getNextStartedActivity());
	}

	/**
	 * Calls payOrderRequest with a fixed memo and no callback, and expects it to throw with
	 * exactly the given message.
	 */
	private void assertRejected(String message, String orderid, double amount, String callBackUrl) {
		assertEquals(message, assertThrows(IllegalArgumentException.class,
				() -> ObreLio.getInstance().payOrderRequest(host, orderid, amount, "memo", callBackUrl, null)).getMessage());
	}

	@Test
	public void payOrderRequestStartsWebviewActivityWithTheOrder() {
		ObreLio.getInstance().Initialize(host, "S001", "key", false);
		ObreLio.getInstance().payOrderRequest(host, "O1", 12.5, "memo", CALLBACK, null);
		Intent intent = shadowOf(host).getNextStartedActivity();
		assertEquals(WebviewActivity.class.getName(), intent.getComponent().getClassName());
		// Resolves only if the manifest declares WebviewActivity; otherwise resolveActivity
		// returns null.
		assertNotNull(host.getPackageManager().resolveActivity(intent, 0));
		assertEquals("O1", intent.getStringExtra("orderid"));
		// The double 12.5 arrives as the string "12.5".
		assertEquals("12.5", intent.getStringExtra("amount"));
		assertEquals("memo", intent.getStringExtra("memo"));
		assertEquals(CALLBACK, intent.getStringExtra("payCallbackUrl"));
	}
}
