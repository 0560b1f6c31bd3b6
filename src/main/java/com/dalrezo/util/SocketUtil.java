/*
 * Lazy singleton around one socket.io client: the first getInstance reads socket.url, opens a
 * WebSocket-only connection with handlers and connects; later calls return the same instance and
 * socket. On each connect event the client registers itself, and the send methods emit map
 * payloads on the shared socket, "chat" for sendMsg and "coming" for sendWebMsg.
 */
package com.dalrezo.util;

import io.socket.client.IO;
import io.socket.client.Socket;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class SocketUtil {
    private static SocketUtil socketUtil = null;
    private static Socket socket;

    private SocketUtil() {

    }

    /**
     * synchronized keeps two first callers from each building a socket.
     */
    public synchronized static SocketUtil getInstance() {
        if (socketUtil == null) {
            String url = SysConfig.getProperty("socket.url");
            try {
                IO.Options options = new IO.Options();
                options.transports = new String[]{"websocket"};
                options.reconnectionAttempts = 10;
                //失败重连的时间间隔
                options.reconnectionDelay = 1000;
                //连接超时时间(ms)
                options.timeout = 500;
                socket = IO.socket(url, options);

                //监听自己事件
                socket.on("register", objects -> System.out.println("client: 收到msg->" + Arrays.toString(objects)));
                socket.on("chat", objects -> System.out.println("client: msg->" + Arrays.toString(objects)));

                //监听连接
                socket.on("connect", objects -> {
                    Map map = new HashMap<>();
                    map.put("empNo", "1");
                    map.put("userName", "系统");
                    socket.emit("register", new Object[]{map});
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
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            // The instance is created even when setup threw, so later calls do not retry setup.
            socketUtil = new SocketUtil();
        }
        return socketUtil;
    }

    public Socket getSocket() {
        return socket;
    }


    /**
     * The recipient id goes in recipientId, and sendType and userName are fixed for every message.
     */
    public void sendMsg(String userId, String content) {
        //发送数据
        Map<String, String> map = new HashMap<>();
        map.put("recipientId", userId);
        map.put("sendType", "1");
        map.put("userName", "系统");
        map.put("timestamp", System.currentTimeMillis() + "");
        map.put("message", content);
        socket.emit("chat", new Object[]{map});
    }

    /**
     * Same payload as sendMsg plus title and bizType, emitted on the "coming" event instead of
     * "chat".
     */
    public void sendWebMsg(String userId, String content,String title,String bizType) {
        //发送数据
        Map<String, String> map = new HashMap<>();
        map.put("recipientId", userId);
        map.put("sendType", "1");
        map.put("userName", "系统");
        map.put("timestamp", System.currentTimeMillis() + "");
        map.put("message", content);
        map.put("title", title);
        map.put("bizType", bizType);
        socket.emit("coming", new Object[]{map});
    }


}
