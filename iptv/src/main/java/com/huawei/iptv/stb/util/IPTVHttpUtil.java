/*
 * Fetches a URL through one shared HttpClient and follows 302 redirects by hand. It unzips gzip
 * bodies and flattens the response into a semicolon-separated string that ends with "exception="
 * and "code=" fields. getInstance lazily builds the single instance under a class lock.
 * getHttpResponseByJson runs the redirect loop and reads the body through checkGzippedContent.
 * getXMPPParams builds an EDS query URL and sends it as a GET without the "error=" marker.
 */
package com.huawei.iptv.stb.util;

import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.SocketTimeoutException;
import java.util.HashSet;
import java.util.Set;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;

public final class IPTVHttpUtil {

    private static final String TAG = "IPTVAPP_IPTVHttpUtil";

    private HttpClient httpClient;

    private static IPTVHttpUtil instance;

    private IPTVHttpUtil() {
        // The client comes from the CustomerHttpClient singleton; getHttpResponseByJson fetches it
        // again if it is still null.
        httpClient = CustomerHttpClient.getInstance().getHttpClient();
    }

    public static IPTVHttpUtil getInstance() {
        // Locking on the class for every call keeps two threads from each creating an instance.
        synchronized (IPTVHttpUtil.class) {
            if (instance == null) {
                instance = new IPTVHttpUtil();
            }
            return instance;
        }
    }

    /**
     * Returns null when the entity has no content stream. The value only has to contain "gzip", so
     * "x-gzip" is also unwrapped.
     */
    public InputStream checkGzippedContent(HttpEntity entity) throws IOException {
        InputStream fin = null;
        fin = entity.getContent();
        if (fin != null) {
            Header header = entity.getContentEncoding();
            if (header != null) {
                String headerValue = header.getValue();

                if (headerValue != null) {
                    if (headerValue.contains("gzip")) {
                        fin = new GZIPInputStream(fin);
                    }
                }
            }
        }
        return fin;

    }

    /**
     * 分发HTTP请求 按流程发起相应的HTTP请求
     * 
     * @param url
     * @param report_error
     *            ,boolean, 是否上报
     * @param ispost
     *            ,boolean, 是否使用POST
     * @return 响应内容及exception、code字段
     */
    @SuppressWarnings("deprecation")
    public String getHttpResponseByJson(String url, boolean report_error, boolean ispost) {
        // 出现异常时使用的空结果
        StringBuffer sb = new StringBuffer("");
        String error = "";
        StringBuffer result = null;
        BufferedReader reader = null;
        Log.i(TAG, "url = " + url);
        InputStream fin = null;

        String raddress = url;// 页面地址
        // Starting at 302 makes the redirect loop run at least once.
        int status = HttpStatus.SC_MOVED_TEMPORARILY;// 初始化HTTP状态码
        try {
            if (httpClient == null) {
                httpClient = CustomerHttpClient.getInstance().getHttpClient();
            }

            HttpResponse response = null;
            Set<String> visited = new HashSet<String>();
            /**
             * 由于重定向跳转，需要处理强制302跳转
             * */
            while (status == HttpStatus.SC_MOVED_TEMPORARILY) {
                // Stops when an address repeats. For example, A returns 302 to B and B returns 302
                // to A, so the loop ends holding B's 302 response, and its body is read.
                if (!visited.add(raddress)) {
                    break;
                }
                HttpUriRequest request = null;
                if (ispost) {
                    request = new HttpPost(raddress);
                    response = httpClient.execute(request);
                } else {
                    request = new HttpGet(raddress);
                    response = httpClient.execute(request);
                }
                // Any status other than 302, including 301 or 307, ends the loop, and that
                // response's body becomes the result.
                status = response.getStatusLine().getStatusCode();
                Header[] headers = response.getAllHeaders();
                for (Header header : headers) {
                    Log.d(TAG, "header:key-> " + header.getName() + ";value-> " + header.getValue());
                    // The name match is case-insensitive; if several Location headers arrive, the
                    // last one wins.
                    if (header.getName().equalsIgnoreCase("Location")) {
                        // A 302 without a Location header leaves raddress unchanged, so the next
                        // visited check breaks the loop.
                        raddress = header.getValue();
                    }
                }
            }

            fin = checkGzippedContent(response.getEntity());
            reader = new BufferedReader(new InputStreamReader(fin));
            result = new StringBuffer("");
            String line = null;
            while ((line = reader.readLine()) != null) {
                // Line breaks are replaced by ";", so a body of "a\nb" becomes "a;b;".
                result.append(line + ";");
            }
            Log.e(TAG, result.toString());

            // "error=;" is added only when both the final status is 200 and report_error is set.
            if (status == HttpStatus.SC_OK) {
                if (report_error) {
                    result.append("error=;");
                }
            }
        } catch (Exception e) {
            Log.e(TAG, e.toString());
            // Any body read so far is discarded. A failure before the first response yields
            // "exception=Exception;code=302;", since status keeps its last value.
            error = "Exception";
            result = sb;
        } finally {
            try {
                if (fin != null) {
                    fin.close();
                }
                if (reader != null) {
                    reader.close();
                }
                // Expired pooled connections of the shared client are released after every call;
                // failures here are only logged.
                if (httpClient != null && httpClient.getConnectionManager() != null) {
                    Log.e(TAG, "---------- closeExpiredConnections ");
                    httpClient.getConnectionManager().closeExpiredConnections();
                }

            } catch (Exception e) {
                Log.e(TAG, "Exception : " + e.toString());
            }
        }
        // For example, a 200 response with body "ok" and report_error true returns
        // "ok;error=;exception=;code=200;".
        return result.append("exception=" + error + ";").append("code=" + status + ";").toString();
    }

    /**
     * 从EDS上获取XMPP Server的地址
     * 
     * @param domain
     * @param itvaccount
     * @param mac
     * @return
     * @throws SocketTimeoutException
     */
    public String getXMPPParams(String domain, String itvaccount, String mac) throws SocketTimeoutException {
        StringBuilder url = new StringBuilder();
        // The three arguments are appended as given, and the reply uses the getHttpResponseByJson
        // format without "error=".
        url.append("http://").append(domain).append("/EDS/jsp/getXmppInfo.jsp?itvaccount=").append(itvaccount)
                .append("&mac=").append(mac);
        return getHttpResponseByJson(url.toString(), false, false);
    }
}
