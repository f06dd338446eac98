/*
 * Holds a form's target URL and a map of POST parameters, and joins those parameters into a
 * key=value body.
 */
package com.sap.gwpa.proxy.connectivity;

import java.util.HashMap;
import java.util.Map;

public class FormData
{	

	private String url;	
	private Map<String,String> postBodyParameters;
	
	
	public FormData()
	{
		this.postBodyParameters = new HashMap<String, String>();
	}
	
	public String getUrl()
	{
		return url;
	}
	public void setUrl(String url)
	{
		this.url = url;
	}
	
	public Map<String,String> getPostBodyParameters()
	{
		return postBodyParameters;
	}
	public void setPostBodyParameters(Map<String,String> postBodyParameters)
	{
		this.postBodyParameters = postBodyParameters;
	}
	
	public String getBodyFromParameters()
	{
		StringBuilder sb = new StringBuilder();		

		for (String key : this.postBodyParameters.keySet()) 
		{
			if(sb.length() > 0)
			{
				sb.append("&");
			}
			// Keys and values go in unencoded, in the map's iteration order: {a=1, b=2} may give
			// a=1&b=2 or b=2&a=1, and a null value gives a=null.
			sb.append(String.format("%s=%s", key, this.postBodyParameters.get(key)));
		}		
		return sb.toString();
	}
	
	
}
