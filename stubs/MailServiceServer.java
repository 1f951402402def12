// Stand-in for the vendor's mail service, which the License Server uses instead of its own SMTP
// server when the mail settings choose it (ZTMailServiceImpl). It takes the form the server posts
// to <url>/<method>, checks that the method is known and its fields are there, writes the mail
// (recipient, subject, text) into its outbox in memory and answers SUCCESS. The outbox can be read
// back, newest last.
//
// Run:   java stubs/MailServiceServer.java [port]          (default port 9104)
// Point: -Drebel.ls.mailServiceUrl=http://127.0.0.1:9104/license-server/mail/
// Read:  curl http://127.0.0.1:9104/license-server/mail/outbox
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

public class MailServiceServer {

  static final List<String> outbox = new ArrayList<>();

  public static void main(String[] args) throws IOException {
    int port = args.length > 0 ? Integer.parseInt(args[0]) : 9104;
    HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
    server.createContext("/license-server/mail/", MailServiceServer::handle);
    server.start();
    System.out.println("Mail service stand-in listening on http://127.0.0.1:" + port + "/license-server/mail/");
  }

  static synchronized void handle(HttpExchange exchange) throws IOException {
    String method = exchange.getRequestURI().getPath().substring("/license-server/mail/".length());
    if (method.equals("outbox")) {
      reply(exchange, 200, String.join("\n\n", outbox));
      return;
    }
    Map<String, String> form = parse(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
    String[] mail; // recipient, subject, text
    try {
      switch (method) {
        case "sendAccessToken":
          mail = new String[] {need(form, "userEmails"), "Your License Server group URL",
              "Your activation Group URL is: " + need(form, "token") + ". Your administrator: " + need(form, "adminEmail")};
          break;
        case "sendExpirationNotification":
          mail = new String[] {need(form, "userEmail"), "Your " + need(form, "product") + " license expires on " + need(form, "validUntil"),
              "The license of " + need(form, "licensee") + " expires. Your administrator: " + need(form, "adminEmail")};
          break;
        case "sendAllSeatsExhaustedNotification":
          mail = new String[] {need(form, "adminEmail"), "All " + need(form, "product") + " seats are in use", "New users are refused a seat."};
          break;
        case "sendSeatsExhaustedSoonNotification":
          mail = new String[] {need(form, "adminEmail"), "Only " + need(form, "seatsLeft") + " " + need(form, "product") + " seats left", ""};
          break;
        default:
          reply(exchange, 404, "Unknown method " + method);
          return;
      }
      need(form, "guid");
    } catch (IllegalArgumentException e) {
      reply(exchange, 400, e.getMessage());
      return;
    }
    outbox.add("To: " + mail[0] + "\nSubject: " + mail[1] + "\nServer: " + form.get("guid") + "\n\n" + mail[2]);
    reply(exchange, 200, "SUCCESS");
  }

  static String need(Map<String, String> form, String field) {
    String value = form.get(field);
    if (value == null || value.trim().isEmpty()) {
      throw new IllegalArgumentException("Missing " + field);
    }
    return value;
  }

  static Map<String, String> parse(String body) {
    Map<String, String> values = new HashMap<>();
    for (String pair : body.split("&")) {
      int eq = pair.indexOf('=');
      if (eq > 0) {
        values.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
      }
    }
    return values;
  }

  static void reply(HttpExchange exchange, int status, String text) throws IOException {
    System.out.println(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " -> " + status);
    byte[] body = text.getBytes(StandardCharsets.UTF_8);
    exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
    exchange.sendResponseHeaders(status, body.length);
    try (OutputStream out = exchange.getResponseBody()) {
      out.write(body);
    }
  }
}
