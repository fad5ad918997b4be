/*
 * Request body made of a stamp string and a parameter map. Both fields have setters but no
 * getters.
 */
package com.welvidor.natives.ivp.common.bean;

import java.util.HashMap;

/**
 * The request body sent to open/open.do: {"requeststamp":"..","data":{..}}.
 */
public class ImiRequestBean {

    private String requeststamp;
    /**
     * A raw HashMap, so neither keys nor values are type-checked.
     */
    private HashMap data;

    public void setRequeststamp(String requeststamp) {
        this.requeststamp = requeststamp;
    }

    public void setData(HashMap data) {
        this.data = data;
    }
}
