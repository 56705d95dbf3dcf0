/*
 * Adds the locally stored cloud token to outgoing requests that lack a token header. It reads the
 * token from the preference repository on every request. The request passes through untouched when
 * no token is stored or when a token header is already present. GET requests get the token as a
 * query parameter, and POST requests get it in the query and, for form bodies, also as a form
 * field; other methods proceed unchanged.
 */
package com.cylatec.mv.modules.data.remote.http;

import com.cylatec.mv.modules.data.DataRepository;
import com.cylatec.mv.utils.StringUtils;

import java.io.IOException;
import java.util.Iterator;
import java.util.Set;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;

/**
 * 为未带 token 的请求附加本地保存的 token
 */
public class HttpRequestEncryptInterceptor implements Interceptor {
    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
        Request request = chain.request();
        // Read on every request, so a token saved or cleared after login takes effect on the next
        // call without rebuilding the client.
        String token = DataRepository.getInstance().getmLocalDataRepository().getmPreferenceDataRepository().getCloudToken();
        if (StringUtils.isNull(token)){
            return chain.proceed(request);
        }
        if (!StringUtils.isNull(request.header("token"))) {
            return chain.proceed(request);
        }
        Request.Builder requestBuilder = request.newBuilder();
        HttpUrl.Builder urlBuilder = request.url().newBuilder();
        if ("GET".equals(request.method())) {
            urlBuilder.addQueryParameter("token", token);
            HttpUrl commonParamsUrl = urlBuilder.build();
            Set<String> names = commonParamsUrl.queryParameterNames();
            Iterator iterable = names.iterator();
            while (iterable.hasNext()){
                String key = (String) iterable.next();
                commonParamsUrl.queryParameter(key);
            }
            requestBuilder.url(commonParamsUrl);
        }else  if ("POST".equals(request.method())){
            urlBuilder.addQueryParameter("token", token);
            HttpUrl commonParamsUrl = urlBuilder.build();
            if (request.body() != null  &&  request.body() instanceof FormBody){
                // FormBody cannot be changed in place, so its fields are copied in order into a
                // new builder and token is appended last.
                FormBody.Builder bodyBuilder = new FormBody.Builder();
                FormBody formBody = (FormBody) request.body();
                for (int i=0;i< formBody.size();i++){
                    bodyBuilder.add(formBody.name(i),formBody.value(i));
                }
                bodyBuilder.add("token",token);
                requestBuilder.method(request.method(),bodyBuilder.build());
            }
            requestBuilder.url(commonParamsUrl);
        }
        //返回request对象给下一个调用进行处理或者返回给client的最终结果
        return chain.proceed(requestBuilder.build());
    }
}
