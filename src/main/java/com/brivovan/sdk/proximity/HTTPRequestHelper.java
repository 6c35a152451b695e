package com.brivovan.sdk.proximity;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.nio.charset.UnsupportedCharsetException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpEntityEnclosingRequest;
import org.apache.http.HttpException;
import org.apache.http.HttpRequest;
import org.apache.http.HttpRequestInterceptor;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.HttpResponseException;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeader;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.protocol.HttpContext;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Internal class that handles the network request infrastructure.
 */
class HTTPRequestHelper {
    /**
     * Every call site passes pieces to Logger's varargs methods, which join them with no
     * separator, so each label carries its own trailing space.
     */
    private final static Logger logger = new Logger(HTTPRequestHelper.class);
    /**
     * Instances built through the public constructor hold the handler from createResponseHandler;
     * execute casts whatever this handler returns to InputStream.
     */
    private final ResponseHandler<?> responseHandler;

    public enum RequestType {
        POST_TYPE,
        GET_TYPE,
        PUT_TYPE,
        DELETE_TYPE,
    }

    /**
     * Accepts any handler, but execute casts its result to InputStream, so a handler returning
     * another type fails there with ClassCastException.
     */
    private HTTPRequestHelper(ResponseHandler<?> responseHandler) {
        this.responseHandler = responseHandler;
    }

    public HTTPRequestHelper(Context context) {
        this(createResponseHandler(context));
    }

    /**
     * Dispatches by type to the form-style methods, passing username and password on for basic
     * auth. Returns null when every attempt timed out.
     */
    public InputStream executeRequest(String userAgent, RequestType type, String baseURL,
                                         String relativeURL, String username, String password,
                                         Map<String, String> headers, Map<String, String> params
    ) throws IOException {
        InputStream response = null;

        String requestUrl;

        if (relativeURL.toLowerCase(Locale.US).startsWith("http://") ||
                relativeURL.toLowerCase(Locale.US).startsWith("https://")) {
            requestUrl = relativeURL;
        } else {
            requestUrl = baseURL + relativeURL;
        }

        logger.d("Sending request with url = ", requestUrl);
        logger.d("Sending request with params = ", params);
        logger.d("Sending request with headers = ", headers);

        // POST and PUT send params as a form body, GET appends them to the query string, and
        // DELETE drops them.
        switch (type) {
            case POST_TYPE:
                response = postForm(userAgent, requestUrl, username, password, headers, params);
                break;
            case GET_TYPE:
                response = get(userAgent, requestUrl, username, password, headers, params);
                break;
            case PUT_TYPE:
                response = putForm(userAgent, requestUrl, username, password, headers, params);
                break;
            case DELETE_TYPE:
                response = delete(userAgent, requestUrl, username, password, headers, params);
                break;
        }

        return response;
    }

    /**
     * Performs a GET operation. Assumes the url is already encoded. Params and headers are
     * encoded keys and values
     *
     * @param url      The base url for the request.
     * @param username required for required security
     * @param password required for required security
     * @param params   The key value pairs of any URL encoded param's.
     * @param headers  The key and value pairs of any extra headers.
     * @return returns the input stream received after the request is performed.
     * @throws IOException
     */
    public InputStream get(String userAgent, String url,
                           String username, String password,
                           Map<String, String> headers, Map<String, String> params) throws IOException {
        logger.d("GET: ", url, " HEAD: ", headers, " PARAM: ", params);
        return executeWithRetry(userAgent, null, url, username, password, headers, params, RequestType.GET_TYPE);
    }

    /**
     * Performs a DELETE operation. Assumes the url is already encoded. Params and headers are
     * encoded keys and values.
     *
     * @param url      The base url for the request.
     * @param username required for required security
     * @param password required for required security
     * @param params   The key value pairs of any URL encoded param's.
     * @param headers  The key and value pairs of any extra headers.
     * @return returns the input stream received after the request is performed.
     * @throws IOException
     */
    public InputStream delete(String userAgent, String url,
                              String username, String password,
                              Map<String, String> headers, Map<String, String> params) throws IOException {
        logger.d("DELETE: ", url, " HEAD: ", headers, " PARAM: ", params);
        return executeWithRetry(userAgent, null, url, username, password, headers, params, RequestType.DELETE_TYPE);
    }

