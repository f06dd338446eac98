package com.sap.gwpa.proxy.connectivity;

/**
 * Marks a successful CSRF fetch for a service URL.
 */
public class CsrfData {
}
