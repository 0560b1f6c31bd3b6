/*
 * Standalone socket.io client check: it connects to a local server over WebSocket, prints
 * "register" and "chat" events and connection states, registers itself once connected, and emits
 * one "chat" message. connect() starts connecting and returns, and the chat map is then built and
 * emitted with the same socket.
 */
package com.dalrezo;

import io.socket.client.IO;
import io.socket.client.Socket;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class Test {
    public static void main(String[] args) throws Exception {
        String url = "http://127.0.0.1:9092";
        try {
            IO.Options options = new IO.Options();
            // Only the WebSocket transport is allowed, so no HTTP long-polling is tried first; up
            // to 10 reconnection attempts follow a dropped connection.
            options.transports = new String[]{"websocket"};
            options.reconnectionAttempts = 10;
            //失败重连的时间间隔
            options.reconnectionDelay = 1000;
            //连接超时时间(ms)
            options.timeout = 500;

            final Socket socket = IO.socket(url, options);

            //监听自己事件
            socket.on("register", objects -> System.out.println("client: 收到msg->" + Arrays.toString(objects)));
            socket.on("chat", objects -> System.out.println("client: msg->" + Arrays.toString(objects)));

            //监听连接
            socket.on("connect", objects -> {
                // Runs on the connect event, so registration is sent only after the link is up.
                Map map1 = new HashMap<>();
                map1.put("empNo","1");
                map1.put("userName","sssss");
                socket.emit("register", new Object[]{map1});
                System.out.println("client: 连接成功");
            });
            //监听连接中
            socket.on("connecting", objects -> System.out.println("client: 连接中"));
            //监听连接超时
            socket.on("connect_timeout", objects -> System.out.println("client: 连接超时"));
            //监听连接错误
            socket.on("connect_error", objects -> System.out.println("client: 连接失败"));
            //连接服务器
            socket.connect();

            //发送数据
            Map<String, String> map = new HashMap<>();
            map.put("recipientId","1123598821738675201");
            map.put("sendType","1");
            map.put("userName","系统");
            // The timestamp is the epoch milliseconds written as a decimal string, like the other
            // string values in the map.
            map.put("timestamp",System.currentTimeMillis()+"");
            map.put("message","你有一个代办要处理");
            socket.emit("chat", new Object[]{map});




        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
