package com.netease.navigation.http;

import java.io.IOException;
import java.net.SocketTimeoutException;

import org.apache.http.HttpEntityEnclosingRequest;
import org.apache.http.HttpRequest;
import org.apache.http.NoHttpResponseException;
import org.apache.http.client.HttpRequestRetryHandler;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.protocol.ExecutionContext;
import org.apache.http.protocol.HttpContext;

final class RetryHandler implements HttpRequestRetryHandler {

	public boolean retryRequest(IOException exception, int executionCount,
			HttpContext context) {
		// executionCount is 1 after the first failure, so with maxRetries = 1 a request is retried
		// at most once.
		if (executionCount > HttpClientManager.maxRetries) {
			// Do not retry if over max retry count
			return false;
		}
		if (exception instanceof NoHttpResponseException
				|| exception instanceof SocketTimeoutException
				|| exception instanceof ConnectTimeoutException) {
			// Retry if the server dropped connection on us
			// or if the connection was timeout
			return true;
		}
		// Other IO failures are retried only for requests without a body, since resending a body
		// may repeat its effect.
		HttpRequest request = (HttpRequest) context
				.getAttribute(ExecutionContext.HTTP_REQUEST);
		if (request instanceof HttpEntityEnclosingRequest) {
			// Do not retry requests that carry an entity
			return false;
		}
		return true;
	}

}
