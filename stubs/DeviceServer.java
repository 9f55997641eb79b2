/*
 * Stand-in for the metering device's web server, which can't be had here. Run from the project's
 * folder as: java stubs/DeviceServer.java PORT EVENTS_FILE
 * On 127.0.0.1 only, it serves the web/ folder as files and answers cgi-bin/snapshotevents.cgi from
 * EVENTS_FILE, read anew on every request as bytes: the head is the number of event rows; the reply
 * is "COLA <head>", then the rows when the query string differs from the head, each line ending in
 * CR LF. It prints one line a request.
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

public class DeviceServer
{
  public static void main(String[] args) throws IOException
  {
    start(Integer.parseInt(args[0]), Path.of(args[1]));
  }

  /*	Starts the server; port 0 takes a free one	*/
  static HttpServer start(int port, Path eventsFile) throws IOException
  {
    HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
    server.createContext("/", exchange ->
    {
      Path file = Path.of("web", exchange.getRequestURI().getPath());
      if(Files.isRegularFile(file))
        reply(exchange, 200, Files.readAllBytes(file));
      else
        reply(exchange, 404, new byte[0]);
    });
    server.createContext("/cgi-bin/snapshotevents.cgi", exchange ->
    {
      List<String> rows = Files.readAllLines(eventsFile, StandardCharsets.ISO_8859_1);
      String sCabeza = String.valueOf(rows.size());
      StringBuilder sb = new StringBuilder("COLA " + sCabeza + "\r\n");
      if(!sCabeza.equals(exchange.getRequestURI().getRawQuery()))
        for(String row : rows)
          sb.append(row).append("\r\n");
      reply(exchange, 200, sb.toString().getBytes(StandardCharsets.ISO_8859_1));
    });
    server.start();
    return server;
  }

  /*	Sends the reply and prints the request	*/
  private static void reply(HttpExchange exchange, int status, byte[] body) throws IOException
  {
    exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
    try(OutputStream os = exchange.getResponseBody())
    {
      os.write(body);
    }
    System.out.println(exchange.getRequestURI() + " " + status);
  }
}
