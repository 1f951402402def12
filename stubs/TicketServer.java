// Stand-in for the vendor's ticket service, which the License Server's Help & Support page posts a
// support request to (models.Ticket): a multipart upload whose "attachment" part is a zip of
// installation.properties, the message ("comments") and the chosen log files. It takes the zip out
// of the body, refuses a request without one or one that is not a zip, keeps it as
// ticket-<n>.zip in the working directory and answers with the names of its entries.
//
// Run:   java stubs/TicketServer.java [port]          (default port 9105)
// Point: -Drebel.ls.ticketsUrl=http://127.0.0.1:9105/license-server/tickets/
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class TicketServer {

  static int tickets;

  public static void main(String[] args) throws IOException {
    int port = args.length > 0 ? Integer.parseInt(args[0]) : 9105;
    HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
    server.createContext("/license-server/tickets/", TicketServer::handle);
    server.start();
    System.out.println("Ticket service stand-in listening on http://127.0.0.1:" + port + "/license-server/tickets/");
  }

  static synchronized void handle(HttpExchange exchange) throws IOException {
    String type = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
    byte[] body = exchange.getRequestBody().readAllBytes();
    byte[] zip = attachment(body, type.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1"));
    List<String> entries = new ArrayList<>();
    if (zip != null) {
      try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(zip))) {
        for (ZipEntry entry; (entry = in.getNextEntry()) != null; ) {
          entries.add(entry.getName());
        }
      }
    }
    if (!"POST".equals(exchange.getRequestMethod()) || entries.isEmpty()) {
      reply(exchange, 400, "A POST with a zip as the multipart part \"attachment\" is expected");
      return;
    }
    Path file = Path.of("ticket-" + ++tickets + ".zip");
    Files.write(file, zip);
    reply(exchange, 200, "Ticket " + tickets + " received (" + file.toAbsolutePath() + "): " + String.join(", ", entries));
  }

  /** The content of the part named "attachment", or null. */
  static byte[] attachment(byte[] body, String boundary) {
    String text = new String(body, StandardCharsets.ISO_8859_1);
    for (String part : text.split("--" + boundary)) {
      int start = part.indexOf("\r\n\r\n");
      if (start > 0 && part.substring(0, start).contains("name=\"attachment\"") && part.endsWith("\r\n")) {
        return part.substring(start + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1);
      }
    }
    return null;
  }

  static void reply(HttpExchange exchange, int status, String text) throws IOException {
    System.out.println(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " -> " + status + " " + text);
    byte[] reply = text.getBytes(StandardCharsets.UTF_8);
    exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
    exchange.sendResponseHeaders(status, reply.length);
    try (OutputStream out = exchange.getResponseBody()) {
      out.write(reply);
    }
  }
}