    /**
     * Performs a POST operation. Assumes the url is already encoded. Params and headers are
     * encoded keys and values. This will post the object as a JSON entity
     *
     * @param contentType content type of the object
     * @param url         The base url for the request.
     * @param username    required for required security
     * @param password    required for required security
     * @param params      The JSON object to post.
     * @param headers     The key and value pairs of any extra headers.
     * @return returns the input stream received after the request is performed.
     * @throws IOException
     */
    public InputStream post(String userAgent, String contentType, String url,
                            String username, String password,
                            Map<String, String> headers, JSONObject params) throws IOException {
        logger.d("POST: ", url, " HEAD: ", headers, " PARAM: ", params.toString());
        return executeJsonWithRetry(userAgent, contentType, url, username, password, headers, params, RequestType.POST_TYPE);
    }

    /**
     * Performs a POST operation. Assumes the url is already encoded. Params and headers are
     * encoded keys and values.
     *
     * @param url      The base url for the request.
     * @param username required for required security
     * @param password required for required security
     * @param params   The key value pairs of any URL encoded param's.
     * @param headers  The key and value pairs of any extra headers.
     * @return returns the input stream received after the request is performed.
     * @throws IOException
     */
    public InputStream postForm(String userAgent, String url,
                                String username, String password,
                                Map<String, String> headers, Map<String, String> params) throws IOException {
        logger.d("POST: ", url, " HEAD: ", headers, " PARAM: ", params);
        return executeWithRetry(userAgent, "application/x-www-form-urlencoded", url, username, password, headers, params, RequestType.POST_TYPE);
    }

    /**
     * Performs a PUT operation. Assumes the url is already encoded. Params and headers are
     * encoded keys and values. This will always post a form style entity.
     *
     * @param url      The base url for the request.
     * @param username required for required security
     * @param password required for required security
     * @param params   The key value pairs of any URL encoded param's.
     * @param headers  The key and value pairs of any extra headers.
     * @return returns the input stream received after the request is performed.
     * @throws IOException
     */
    public InputStream putForm(String userAgent, String url,
                               String username, String password,
                               Map<String, String> headers, Map<String, String> params) throws IOException {
        logger.d("PUT: ", url, " HEAD: ", headers, " PARAM: ", params);
        return executeWithRetry(userAgent, "application/x-www-form-urlencoded", url, username, password, headers, params, RequestType.PUT_TYPE);
    }

    /**
     * Executes the HTTP Request allowing the response to be consumed as a stream. If there is a timeout
     * the request is retried a few times before returning a null stream.
     *
     * @param contentType The post content type if anything by null if not.
     * @param url         The base url for the request.
     * @param username    required for required security
     * @param password    required for required security
     * @param headers     The key and value pairs of any extra headers.
     * @param params      The key value pairs of any URL encoded param's.
     * @param type        The type of request to make.
     * @return returns the input stream received after the request is performed.
     * @throws IOException
     */
    private InputStream executeWithRetry(String userAgent, String contentType, String url, String username,
                                         String password, Map<String, String> headers,
                                         Map<String, String> params, RequestType type) throws IOException {

        // The pre-decrement allows two attempts, not three: the loop condition sees 2, then 1, and
        // stops at 0. The log therefore reports "Retrying: 2" and then "Retrying: 1".
        int retryCount = 3;
        InputStream response = null;

        // A null result without an exception also triggers another attempt. Only a connect timeout
        // is retried; any other IOException propagates at once, and after two timeouts the method
        // returns null.
        while ((response == null) && (--retryCount > 0)) {
            try {
                response = doRequest(userAgent, contentType, url, username, password, headers, params, type);
            } catch (ConnectTimeoutException e) {
                logger.e("Timeout. Retrying: " + retryCount, e);
            }
        }

        return response;
    }

