/*
 * Shared helpers for the request classes: two ways to build a JSON request body, and a Builder
 * that chains optional mapping steps onto a raw response Observable and then applies subscribe and
 * observe schedulers. build() runs the mapping steps in a fixed order, and each step must accept
 * what the previous one emits.
 */
package request;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.welvidor.natives.ivp.common.bean.ImiRequestBean;
import com.welvidor.natives.ivp.common.util.ProtocolUtils;

import okhttp3.RequestBody;
import okhttp3.MediaType;

import rx.Observable;
import rx.Scheduler;

import rx.android.schedulers.AndroidSchedulers;

import rx.schedulers.Schedulers;

import java.util.HashMap;

import org.json.JSONObject;

import app.response.JsonResponseMapper;
import app.response.ResponseInfoMapper;
import response.ResultMapper;
import app.response.StringToJsonMapper;

public abstract class BaseRequest {


    public static RequestBody toRequestBody(HashMap hashMap) {
        Gson gson = new GsonBuilder().disableHtmlEscaping().create();
        ImiRequestBean requestBody = new ImiRequestBean();
        requestBody.setRequeststamp(ProtocolUtils.generateTimestampId());
        requestBody.setData(hashMap);
        return RequestBody.create(MediaType.parse("application/json; charset=utf-8"),
                gson.toJson(requestBody));
    }

    /**
     * Sends the JSONObject text as it is, with no requeststamp envelope.
     */
    public static RequestBody toRequestBody(JSONObject jsonObject) {
        return RequestBody.create(MediaType.parse("application/json; charset=utf-8"),
                jsonObject.toString());
    }

    /**
     * Flags start false and schedulers start null; build() reads them once, so set them all before
     * calling it.
     */
    public static class Builder {
        private Observable observable;
        private boolean mapResult;
        private boolean unwrapJson;
        private boolean parseString;
        private boolean unwrapInfo;
        private Scheduler subscribeScheduler;
        private Scheduler observeScheduler;

        public Builder(Observable observable) {
            this.observable = observable;
        }

        /**
         * Returns void, unlike the with* methods, so it cannot be chained.
         */
        public void setObserveScheduler(Scheduler observeScheduler) {
            this.observeScheduler = observeScheduler;
        }

        public void setSubscribeScheduler(Scheduler subscribeScheduler) {
            this.subscribeScheduler = subscribeScheduler;
        }

        public Builder withUnwrapInfo() {
            this.unwrapInfo = true;
            return this;
        }

        public Builder withMapResult() {
            this.mapResult = true;
            return this;
        }

        public Builder withUnwrapJson() {
            this.unwrapJson = true;
            return this;
        }

        public Builder withParseString() {
            this.parseString = true;
            return this;
        }

        /**
         * The order is fixed whatever order the with* calls came in: String to JSONObject,
         * ResponseInfo unwrap, ResultMapper, then the code check on a JSONObject. Example:
         * withMapResult().withUnwrapJson() feeds ResultMapper's output into JsonResponseMapper, so
         * that output must be a JSONObject. build() also reassigns the observable field, so a
         * second build stacks the operators again.
         */
        public Observable build() {
            if (parseString) {
                observable = observable.map(new StringToJsonMapper());
            }

            if (unwrapInfo) {
                observable = observable.flatMap(new ResponseInfoMapper());
            }

            if (mapResult) {
                observable = observable.map(new ResultMapper());
            }

            if (unwrapJson) {
                observable = observable.flatMap(new JsonResponseMapper());
            }

            // Without explicit schedulers, Schedulers.io() and AndroidSchedulers.mainThread() are used.
            if (subscribeScheduler != null) {
                observable = observable.subscribeOn(subscribeScheduler);
            } else {
                observable = observable.subscribeOn(Schedulers.io());
            }

            if (observeScheduler != null) {
                observable = observable.observeOn(observeScheduler);
            } else {
                observable = observable.observeOn(AndroidSchedulers.mainThread());
            }

            return observable;
        }
    }
}
