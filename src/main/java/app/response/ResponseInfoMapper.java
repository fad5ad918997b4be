package app.response;

import com.welvidor.natives.ivp.common.bean.ResponseInfo;
import com.welvidor.natives.ivp.common.http.ApiException;

import fq.g_2;

import fu.p_2;

public class ResponseInfoMapper<T> implements p_2<ResponseInfo<T>, g_2<T>> {

    @Override
    public g_2<T> a(ResponseInfo<T> responseInfo) {
        // Any code other than 200 becomes an ApiException with the server's code and message, and
        // getData is never read.
        if (responseInfo.getCode() != 200) {
            return g_2.a(new ApiException(responseInfo.getCode(), responseInfo.getMessage()));
        }

        return g_2.a(responseInfo.getData());
    }
}
