// Stand-in for the vendor's registration server, which the online activation asks for a signed
// license code. This machine holds none of the vendor's keys, so it can sign nothing: it reads the
// registration the way the License Server sends it and refuses it, as the real server refuses a
// registration it cannot grant. Its answers are plain text, which the server cannot use as a code.
//
// Run:   java stubs/RegistrationServer.java [port]          (default port 9101)
// Point: -Drebel.ls.activationUrl=http://127.0.0.1:9101/license-server/registration/v2/
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RegistrationServer {

  static final String[] FIELDS = {"email", "first_name", "last_name", "organization", "version"};

  public static void main(String[] args) throws IOException {
    int port = args.length > 0 ? Integer.parseInt(args[0]) : 9101;
    HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
    server.createContext("/license-server/registration/v2/", RegistrationServer::register);
    server.start();
    System.out.println("Registration stand-in listening on http://127.0.0.1:" + port + "/license-server/registration/v2/");
  }

  static void register(HttpExchange exchange) throws IOException {
    Map<String, String> query = parse(exchange.getRequestURI().getRawQuery());
    List<String> missing = new ArrayList<>();
    for (String field : FIELDS) {
      if (query.getOrDefault(field, "").trim().isEmpty()) {
        missing.add(field);
      }
    }
    if (missing.isEmpty()) {
      reply(exchange, 403, "Registration of " + query.get("email") + " (" + query.get("organization")
          + ", License Server " + query.get("version") + ") refused: no license can be signed here.");
    } else {
      reply(exchange, 400, "Registration refused: missing " + String.join(", ", missing) + ".");
    }
  }

  static Map<String, String> parse(String rawQuery) {
    Map<String, String> values = new HashMap<>();
    if (rawQuery != null) {
      for (String pair : rawQuery.split("&")) {
        int eq = pair.indexOf('=');
        String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
        values.put(name, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
      }
    }
    return values;
  }

  static void reply(HttpExchange exchange, int status, String text) throws IOException {
    System.out.println(status + " " + text);
    byte[] body = text.getBytes(StandardCharsets.UTF_8);
    exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
    exchange.sendResponseHeaders(status, body.length);
    try (OutputStream out = exchange.getResponseBody()) {
      out.write(body);
    }
  }
}
