/*
 * Builds one shared, lazily created HttpClient with gzip interceptors, a retry handler and a
 * keep-alive strategy, and fetches GET bodies as strings through a disk cache used for conditional
 * requests. Each cache entry is keyed by a hash of the request URI and pairs the server's
 * Last-Modified value with the body. Both initCache and getHttpClient must run before
 * fetchContent, since the cache and client fields are used without null checks.
 */
package com.netease.navigation.http;

import android.content.Context;

import java.io.IOException;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.params.ConnPerRouteBean;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

import com.netease.navigation.base.constant.types.KeyValuePair;
import com.netease.util.cache.CacheConfig;
import com.netease.util.cache.CacheManager;
import com.netease.util.cache.CacheUtils;
import com.netease.util.cache.ObjectDiskCache;

public class HttpClientManager {

	/**
	 * Null until initCache runs; if it is still null, fetchContentWithCache fails inside its try
	 * block and returns null.
	 */
	private static ObjectDiskCache cache;

	public static void initCache(Context context) {
		// Rebuilds the cache when it was never created or has been closed, so repeated calls are
		// cheap.
		if (cache == null || cache.isClosed()) {
			cache = CacheManager.getObjectCache(context, new CacheConfig());
		}
	}

	private static int maxTotalConnections = 20;
	private static int maxConnectionsPerRoute = 20;
	/**
	 * Package-visible because RetryHandler compares the execution count against it.
	 */
	static int maxRetries = 1;
	/**
	 * 60 * 1000 = 60000 ms, the wait for a free pooled connection.
	 */
	private static long connectionTimeout = 60l * 1000l;
	private static DefaultHttpClient client = null;

	public static synchronized DefaultHttpClient getHttpClient(
			HttpParams httpParams) {
		// Only the first call builds the client; later calls just swap its params and do not
		// rebuild the scheme registry or connection manager.
		if (client == null) {
			// registers the schemes supported by this client.
			SchemeRegistry schemeRegistry = new SchemeRegistry();
			schemeRegistry.register(new Scheme("http", PlainSocketFactory
					.getSocketFactory(), 80));
			schemeRegistry.register(new Scheme("https", SSLSocketFactory
					.getSocketFactory(), 443));

			// Mutates the caller's HttpParams, which then become the client's params.
			ConnManagerParams.setTimeout(httpParams, connectionTimeout);// the
																		// timeout
																		// in
																		// milliseconds
																		// used
																		// when
																		// retrieving
																		// a
																		// connection
																		// from
																		// the
																		// ConnectionManager.
			ConnManagerParams.setMaxConnectionsPerRoute(httpParams,
					new ConnPerRouteBean(maxConnectionsPerRoute)); // the
																	// maximum
																	// number of
																	// connections
																	// allowed
																	// per host
			ConnManagerParams.setMaxTotalConnections(httpParams,
					maxTotalConnections); // The maximum number of connections
											// allowed
			// Set the specified protocol version to use as the same version for
			// HttpClients.
			HttpProtocolParams.setVersion(httpParams, HttpVersion.HTTP_1_1);

			// A thread-safe pool lets the single shared client serve concurrent requests.
			ThreadSafeClientConnManager cm = new ThreadSafeClientConnManager(
					httpParams, schemeRegistry);

			client = new DefaultHttpClient(cm, httpParams);
			client.addRequestInterceptor(new GzipRequestInterceptor());
			client.addResponseInterceptor(new GzipResponseInterceptor());

			RetryHandler handler = new RetryHandler();
			client.setHttpRequestRetryHandler(handler);
			client.setKeepAliveStrategy(new KeepAliveStrategy());
		} else {
			client.setParams(httpParams);
		}
		return client;
	}

	public static String fetchContent(HttpGet uri, Context context) {
		String content = null;
		if (uri != null) {
			content = fetchContentWithCache(uri, context);
		}
		return content;
	}

	private static String fetchContentWithCache(HttpGet uri, Context context) {
		String content = null;
		try {
			String uristring = uri.getURI().toString();
			String hashKey = CacheUtils.hashKey(uristring);
			// Entry key holds the stored Last-Modified value and entry value holds the cached
			// body.
			KeyValuePair keyValuePair = (KeyValuePair) cache.getObject(hashKey);
			String lastModified = null;
			if (keyValuePair != null) {
				lastModified = keyValuePair.key;
				if (lastModified != null) {
					// Turns the GET into a conditional request, so the server may answer 304
					// instead of resending the body.
					uri
							.setHeader("If-Modified-Since", keyValuePair.key);// HTTP
																				// 1.1
																				// 定义了
																				// If-Modified-Since请求头，用于检查服务器上的文件是否比本地版本更新
				}
			}
			// Uses the static client directly, so getHttpClient must have been called first.
			HttpResponse response = client.execute(uri);

			int statusCode = response.getStatusLine().getStatusCode();
			Logger.error("getContent uri " + uristring);

			Logger.error("getContent statuscode " + statusCode);
			switch (statusCode) {
			case HttpStatus.SC_OK:
				HttpEntity entity = response.getEntity();
				if (entity != null) {

					// UTF-8 is only the fallback when the response declares no charset; reading
					// also consumes the entity.
					content = EntityUtils.toString(entity, HTTP.UTF_8);// 获取字符串

					try {
						Header head = response.getLastHeader("Last-Modified");// 获取Last-Modified

						// Without Last-Modified the body cannot be revalidated later, so any old
						// entry is dropped.
						if (head == null) {
							cache.remove(hashKey);
						} else {

							// Empty bodies are never cached, so a later 304 cannot return an empty
							// string from the cache.
							if (content == null || "".equalsIgnoreCase(content))
								cache.remove(hashKey);
							else {
								KeyValuePair keyvaluepair = new KeyValuePair(
										head.getValue(), content);// 缓存Last-Modified对应的字符串
								cache.putObject(hashKey, keyvaluepair);
							}
						}
					} catch (Exception e) {
						// cache failures do not affect the returned content
					}

				}

				break;

			// With a stored entry the cached body is returned; with none, the key is cleared and
			// content stays null.
			case HttpStatus.SC_NOT_MODIFIED: // HTTP/1.1 304 错误号的意思为 “Not
												// Modified”（未被修改）
				if (keyValuePair != null)// 判断上次是否已经缓存
					content = keyValuePair.value;// 使用上次缓存的数据
				else
					cache.remove(hashKey);// 说明上次缓存是有问题的，清除

				break;

			default:
				// This sentinel separates an unexpected status (for example 500) from a network
				// failure, which returns null.
				content = "rest_not_ok";// rest error
				// Consumes the body so the connection can return to the pool.
				EntityUtils.consume(response.getEntity());
				break;
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Null means a null request, an exception, or a 304 with nothing cached.
		return content;
	}

}
