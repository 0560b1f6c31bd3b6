/*
 * Sends an SMS by posting the numbers and content as parameters through HttpUtils, prints the
 * response, and returns true only when data.result equals 1; any exception is logged and yields
 * false.
 */
package com.dalrezo.util;

import com.alibaba.fastjson.JSONObject;
import com.dalrezo.util.http.HttpUtils;

import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class SmsCodeUtil
{

    private static final Logger logger = LoggerFactory.getLogger(SmsCodeUtil.class);

    public static final String NJ_SEND_SMS="/nj/send";

    /**
     * 发送短信，接口返回 data.result 为 1 时视为成功
     */
    public static boolean sendSms( String mobile,String content) {
        try {
            String url="http://10.0.101.93"+"/sms_service_api"+NJ_SEND_SMS;
            Map<String, Object> params= new HashMap<>();
            params.put("mobiles", mobile);
            params.put("content",content);
            JSONObject json= HttpUtils.doPost(url,params);
            System.out.println(json.toString());
            // getInteger yields an Integer that is unboxed for the comparison, so a missing result
            // throws and ends in the catch, returning false.
            if(json.containsKey("data") && json.getJSONObject("data").getInteger("result") == 1){
                return true;
            }
            return false;
        } catch (Exception e) {
            logger.error("sendSms error : " + e.getMessage(), e);
        }
        return false;
    }

}
