/*
 * Stand-in for the author server's reader endpoints (writer screens), added to BackendServer: the
 * counts of the author reader's action bar (writer_read_actions.json) and a book's comment count
 * (books.json, paid_books.json, a published work; with the reviews posted to it), an author's
 * works list (writer_books.json) and pen names (a name another writer holds is refused with free
 * variants of it; names set are kept while the server runs), and
 * premium-review applications (one per work) what is shared of a work, the
 * writer's level and certification forms. Answers
 * are M9-encoded (Base64 of the JSON {"state", "message", "data"}), as
 * WriterApi decodes them. Also calls for papers (contribute_activities.json) and submissions, and
 * the editors' messages to a writer, which the writer can close; works written in the editor are
 * kept and published (a chapter behind drafts waits for them). A work's catalog, chapter texts,
 * recycle bin (chapters of status 102), its info with the default covers (writer_config.json,
 * plain one-colour pictures) and the review of a certified writer's e-contract. A published work
 * is found by its writer-side id (w2001) or its published id (sqBid, 7001); changes to it are kept
 * in memory as for the works written in the editor. A work whose name was never sent to the server
 * is not listed; a chapter is, with no name; a work is serialised (state 1) until its writer ends it.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Registers writer-side HTTP handlers on a BackendServer; they read writer_books.json and other
 * data files and reply through answer, which passes a state/message/data JSON object to
 * PaymentEndpoints.m9encode. Maps created in register hold what clients change (edited works, pen
 * names, applications, forms, closed messages, submissions, award contacts) and are shared by the
 * handlers that capture them. work looks a book up in the edited-works map first, else builds a
 * copy from writer_books.json; keep stores it in that map and applies the sent fields and
 * chapters, so later catalog, content and list calls see the edits. publishDrafts finds only books
 * already stored by keep.
 */
public class WriterEndpoints {

    /** Server ids of new books: like a real server's, never given twice, even by a server started again. */
    private static final AtomicInteger NEXT_BOOK_ID = new AtomicInteger(900000);

