/*
 * Part of the stand-in server (see StubServer): the material (file) host. It serves the bytes of the
 * materials it holds at /material/<name>, with their Content-Type and Content-Disposition headers.
 */
package stubserver;

import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class MaterialEndpoints {
    private static final String PATH = "/material/";
    private static final Map<String, StubServer.Reply> MATERIALS = new ConcurrentHashMap<>();

    /** Holds a material; the server then serves it at baseUrl() + "/material/" + name. */
    public static void put(String name, String contentType, String fileName, byte[] bytes) {
        StubServer.Reply reply = new StubServer.Reply(200, contentType, bytes);
        if (fileName != null) {
            reply.headers.put("Content-Disposition", "attachment; filename=\"" + fileName + "\"");
        }
        MATERIALS.put(name, reply);
    }

    static void register(StubServer server) {
        server.handle(PATH, request -> {
            StubServer.Reply reply = MATERIALS.get(request.path.substring(PATH.length()));
            return reply != null ? reply
                    : new StubServer.Reply(404, "text/plain", "no such material".getBytes(StandardCharsets.UTF_8));
        });
    }
}
