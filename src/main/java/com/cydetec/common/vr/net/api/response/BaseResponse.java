/*
 * Common response fields; code and cost are boxed Integers, so a missing value stays null rather
 * than 0.
 */
package com.cydetec.common.vr.net.api.response;

import androidx.annotation.Keep;

/**
 * 接口返回的公共字段
 */
@Keep
public class BaseResponse {
    public String request_id;
    public Integer code;
    public String status;
    public Integer cost;
}
