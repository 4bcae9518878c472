// Stand-in for the campus backend (the *.php endpoints BakarService posts to): form POST in, JSON out, state in memory.
package server.campus;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;

public class CampusServer {
    private final HttpServer http;

    private CampusServer(HttpServer http) {
        this.http = http;
    }

    public static CampusServer start(int port) {
        try {
            HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
            CampusServer server = new CampusServer(http);
            http.start();
            return server;
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/Android/v1.22/";
    }

    public void stop() {
        http.stop(0);
    }

    public static void main(String[] args) {
        CampusServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Campus server at " + server.url());
    }
}