    /** Adds the endpoints to the server. */
    public static void register(final BackendServer server) {
        // WriterApi.fetchActionItems: praise, dispraise, collect, reward and help counts of bookId.
        server.addEndpoint("/ognv/api/writer/book/actions", new BackendServer.Endpoint() {
            @Override
            public String handle(Map<String, String> params, String body) throws IOException {
                JsonObject book = server.findById("writer_read_actions.json", "bookId", params.get("bookId"));
                if (book == null) {
                    return answer(404, "书籍不存在", null);
                }
                JsonObject counts = book.deepCopy();
                counts.remove("bookId");
                return answer(200, "", counts);
            }
        });
        final Map<String, JsonObject> works = new ConcurrentHashMap<String, JsonObject>();
        // WriterApi.fetchCommentCount: the book's comment count (books.json, paid_books.json or a
        // writer's published work), with the reviews posted to it while the server runs.
        server.addEndpoint("/ognv/api/comment/book/count", new BackendServer.Endpoint() {
            @Override
            public String handle(Map<String, String> params, String body) throws IOException {
                String bookId = String.valueOf(params.get("bookId"));
                JsonObject book = BookshelfEndpoints.findBook(server, bookId);
                JsonObject work = work(server, works, bookId);
                if (book == null && (work == null || !work.has("sqBid"))) {
                    return answer(404, "书籍不存在", null);
                }
                JsonObject data = new JsonObject();
                data.addProperty("count", commentCount(server, book, bookId));
                return answer(200, "", data);
            }
        });
        // WriterNameModel: the M9-encoded penName of user_id; code 201 with free variants when
        // another writer holds it, else it is the user's (code 200).
        final Map<String, String> penNames = new ConcurrentHashMap<String, String>();
        server.addEndpoint("/ognv/api/writer/name", new BackendServer.Endpoint() {
            @Override
            public String handle(Map<String, String> params, String body) throws IOException {
                String userId = decode(params.get("user_id"));
                String name = decode(params.get("penName"));
                if (name.isEmpty()) {
                    return answer(400, "请输入笔名", null);
                }
                JsonObject data = new JsonObject();
                if (penNameTaken(server, penNames, name, userId)) {
                    JsonArray free = new JsonArray();
                    for (int i = 1; free.size() < 3; i++) {
                        if (!penNameTaken(server, penNames, name + i, userId)) {
                            free.add(name + i);
                        }
                    }
                    data.addProperty("code", 201);
                    data.add("recommend", free);
                } else {
                    penNames.put(userId, name);
                    data.addProperty("code", 200);
                }
                return answer(200, "", data);
            }
        });
        // WriterApplyModel: user_id applies for the premium review of a work of theirs, once.
        final Map<String, String> applied = new ConcurrentHashMap<String, String>();
        server.addEndpoint("/ognv/api/writer/apply", new BackendServer.Endpoint() {
            @Override
            public String handle(Map<String, String> params, String body) throws IOException {
                String bookId = String.valueOf(params.get("bookId"));
                if (!ownsBook(server, params.get("user_id"), bookId)) {
                    return answer(404, "没有这本作品", null);
                }
                if (applied.putIfAbsent(bookId, "1") != null) {
                    return answer(409, "作品已在审核中", null);
                }
                return answer(200, "", null);
            }
        });
        // WriterEditModel.updateBatch (offline sync): keeps the user's book and chapters, giving
        // server ids to new ones; answers each chapter by the localChapterId it was sent with.
        server.addEndpoint("/ognv/api/writer/sync", new BackendServer.Endpoint() {
            @Override
            public String handle(Map<String, String> params, String body) throws IOException {
                return sync(server, works, params);
            }
        });
        // WriterEditModel.modifyBook: keeps the book's name, class, tags, state and status; a name that
        // another book holds is refused (412).
        server.addEndpoint("/ognv/api/writer/book/modify", new BackendServer.Endpoint() {
            @Override
            public String handle(Map<String, String> params, String body) throws IOException {
                if (params.containsKey("bookName")
                        && bookNameTaken(server, works, decode(params.get("bookName")), decode(params.get("bookId")))) {
                    return answer(412, "书名已被使用", null);
                }
                JsonObject book = keep(server, works, params);
                if (book == null) {
                    return answer(403, "不是您的作品", null);
                }
                JsonObject data = new JsonObject();
                data.add("bookId", book.get("bookId"));
                data.addProperty("uTime", System.currentTimeMillis() / 1000);
                data.addProperty("coverUrl", "");
                data.addProperty("status", Integer.parseInt(book.get("status").getAsString()));
                return answer(200, "", data);
            }
        });
        // WriterEditModel.publishAllDraftChapters: publishes the drafts of the book up to chapterId.
        server.addEndpoint("/ognv/api/writer/book/upload", new BackendServer.Endpoint() {
            @Override
            public String handle(Map<String, String> params, String body) throws IOException {
                return publishDrafts(works, params);
            }
        });
        server.addEndpoint("/ognv/api/writer/chapter/modify", new BackendServer.Endpoint() {
            @Override
            public String handle(Map<String, String> params, String body) throws IOException {
                return modifyChapters(server, works, params);
            }
        });
        // WriterBookShareRequester: the name, link and cover of a writer's work to share.
        server.addEndpoint("/walden/api/writer/share", new BackendServer.Endpoint() {
            @Override
            public String handle(Map<String, String> params, String body) throws IOException {
                String bookId = String.valueOf(params.get("bookId"));
                for (JsonElement item : server.readData("writer_books.json").getAsJsonArray()) {
                    for (JsonElement book : item.getAsJsonObject().getAsJsonArray("books")) {
                        JsonObject work = book.getAsJsonObject();
                        if (work.get("bookId").getAsString().equals(bookId)
                                || work.has("sqBid") && work.get("sqBid").getAsString().equals(bookId)) {
                            JsonObject data = new JsonObject();
                            data.addProperty("bookName", work.get("bookName").getAsString());
                            data.addProperty("shareUrl", server.getUrl() + "/walden/writer/book?bookId=" + bookId);
                            data.addProperty("imgUrl", work.get("coverUrl").getAsString());
                            return answer(200, "", data);
                        }
                    }
                }
                return answer(404, "作品不存在", null);
            }
        });
        // BookCatalogRequester: the catalog of a published writer's book (writer_books.json), one volume.
        server.addEndpoint("/walden/api/book/catalog", new BackendServer.Endpoint() {
            @Override
            public String handle(Map<String, String> params, String body) throws IOException {
                return catalog(server, params.get("bookId"));
            }
        });
        // WriterLevelModel: the writer's level, step in it and points, for the M9-encoded user_id.
        server.addEndpoint("/ognv/api/writer/level", new BackendServer.Endpoint() {
            @Override
            public String handle(Map<String, String> params, String body) throws IOException {
                String userId = decode(params.get("user_id"));
                for (JsonElement item : server.readData("writer_books.json").getAsJsonArray()) {
                    JsonObject writer = item.getAsJsonObject();
                    if (writer.get("userId").getAsString().equals(userId) && writer.has("level")) {
                        JsonObject data = new JsonObject();
                        data.addProperty("level", writer.get("level").getAsInt());
                        data.addProperty("score", writer.get("score").getAsInt());
                        data.addProperty("integra", writer.get("score").getAsInt());
                        JsonObject ext = new JsonObject();
                        ext.addProperty("levelSecond", writer.get("levelSecond").getAsInt());
                        ext.addProperty("upgradeInfo", "");
                        data.add("levelExt", ext);
                        data.add("aqText", new JsonArray());
                        return answer(200, "", data);
                    }
                }
                return answer(404, "您还不是作者", null);
            }
        });
        // WriterUpgradeModel: with "params" the certification form of user_id is kept; without
        // it the kept form is sent back, with the certification state and the next level.
        final Map<String, JsonObject> forms = new ConcurrentHashMap<String, JsonObject>();
        server.addEndpoint("/ognv/api/writer/upgrade", new BackendServer.Endpoint() {
            @Override
            public String handle(Map<String, String> params, String body) throws IOException {
                String userId = String.valueOf(params.get("user_id"));
                if (params.containsKey("params")) {
                    JsonObject form = new com.google.gson.JsonParser().parse(params.get("params")).getAsJsonObject();
                    if (!form.has("realName") || !form.has("cardId")) {
                        return answer(400, "认证信息不完整", null);
                    }
                    forms.put(userId, form);
                    return answer(200, "", null);
                }
                JsonObject data = forms.containsKey(userId) ? forms.get(userId).deepCopy() : new JsonObject();
                int level = 101;
                for (JsonElement item : server.readData("writer_books.json").getAsJsonArray()) {
                    JsonObject writer = item.getAsJsonObject();
                    if (writer.get("userId").getAsString().equals(userId) && writer.has("level")) {
                        level = writer.get("level").getAsInt();
                    }
                }
                data.addProperty("isCertificate", forms.containsKey(userId) ? "1" : "0");
                data.addProperty("levelNext", String.valueOf(Math.min(level + 1, 104)));
                return answer(200, "", data);
            }
        });
        // The editors' messages of a writer (writer_books.json "messages"): the book list carries
        // the first one that the user has not closed; WriterCloseMessageModel closes one.
        final Map<String, String> closed = new ConcurrentHashMap<String, String>();
        server.addEndpoint("/ognv/api/writer/books", new BackendServer.Endpoint() {
            @Override
            public String handle(Map<String, String> params, String body) throws IOException {
                return mainBookList(server, works, params, closed);
            }
        });
        server.addEndpoint("/ognv/api/writer/msg/close", new BackendServer.Endpoint() {
            @Override
            public String handle(Map<String, String> params, String body) throws IOException {
                JsonObject writer = server.findById("writer_books.json", "userId", params.get("user_id"));
                if (writer == null || !writer.has("messages")
                        || find(writer.getAsJsonArray("messages"), "msgId", params.get("msgId")) == null) {
                    return answer(404, "消息不存在", null);
                }
                closed.put(params.get("user_id") + "/" + params.get("msgId"), "");
                return answer(200, "", null);
            }
        });
        // ContributeApi: the user's works for a call for papers (status 1 may be submitted, 2 is
        // submitted, 3 has no chapter yet) and the submission of one of them, kept while the
        // server runs; an unknown activity is 405, a user with no works 404.
        final Map<String, String> submitted = new ConcurrentHashMap<String, String>();
        server.addEndpoint("/ognv/api/contribute/books", new BackendServer.Endpoint() {
            @Override
            public String handle(Map<String, String> params, String body) throws IOException {
                String activityId = params.get("activityId");
                if (server.findById("contribute_activities.json", "activityId", activityId) == null) {
                    return answer(405, "活动不存在", null);
                }
                JsonObject writer = server.findById("writer_books.json", "userId", params.get("user_id"));
                if (writer == null || writer.getAsJsonArray("books").size() == 0) {
                    return answer(404, "暂无作品", null);
                }
                JsonArray list = new JsonArray();
                for (JsonElement item : writer.getAsJsonArray("books")) {
                    JsonObject book = item.getAsJsonObject();
                    JsonObject row = new JsonObject();
                    row.add("bookId", book.get("bookId"));
                    row.add("bookName", book.get("bookName"));
                    row.addProperty("sqBid", book.has("sqBid") ? book.get("sqBid").getAsString() : "");
                    int words = 0;
                    if (book.has("chapters")) {
                        for (JsonElement chapter : book.getAsJsonArray("chapters")) {
                            words += published(chapter.getAsJsonObject()) ? chapter.getAsJsonObject().get("words").getAsInt() : 0;
                        }
                    }
                    row.addProperty("size", String.valueOf(words));
                    String key = activityId + "/" + book.get("bookId").getAsString();
                    row.addProperty("status", submitted.containsKey(key) ? "2" : words > 0 ? "1" : "3");
                    row.addProperty("failReason", words > 0 ? "" : "作品尚无章节");
                    list.add(row);
                }
                JsonObject data = new JsonObject();
                data.addProperty("desc", "");
                data.add("bookList", list);
                return answer(200, "", data);
            }
        });
        // WriterContributeHistoryModel: the calls for papers, and those that user_id submitted works to.
        server.addEndpoint("/ognv/api/contribute/history", new BackendServer.Endpoint() {
            @Override
            public String handle(Map<String, String> params, String body) throws IOException {
                JsonObject writer = server.findById("writer_books.json", "userId", params.get("user_id"));
                JsonArray activities = new JsonArray();
                JsonArray userActivities = new JsonArray();
                for (JsonElement item : server.readData("contribute_activities.json").getAsJsonArray()) {
                    String activityId = item.getAsJsonObject().get("activityId").getAsString();
                    JsonObject activity = new JsonObject();
                    activity.addProperty("activityId", activityId);
                    activity.addProperty("banner", "");
                    activities.add(activity);
                    JsonArray books = new JsonArray();
                    for (JsonElement element : writer == null ? new JsonArray() : writer.getAsJsonArray("books")) {
                        String time = submitted.get(activityId + "/" + element.getAsJsonObject().get("bookId").getAsString());
                        if (time != null) {
                            JsonObject row = new JsonObject();
                            row.add("bookName", element.getAsJsonObject().get("bookName"));
                            row.addProperty("zanNum", 0);
                            row.addProperty("status", 1);
                            row.addProperty("crTime", time);
                            books.add(row);
                        }
                    }
                    if (books.size() > 0) {
                        JsonObject mine = new JsonObject();
                        mine.addProperty("activityId", activityId);
                        mine.add("activityName", item.getAsJsonObject().get("activityName"));
                        mine.add("bookList", books);
                        userActivities.add(mine);
                    }
                }
                JsonObject data = new JsonObject();
                data.addProperty("serverTime", String.valueOf(System.currentTimeMillis() / 1000));
                data.add("activityList", activities);
                data.add("userActivityList", userActivities);
                return answer(200, "", data);
            }
        });
        // WriterContributeSubmitApi: an award winner's contact for a call for papers; blank fields
        // read back what was given before, else they are kept while the server runs.
        final Map<String, JsonObject> awards = new ConcurrentHashMap<String, JsonObject>();
        server.addEndpoint("/ognv/api/contribute/book/submit", new BackendServer.Endpoint() {
            @Override
            public String handle(Map<String, String> params, String body) throws IOException {
                String activityId = params.get("activityId");
                if (server.findById("contribute_activities.json", "activityId", activityId) == null) {
                    return answer(405, "活动不存在", null);
                }
                String key = params.get("user_id") + "/" + activityId;
                JsonObject info = new JsonObject();
                info.addProperty("activityId", activityId);
                for (String field : new String[] {"name", "mobile", "address"}) {
                    String value = params.get(field);
                    if (value == null || value.trim().isEmpty()) {
                        JsonObject saved = awards.get(key);
                        return answer(200, "", saved != null ? saved : info);
                    }
                    info.addProperty(field, value);
                }
                awards.put(key, info);
                return answer(200, "", info);
            }
        });
        server.addEndpoint("/ognv/api/contribute/submit", new BackendServer.Endpoint() {
            @Override
            public String handle(Map<String, String> params, String body) throws IOException {
                JsonObject activity = server.findById("contribute_activities.json", "activityId", params.get("activityId"));
                if (activity == null) {
                    return answer(405, "活动不存在", null);
                }
                JsonObject writer = server.findById("writer_books.json", "userId", params.get("user_id"));
                JsonObject book = writer == null ? null
                        : find(writer.getAsJsonArray("books"), "bookId", params.get("bookId"));
                if (book == null) {
                    return answer(404, "作品不存在", null);
                }
                if (submitted.putIfAbsent(params.get("activityId") + "/" + params.get("bookId"),
                        String.valueOf(System.currentTimeMillis() / 1000)) != null) {
                    return answer(409, "该作品已投稿", null);
                }
                JsonObject data = new JsonObject();
                data.add("activityName", activity.get("activityName"));
                return answer(200, "", data);
            }
        });
        // WriterCatalogModel: the user's work (user_id, bookId M9-encoded) with its chapters.
        server.addEndpoint("/ognv/api/writer/catalog", new BackendServer.Endpoint() {
            @Override
            public String handle(Map<String, String> params, String body) throws IOException {
                JsonObject work = work(server, works, decode(params.get("bookId")));
                String userId = decode(params.get("user_id"));
                // (a work whose name was never sent is one the server can't tell)
                if (work == null || !work.has("bookName") || !work.get("userId").getAsString().equals(userId)) {
                    return answer(work == null || !work.has("bookName") ? 404 : 403,
                            work == null || !work.has("bookName") ? "作品不存在" : "不是您的作品", null);
                }
                JsonObject config = server.readData("writer_config.json").getAsJsonObject();
                JsonArray chapters = new JsonArray();
                int words = 0;
                for (JsonElement item : work.getAsJsonArray("chapters")) {
                    JsonObject chapter = item.getAsJsonObject().deepCopy();
                    if ("106".equals(chapter.get("status").getAsString())) {
                        continue; // deleted for good
                    }
                    chapter.remove("content");
                    chapter.addProperty("uTime", work.get("uTime").getAsLong());
                    chapter.addProperty("cTime", work.get("uTime").getAsLong());
                    words += published(chapter) ? chapter.get("size").getAsInt() : 0;
                    chapters.add(chapter);
                }
                JsonObject data = new JsonObject();
                for (String key : new String[] {"bookId", "bookName", "status", "uTime", "classId", "state"}) {
                    if (work.has(key)) {
                        data.add(key, work.get(key));
                    }
                }
                data.addProperty("tagIdStr", work.has("tags") ? work.get("tags").getAsString() : "");
                data.addProperty("norveZaBookId", work.has("sqBid") ? work.get("sqBid").getAsString() : "");
                data.addProperty("isOnline", work.has("sqBid") ? 1 : 0);
                data.addProperty("coverUrl", "");
                data.addProperty("bookSize", words);
                data.add("cTime", work.get("uTime"));
                data.addProperty("chapterNum", String.valueOf(chapters.size()));
                data.addProperty("bookDesc", work.has("description") ? work.get("description").getAsString() : "");
                // Premium review: a published work of enough words may apply (1); 1 under review, 4 not applied.
                data.addProperty("isDigest", work.has("sqBid") && words >= config.get("digestWords").getAsInt() ? 1 : 2);
                data.addProperty("digestStatus", applied.containsKey(work.get("bookId").getAsString()) ? 1 : 4);
                data.add("applyText", config.get("applyText"));
                data.addProperty("rTime", System.currentTimeMillis() / 1000);
                data.add("chapterList", chapters);
                return answer(200, "", data);
            }
        });
        // WriterEditModel.fetchContent: a chapter's text, for the work's writer only (403).
        server.addEndpoint("/ognv/api/writer/content", new BackendServer.Endpoint() {
            @Override
            public String handle(Map<String, String> params, String body) throws IOException {
                JsonObject work = work(server, works, params.get("bookId"));
                JsonObject chapter = work == null ? null : find(work.getAsJsonArray("chapters"), "chapterId", params.get("chapterId"));
                if (chapter == null) {
                    return answer(404, "章节不存在", null);
                }
                if (!work.get("userId").getAsString().equals(params.get("user_id"))) {
                    return answer(403, "不是您的作品", null);
                }
                // The text goes only to a client whose copy (contentTime) is older than the server's.
                long time = chapter.has("contentTime") ? chapter.get("contentTime").getAsLong() : work.get("uTime").getAsLong();
                boolean newer = params.get("contentTime") == null || Long.parseLong(params.get("contentTime")) < time;
                JsonObject data = new JsonObject();
                data.addProperty("bookId", params.get("bookId"));
                data.addProperty("chapterId", params.get("chapterId"));
                data.addProperty("content", newer && chapter.has("content") ? chapter.get("content").getAsString() : "");
                data.addProperty("contentTime", time);
                return answer(200, "", data);
            }
        });
        // WriterHistoryModel.requestRecycleHistory: the user's chapters in the recycle bin (102) and their works.
        server.addEndpoint("/ognv/api/writer/recycle", new BackendServer.Endpoint() {
            @Override
            public String handle(Map<String, String> params, String body) throws IOException {
                String userId = decode(params.get("user_id"));
                JsonArray books = new JsonArray();
                JsonArray chapters = new JsonArray();
                for (JsonObject work : works(server, works, userId)) {
                    int before = chapters.size();
                    for (JsonElement item : work.getAsJsonArray("chapters")) {
                        JsonObject chapter = item.getAsJsonObject();
                        if (!published(chapter)) {
                            JsonObject row = new JsonObject();
                            row.add("bookId", work.get("bookId"));
                            row.add("chapterId", chapter.get("chapterId"));
                            row.addProperty("chapterName", chapter.has("chapterName") ? chapter.get("chapterName").getAsString() : "");
                            row.add("uTime", work.get("uTime"));
                            chapters.add(row);
                        }
                    }
                    if (chapters.size() > before) {
                        JsonObject book = new JsonObject();
                        book.add("bookId", work.get("bookId"));
                        book.addProperty("bookName", work.has("bookName") ? work.get("bookName").getAsString() : "");
                        book.addProperty("classId", work.has("classId") ? work.get("classId").getAsString() : "0");
                        books.add(book);
                    }
                }
                JsonObject data = new JsonObject();
                data.add("bookList", books);
                data.add("chapterList", chapters);
                return answer(200, "", data);
            }
        });
        // WriterRepository.requestAgreementReview: a writer with a certification form has the e-contract reviewed.
        server.addEndpoint("/ognv/api/writer/agreement", new BackendServer.Endpoint() {
            @Override
            public String handle(Map<String, String> params, String body) throws IOException {
                return forms.containsKey(String.valueOf(params.get("user_id")))
                        ? answer(200, "电子合同已提交审核", null) : answer(404, "请先完成作者认证", null);
            }
        });
        // WriterBookInfoModel: the work's info (none for a work not yet sent) and the default covers.
        server.addEndpoint("/ognv/api/book/info", new BackendServer.Endpoint() {
            @Override
            public String handle(Map<String, String> params, String body) throws IOException {
                String bookId = params.get("bookId") == null ? "" : params.get("bookId");
                JsonObject work = work(server, works, bookId);
                if (!bookId.isEmpty() && (work == null || !work.get("userId").getAsString().equals(decode(params.get("user_id"))))) {
                    return answer(work == null ? 404 : 403, work == null ? "作品不存在" : "不是您的作品", null);
                }
                JsonObject data = new JsonObject();
                String[][] keys = {{"bookName", "bookName"}, {"classId", "classId"}, {"tagIdStr", "tags"},
                        {"status", "status"}, {"bookDesc", "description"}};
                for (String[] key : keys) {
                    if (work != null && work.has(key[1])) {
                        data.add(key[0], work.get(key[1]));
                    }
                }
                JsonArray covers = new JsonArray();
                for (JsonElement item : server.readData("writer_config.json").getAsJsonObject().getAsJsonArray("defaultCovers")) {
                    JsonObject cover = new JsonObject();
                    cover.add("coverId", item.getAsJsonObject().get("coverId"));
                    cover.addProperty("coverUrl", server.getUrl() + "/ognv/writer/cover?coverId="
                            + item.getAsJsonObject().get("coverId").getAsString());
                    covers.add(cover);
                }
                data.add("defaultCoverList", covers);
                return answer(200, "", data);
            }
        });
        // A default cover's picture (PNG of its colour).
        server.addFileEndpoint("/ognv/writer/cover", new BackendServer.Endpoint() {
            @Override
            public String handle(Map<String, String> params, String body) throws IOException {
                for (JsonElement item : server.readData("writer_config.json").getAsJsonObject().getAsJsonArray("defaultCovers")) {
                    if (item.getAsJsonObject().get("coverId").getAsString().equals(params.get("coverId"))) {
                        return new String(ReaderExtrasEndpoints.png(item.getAsJsonObject().get("color").getAsString()),
                                java.nio.charset.StandardCharsets.ISO_8859_1);
                    }
                }
                throw new IllegalArgumentException("no such cover");
            }
        });
    }

