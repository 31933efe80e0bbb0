/*
 * Receives the outcome of the exit confirmation dialog shown by GALoginSdk.exit.
 */
package com.belvonia.loginsdk;

public interface GAExit {

	public void oncancel();
	
	public void onsuccessful();

}
