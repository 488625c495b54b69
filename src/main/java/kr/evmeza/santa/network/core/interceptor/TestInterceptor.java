/*
 * Fake OkHttp interceptor that never calls chain.proceed. Every request gets a response built from
 * the current code, content type and body fields, and setCode or setBody changes what later
 * requests receive.
 */
package kr.evmeza.santa.network.core.interceptor;

import android.content.Context;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Protocol;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Answers every request with the configured code and body, without touching the network.
 */
public class TestInterceptor implements Interceptor {
    /**
     * With the defaults, each request gets a 200 response with an empty JSON body.
     */
    private int code = 200;
    private String contentType = "application/json; charset=utf-8";
    private String body = "";

    public TestInterceptor(Context context) {
        // Canned responses need nothing from the context.
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setBody(String contentType, String body) {
        this.contentType = contentType;
        this.body = body;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        // The status text is OK for 2xx codes; a 404 gives "Test response 404".
        return new Response.Builder()
                .request(chain.request())
                .protocol(Protocol.HTTP_1_1)
                .code(code)
                .message(code >= 200 && code < 300 ? "OK" : "Test response " + code)
                .body(ResponseBody.create(MediaType.parse(contentType), body))
                .build();
    }
}
