/*
 * Posts the params map as a UTF-8 form to a URL and returns the body of a 200 response as a
 * string, otherwise null. A new client with 15-second connect and read timeouts is built for each
 * call, and a "Cookie" entry in the map also feeds the Cookie header.
 */
package com.priritro.huanxiang_3jidisdk.core;

import android.text.TextUtils;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

public class HttpPoster {
	/**
	 * A SocketTimeoutException is logged and gives null; any other IOException from execute or
	 * from reading the body is thrown to the caller.
	 */
	public static String post(String url,String id , Map<String, String> params) throws IOException {
		String result = null;
		HttpParams httpParameters = new BasicHttpParams();

		// Set the timeout in milliseconds until a connection is established.
		int timeoutConnection = 15000;
		HttpConnectionParams.setConnectionTimeout(httpParameters,
				timeoutConnection);
		// Set the default socket timeout (SO_TIMEOUT)
		// in milliseconds which is the timeout for waiting for data.
		int timeoutSocket = 15000;
		HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);

		HttpClient client = new DefaultHttpClient(httpParameters);

		HttpPost post = new HttpPost(url);
		// With a null or empty map no entity and no Cookie header are set, so the POST goes out
		// with no body.
		if (params != null && params.size() > 0) {
			List<BasicNameValuePair> nameValuePairs = new ArrayList<BasicNameValuePair>();
			String jsessionid = null;
			for (String key : params.keySet()) {
				// The "Cookie" entry is not removed, so its value is sent as a form field as well
				// as in the header.
				if(TextUtils.equals("Cookie",key)){
					jsessionid= params.get(key);
				}
				nameValuePairs
						.add(new BasicNameValuePair(key, params.get(key)));

			}
			post.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
			post.setHeader("Cookie", "JSESSIONID ="+jsessionid);
		}

		HttpResponse response;
		try{
			response = client.execute(post);
			// Any status other than 200, including other 2xx codes, leaves result null.
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				System.out.println("http返回值："+response.getStatusLine().getStatusCode());
				HttpEntity entity = response.getEntity();
				result = EntityUtils.toString(entity);

				if (entity != null) {
					entity.consumeContent();
				}
			}else{
				System.out.println("http返回值："+response.getStatusLine().getStatusCode());
				if(params != null){
					// only the parameter names are logged, values may hold session ids or passwords
					System.out.println("params:"+params.keySet().toString());
				}
			}
		}catch(SocketTimeoutException sToe){
			System.out.println("请求超时，请重新请求！");
		}
		return result;
	}
}
