/*
 * Sends requests through an OkHttpClient with two interceptors: HttpRequestEncryptInterceptor
 * first, then one that captures the request and answers 200 with "{}" itself, so no network is
 * used. Each test stores a token, or none, and then inspects the captured request.
 */
package com.cylatec.mv.modules.data.remote.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.cylatec.mv.AppTestSupport;
import com.cylatec.mv.modules.data.DataRepository;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okio.Buffer;

/** The stored token goes with every API request that does not carry one. */
@RunWith(RobolectricTestRunner.class)
public class HttpRequestEncryptInterceptorTest {

    /**
     * Set by the capturing interceptor on every call; it holds the request exactly as
     * HttpRequestEncryptInterceptor passed it on.
     */
    private Request sent;
    private OkHttpClient client;

    @Before
    public void setUp() throws Exception {
        AppTestSupport.freshApp();
        // Order matters: the capturing interceptor is added second, so it sees the request after
        // the token has been added.
        client = new OkHttpClient.Builder()
                .addInterceptor(new HttpRequestEncryptInterceptor())
                .addInterceptor(chain -> {
                    sent = chain.request();
                    return new Response.Builder().request(sent).protocol(Protocol.HTTP_1_1).code(200).message("OK")
                            .body(ResponseBody.create(MediaType.parse("application/json"), "{}")).build();
                }).build();
    }

    private Request send(Request request) throws Exception {
        // execute runs on this thread, so sent is already set when it returns; close releases the
        // response body.
        client.newCall(request).execute().close();
        return sent;
    }

    private static void storeToken(String token) {
        DataRepository.getInstance().getmLocalDataRepository().getmPreferenceDataRepository().setCloudToken(token);
    }

    @Test
    public void withoutATokenTheRequestGoesUnchanged() throws Exception {
        Request request = new Request.Builder().url("http://127.0.0.1/m/account/getUserInfo?a=1").build();
        // assertSame: with no stored token, the interceptor must forward the very same Request
        // object, not a rebuilt equal one.
        assertSame(request, send(request));
    }

    @Test
    public void aGetCarriesTheTokenAsAQueryParameter() throws Exception {
        storeToken("t1");
        Request out = send(new Request.Builder().url("http://127.0.0.1/m/editor/getVideoData?videoCode=A1").build());
        // The existing query parameter survives next to the added token.
        assertEquals("t1", out.url().queryParameter("token"));
        assertEquals("A1", out.url().queryParameter("videoCode"));
    }

    @Test
    public void aPostedFormCarriesTheTokenAsAField() throws Exception {
        storeToken("t1");
        Request out = send(new Request.Builder().url("http://127.0.0.1/m/editor/logInfo")
                .post(new FormBody.Builder().add("logInfo", "x").build()).build());
        Buffer body = new Buffer();
        out.body().writeTo(body);
        // The token field is appended after the form's existing fields, form-encoded.
        assertEquals("logInfo=x&token=t1", body.readUtf8());
    }

    @Test
    public void aRequestWithATokenHeaderIsLeftAlone() throws Exception {
        storeToken("t1");
        Request out = send(new Request.Builder().url("http://127.0.0.1/m/editor/getMusicList")
                .header("token", "own").build());
        // A request that already has a token header gets no token in its URL, and its header keeps
        // its own value.
        assertNull(out.url().queryParameter("token"));
        assertEquals("own", out.header("token"));
    }
}