    /** The book's commentCount (0 without one) plus the reviews posted to bookId while the server runs. */
    static int commentCount(BackendServer server, JsonObject book, String bookId) {
        int count = book != null && book.has("commentCount") ? book.get("commentCount").getAsInt() : 0;
        for (JsonObject comment : new ArrayList<JsonObject>(server.mComments)) {
            if ("comment".equals(comment.get("kind").getAsString()) && comment.has("bookId")
                    && bookId.equals(comment.get("bookId").getAsString())) {
                count++;
            }
        }
        return count;
    }

    /** Whether the chapter is out of the recycle bin (data chapters without a status are published). */
    private static boolean published(JsonObject chapter) {
        return !chapter.has("status") || !"102".equals(chapter.get("status").getAsString());
    }

    /** The user's works: those of writer_books.json, then those written in the editor. */
    private static List<JsonObject> works(BackendServer server, Map<String, JsonObject> works, String userId)
            throws IOException {
        List<JsonObject> list = new ArrayList<JsonObject>();
        List<String> ids = new ArrayList<String>();
        JsonObject writer = server.findById("writer_books.json", "userId", userId);
        for (JsonElement book : writer == null ? new JsonArray() : writer.getAsJsonArray("books")) {
            ids.add(book.getAsJsonObject().get("bookId").getAsString());
            list.add(work(server, works, book.getAsJsonObject().get("bookId").getAsString()));
        }
        for (JsonObject book : works.values()) {
            if (book.get("userId").getAsString().equals(userId) && !ids.contains(book.get("bookId").getAsString())) {
                list.add(work(server, works, book.get("bookId").getAsString()));
            }
        }
        return list;
    }

