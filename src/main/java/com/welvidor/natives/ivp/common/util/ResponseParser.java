/*
 * Parses JSON replies into ResponseBean<T> or ResponseBean<List<T>>. It builds the generic type
 * with ParameterizedTypeImpl so Gson fills the data with the given class. Parse errors from the
 * first two methods reach the caller, while fromJson logs them and returns null.
 */
package com.welvidor.natives.ivp.common.util;

import com.google.gson.Gson;
import com.welvidor.natives.ivp.common.bean.ResponseBean;

import java.lang.reflect.Type;
import java.util.List;

public class ResponseParser {

    public static <T> ResponseBean<T> fromJsonResponse(String content, Class<T> clazz) {
        Type listType = new ParameterizedTypeImpl(ResponseBean.class, new Class[]{clazz});
        Gson gson = new Gson();
        ResponseBean<T> response = gson.fromJson(content, listType);
        return response;
    }

    public static <T> ResponseBean<List<T>> fromJsonResponseList(String content, Class<T> clazz) {

        Type listType = new ParameterizedTypeImpl(List.class, new Class[]{clazz});

        // The List<T> type is wrapped as ResponseBean's argument; for clazz User this gives
        // ResponseBean<List<User>>.
        listType = new ParameterizedTypeImpl(ResponseBean.class, new Type[]{listType});
        Gson gson = new Gson();
        ResponseBean<List<T>> response = gson.fromJson(content, listType);
        return response;
    }
    
    public static <T> T fromJson(String value, Class<T> clazz) {
        Gson gson = new Gson();
        T result = null;
        try {
            result = gson.fromJson(value, clazz);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }
}
