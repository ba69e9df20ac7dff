/*
 * Stand-in for the update server (version check over HTTPS, apk download): answers from the versions it holds per
 * package. Part of the local replacement server (StubServer).
 */
package stubserver;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class UpdateApi {
    /** A published version of one package. */
    public static class Version {
        final String appKey;
        final int verCode;
        final String updateInfo;
        final String downloadUrl;
        final int size;

        Version(String appKey, int verCode, String updateInfo, String downloadUrl, int size) {
            this.appKey = appKey;
            this.verCode = verCode;
            this.updateInfo = updateInfo;
            this.downloadUrl = downloadUrl;
            this.size = size;
        }
    }

    public final Map<String, Version> versions = new HashMap<>();
    /** How many version checks the server has answered. */
    public int checks;
    /** When set, the check answers as a server under maintenance: an error page. */
    public boolean down;
    private final StubServer server;

    UpdateApi(StubServer server) {
        this.server = server;
        server.route("/mop/CheckVersion/checkVersion.htm", this::checkVersion);
    }

    /** Publishes a version of a package, with its apk served for download. */
    public void publish(String packageName, String appKey, int verCode, String updateInfo, byte[] apk) {
        String path = server.putFile("/mop/apk/" + packageName + "-" + verCode + ".apk", apk);
        versions.put(packageName, new Version(appKey, verCode, updateInfo, "https://update.example" + path, apk.length));
    }

    private StubServer.Reply checkVersion(StubServer.Request r) throws Exception {
        checks++;
        if (down) {
            return new StubServer.Reply(503, "text/html; charset=utf-8", "<html><body>维护中</body></html>".getBytes("UTF-8"));
        }
        JsonObject data = JsonParser.parseString(r.param("data")).getAsJsonObject();
        Version version = versions.get(data.get("packageName").getAsString());
        JsonObject reply = new JsonObject();
        if (version == null) {
            reply.addProperty("state", 0);
        } else if (!data.has("appKey") || !version.appKey.equals(data.get("appKey").getAsString())) {
            reply.addProperty("state", 2);
        } else if (data.get("verCode").getAsInt() >= version.verCode) {
            reply.addProperty("state", 3);
        } else {
            reply.addProperty("state", 1);
            reply.addProperty("newVerCode", version.verCode);
            reply.addProperty("size", version.size);
            reply.addProperty("downloadUrl", version.downloadUrl);
            reply.addProperty("updateInfo", URLEncoder.encode(version.updateInfo, "UTF-8"));
        }
        return StubServer.Reply.json(reply);
    }
}