    /**
     * A work by its id or published id, as the author server tells it (as kept in memory, else as
     * writer_books.json has it): userId, bookId, sqBid,
     * bookName, status, uTime, classId, tags, description and chapters (chapterId, chapterName,
     * ord, status, size, content); null when there is none.
     */
    private static synchronized JsonObject work(BackendServer server, Map<String, JsonObject> works, String bookId)
            throws IOException {
        if (works.containsKey(bookId)) {
            return works.get(bookId).deepCopy();
        }
        for (JsonElement item : server.readData("writer_books.json").getAsJsonArray()) {
            for (JsonElement element : item.getAsJsonObject().getAsJsonArray("books")) {
                JsonObject book = element.getAsJsonObject();
                if (!book.get("bookId").getAsString().equals(bookId)
                        && !(book.has("sqBid") && book.get("sqBid").getAsString().equals(bookId))) {
                    continue;
                }
                JsonObject work = book.deepCopy();
                work.add("userId", item.getAsJsonObject().get("userId"));
                work.addProperty("status", book.has("sqBid") ? "104" : "101");
                if (!work.has("state")) {
                    work.addProperty("state", "1");
                }
                JsonArray chapters = new JsonArray();
                for (JsonElement c : book.has("chapters") ? book.getAsJsonArray("chapters") : new JsonArray()) {
                    JsonObject chapter = c.getAsJsonObject();
                    JsonObject copy = new JsonObject();
                    copy.add("chapterId", chapter.get("chapterId"));
                    copy.add("chapterName", chapter.get("chapterName"));
                    copy.addProperty("ord", chapters.size() + 1);
                    copy.addProperty("status", chapter.has("status") ? chapter.get("status").getAsString() : work.get("status").getAsString());
                    copy.add("size", chapter.get("words"));
                    StringBuilder text = new StringBuilder();
                    for (int line = 1; line <= 3; line++) {
                        text.append("《").append(book.get("bookName").getAsString()).append("》")
                                .append(chapter.get("chapterName").getAsString()).append("，第").append(line).append("段。\n");
                    }
                    copy.addProperty("content", text.toString());
                    chapters.add(copy);
                }
                work.add("chapters", chapters);
                return work;
            }
        }
        return null;
    }

