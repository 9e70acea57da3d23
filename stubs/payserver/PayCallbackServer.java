/*
 * Stand-in for the game's pay callback server (the game's server is not rebuilt here): on
 * 127.0.0.1:9999 it answers PATH with SUCCESS for an order id it holds as paid and FAIL for any
 * other, and prints each request. Only a test's own call to markPaid marks an order paid.
 */
package payserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class PayCallbackServer {
    public static final String PATH = "/Payment/payment/tencentpaycallback";
    public static final int PORT = 9999;

    private static HttpServer sServer = null;
    private static final Set<String> sPaidOrders = Collections.synchronizedSet(new HashSet<String>());

    public static synchronized void start() throws IOException {
        if (sServer != null) {
            return;
        }
        sServer = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
        sServer.createContext(PATH, new HttpHandler() {
            public void handle(HttpExchange exchange) throws IOException {
                System.out.println("pay server: " + exchange.getRequestURI());
                String orderId = "";
                String query = exchange.getRequestURI().getRawQuery();
                for (String pair : query == null ? new String[0] : query.split("&")) {
                    String[] kv = pair.split("=", 2);
                    if (kv.length == 2 && kv[0].equals("order_id")) {
                        orderId = URLDecoder.decode(kv[1], "UTF-8");
                    }
                }
                byte[] body = (sPaidOrders.contains(orderId) ? "SUCCESS" : "FAIL").getBytes("UTF-8");
                exchange.sendResponseHeaders(200, body.length);
                OutputStream out = exchange.getResponseBody();
                out.write(body);
                out.close();
            }
        });
        sServer.start();
    }

    public static synchronized void stop() {
        if (sServer != null) {
            sServer.stop(0);
            sServer = null;
        }
    }

    public static void markPaid(String orderId) {
        sPaidOrders.add(orderId);
    }
}