    /**
     * Executes the HTTP Request allowing the response to be consumed as a stream. If there is a timeout
     * the request is retried a few times before returning a null stream. This request uses a JSON
     * object as the POST data.
     *
     * @param contentType The post content type if anything by null if not.
     * @param url         The base url for the request.
     * @param username    required for required security
     * @param password    required for required security
     * @param headers     The key and value pairs of any extra headers.
     * @param params      The JSON object containing the data.
     * @param type        The type of request to make.
     * @return returns the input stream received after the request is performed.
     * @throws IOException
     */
    private InputStream executeJsonWithRetry(String userAgent, String contentType, String url, String username,
                                             String password, Map<String, String> headers,
                                             JSONObject params, RequestType type) throws IOException {

        // Same rule as executeWithRetry: at most two attempts, only ConnectTimeoutException is
        // retried, and the result is null if both attempts time out.
        int retryCount = 3;
        InputStream response = null;

        while ((response == null) && (--retryCount > 0)) {
            try {
                response = doJsonRequest(userAgent, contentType, url, username, password, headers, params, type);
            } catch (ConnectTimeoutException e) {
                logger.e("Timeout. Retrying: " + retryCount, e);
            }
        }

        return response;
    }

    /**
     * Performs a request of the given type. Assumes the url is already encoded. Params and headers are
     * encoded keys and values
     *
     * @param url         The base url for the request.
     * @param username    required for required security
     * @param password    required for required security
     * @param headers     The key and value pairs of any extra headers.
     * @param params      The key value pairs of any URL encoded param's.
     * @param type        The type of request to make.
     * @return returns the input stream received after the request is performed.
     * @throws IOException
     */
    private InputStream doRequest(String userAgent, String contentType, String url, String username,
                                  String password, Map<String, String> headers,
                                  Map<String, String> params, RequestType type) throws IOException {

        // A new client is built for every attempt, so connections and credentials never carry over
        // between requests.
        InputStream response = null;

        // Only the connect timeout is set, at 5000 ms; exceeding it raises the
        // ConnectTimeoutException that the retry loops catch.
        BasicHttpParams httpParams = new BasicHttpParams();
        // Always set anyway
        HttpConnectionParams.setConnectionTimeout(httpParams, 5000);
        // The https test is case-sensitive on the literal prefix; only URLs starting with
        // lowercase "https" get LegacyHttpClient.
        DefaultHttpClient httpClient = null;

        // Use Legacy SSL Provider
        if (url.startsWith("https")) {
            logger.d("Using secure http client");
            httpClient = new LegacyHttpClient(httpParams);
        } else {
            httpClient = new DefaultHttpClient(httpParams);
        }

        // Set as a client-wide parameter, so the user agent applies to every request this client
        // sends.
        httpClient.getParams().setParameter("http.useragent", userAgent);

        // Set up any credentials for eh basic auth type security
        if (username != null && password != null) {
            // The credentials apply to any host and realm, and are set only when both username and
            // password are non-null.
            httpClient.getCredentialsProvider()
                    .setCredentials(AuthScope.ANY,
                            new UsernamePasswordCredentials(username, password));
        }

        // Final copy of headers so that they can be available in the HTTPRequestInterceptor
        final Map<String, String> requestHeaders = new HashMap<String, String>();
        // The caller's map is copied, not modified. The copy is taken before Content-Type and
        // Accept-Encoding are put, so those two entries replace a caller value stored under the
        // same key.
        if (headers != null && headers.size() > 0)
            requestHeaders.putAll(headers);

        // Set the content type if necessary
        if (type == RequestType.POST_TYPE || type == RequestType.PUT_TYPE)
            requestHeaders.put("Content-Type", contentType);

        // Indicate that we accept encoded content
        requestHeaders.put("Accept-Encoding", "gzip");

        // Add the headers to every request that does not already carry them
        if (requestHeaders.size() > 0) {
            // Adds only the headers the request does not already carry, so a header set directly
            // on the request wins over this map. Accept-Encoding is always in the map, so this
            // branch always runs.
            HttpRequestInterceptor interceptor = new HttpRequestInterceptor() {
                public void process(HttpRequest request, HttpContext context)
                        throws HttpException, IOException {
                    for (String key : requestHeaders.keySet()) {
                        if (!request.containsHeader(key)) {
                            request.addHeader(key, requestHeaders.get(key));
                        }
                    }
                }
            };

            httpClient.addRequestInterceptor(interceptor);
        }

        switch (type) {
            case POST_TYPE:
                HttpPost post = new HttpPost(url);
                addParams(post, params);
                response = execute(httpClient, post);
                break;
            case GET_TYPE:
                StringBuilder getBuilder = new StringBuilder(url);

                // Keys and values are appended unencoded, in the map's iteration order, and the
                // trailing "&" is removed. Example: {a=1, b=2} on "/x" gives "/x?a=1&b=2".
                if (params != null && params.size() > 0) {
                    getBuilder.append("?");

                    for (Map.Entry<String, String> eParam : params.entrySet()) {
                        getBuilder.append(eParam.getKey()).append("=").
                                append(eParam.getValue()).append("&");
                    }
                    getBuilder.deleteCharAt(getBuilder.length() - 1);
                }
                HttpGet httpGet = new HttpGet(getBuilder.toString());
                response = execute(httpClient, httpGet);
                break;
            case PUT_TYPE:
                HttpPut put = new HttpPut(url);
                addParams(put, params);
                response = execute(httpClient, put);
                break;
            // DELETE sends neither params nor a body.
            case DELETE_TYPE:
                HttpDelete httpDelete = new HttpDelete(url);
                response = execute(httpClient, httpDelete);
                break;
            default:
                // We should never get here really
                throw new RuntimeException();
        }
        return response;
    }