    /**
     * WriterMainBookListLoader: the user's works updated after lastUpdateTime, oldest first, at most
     * pageSize of them (those written in the editor too), with the user's pen name; a user with no
     * works is no writer (no data).
     */
    private static String mainBookList(BackendServer server, Map<String, JsonObject> works, Map<String, String> params,
            Map<String, String> closed) throws IOException {
        String userId = params.get("user_id");
        for (JsonElement item : server.readData("writer_books.json").getAsJsonArray()) {
            JsonObject writer = item.getAsJsonObject();
            if (!writer.get("userId").getAsString().equals(userId)) {
                continue;
            }
            long after = Long.parseLong(params.containsKey("lastUpdateTime") ? params.get("lastUpdateTime") : "0");
            int pageSize = Integer.parseInt(params.containsKey("pageSize") ? params.get("pageSize") : "20");
            List<JsonObject> books = new ArrayList<JsonObject>();
            int named = 0;
            for (JsonObject book : works(server, works, userId)) {
                book.remove("chapters");
                named += book.has("bookName") ? 1 : 0;
                if (book.has("bookName") && book.get("uTime").getAsLong() > after) {
                    books.add(book);
                }
            }
            Collections.sort(books, new Comparator<JsonObject>() {
                @Override
                public int compare(JsonObject a, JsonObject b) {
                    return Long.compare(a.get("uTime").getAsLong(), b.get("uTime").getAsLong());
                }
            });
            JsonArray page = new JsonArray();
            for (int i = 0; i < books.size() && i < pageSize; i++) {
                page.add(books.get(i));
            }
            JsonObject data = new JsonObject();
            data.addProperty("rTime", String.valueOf(System.currentTimeMillis() / 1000));
            data.add("bookList", page);
            data.addProperty("bookNum", String.valueOf(named));
            data.addProperty("penName", writer.get("penName").getAsString());
            data.addProperty("penNameStatus", writer.get("penNameStatus").getAsString());
            if (writer.has("messages")) {
                for (JsonElement message : writer.getAsJsonArray("messages")) {
                    if (!closed.containsKey(userId + "/" + message.getAsJsonObject().get("msgId").getAsString())) {
                        data.add("msgInfo", message);
                        break;
                    }
                }
            }
            return answer(200, "", data);
        }
        return answer(404, "您还不是作者", null);
    }

