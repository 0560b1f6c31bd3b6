/*
 * Posts the phone number and text as JSON to a call endpoint through HttpUtils and prints the JSON
 * response.
 */
package com.dalrezo.util;

import com.alibaba.fastjson.JSONObject;
import com.dalrezo.util.http.HttpUtils;

public class PhoneUtil {
    public static void sendPhone(String phone,String content) {

        String url = "http://10.0.100.121:8080/api/phone/call";
        JSONObject json = new JSONObject();
        json.put("phoneNo", phone);
        json.put("speakText", content);
        JSONObject object = HttpUtils.doPostJSON(url, json);
        System.out.println("打电话请求响应信息-----" + object.toString());
    }
}
