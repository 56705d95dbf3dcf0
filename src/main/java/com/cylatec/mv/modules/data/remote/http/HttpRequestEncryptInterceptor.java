package com.cylatec.mv.modules.data.remote.http;

import com.cylatec.mv.modules.data.DataRepository;
import com.cylatec.mv.utils.StringUtils;

import java.io.IOException;
import java.util.Iterator;
import java.util.Set;

import okhttp3.ad;
import okhttp3.af;
import okhttp3.u;
import okhttp3.x;
import okhttp3.y;

/**
 * 为未带 token 的请求附加本地保存的 token
 */
public class HttpRequestEncryptInterceptor implements y {
    @Override
    public af intercept(y.a chain) throws IOException {
        // Leaves the request untouched when no local token exists or a token header is already
        // set.
        ad request = chain.request();
        String token = DataRepository.getInstance().getmLocalDataRepository().getmPreferenceDataRepository().getCloudToken();
        if (StringUtils.isNull(token)){
            return chain.d(request);
        }
        if (!StringUtils.isNull(request.bI("token"))) {
            return chain.d(request);
        }
        ad.a requestBuilder = request.vk();
        x.a urlBuilder = request.sz().tP();
        // For GET the token is added as a query parameter.
        if ("GET".equals(request.method())) {
            urlBuilder.y("token", token);
            x commonParamsUrl = urlBuilder.tY();
            Set<String> names = commonParamsUrl.tM();
            Iterator iterable = names.iterator();
            while (iterable.hasNext()){
                String key = (String) iterable.next();
                commonParamsUrl.bo(key);
            }
            requestBuilder.c(commonParamsUrl);
        }else  if ("POST".equals(request.method())){
            urlBuilder.y("token", token);
            x commonParamsUrl = urlBuilder.tY();
            if (request.body() != null  &&  request.body() instanceof u){
                u.a bodyBuilder = new u.a();
                u formBody = (u) request.body();
                for (int i=0;i< formBody.size();i++){
                    bodyBuilder.q(formBody.cM(i),formBody.cN(i));
                }
                bodyBuilder.q("token",token);
                requestBuilder.a(request.method(),bodyBuilder.tx());
            }
            requestBuilder.c(commonParamsUrl);
        }
        //返回request对象给下一个调用进行处理或者返回给client的最终结果
        return chain.d(requestBuilder.vn());
    }
}
