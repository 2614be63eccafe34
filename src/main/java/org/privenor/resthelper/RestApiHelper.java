/*
 * Wraps Apache HttpClient to send form-encoded POST, JSON POST, GET and multipart requests, then
 * reads response bodies into strings or hands back raw streams. The typed helpers build
 * NameValuePair lists from alternating key/value varargs and call a request method that builds the
 * URL, sends the request and reads the body through getASCIIContentFromEntity. They then pass the
 * text to a JSONManipolator, or the stream to a StreamManipolator, and cast the result with the
 * given Class. The bundle methods instead return a RestBundle holding the body, response headers
 * and status code. Failures in sending a request are caught, printed or logged, and become null,
 * or false for the upload. Each request builds its own DefaultHttpClient; no state is shared
 * besides the log tag.
 */
package org.privenor.resthelper;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeader;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.json.JSONException;

public class RestApiHelper
{
	/**
	 * Log tag used only by the two RestBundle methods; the other methods print stack traces or log
	 * under "INFO".
	 */
	private static String TAG = "REST API HELPER";

	/**
	 * Posts the strings as a form to serverURL+APIType with an Accept: application/json header and
	 * returns whatever the parser builds. Only JSONException is caught here, and if the request
	 * fails the parser is handed null.
	 */
	public static Object login(JSONManipolator<?> parser, String serverURL, String APIType,
			String... postKeyValuePairs)
	{
		// Build the key-value pairs
		List<NameValuePair> params = new ArrayList<NameValuePair>(postKeyValuePairs.length / 2);
		// Keys sit at even indexes and values at the next odd ones, so "user","u","pass","p" gives
		// user=u and pass=p. An odd count makes postKeyValuePairs[i + 1] throw
		// ArrayIndexOutOfBoundsException out of the method before any request is sent.
		for (int i = 0; i < postKeyValuePairs.length; i += 2)
			params.add(new BasicNameValuePair(postKeyValuePairs[i], postKeyValuePairs[i + 1]));

		Object result;
		try
		{
			// Execute the request
			String jsonResponse = encodedEntityPOSTRequest(serverURL, APIType, params);

			// Parse the response
			result = parser.handleObject(jsonResponse);
		}
		catch (JSONException e)
		{
			e.printStackTrace();
			result = null;
		}
		return result;
	}

