/*
 * Receives the result of ObreLio.orderCheck: trimmed reply text, or failure.
 */
package com.obrelio.main;

public interface ICheckOrderCallback {
	public void onSuccess(String message);
	
	public void onFailed();
}
