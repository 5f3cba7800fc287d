/*
 * Stand-in for the game's chat server (socket.io), which is not part of this project. It listens
 * on Constant.chat_server's port with netty-socketio. "join" {user, room} puts the client in its
 * room under its name; "user message" goes to the others in that room as {user, message};
 * "sysfeed" {message} from any client (the game server's part) goes to every client; "leave"
 * {user, room} takes the client out of its room.
 */
package com.obdetra.chat;

import com.corundumstudio.socketio.AckRequest;
import com.corundumstudio.socketio.Configuration;
import com.corundumstudio.socketio.SocketIOClient;
import com.corundumstudio.socketio.SocketIOServer;
import com.corundumstudio.socketio.listener.DataListener;
import com.obdetra.shoubuliao.Constant;

import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ChatServer {
    private final SocketIOServer server;

    public ChatServer() {
        URI address = URI.create(Constant.chat_server);
        Configuration config = new Configuration();
        config.setHostname(address.getHost());
        config.setPort(address.getPort());
        config.getSocketConfig().setReuseAddress(true);
        server = new SocketIOServer(config);
        server.addEventListener("join", Map.class, new DataListener<Map>() {
            public void onData(SocketIOClient client, Map member, AckRequest ack) {
                client.set("user", member.get("user"));
                client.set("room", member.get("room"));
                client.joinRoom(String.valueOf(member.get("room")));
            }
        });
        server.addEventListener("user message", String.class, new DataListener<String>() {
            public void onData(SocketIOClient client, String message, AckRequest ack) {
                String room = client.get("room");
                if (room == null) {
                    return;
                }
                Map<String, Object> line = new HashMap<String, Object>();
                line.put("user", client.get("user"));
                line.put("message", message);
                server.getRoomOperations(room).sendEvent("user message", client, line);
            }
        });
        server.addEventListener("sysfeed", Map.class, new DataListener<Map>() {
            public void onData(SocketIOClient client, Map feed, AckRequest ack) {
                server.getBroadcastOperations().sendEvent("sysfeed", feed);
            }
        });
        server.addEventListener("leave", Map.class, new DataListener<Map>() {
            public void onData(SocketIOClient client, Map member, AckRequest ack) {
                client.leaveRoom(String.valueOf(member.get("room")));
                client.del("room");
            }
        });
    }

    /** The names of the clients in a room. */
    public List<String> usersIn(String room) {
        List<String> users = new ArrayList<String>();
        for (SocketIOClient client : server.getRoomOperations(room).getClients()) {
            users.add(client.<String>get("user"));
        }
        return users;
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop();
    }
}