    /**
     * Performs a request of the given type with a JSON body. Assumes the url is already encoded.
     * Headers are encoded keys and values
     *
     * @param url         The base url for the request.
     * @param username    required for required security
     * @param password    required for required security
     * @param headers     The key and value pairs of any extra headers.
     * @param body        The JSON object to send as a body (POST/PUT SUPPORT only)
     * @param type        The type of request to make.
     * @return returns the input stream received after the request is performed.
     * @throws IOException
     */
    private InputStream doJsonRequest(String userAgent, String contentType, String url, String username,
                                      String password, Map<String, String> headers,
                                      JSONObject body, RequestType type) throws IOException {

        // The client and headers are built the same way as in doRequest; only the handling of the
        // JSON body differs.
        InputStream response = null;

        BasicHttpParams httpParams = new BasicHttpParams();
        // Always set anyway
        HttpConnectionParams.setConnectionTimeout(httpParams, 5000);
        DefaultHttpClient httpClient = null;

        // Use Legacy SSL Provider
        if (url.startsWith("https")) {
            logger.d("Using secure http client");
            httpClient = new LegacyHttpClient(httpParams);
        } else {
            httpClient = new DefaultHttpClient(httpParams);
        }

        httpClient.getParams().setParameter("http.useragent", userAgent);

        // Set up any credentials for eh basic auth type security
        if (username != null && password != null) {
            httpClient.getCredentialsProvider()
                    .setCredentials(AuthScope.ANY,
                            new UsernamePasswordCredentials(username, password));
        }

        // Final copy of headers so that they can be available in the HTTPRequestInterceptor
        final Map<String, String> requestHeaders = new HashMap<String, String>();
        if (headers != null && headers.size() > 0)
            requestHeaders.putAll(headers);

        // Set the content type if necessary
        if (type == RequestType.POST_TYPE || type == RequestType.PUT_TYPE)
            requestHeaders.put("Content-Type", contentType);

        // Indicate that we accept encoded content
        requestHeaders.put("Accept-Encoding", "gzip");

        if (requestHeaders.size() > 0) {
            HttpRequestInterceptor interceptor = new HttpRequestInterceptor() {
                public void process(HttpRequest request, HttpContext context)
                        throws HttpException, IOException {
                    for (String key : requestHeaders.keySet()) {
                        if (!request.containsHeader(key)) {
                            request.addHeader(key, requestHeaders.get(key));
                        }
                    }
                }
            };

            httpClient.addRequestInterceptor(interceptor);
        }

        switch (type) {
            case POST_TYPE:
                HttpPost post = new HttpPost(url);
                addJsonBody(post, body);
                response = execute(httpClient, post);
                break;
            case GET_TYPE:
                StringBuilder getBuilder = new StringBuilder(url);

                // For GET, each JSON member becomes an unencoded key=value pair using the value's
                // toString, and a value that cannot be read is sent as the text null. Example:
                // {"a":1} on "/x" gives "/x?a=1".
                if (body != null && body.length() > 0) {
                    getBuilder.append("?");
                    Iterator<String> keys = body.keys();

                    while (keys.hasNext()) {
                        String key = keys.next();
                        getBuilder.append(key).append("=");

                        try {
                            getBuilder.append(body.get(key).toString());
                        } catch (JSONException e) {
                            getBuilder.append("null");
                            e.printStackTrace();
                        }

                        getBuilder.append("&");
                    }
                    getBuilder.deleteCharAt(getBuilder.length() - 1);
                }
                HttpGet httpGet = new HttpGet(getBuilder.toString());
                response = execute(httpClient, httpGet);
                break;
            case PUT_TYPE:
                HttpPut put = new HttpPut(url);
                addJsonBody(put, body);
                response = execute(httpClient, put);
                break;
            // The JSON body is not sent for DELETE.
            case DELETE_TYPE:
                HttpDelete httpDelete = new HttpDelete(url);
                response = execute(httpClient, httpDelete);
                break;
            default:
                // We should never get here really
                throw new RuntimeException();
        }
        return response;
    }

