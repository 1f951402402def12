// Stand-in for the vendor's update server that the License Server asks daily for the latest
// released version (LatestVersionCheckerJob). It keeps the list of released versions (given on the
// command line, more can be published with a POST) and answers the highest one as plain text,
// comparing versions number by number (3.10.0 is newer than 3.9.1).
//
// Run:     java stubs/LatestVersionServer.java [port] [version...]   (default port 9103, version 3.0.0)
// Point:   -Drebel.ls.latestVersionUrl=http://127.0.0.1:9103/license-server/latest-version
// Publish: curl -d 3.1.0 http://127.0.0.1:9103/license-server/latest-version
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

public class LatestVersionServer {

  static final List<String> releases = new ArrayList<>();

  public static void main(String[] args) throws IOException {
    int port = args.length > 0 ? Integer.parseInt(args[0]) : 9103;
    releases.addAll(args.length > 1 ? Arrays.asList(args).subList(1, args.length) : List.of("3.0.0"));
    HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
    server.createContext("/license-server/latest-version", LatestVersionServer::handle);
    server.start();
    System.out.println("Latest-version stand-in listening on http://127.0.0.1:" + port + "/license-server/latest-version");
  }

  static int[] numbers(String version) {
    return Arrays.stream(version.split("\\.")).mapToInt(part -> Integer.parseInt(part.replaceAll("\\D.*", "0"))).toArray();
  }

  static final Comparator<String> BY_NUMBERS = (a, b) -> Arrays.compare(numbers(a), numbers(b));

  static synchronized void handle(HttpExchange exchange) throws IOException {
    if ("POST".equals(exchange.getRequestMethod())) {
      String version = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).trim();
      if (!version.matches("\\d+(\\.\\d+)*")) {
        reply(exchange, 400, "Not a version: " + version);
        return;
      }
      releases.add(version);
      reply(exchange, 200, "Published " + version);
    } else {
      reply(exchange, 200, releases.stream().max(BY_NUMBERS).get());
    }
  }

  static void reply(HttpExchange exchange, int status, String text) throws IOException {
    System.out.println(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " -> " + status + " " + text);
    byte[] body = text.getBytes(StandardCharsets.UTF_8);
    exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
    exchange.sendResponseHeaders(status, body.length);
    try (OutputStream out = exchange.getResponseBody()) {
      out.write(body);
    }
  }
}
