/*
 * Tests ObreLio.orderCheck against the local PayService stub, and a single instance of it serves
 * the whole class. The check helper registers a callback, then repeatedly sleeps and idles the
 * main looper so that a callback posted there can run. It returns the first answer, or null if
 * none arrives. Each test calls Initialize first, because the code and key it sets determine
 * whether the service accepts the request.
 */
package com.obrelio.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.obrelio.stub.PayService;

import java.util.ArrayList;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OrderCheckTest {

	/**
	 * Static so that one server, started once in BeforeClass, is shared by every test and stopped
	 * in AfterClass.
	 */
	private static PayService payService;

	private final Activity host = Robolectric.buildActivity(Activity.class).setup().get();

	@BeforeClass
	public static void startPayService() throws Exception {
		payService = new PayService("key");
	}

	@AfterClass
	public static void stopPayService() {
		payService.stop();
	}

	private String check(String orderid) throws InterruptedException {
		List<String> answers = new ArrayList<>();
		ObreLio.getInstance().orderCheck(orderid, new ICheckOrderCallback() {
			public void onSuccess(String message) {
				answers.add(message);
			}

			public void onFailed() {
				answers.add("onFailed");
			}
		});
		// Up to 200 rounds of 50 ms, about 10 seconds, before giving up.
		for (int i = 0; i < 200 && answers.isEmpty(); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return answers.isEmpty() ? null : answers.get(0);
	}

	@Test
	public void answersTheStateOfTheOrder() throws Exception {
		ObreLio.getInstance().Initialize(host, "S001", "key", false);
		// Only O2 is marked paid, so O1 stays unpaid.
		payService.markPaid("O2");
		assertEquals("unpaid", check("O1"));
		assertEquals("paid", check("O2"));
	}

	@Test
	public void keyThatTheServiceDoesNotHoldFails() throws Exception {
		// The service was built with "key", so signing with a different key fails its sign check
		// with 403, which arrives here as onFailed.
		ObreLio.getInstance().Initialize(host, "S001", "other", false);
		assertEquals("onFailed", check("O1"));
	}

	@Test
	public void raceModeThrows() {
		ObreLio.getInstance().Initialize(host, "EID001", "key", true);
		// The call throws before the callback is used, so passing null is enough.
		assertThrows(IllegalArgumentException.class, () -> ObreLio.getInstance().orderCheck("O1", null));
	}
}
