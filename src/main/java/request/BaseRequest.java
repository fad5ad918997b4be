package request;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.welvidor.natives.ivp.common.bean.ImiRequestBean;
import com.welvidor.natives.ivp.common.util.ProtocolUtils;

import fc.ac_2;
import fc.w_2;

import fq.g_2;
import fq.j_2;

import ft.a_2;

import gf.c_2;

import java.util.HashMap;

import org.json.JSONObject;

import app.response.JsonResponseMapper;
import app.response.ResponseInfoMapper;
import response.ResultMapper;
import app.response.StringToJsonMapper;

public abstract class BaseRequest {


    /**
     * Wraps the map in an ImiRequestBean with a fresh requeststamp per call and sends it as UTF-8
     * JSON.
     */
    public static ac_2 toRequestBody(HashMap hashMap) {
        Gson gson = new GsonBuilder().h().create();
        ImiRequestBean requestBody = new ImiRequestBean();
        requestBody.setRequeststamp(ProtocolUtils.generateTimestampId());
        requestBody.setData(hashMap);
        return ac_2.a(w_2.a("application/json; charset=utf-8"),
                gson.toJson(requestBody));
    }

    /**
     * Sends the object as is, without the ImiRequestBean wrapper or a requeststamp.
     */
    public static ac_2 toRequestBody(JSONObject jsonObject) {
        return ac_2.a(w_2.a("application/json; charset=utf-8"),
                jsonObject.toString());
    }

    /**
     * Collects optional stages and scheduler choices. build applies them in a fixed order,
     * whatever order the with-methods were called in.
     */
    public static class Builder {
        private g_2 observable;
        private boolean mapResult;
        private boolean unwrapJson;
        private boolean parseString;
        private boolean unwrapInfo;
        private j_2 subscribeScheduler;
        private j_2 observeScheduler;

        public Builder(g_2 observable) {
            this.observable = observable;
        }

        public void setObserveScheduler(j_2 observeScheduler) {
            this.observeScheduler = observeScheduler;
        }

        public void setSubscribeScheduler(j_2 subscribeScheduler) {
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
         * Order matters: StringToJsonMapper turns text into a JSONObject, which JsonResponseMapper
         * later expects. build reassigns observable, so calling it twice adds the stages again.
         */
        public g_2 build() {
            if (parseString) {
                observable = observable.r(new StringToJsonMapper());
            }

            if (unwrapInfo) {
                observable = observable.n(new ResponseInfoMapper());
            }

            if (mapResult) {
                observable = observable.r(new ResultMapper());
            }

            if (unwrapJson) {
                observable = observable.n(new JsonResponseMapper());
            }

            // Without explicit schedulers, c_2.e() and a_2.a() are used.
            if (subscribeScheduler != null) {
                observable = observable.d(subscribeScheduler);
            } else {
                observable = observable.d(c_2.e());
            }

            if (observeScheduler != null) {
                observable = observable.a(observeScheduler);
            } else {
                observable = observable.a(a_2.a());
            }

            return observable;
        }
    }
}