    /**
     * Adds the parameters as form entity data to teh POST or PUT methods.
     *
     * @param httpRequest The POST or PUT entity enclosing request.
     * @param params      The key value pair of parameters.
     */
    private void addParams(HttpEntityEnclosingRequest httpRequest, Map<String, String> params) {
        // A null or empty map leaves the request without an entity. Values are form-encoded as
        // UTF-8; if that encoding is rejected, the error is only logged and the request goes out
        // with no body.
        List<NameValuePair> paramList = null;

        logger.d("Processing Params: ", params);

        if (params != null && params.size() > 0) {
            paramList = new ArrayList<NameValuePair>(params.size());
            final Iterator<Map.Entry<String, String>> paramIterator = params.entrySet().iterator();
            Map.Entry<String, String> eParam;
            while (paramIterator.hasNext()) {
                eParam = paramIterator.next();
                logger.d("Param: ", eParam.getKey(), " : ", eParam.getValue());
                paramList.add(new BasicNameValuePair(eParam.getKey(), eParam.getValue()));
            }
        }

        if (paramList != null) {
            try {
                httpRequest.setEntity(new UrlEncodedFormEntity(paramList, "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                logger.e("Unsupported Encoding", e);
            }
        }
    }

    /**
     * Adds the JSON object as the entity of the POST or PUT methods.
     *
     * @param httpRequest The POST or PUT entity enclosing request.
     * @param params      The JSON object.
     */
    private void addJsonBody(HttpEntityEnclosingRequest httpRequest, JSONObject params) {
        // A null or empty JSON object adds no body. The entity's own content type is always
        // application/json, whatever contentType was passed to post.
        logger.d("Processing Params: ", params);

        if (params != null && params.length() > 0) {
            try {
                StringEntity entity = new StringEntity(params.toString(), "UTF-8");
                entity.setContentType(new BasicHeader("Content-Type", "application/json"));
                httpRequest.setEntity(entity);
            } catch (UnsupportedCharsetException e) {
                logger.e("Unsupported Encoding", e);
            }
        }
    }

    /**
     * Performs the defined request http operation.
     *
     * @param httpclient  The client to use for the request
     * @param httpRequest The HttpRequestBase to perform.
     * @return returns the input stream received after the request is performed.
     * @throws IOException
     */
    private InputStream execute(HttpClient httpclient, HttpRequestBase httpRequest) throws IOException {
        // Returns the handler's stream. On a protocol error it falls back to the raw entity
        // content when a response exists, and rethrows only when there is no stream and the status
        // is not 200.
        InputStream responseStream = null;
        logger.d("Executing: " + httpRequest);

        HttpResponse response = null;
        try {
            response = httpclient.execute(httpRequest);

            responseStream = (InputStream) responseHandler.handleResponse(response);
        } catch (ClientProtocolException e) {
            logger.d("Caught protocol exception", e);

            // Try and get the response anyway
            if (response != null) {
                HttpEntity entity = response.getEntity();

                if (entity != null) {
                    // This fallback stream is not gzip-decoded, unlike the one the response
                    // handler returns.
                    try {
                        responseStream = entity.getContent();
                        logger.d("Got response stream anyway.");
                    } catch (Exception ex) {
                        logger.w("Unable to convert response to stream.");
                    }
                }
            }

            // A protocol error that carries no status counts as 200 and is never rethrown. For
            // example, when httpclient.execute itself throws ClientProtocolException, response
            // stays null and null is returned.
            int statusCode = HttpStatus.SC_OK;
            if (e instanceof HttpResponseException) {
                statusCode = ((HttpResponseException) e).getStatusCode();
            }

            // Check to see if we can return the InputStream
            checkStatus(statusCode, responseStream, e);
        }
        return responseStream;
    }

    /**
     * Most requests will use an input stream as a return value, however, some requests
     * will be empty. IF we get an exception, just return a null stream.
     *
     * @param statusCode   The HTTP Statuscode from the request
     * @param responseData The InputStream of data
     * @param e            The IOException that is supposed to be handled by the observer
     * @throws IOException This exception is thrown if there literally is not data and it isn't because the operation returned a 200 response code (successful)
     */
    private static void checkStatus(int statusCode, InputStream responseData, IOException e) throws IOException {
        logger.d("Checking status: ", statusCode, " : ", responseData, " : ", e);

        // Only a missing stream combined with a non-200 status is an error. A 404 with a body
        // returns the body; a 404 without one rethrows e.
        if (responseData == null && statusCode != HttpStatus.SC_OK) {
            logger.d("No stream or bad status. Re throwing.");
            throw e;
        }
    }

    /**
     * Creates a standard response handler. This will create InputStream from the response data if it can.
     *
     * @return ResponseHandler that returns an InputStream from the response data
     */
    public static ResponseHandler<InputStream> createResponseHandler(final Context context) {

        // The handler returns the body stream for every status, including 4xx and 5xx, because
        // checkStatus only throws when the stream is null.
        return new ResponseHandler<InputStream>() {

            @Override
            public InputStream handleResponse(HttpResponse response)
                    throws ClientProtocolException, IOException {
                return parseResponse(response);
            }

            public InputStream parseResponse(HttpResponse response) throws IOException {

                // Response status code
                int statusCode = response.getStatusLine().getStatusCode();

                HttpEntity entity = response.getEntity();
                if (entity == null) {
                    // This is a plain IOException, not a ClientProtocolException, so it passes
                    // straight out of execute and is not retried.
                    throw new IOException(context.getString(R.string.server_empty_response));
                }

                InputStream inStream = entity.getContent();
                Header contentEncoding = response.getFirstHeader("Content-Encoding");
                // The stream is decompressed only when Content-Encoding is exactly "gzip"; any
                // other value, or another letter case, returns the raw bytes.
                if (contentEncoding != null && contentEncoding.getValue().equals("gzip")) {
                    inStream = new GZIPInputStream(inStream);
                }

                checkStatus(statusCode, inStream, null);
                return inStream;
            }
        };
    }
}