    private static boolean ownsBook(BackendServer server, String userId, String bookId) throws IOException {
        JsonObject writer = server.findById("writer_books.json", "userId", userId);
        return writer != null && find(writer.getAsJsonArray("books"), "bookId", bookId) != null;
    }

    private static String catalog(BackendServer server, String bookId) throws IOException {
        for (JsonElement item : server.readData("writer_books.json").getAsJsonArray()) {
            JsonObject writer = item.getAsJsonObject();
            for (JsonElement element : writer.getAsJsonArray("books")) {
                JsonObject book = element.getAsJsonObject();
                if (!(book.get("bookId").getAsString().equals(bookId) || book.has("sqBid")
                        && book.get("sqBid").getAsString().equals(bookId)) || !book.has("chapters")) {
                    continue;
                }
                JsonArray volume = new JsonArray();
                int words = 0;
                for (JsonElement chapter : book.getAsJsonArray("chapters")) {
                    if (!published(chapter.getAsJsonObject())) {
                        continue;
                    }
                    JsonObject entry = chapter.getAsJsonObject().deepCopy();
                    entry.addProperty("chapterOrdid", String.valueOf(volume.size() + 1));
                    words += entry.get("words").getAsInt();
                    volume.add(entry);
                }
                JsonObject volumes = new JsonObject();
                volumes.add("volumeList", volume);
                JsonArray chapterList = new JsonArray();
                chapterList.add(volumes);
                JsonObject data = new JsonObject();
                data.addProperty("bookName", book.get("bookName").getAsString());
                data.addProperty("authorName", writer.get("penName").getAsString());
                data.addProperty("hide", false);
                data.addProperty("coverIsOpen", true);
                data.addProperty("chapterNum", volume.size());
                data.addProperty("wordCount", words);
                data.add("chapterList", chapterList);
                return answer(200, "", data);
            }
        }
        return answer(404, "作品不存在", null);
    }

