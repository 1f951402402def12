// Stand-in for the usage-tracking service (a Segment-style HTTP API) that the License Server posts
// its identify and track messages to (EventMessengerJob), in production mode and only while usage
// reporting is allowed. It checks each message the way the server writes it (JSON with secret,
// userId and a timestamp; a track message also names its event), keeps the accepted ones in memory
// and lists them back, newest last, for a userId (the License Server's GUID).
//
// Run:   java stubs/TrackingServer.java [port]          (default port 9102)
// Point: -Drebel.ls.trackingUrl=http://127.0.0.1:9102/v1/
// Read:  curl 'http://127.0.0.1:9102/v1/messages?userId=<GUID>'
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TrackingServer {

  static final List<String[]> messages = new ArrayList<>(); // {userId, json}

  public static void main(String[] args) throws IOException {
    int port = args.length > 0 ? Integer.parseInt(args[0]) : 9102;
    HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
    server.createContext("/v1/identify", exchange -> receive(exchange, false));
    server.createContext("/v1/track", exchange -> receive(exchange, true));
    server.createContext("/v1/messages", TrackingServer::list);
    server.start();
    System.out.println("Tracking stand-in listening on http://127.0.0.1:" + port + "/v1/");
  }

  static String field(String json, String name) {
    Matcher m = Pattern.compile("\"" + name + "\":\"((?:[^\"\\\\]|\\\\.)*)\"").matcher(json);
    return m.find() ? m.group(1) : null;
  }

  static synchronized void receive(HttpExchange exchange, boolean track) throws IOException {
    String json = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).trim();
    List<String> missing = new ArrayList<>();
    for (String name : track ? new String[] {"secret", "userId", "timestamp", "event"} : new String[] {"secret", "userId", "timestamp"}) {
      if (field(json, name) == null) {
        missing.add(name);
      }
    }
    if (!"POST".equals(exchange.getRequestMethod()) || !json.startsWith("{") || !missing.isEmpty()) {
      reply(exchange, 400, "{\"success\":false,\"missing\":\"" + String.join(",", missing) + "\"}");
      return;
    }
    messages.add(new String[] {field(json, "userId"), json});
    reply(exchange, 200, "{\"success\":true}");
  }

  static synchronized void list(HttpExchange exchange) throws IOException {
    String query = exchange.getRequestURI().getRawQuery();
    String userId = query != null && query.startsWith("userId=") ? URLDecoder.decode(query.substring(7), StandardCharsets.UTF_8) : null;
    List<String> found = new ArrayList<>();
    for (String[] message : messages) {
      if (userId == null || userId.equals(message[0])) {
        found.add(message[1]);
      }
    }
    reply(exchange, 200, "[" + String.join(",\n", found) + "]");
  }

  static void reply(HttpExchange exchange, int status, String text) throws IOException {
    System.out.println(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " -> " + status);
    byte[] body = text.getBytes(StandardCharsets.UTF_8);
    exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
    exchange.sendResponseHeaders(status, body.length);
    try (OutputStream out = exchange.getResponseBody()) {
      out.write(body);
    }
  }
}
