/*
 * A province with its name and its list of cities; its toString gives the name, as CityBean's
 * does.
 */
package com.welvidor.natives.ivp.common.bean.certification;

import java.util.List;

public class ProvinceBean {
    private String name;
    /**
     * Null until filled; this class has no setter, so the list is only read here.
     */
    private List<CityBean> cityBeanList;

    public String getName() {
        return name;
    }

    public List<CityBean> getCityBeanList() {
        return cityBeanList;
    }

    /**
     * The picker shows each item by its toString.
     */
    @Override
    public String toString() {
        return name;
    }
}
