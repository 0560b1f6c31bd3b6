/*
 * Posts a body to a URL with HttpURLConnection and parses the reply body as a fastjson JSONObject.
 * The two public methods only build the body, either JSON text or a URL-encoded form, and pass it
 * with its content type to the private post, which owns the whole connection. Any exception inside
 * post is printed to System.out and turned into a null result. This includes timeouts, refused
 * connections, and the IOException that getInputStream throws for HTTP status 400 or above.
 */
package com.dalrezo.util.http;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;

public class HttpUtils {

    /**
     * 以JSON请求体POST，返回解析后的应答，请求失败时返回null
     */
    public static JSONObject doPostJSON(String url, JSONObject json) {
        // The json argument must not be null: toJSONString runs before post's try block, so a null
        // here throws NullPointerException to the caller instead of giving null.
        return post(url, "application/json;charset=UTF-8", json.toJSONString());
    }

    /**
     * 以表单POST，值为null的参数不发送，返回解析后的应答，请求失败时返回null
     */
    public static JSONObject doPost(String url, Map<String, Object> params) {
        StringBuilder body = new StringBuilder();
        // Pairs follow the map's iteration order, and a null map throws. For example, {a=1,
        // b=null, c="x y"} gives "a=1&c=x+y".
        for (Map.Entry<String, Object> param : params.entrySet()) {
            if (param.getValue() == null) {
                continue;
            }
            // The '&' is added only before a second or later pair, so skipped null values leave no
            // stray separator.
            if (body.length() > 0) {
                body.append('&');
            }
            body.append(URLEncoder.encode(param.getKey(), StandardCharsets.UTF_8)).append('=')
                    .append(URLEncoder.encode(String.valueOf(param.getValue()), StandardCharsets.UTF_8));
        }
        return post(url, "application/x-www-form-urlencoded;charset=UTF-8", body.toString());
    }

    private static JSONObject post(String url, String contentType, String body) {
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            // Timeouts are in milliseconds. Expiry throws, which the catch turns into null.
            conn.setConnectTimeout(5000);
            conn.setReadTimeout(10000);
            conn.setRequestProperty("Content-Type", contentType);
            // The request body is written and its stream closed before getInputStream, which sends
            // the request and reads the status.
            try (OutputStream out = conn.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
            try (InputStream in = conn.getInputStream()) {
                return JSON.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            System.out.println("请求失败-----" + url + " : " + e);
            return null;
        }
    }
}
