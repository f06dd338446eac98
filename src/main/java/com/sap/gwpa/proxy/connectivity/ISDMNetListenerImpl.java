/*
 * Listener that logs an error on failure and, on success, reads the response entity as UTF-8 text
 * on a new thread, without keeping the string. The Context is only stored and returned by its
 * accessors.
 */
package com.sap.gwpa.proxy.connectivity;

import android.content.Context;

import com.sap.mobile.lib.request.INetListener;
import com.sap.mobile.lib.request.IRequest;
import com.sap.mobile.lib.request.IRequestStateElement;
import com.sap.mobile.lib.request.IResponse;
import com.sap.mobile.lib.supportability.Logger;

import java.io.IOException;

import org.apache.http.ParseException;
import org.apache.http.util.EntityUtils;

public class ISDMNetListenerImpl implements INetListener
{
	private Context context;
	
	private Logger logger;
	
	public ISDMNetListenerImpl(Context context)
	{
		setContext(context);
		this.logger = new Logger();
	}

	@Override
	public void onError(IRequest request, IResponse response,
			IRequestStateElement requestStateElement) {
		logger.e("ISDMNetListener","ERROR");

	}

	@Override
	public void onSuccess(IRequest request, final IResponse httpResponse) {

		// Reading happens off the callback thread, so a large or slow body does not block it;
		// parse and I/O failures are only printed.
		new Thread() {
			public void run() {
				try {
					EntityUtils.toString(httpResponse.getEntity(), "UTF-8");
				} catch (ParseException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}.start();
	}

	public void setContext(Context context) {
		this.context = context;
	}
	
	public Context getContext() {
		return this.context;
	}
	
}
