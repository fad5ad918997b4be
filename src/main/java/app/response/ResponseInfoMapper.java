/*
 * Used with flatMap to unwrap a ResponseInfo: a code of 200 emits only its data payload, and any
 * other code becomes an ApiException carrying the code and message.
 */
package app.response;

import com.welvidor.natives.ivp.common.bean.ResponseInfo;
import com.welvidor.natives.ivp.common.http.ApiException;

import rx.Observable;

import rx.functions.Func1;

public class ResponseInfoMapper<T> implements Func1<ResponseInfo<T>, Observable<T>> {

    @Override
    public Observable<T> call(ResponseInfo<T> responseInfo) {
        if (responseInfo.getCode() != 200) {
            return Observable.error(new ApiException(responseInfo.getCode(), responseInfo.getMessage()));
        }

        return Observable.just(responseInfo.getData());
    }
}