    private static String sync(BackendServer server, Map<String, JsonObject> works, Map<String, String> params)
            throws IOException {
        JsonObject book = keep(server, works, params);
        if (book == null) {
            return answer(403, "不是您的作品", null);
        }
        JsonObject bookInfo = new JsonObject();
        bookInfo.addProperty("code", 200);
        bookInfo.addProperty("uTime", System.currentTimeMillis() / 1000);
        bookInfo.addProperty("bookId", book.get("bookId").getAsString());
        bookInfo.addProperty("status", Integer.parseInt(book.get("status").getAsString()));
        bookInfo.addProperty("state", -1);
        bookInfo.addProperty("size", book.get("size").getAsInt());
        JsonObject chapterInfo = new JsonObject();
        chapterInfo.addProperty("code", 200);
        chapterInfo.add("chapterList", book.remove("answered"));
        JsonObject data = new JsonObject();
        data.add("bookInfo", bookInfo);
        data.add("chapterInfo", chapterInfo);
        return answer(200, "", data);
    }

    /** WriterEditModel's chapter changes (modify chapter URL): the chapters' new names, texts and statuses. */
    private static String modifyChapters(BackendServer server, Map<String, JsonObject> works, Map<String, String> params)
            throws IOException {
        if (work(server, works, decode(params.get("bookId"))) == null) {
            return answer(404, "作品不存在", null);
        }
        JsonObject book = keep(server, works, params);
        if (book == null) {
            return answer(403, "不是您的作品", null);
        }
        JsonObject data = new JsonObject();
        data.addProperty("state", -1);
        data.addProperty("size", book.get("size").getAsInt());
        data.add("chapterList", book.remove("answered"));
        return answer(200, "", data);
    }

    private static synchronized String publishDrafts(Map<String, JsonObject> works, Map<String, String> params) {
        JsonObject book = works.get(String.valueOf(params.get("bookId")));
        if (book == null || !book.get("userId").getAsString().equals(params.get("user_id"))) {
            return answer(404, "作品不存在", null);
        }
        JsonObject last = find(book.getAsJsonArray("chapters"), "chapterId", params.get("chapterId"));
        if (last == null) {
            return answer(404, "章节不存在", null);
        }
        JsonArray published = new JsonArray();
        for (JsonElement kept : book.getAsJsonArray("chapters")) {
            JsonObject chapter = kept.getAsJsonObject();
            if ("101".equals(chapter.get("status").getAsString())
                    && chapter.get("ord").getAsInt() <= last.get("ord").getAsInt()) {
                chapter.addProperty("status", "103");
                JsonObject item = new JsonObject();
                item.add("chapterId", chapter.get("chapterId"));
                item.addProperty("status", 103);
                published.add(item);
            }
        }
        JsonObject data = new JsonObject();
        data.addProperty("code", 200);
        data.add("chapterList", published);
        return answer(200, "", data);
    }

