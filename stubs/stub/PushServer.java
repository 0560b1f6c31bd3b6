/*
 * Stand-in for the push server: the socket.io server at socket.url that the dispatch service and
 * com.dalrezo.Test talk to. It is not the real push server, only enough of it to deliver events
 * between registered clients, on the netty-socketio library.
 */
package stub;

import com.corundumstudio.socketio.Configuration;
import com.corundumstudio.socketio.SocketIOClient;
import com.corundumstudio.socketio.SocketIOServer;
import com.dalrezo.util.SysConfig;

import java.net.URI;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class PushServer {

    /**
     * Listens on the host and port of socket.url: a client that sends register is kept under its
     * empNo and gets what it registered back; chat and coming go to the client kept under the
     * event's recipientId.
     */
    public static void start() {
        URI url = URI.create(SysConfig.getProperty("socket.url"));
        Configuration config = new Configuration();
        config.setHostname(url.getHost());
        config.setPort(url.getPort());
        // a restarted stand-in may take the port while closed connections still wait on it
        config.getSocketConfig().setReuseAddress(true);
        SocketIOServer server = new SocketIOServer(config);
        Map<String, SocketIOClient> clients = new ConcurrentHashMap<>();
        server.addEventListener("register", Map.class, (client, data, ackSender) -> {
            System.out.println("push server: register " + data);
            clients.put(String.valueOf(data.get("empNo")), client);
            client.sendEvent("register", data);
        });
        for (String event : new String[]{"chat", "coming"}) {
            server.addEventListener(event, Map.class, (client, data, ackSender) -> {
                System.out.println("push server: " + event + " " + data);
                SocketIOClient recipient = clients.get(String.valueOf(data.get("recipientId")));
                if (recipient != null) {
                    recipient.sendEvent(event, data);
                }
            });
        }
        server.start();
    }

    public static void main(String[] args) {
        start();
    }
}
