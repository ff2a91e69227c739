/*
 * Learns from ObreLio whether the payment page finished or was left.
 */
package com.obrelio.main;

public interface IPaymentCallback {
	
	public void onOrderFinished();
	public void onOrderNotFinished();
}
