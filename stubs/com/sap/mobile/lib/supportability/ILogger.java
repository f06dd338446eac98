/*
 * Stand-in for the mobile SDK's logger interface, which no reachable registry serves: only the
 * members this library calls.
 */
package com.sap.mobile.lib.supportability;

public interface ILogger {

	void e(String tag, String message);

	void e(String tag, String message, Throwable throwable, String location);

	void i(String tag, String message);
}
