// Stand-in for a web service server: serves one web service, the time server that the demo list
// names, on 127.0.0.1 at ports 80 and 8080. Names are pointed at this machine with
// -Djdk.net.hosts.file=stubs/hosts.
package com.ni.labview.SharedVariableViewer;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;

public final class TimeServer {
  static final String SERVICE = "/ts-1.0/TimeServer";
  static final String[] TERMINALS = {"year", "month", "day", "hour", "minute", "second"};
  private static boolean started = false;

  private TimeServer() {}

  /** Starts the server once per process. */
  public static synchronized void start() throws IOException {
    if (started) {
      return;
    }
    for (int port : new int[] {80, 8080}) {
      HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
      server.createContext("/", TimeServer::handle);
      server.start();
    }
    started = true;
  }

  private static void handle(HttpExchange exchange) throws IOException {
    String path = exchange.getRequestURI().getPath();
    String body;
    int status = 200;
    // Only these three paths are served and the rest get 404. The time comes from this machine's
    // local clock, not from any remote server.
    if (path.equals("/LVWSSysAdmin/GetAllUserServices")) {
      body = "<Services><Service><WSName>" + SERVICE.substring(1) + "</WSName></Service></Services>";
    } else if (path.equals(SERVICE + "/WebService.lvwsdsc")) {
      StringBuilder outputs = new StringBuilder();
      for (String terminal : TERMINALS) {
        outputs.append("<Output Name=\"").append(terminal).append("\" Type=\"Quad\"/>");
      }
      body = "<WebService><Response Name=\"currentTimeResponse\" Format=\"XML\" Mode=\"Terminal\">" + outputs
          + "<Output Name=\"fractional second\" Type=\"Double\"/></Response>"
          + "<WebMethod Name=\"/currentTime\" Response=\"currentTimeResponse\" HTTPMethodType=\"GET\"/></WebService>";
    } else if (path.equals(SERVICE + "/currentTime")) {
      LocalDateTime now = LocalDateTime.now();
      int[] values = {now.getYear(), now.getMonthValue(), now.getDayOfMonth(), now.getHour(), now.getMinute(), now.getSecond()};
      StringBuilder terminals = new StringBuilder();
      for (int i = 0; i < TERMINALS.length; i++) {
        terminals.append(terminal(TERMINALS[i], Integer.toString(values[i])));
      }
      terminals.append(terminal("fractional second", Double.toString(now.getNano() / 1e9)));
      body = "<Response>" + terminals + "</Response>";
    } else {
      status = 404;
      body = "<Error>Not found</Error>";
    }
    byte[] bytes = ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>" + body).getBytes(StandardCharsets.UTF_8);
    exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
    exchange.sendResponseHeaders(status, bytes.length);
    try (OutputStream out = exchange.getResponseBody()) {
      out.write(bytes);
    }
  }

  private static String terminal(String name, String value) {
    return "<Terminal><Name>" + name + "</Name><Value>" + value + "</Value></Terminal>";
  }
}
