/*
 * Stand-in for the phone call service (/api/phone/call) and the SMS service
 * (/sms_service_api/nj/send) that PhoneUtil and SmsCodeUtil post to. It is not either service: it
 * answers each request from what the request holds. Callers reach it through the JVM's proxy
 * setting (-Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=PORT), which sends it their full URLs.
 */
package stub;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;

public class CallServices {

    /**
     * Starts both services on the given port of this machine (0 takes a free one).
     */
    public static HttpServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/api/phone/call", exchange -> {
            JSONObject call = JSON.parseObject(read(exchange));
            JSONObject reply = new JSONObject();
            if (isBlank(call.getString("phoneNo")) || isBlank(call.getString("speakText"))) {
                reply.put("code", 400);
                reply.put("msg", "phoneNo and speakText are required");
            } else {
                reply.put("code", 200);
                reply.put("msg", "calling " + call.getString("phoneNo"));
                reply.put("phoneNo", call.getString("phoneNo"));
                reply.put("speakText", call.getString("speakText"));
            }
            answer(exchange, reply);
        });
        server.createContext("/sms_service_api/nj/send", exchange -> {
            JSONObject form = new JSONObject();
            for (String pair : read(exchange).split("&")) {
                String[] field = pair.split("=", 2);
                if (field.length == 2) {
                    form.put(URLDecoder.decode(field[0], StandardCharsets.UTF_8), URLDecoder.decode(field[1], StandardCharsets.UTF_8));
                }
            }
            boolean sent = !isBlank(form.getString("mobiles")) && !isBlank(form.getString("content"));
            JSONObject data = new JSONObject();
            data.put("result", sent ? 1 : 0);
            data.put("mobiles", form.getString("mobiles"));
            JSONObject reply = new JSONObject();
            reply.put("data", data);
            answer(exchange, reply);
        });
        server.start();
        System.out.println("call services: listening on port " + server.getAddress().getPort());
        return server;
    }

    private static String read(HttpExchange exchange) throws IOException {
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        System.out.println("call services: " + exchange.getRequestMethod() + " " + exchange.getRequestURI() + " " + body);
        return body;
    }

    private static void answer(HttpExchange exchange, JSONObject reply) throws IOException {
        byte[] bytes = reply.toJSONString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static boolean isBlank(String value) {
        return value == null || value.isEmpty();
    }

    public static void main(String[] args) throws IOException {
        start(args.length > 0 ? Integer.parseInt(args[0]) : 8090);
    }
}
