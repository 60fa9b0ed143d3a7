// Stand-in for the Sails Java client (sails.io.java), whose library is not served: only what the
// app calls, doing the Sails virtual request over the served Socket.IO client.
package me.joshuamarquez.sails.io;

import java.net.URI;

import org.json.JSONException;
import org.json.JSONObject;

import io.socket.client.IO;
import io.socket.client.Socket;

public class SailsSocket {
    public interface Listener {
        void onResponse(JWR jwr);
    }

    /** The JSON WebSocket Response: the server's status code, headers and body. */
    public static class JWR {
        private final JSONObject response;

        JWR(JSONObject response) {
            this.response = response;
        }

        public int getStatusCode() {
            return response.optInt("statusCode");
        }

        @Override
        public String toString() {
            return response.toString();
        }
    }

    private final Socket socket;

    public SailsSocket(String url) {
        socket = IO.socket(URI.create(url));
    }

    public Socket getSocket() {
        return socket;
    }

    public void connect() {
        socket.connect();
    }

    public boolean isConnected() {
        return socket.connected();
    }

    /** The tag names the request for the caller's logs; nothing is queued here. */
    public void post(String tag, String url, JSONObject data, Listener listener) throws JSONException {
        JSONObject request = new JSONObject();
        request.put("method", "post");
        request.put("url", url);
        request.put("data", data);
        request.put("headers", new JSONObject());
        socket.emit("post", new Object[]{request}, args -> listener.onResponse(new JWR((JSONObject) args[0])));
    }
}