	/**
	 * Sends the same request as login, but a null body skips parsing. Any exception from the
	 * parser or from c.cast, such as a ClassCastException when the parsed object is not a T, is
	 * printed and gives null.
	 */
	public static <T> T jsonEncodedPostRequest(JSONManipolator<?> parser, Class<T> c, String serverURL,
			String APIType, String... postKeyValuePairs)
	{
		// Build the key-value pairs
		List<NameValuePair> params = new ArrayList<NameValuePair>(postKeyValuePairs.length / 2);
		for (int i = 0; i < postKeyValuePairs.length; i += 2)
			params.add(new BasicNameValuePair(postKeyValuePairs[i], postKeyValuePairs[i + 1]));

		// Execute the request
		String jsonResponse = encodedEntityPOSTRequest(serverURL, APIType, params);

		// Parse the response
		if (jsonResponse != null)
		{
			try
			{
				return c.cast(parser.handleObject(jsonResponse));
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}

		return null;
	}

	/**
	 * Posts the form to serverURL as given, with no APIType suffix and no Accept header, then
	 * parses and casts like jsonEncodedPostRequest.
	 */
	public static <T> T jsonPostRequest(JSONManipolator<?> parser, Class<T> c, String serverURL,
			String... postKeyValuePairs)
	{
		// Build the key-value pairs
		List<NameValuePair> params = new ArrayList<NameValuePair>(postKeyValuePairs.length / 2);
		for (int i = 0; i < postKeyValuePairs.length; i += 2)
			params.add(new BasicNameValuePair(postKeyValuePairs[i], postKeyValuePairs[i + 1]));

		// Execute the request
		String jsonResponse = getPOSTRequest(serverURL, params);

		// Parse the response
		if (jsonResponse != null)
		{
			try
			{
				return c.cast(parser.handleObject(jsonResponse));
			}
			catch (Exception ex)
			{
				ex.printStackTrace();
			}
		}

		return null;
	}

	/**
	 * Sends params as an application/x-www-form-urlencoded body and reads the whole response body
	 * as text. Any exception, including a response without an entity, is printed and gives null.
	 */
	private static String getPOSTRequest(String serverURL, List<NameValuePair> params)
	{
		String strRet;

		try
		{
			String strRequest = serverURL;

			HttpClient httpclient = new DefaultHttpClient();

			HttpPost httpPost = new HttpPost(strRequest);

			httpPost.setEntity(new UrlEncodedFormEntity(params));
			httpPost.setHeader("Content-Type", "application/x-www-form-urlencoded");

			HttpResponse response = httpclient.execute(httpPost);
			HttpEntity entity = response.getEntity();
			strRet = getASCIIContentFromEntity(entity);

		}
		catch (Exception ex)
		{
			ex.printStackTrace();
			strRet = null;
		}

		return strRet;
	}

	private static String encodedEntityPOSTRequest(String serverURL, String APIType,
			List<NameValuePair> params)
	{
		String strRet;

		try
		{
			String strRequest = serverURL + APIType;

			HttpClient httpclient = new DefaultHttpClient();

			HttpPost httpPost = new HttpPost(strRequest);

			httpPost.setEntity(new UrlEncodedFormEntity(params));
			httpPost.setHeader("Accept", "application/json");
			httpPost.setHeader("Content-Type", "application/x-www-form-urlencoded");

			HttpResponse response = httpclient.execute(httpPost);
			HttpEntity entity = response.getEntity();
			strRet = getASCIIContentFromEntity(entity);

		}
		catch (Exception ex)
		{
			ex.printStackTrace();
			strRet = null;
		}

		return strRet;
	}

	// ------GET JSON

	public static <T> T jsonGetRequest(JSONManipolator<?> parser, Class<T> c, String serverURL, String APIType,
			String... postKeyValuePairs)
	{
		// Build the key-value pairs
		List<NameValuePair> params = new ArrayList<NameValuePair>(postKeyValuePairs.length / 2);
		for (int i = 0; i < postKeyValuePairs.length; i += 2)
			params.add(new BasicNameValuePair(postKeyValuePairs[i], postKeyValuePairs[i + 1]));

		// Execute the request
		String jsonResponse;
		// Unlike the POST helpers, the varargs here become query parameters. The request, parsing
		// and cast share one try, so a failure at any step is printed and gives null.
		try
		{
			jsonResponse = getJsonFromGETRequest(serverURL, APIType, params);
			if (jsonResponse != null)
				return c.cast(parser.handleObject(jsonResponse));
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		return null;
	}

	/**
	 * Builds serverURL+APIType+"?" plus name=value pairs joined by "&". Values are URL-encoded.
	 * With no params the URL ends in "?". Returns null on any request failure.
	 */
	private static String getJsonFromGETRequest(String serverURL, String APIType, List<NameValuePair> params)
	{
		String strRet;

		String strRequest = serverURL + APIType + "?";

		for (NameValuePair pvPair : params)
			strRequest += pvPair.getName() + "=" + Uri.encode(pvPair.getValue()) + "&";

		// Drops the trailing "&" left by the loop: pairs a=1 and b=2 build "...?a=1&b=2&", which
		// ends as "...?a=1&b=2".
		if (params.size() > 0)
			strRequest = strRequest.substring(0, strRequest.length() - 1);

		// The full URL, query values included, is logged at verbose level before sending.
		Log.v("INFO", "JSONGetRequest: " + strRequest);

		try
		{
			HttpClient httpclient = new DefaultHttpClient();
			HttpContext localContext = new BasicHttpContext();
			HttpGet httpGet = new HttpGet(strRequest);
			httpGet.setHeader("Accept", "application/json");
			HttpResponse response = httpclient.execute(httpGet, localContext);
			HttpEntity entity = response.getEntity();
			strRet = getASCIIContentFromEntity(entity);
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
			strRet = null;
		}

		return strRet;
	}

	/**
	 * Passes params and headers to the public getJsonFromGETRequest, which returns an empty string
	 * rather than null when no stream comes back. So after a failed request the parser gets "" and
	 * the null check does not skip it; an IOException while reading is caught here and gives null.
	 */
	public static <T> T jsonGetRequest(JSONManipolator<?> parser, Class<T> c, String serverURL, String APIType,
			List<NameValuePair> params, List<NameValuePair> headers)
	{

		// Execute the request
		String jsonResponse;
		try
		{
			jsonResponse = getJsonFromGETRequest(serverURL, APIType, params, headers);
			if (jsonResponse != null)
				return c.cast(parser.handleObject(jsonResponse));
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		return null;
	}
	
	/**
	 * Hands the raw content stream to the StreamManipolator instead of reading it into a string;
	 * this method never closes the stream.
	 */
	public static <T> T jsonGetRequest(StreamManipolator<?> parser, Class<T> c, String serverURL, String APIType,
			List<NameValuePair> params, List<NameValuePair> headers)
	{

		// Execute the request
		InputStream jsonResponse;
		try
		{
			jsonResponse = getStreamFromURL(serverURL, APIType, params, headers);
			if (jsonResponse != null)
				return c.cast(parser.handleStream(jsonResponse));
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		return null;
	}

	/**
	 * Sending failures are already caught inside getStreamFromURL, so the declared IOException can
	 * come only from reading the stream, and a null stream becomes "".
	 */
	public static String getJsonFromGETRequest(String serverURL, String APIType, List<NameValuePair> params,
			List<NameValuePair> headers) throws IllegalStateException, IOException
	{
		InputStream jsonResponse = getStreamFromURL(serverURL, APIType, params, headers);
		return getASCIIContentFromEntity(jsonResponse);
	}
	
	
	/**
	 * Returns the unread content stream, and the caller owns it. Null params adds no query. An
	 * empty list leaves a trailing "?". Values are URL-encoded. Example: a=1 and b=2 give
	 * serverURL+APIType+"?a=1&b=2".
	 * Any failure is printed and yields null.
	 */
	public static InputStream getStreamFromURL(String serverURL, String APIType, List<NameValuePair> params,
			List<NameValuePair> headers)
	{
		InputStream strRet;

		String strRequest = serverURL + APIType;
		
		if (params != null)
		{
			strRequest += "?";
			for (NameValuePair pvPair : params)
				strRequest += pvPair.getName() + "=" + Uri.encode(pvPair.getValue()) + "&";

			if (params.size() > 0)
				strRequest = strRequest.substring(0, strRequest.length() - 1);
		}

		Log.v("INFO", "JSONGetRequest: " + strRequest);

		try
		{
			HttpClient httpclient = new DefaultHttpClient();
			HttpContext localContext = new BasicHttpContext();
			HttpGet httpGet = new HttpGet(strRequest);
			// Headers are applied with setHeader, so a repeated name keeps only its last value;
			// null headers adds none.
			if (headers != null)
				for (NameValuePair hvPair : headers)
					httpGet.setHeader(hvPair.getName(), hvPair.getValue());

			HttpResponse response = httpclient.execute(httpGet, localContext);
			HttpEntity entity = response.getEntity();
			// The body is left unread for the caller. A response without an entity throws
			// NullPointerException here, which the catch turns into null.
			strRet = entity.getContent();
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
			strRet = null;
		}

		return strRet;
	}
	
	/**
	 * Posts params as a form body to serverURL as given, with the caller's headers, and returns
	 * the body, response headers and status code together. A null headers list throws in the loop,
	 * which is logged and gives null. Error statuses still produce a bundle; only exceptions give
	 * null.
	 */
	public static RestBundle getBundlePOSTRequest(String serverURL, List<NameValuePair> params, List<NameValuePair> headers)
	{
		try
		{
			String strRequest = serverURL;

			HttpClient httpclient = new DefaultHttpClient();

			HttpPost httpPost = new HttpPost(strRequest);

			httpPost.setEntity(new UrlEncodedFormEntity(params));
			for (NameValuePair hvPair : headers)
				httpPost.setHeader(hvPair.getName(), hvPair.getValue());

			HttpResponse response = httpclient.execute(httpPost);
			HttpEntity entity = response.getEntity();

			// Headers 
			HashMap<String, String> headerPairs = new HashMap<String, String>();

	        // Response headers go into a HashMap, so when a name repeats, as with several
	        // Set-Cookie headers, only the last value is kept.
	        Header[] hs = response.getAllHeaders();
	        for (int ii = 0; ii < hs.length; ii++)
	        {
	        	headerPairs.put(hs[ii].getName(), hs[ii].getValue());
	        }
	        
	        // The body is read in full before the bundle is built, so the returned RestBundle
	        // carries text and no open stream.
	        String body = getASCIIContentFromEntity(entity);
	        
	        return new RestBundle(body, headerPairs, response.getStatusLine().getStatusCode());

		}
		catch (Exception ex)
		{
			Log.e(TAG, ex.toString());
		}

		return null;
	}
	
	/**
	 * The payload is sent unchanged as the JSON body, in UTF-8. A null payload or any request
	 * failure is logged and gives null.
	 */
	public static RestBundle getJsonFromPOSTRequest(String serverURL, String APIType, String payload)
	{
		String strRequest = serverURL + APIType;

		try
		{
			HttpClient httpclient = new DefaultHttpClient();

			HttpPost httpPost = new HttpPost(strRequest);

			// UTF-8 encoding keeps non-ASCII characters in the payload intact, and setContentType
			// labels the entity itself as application/json.
			StringEntity se = new StringEntity(payload.toString(), "UTF-8");
			se.setContentType(new BasicHeader("Content-Type", "application/json"));
			httpPost.setHeader("Accept", "application/json");
			httpPost.setEntity(se);
			HttpResponse response = httpclient.execute(httpPost);
			HttpEntity entity = response.getEntity();
			
			HashMap<String, String> headerPairs = new HashMap<String, String>();

	        Header[] hs = response.getAllHeaders();
	        for (int ii = 0; ii < hs.length; ii++)
	        {
	        	headerPairs.put(hs[ii].getName(), hs[ii].getValue());
	        }
	        
	        
	        // As in getBundlePOSTRequest, any status code yields a bundle, and the body is read in
	        // full before the constructor runs.
	        return new RestBundle(getASCIIContentFromEntity(entity), headerPairs, response.getStatusLine().getStatusCode());
			
		}
		catch (Exception ex)
		{
			Log.e(TAG, ex.toString());
		}

		return null;
	}

	// --------------------------------------------------------- MULTIPART ----------------------------------------------------------------------------------- //
	
	/**
	 * Returns false when the upload failed.
	 */
	public static boolean sendImage(Context context, String url, File image)
	{
		// Sends a multipart POST with a fixed text part "pageId" and the file as "thumbnail". It
		// returns true whenever sending and reading the reply to its end succeed, whatever the
		// status code.
		HttpClient httpClient = new DefaultHttpClient();
		HttpPost httpPost = new HttpPost(url);

		try
		{
			MultipartEntity entity = new MultipartEntity();
			entity.addPart("pageId", new StringBody("102"));
			entity.addPart("thumbnail", new FileBody(image));

			httpPost.setEntity(entity);
			HttpResponse response = httpClient.execute(httpPost);
			BufferedReader reader = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
			StringBuilder strBuilder = new StringBuilder();
			String line = new String();

			while ((line = reader.readLine()) != null)
				strBuilder = strBuilder.append(line);
			reader.close();
			return true;
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
			return false;
		}
		finally
		{
			// Runs after both success and failure, so the client's connections are released after
			// each upload.
			httpClient.getConnectionManager().shutdown();
		}
	}

	/**
	 * Reads the ASCII content of a request entity.
	 * 
	 * @param entity
	 * @return
	 * @throws IllegalStateException
	 * @throws IOException
	 */
	protected static String getASCIIContentFromEntity(HttpEntity entity) throws IllegalStateException, IOException
	{
		// A null entity throws NullPointerException here, and each caller of this overload in the
		// class catches it.
		InputStream in = entity.getContent();
		return getASCIIContentFromEntity(in);
	}

	/**
	 * Reads the whole stream in 4096-byte chunks until read returns no bytes, and decodes the bytes
	 * once at the end. n starts at 1 so at least one read happens. A null stream gives "", not null.
	 */
	protected static String getASCIIContentFromEntity(InputStream in) throws IllegalStateException, IOException
	{
		if (in != null)
		{
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			int n = 1;
			while (n > 0)
			{
				byte[] b = new byte[4096];
				// read returns -1 at end of stream. For example, a 5000-byte body may take reads
				// of 4096 and 904 bytes, then -1 ends the loop.
				n = in.read(b);

				if (n > 0)

					out.write(b, 0, n);
			}
			// ByteArrayOutputStream.toString() decodes with the platform default charset, so
			// despite the method name, non-ASCII bytes follow that charset. The stream is not
			// closed here.
			return out.toString();
		}
		return "";
	}
	
	/**
	 * Result holder for the bundle methods: the response body text, the response headers keyed by
	 * name, and the HTTP status code, all in public mutable fields.
	 */
	public static class RestBundle
	{
		public String body;
		public HashMap<String, String> headers;
		public int statusCode;
		
		public RestBundle(String body, HashMap<String, String> headers, int code)
		{
			this.body = body;
			this.headers = headers;
			this.statusCode = code;
		}
	}

}