    /**
     * Keeps the sent book and chapters of the user (the common parameter user_id), giving server
     * ids to new ones (a work of writer_books.json is kept from its data); "answered" holds a result
     * per chapter sent, by its localChapterId. Null when the book is another user's.
     */
    private static synchronized JsonObject keep(BackendServer server, Map<String, JsonObject> works,
            Map<String, String> params) throws IOException {
        String userId = params.get("user_id");
        String bookId = decode(params.get("bookId"));
        if (bookId.isEmpty()) {
            bookId = String.valueOf(NEXT_BOOK_ID.incrementAndGet());
        }
        JsonObject book = work(server, works, bookId);
        if (book == null) {
            book = new JsonObject();
            book.addProperty("userId", userId);
            book.addProperty("bookId", bookId);
            book.addProperty("status", "101");
            book.addProperty("state", "1");
            book.add("chapters", new JsonArray());
        } else if (!book.get("userId").getAsString().equals(userId)) {
            return null;
        }
        works.put(bookId, book);
        for (String key : new String[] {"bookName", "description", "classId", "tags", "state"}) {
            if (params.containsKey(key)) {
                book.addProperty(key, decode(params.get(key)));
            }
        }
        if (params.containsKey("status")) {
            book.addProperty("status", decode(params.get("status")));
        }
        long now = System.currentTimeMillis() / 1000;
        JsonArray answered = new JsonArray();
        JsonArray chapters = book.getAsJsonArray("chapters");
        if (params.containsKey("chapterList")) {
            for (JsonElement item : new JsonParser().parse(decode(params.get("chapterList"))).getAsJsonArray()) {
                JsonObject sent = item.getAsJsonObject();
                String chapterId = decode(sent.get("chapterId").getAsString());
                JsonObject chapter = null;
                for (JsonElement kept : chapters) {
                    if (kept.getAsJsonObject().get("chapterId").getAsString().equals(chapterId)) {
                        chapter = kept.getAsJsonObject();
                    }
                }
                if (chapter == null) {
                    chapter = new JsonObject();
                    chapter.addProperty("chapterId", bookId + "-" + (chapters.size() + 1));
                    chapter.addProperty("ord", chapters.size() + 1);
                    chapter.addProperty("size", 0);
                    chapters.add(chapter);
                }
                for (String key : new String[] {"chapterName", "content", "status"}) {
                    if (sent.has(key)) {
                        chapter.addProperty(key, decode(sent.get(key).getAsString()));
                    }
                }
                if (sent.has("content")) {
                    chapter.addProperty("contentTime", now);
                    chapter.addProperty("size", chapter.get("content").getAsString().length());
                }
                // A chapter published (103) behind earlier drafts stays a draft: code 432 names them.
                JsonArray drafts = new JsonArray();
                for (JsonElement kept : chapters) {
                    JsonObject earlier = kept.getAsJsonObject();
                    if ("103".equals(chapter.get("status").getAsString()) && "101".equals(earlier.get("status").getAsString())
                            && earlier.get("ord").getAsInt() < chapter.get("ord").getAsInt()) {
                        JsonObject draft = new JsonObject();
                        draft.add("chapterId", earlier.get("chapterId"));
                        draft.add("chapterName", earlier.get("chapterName"));
                        draft.addProperty("status", 101);
                        drafts.add(draft);
                    }
                }
                if (drafts.size() > 0) {
                    chapter.addProperty("status", "101");
                }
                JsonObject result = new JsonObject();
                result.addProperty("code", drafts.size() > 0 ? 432 : 200);
                result.add("corrChapters", drafts);
                result.addProperty("corrChaptersNum", drafts.size());
                result.addProperty("localChapterId", Integer.parseInt(decode(sent.get("localChapterId").getAsString())));
                result.addProperty("ord", chapter.get("ord").getAsInt());
                result.addProperty("uTime", now);
                result.addProperty("chapterId", chapter.get("chapterId").getAsString());
                result.addProperty("contentTime", now);
                result.addProperty("status", Integer.parseInt(chapter.get("status").getAsString()));
                answered.add(result);
            }
        }
        int size = 0;
        for (JsonElement kept : chapters) {
            JsonObject chapter = kept.getAsJsonObject();
            size += chapter.get("size").getAsInt();
        }
        book.addProperty("size", size);
        book.addProperty("uTime", now);
        JsonObject copy = book.deepCopy();
        copy.add("answered", answered);
        return copy;
    }

    private static boolean bookNameTaken(BackendServer server, Map<String, JsonObject> works, String name,
            String bookId) throws IOException {
        for (JsonObject book : works.values()) {
            if (name.equals(book.has("bookName") ? book.get("bookName").getAsString() : null)
                    && !book.get("bookId").getAsString().equals(bookId)) {
                return true;
            }
        }
        for (JsonElement item : server.readData("writer_books.json").getAsJsonArray()) {
            if (find(item.getAsJsonObject().getAsJsonArray("books"), "bookName", name) != null) {
                return true;
            }
        }
        return false;
    }

    private static boolean penNameTaken(BackendServer server, Map<String, String> penNames, String name,
            String userId) throws IOException {
        for (Map.Entry<String, String> entry : penNames.entrySet()) {
            if (entry.getValue().equals(name) && !entry.getKey().equals(userId)) {
                return true;
            }
        }
        for (JsonElement item : server.readData("writer_books.json").getAsJsonArray()) {
            JsonObject writer = item.getAsJsonObject();
            if (writer.get("penName").getAsString().equals(name) && !writer.get("userId").getAsString().equals(userId)) {
                return true;
            }
        }
        return false;
    }

    /** A parameter that the app M9-encodes (Base64, then URL-encoded). */
    private static String decode(String value) throws IOException {
        if (value == null) {
            return "";
        }
        if (value.contains("%")) {
            value = java.net.URLDecoder.decode(value, "UTF-8");
        }
        return PaymentEndpoints.m9decode(value);
    }

    private static JsonObject find(JsonArray items, String key, String value) {
        for (JsonElement item : items) {
            if (item.getAsJsonObject().get(key).getAsString().equals(value)) {
                return item.getAsJsonObject();
            }
        }
        return null;
    }

    private static String answer(int state, String message, JsonObject data) {
        JsonObject answer = new JsonObject();
        answer.addProperty("state", String.valueOf(state));
        answer.addProperty("message", message);
        if (data != null) {
            answer.add("data", data);
        }
        return PaymentEndpoints.m9encode(answer.toString());
    }
}
