// Stand-in for EasyHttp: the server answered with an HTTP error status.
package com.hjq.http.exception;

public class ResponseException extends HttpException {

    public ResponseException(String message, int code) {
        super(message);
    }
}
