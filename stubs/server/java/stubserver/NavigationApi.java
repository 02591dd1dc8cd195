// Stand-in server (stubs/server): the DNS answers and the navigation / server-list requests of
// the connection chain.
package stubserver;

import com.sun.net.httpserver.HttpServer;

public final class NavigationApi {
    /** Adds the DNS and navigation endpoints; the server list names the IM TCP service at host:tcpPort. */
    public static void register(HttpServer http, String host, int tcpPort) {
    }
}
