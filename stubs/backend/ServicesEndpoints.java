/*
 * Stand-in for the app-update, online-config and file-download endpoints of the back end,
 * added to BackendServer. The newest version is read from stubs/backend/data/services_update.json;
 * its package is the data file that it names, served under /download/, and the answer's MD5 and
 * URL are computed from that file and this server.
 */
package backend;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.IOException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;

public class ServicesEndpoints {

    static final String DOWNLOAD_PATH = "/download/";

    /** Adds the endpoints to the server. */
    public static void register(final BackendServer server) {
        // UpdateRequest: the newest version, when it is newer than the asking one ("ver").
        server.addEndpoint("/andapi/andapi/update/check", new BackendServer.Endpoint() {
            @Override
            public String handle(Map<String, String> params, String body) throws IOException {
                JsonObject newest = server.readData("services_update.json").getAsJsonObject();
                JsonObject data = new JsonObject();
                int asked = Integer.parseInt(params.get("ver"));
                if (asked < newest.get("ver").getAsInt()) {
                    String file = newest.get("file").getAsString();
                    String url = server.getUrl() + DOWNLOAD_PATH + file;
                    String md5 = md5(readFile(file));
                    JsonObject update = new JsonObject();
                    update.addProperty("ver", newest.get("ver").getAsString());
                    update.add("intro", newest.get("intro"));
                    update.addProperty("url", url);
                    update.addProperty("md5", md5);
                    update.addProperty("popVer", newest.get("ver").getAsString());
                    update.add("popIntro", newest.get("intro"));
                    update.addProperty("popUrl", url);
                    update.addProperty("popMd5", md5);
                    update.add("force", newest.get("force"));
                    data.add("update", update);
                }
                JsonObject json = new JsonObject();
                json.addProperty("state", 200);
                json.add("data", data);
                return new Gson().toJson(json);
            }
        });
        // ConfigLoader: the app's online switches, as the data file names them.
        server.addEndpoint("/andapi/andapi/config", new BackendServer.Endpoint() {
            @Override
            public String handle(Map<String, String> params, String body) throws IOException {
                JsonObject json = new JsonObject();
                json.addProperty("state", 200);
                json.add("data", server.readData("services_config.json"));
                return new Gson().toJson(json);
            }
        });
        // A file of the data folder (an app package), as its text.
        server.addEndpoint(DOWNLOAD_PATH + packageName(server), new BackendServer.Endpoint() {
            @Override
            public String handle(Map<String, String> params, String body) throws IOException {
                return new String(readFile(packageName(server)), StandardCharsets.UTF_8);
            }
        });
    }

    private static String packageName(BackendServer server) {
        try {
            return server.readData("services_update.json").getAsJsonObject().get("file").getAsString();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] readFile(String name) throws IOException {
        File dir = new File(System.getProperty(BackendServer.DATA_PROPERTY, "stubs/backend/data"));
        return Files.readAllBytes(new File(dir, name).toPath());
    }

    static String md5(byte[] bytes) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(bytes);
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
