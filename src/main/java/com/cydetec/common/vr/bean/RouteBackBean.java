/*
 * Bean holding a GPS position, a route switch index and a default horizontal view angle, all as
 * strings; toString renders the object as JSON through DataParseUtil.
 */
package com.cydetec.common.vr.bean;

import androidx.annotation.Keep;

import com.cydetec.common.vr.browser.util.DataParseUtil;

@Keep
public class RouteBackBean {
    private String latitude;//纬度（GPS）
    private String longitude;//经度（GPS）
    private String index;//切换路线的条数
    private String fov;//与路线行驶方向关联的默认水平视角

    public RouteBackBean(String latitude, String longitude, String index, String fov) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.index = index;
        this.fov = fov;
    }

    /**
     * Leaves index null, for callers with no route switch.
     */
    public RouteBackBean(String latitude, String longitude, String fov) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.fov = fov;
    }

    @Override
    public String toString() {
        return DataParseUtil.toJson(this);
    }
}
