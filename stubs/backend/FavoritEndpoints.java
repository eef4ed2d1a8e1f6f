/*
 * Stand-in for the favourites endpoints of the back end (the bookshelf's MyFavoritActivity's
 * FavoritController), added to BackendServer: each user's favourites start from
 * stubs/backend/data/favorites.json, with names from books.json and authors from
 * book_authors.json; an addition keeps the source (1 book, 4 a writer's work...), name and author
 * that it was sent with; additions and removals are kept while the server runs.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class FavoritEndpoints {

    /** Adds the endpoints to the server. */
    /** The favourites of the last registered server, which the cover page reads. */
    static List<JsonObject> sFavorites = new ArrayList<JsonObject>();

    public static void register(final BackendServer server) throws IOException {
        final List<JsonObject> favorites = new ArrayList<JsonObject>();
        sFavorites = favorites;
        for (JsonElement item : server.readData("favorites.json").getAsJsonArray()) {
            favorites.add(item.getAsJsonObject());
        }
        // The list: data.bookCollects of the user's favourites.
        server.addEndpoint("/bookmark/api/collection/list", new BackendServer.Endpoint() {
            @Override
            public String handle(Map<String, String> params, String body) throws IOException {
                JsonArray list = new JsonArray();
                synchronized (favorites) {
                    for (JsonObject favorite : favorites) {
                        if (favorite.get("userId").getAsString().equals(params.get("user_id"))) {
                            list.add(item(server, favorite));
                        }
                    }
                }
                JsonObject data = new JsonObject();
                data.add("bookCollects", list);
                return answer(200, "ok", data);
            }
        });
        // Addition (the cover page): the user's book, unless it is there already.
        server.addEndpoint("/bookmark/api/collection/add", new BackendServer.Endpoint() {
            @Override
            public String handle(Map<String, String> params, String body) throws IOException {
                if (isFavorite(params.get("user_id"), params.get("bookId"))) {
                    return answer(409, "已收藏", null);
                }
                JsonObject favorite = new JsonObject();
                favorite.addProperty("userId", params.get("user_id"));
                favorite.addProperty("bookId", params.get("bookId"));
                favorite.addProperty("source", params.containsKey("source") ? params.get("source") : "1");
                favorite.addProperty("bookName", params.get("bookName"));
                favorite.addProperty("author", params.get("author"));
                favorite.addProperty("collectTime", System.currentTimeMillis() / 1000);
                synchronized (favorites) {
                    favorites.add(favorite);
                }
                // CollectionModel.addCollection reads the book's chapter count and update time.
                JsonObject data = new JsonObject();
                data.addProperty("maxChapters", field(server, "books.json", params.get("bookId"), "chapterNum"));
                data.addProperty("anyUpdateTime", field(server, "books.json", params.get("bookId"), "anyUpTime"));
                return answer(200, "已收藏", data);
            }
        });
        // Removal: bookIds is a JSON array of {bookId, source}.
        server.addEndpoint("/bookmark/api/collection/remove", new BackendServer.Endpoint() {
            @Override
            public String handle(Map<String, String> params, String body) {
                int removed = 0;
                for (JsonElement id : new JsonParser().parse(params.get("bookIds")).getAsJsonArray()) {
                    String bookId = id.getAsJsonObject().get("bookId").getAsString();
                    synchronized (favorites) {
                        for (int i = favorites.size() - 1; i >= 0; i--) {
                            JsonObject favorite = favorites.get(i);
                            if (favorite.get("userId").getAsString().equals(params.get("user_id"))
                                    && favorite.get("bookId").getAsString().equals(bookId)) {
                                favorites.remove(i);
                                removed++;
                            }
                        }
                    }
                }
                return removed > 0 ? answer(200, "已取消收藏", null) : answer(404, "未收藏", null);
            }
        });
    }

    static boolean isFavorite(String userId, String bookId) {
        List<JsonObject> favorites = sFavorites;
        synchronized (favorites) {
            for (JsonObject favorite : favorites) {
                if (favorite.get("userId").getAsString().equals(userId)
                        && favorite.get("bookId").getAsString().equals(bookId)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static JsonObject item(BackendServer server, JsonObject favorite) throws IOException {
        String bookId = favorite.get("bookId").getAsString();
        JsonObject item = new JsonObject();
        item.addProperty("bookId", bookId);
        item.addProperty("source", favorite.get("source").getAsString());
        item.add("collectTime", favorite.get("collectTime"));
        item.addProperty("bookName", kept(favorite, "bookName", field(server, "books.json", bookId, "bookName")));
        item.addProperty("author", kept(favorite, "author", field(server, "book_authors.json", bookId, "author")));
        item.addProperty("link", "");
        return item;
    }

    /** The value the addition was sent with, else the data's. */
    private static String kept(JsonObject favorite, String name, String data) {
        return favorite.has(name) && !favorite.get(name).isJsonNull() && !favorite.get(name).getAsString().isEmpty()
                ? favorite.get(name).getAsString() : data;
    }

    private static String field(BackendServer server, String file, String bookId, String name) throws IOException {
        for (JsonElement element : server.readData(file).getAsJsonArray()) {
            JsonObject object = element.getAsJsonObject();
            if (object.get("bookId").getAsString().equals(bookId)) {
                return object.has(name) ? object.get(name).getAsString() : "";
            }
        }
        return "";
    }

    private static String answer(int state, String message, JsonElement data) {
        JsonObject json = new JsonObject();
        json.addProperty("state", String.valueOf(state));
        json.addProperty("message", message);
        if (data != null) {
            json.add("data", data);
        }
        return json.toString();
    }
}
