// Stand-in for EasyHttp: a request api object; its path is joined to the configured server.
package com.hjq.http.config;

public interface IRequestApi {
    /** The path of the request (a full http(s) address is used as it is). */
    String getApi();
}
