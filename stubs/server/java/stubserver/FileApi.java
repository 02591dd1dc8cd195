// Stand-in server (stubs/server): downloads of uploaded files. GET /api/oss/file/<id>/<name> (the url
// an upload answers) gives the file's bytes, from "Range: bytes=N-" on when asked (206); 404 if unknown.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;

final class FileApi {
    private FileApi() {
    }

    static void register(HttpServer http) {
        http.createContext("/api/oss/file/", FileApi::download);
    }

    private static void download(HttpExchange ex) throws IOException {
        try (ex) {
            byte[] file = GroupSendApi.files.get(ex.getRequestURI().getPath());
            if (file == null) {
                ex.sendResponseHeaders(404, -1);
                return;
            }
            String range = ex.getRequestHeaders().getFirst("Range");
            int from = range == null ? 0 : Integer.parseInt(range.replaceAll("bytes=(\\d+)-.*", "$1"));
            if (range != null) ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (file.length - 1) + "/" + file.length);
            ex.sendResponseHeaders(range == null ? 200 : 206, file.length - from);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(file, from, file.length - from);
            }
        }
    }
}
