/*
 * Holds the data of a comment or reply: the book or topic it belongs to, the root comment and the
 * comment being answered, the writer's own ids, and the typed content and score. parsrJson fills
 * an instance from a JSON string, while objectToJson and objectToJsonTopic write two differently
 * keyed JSON forms of it. parsrJson and objectToJson share key names such as authorName and
 * root_sm_uid, whereas objectToJsonTopic uses author, root_mid and sq_uid. Fields left unset stay
 * null, and since org.json removes a key put with null, they are absent from the written JSON.
 */
package com.norveza.comment;

import java.io.Serializable;

import com.norveza.common.utils.JsonUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class CommentPageInfo implements Serializable {

    private String type;
    private String url;
    private String title;
    private String bookId;
    private String bookName;
    private String summary;
    private String authorId;
    private String author;
    private String commentTitle;
    private String content;
    private String method;
    private String source;


    private boolean authorIsUser;   //作者是否为用户


    private String rootUid;         //根评论用户id
    private String repliedUid;      //被回复的评论用户id
    /**
     * Written as a JSON number by both serializers; a NaN or infinite score makes JSONObject.put
     * throw, and the serializer then returns an empty string.
     */
    private float score;

    /**
     * The root and replied fields form parallel sets; parsrJson reads the uid variants from
     * snake_case keys such as root_sm_uid and replied_uc_uid, but rootMid and repliedMid from
     * camelCase keys.
     */
    private String rootMid;
    private String rootSmUid;
    private String rootUcUid;
    private String rootSmName;
    private String nickName;
    private String repliedMid;
    private String repliedNickName;

    private String repliedSmUid; //被回复人sm_uid
    private String repliedUcUid; //被回复人uc_uid

    private String sqUid;    // 自己的sq_uid
    private String smUid;    // 自己的sm_uid
    /**
     * Never read by parsrJson; only objectToJson writes it, under mid.
     */
    private String mid;

    /***
     * 是否是高风险提交点评
     */
    private boolean isHighRiskMessage;
    /**
     * 话题id
     */
    private String mTopicId ;

    /**
     * 话题列表跳转数据
     */
    private String topicListUrl;

    /**
     * Backed by mTopicId; the JSON key is the all-lowercase topicid in parsrJson and in both
     * serializers.
     */
    public String getTopicId() {
        return mTopicId;
    }

    public void setTopicId(String mTopicId) {
        this.mTopicId = mTopicId;
    }

    /**
     * 来源标识
     */
    public final static String SOURCE_SPECIAL = "12";
    public final static String SOURCE_NET_ARTICLE = "store";

    public final static String SOURCE_WRITER = "original";
    public final static String SOURCE_TOPIC = "11";
    public final static String SOURCE_NET_MANHUA = "manhua";
    public final static String SOURCE_LIVE = "16";

    public final static String BOOK_COMMENT_AREA_TYPE = "2";
    public final static String AUTHOR_COMMENT_AREA_TYPE = "3";
    public final static String COMMENT_TYPE = "1";
    public final static String REPLY_TYPE = "0";
    public final static String IS_ON_LINE = "1";

    public final static String COMM_METHOD = "bookstore.updateCommentMain";

    /**
     * Returns null when the text can't be parsed as a JSON object. Every string field is taken
     * through JsonUtils.getString except url, which is read directly and defaults to an empty
     * string when the key is absent; authorIsUser uses optBoolean, so a missing key gives false.
     * content, commentTitle, score, sqUid, smUid, mid and isHighRiskMessage are not read here and
     * must be set through their setters.
     */
    public static CommentPageInfo parsrJson(String content) {
        CommentPageInfo commentPageInfo = null;
        try {
            JSONObject jsonObject = new JSONObject(content);
            // The instance exists before any field is read and all setters run after all reads, so
            // a JSONException from a later read still returns this object with none of its fields
            // set.
            commentPageInfo = new CommentPageInfo();
            String type = JsonUtils.getString(jsonObject, "type");
            String url = (jsonObject.has("url")) ? jsonObject.getString("url") : "";
            String title = JsonUtils.getString(jsonObject, "title");
            String bookName = JsonUtils.getString(jsonObject, "bookName");
            String bookId = JsonUtils.getString(jsonObject, "bookId");
            String summary = JsonUtils.getString(jsonObject, "summary");
            String authorId = JsonUtils.getString(jsonObject, "authorId");
            String rootUid = JsonUtils.getString(jsonObject, "rootUid");
            String repliedUid = JsonUtils.getString(jsonObject, "repliedUid");
            String repliedNickName = JsonUtils.getString(jsonObject, "repliedNickName");
            // The authorName key fills the author field.
            String author = JsonUtils.getString(jsonObject, "authorName");
            String source = JsonUtils.getString(jsonObject, "source");

            // The add_comment_page key fills the method field.
            String add_comment_page = JsonUtils.getString(jsonObject, "add_comment_page");
            String rootMid = JsonUtils.getString(jsonObject, "rootMid");
            String root_sm_uid = JsonUtils.getString(jsonObject, "root_sm_uid");
            String root_uc_uid = JsonUtils.getString(jsonObject, "root_uc_uid");
            String root_sm_name = JsonUtils.getString(jsonObject, "root_sm_name");
            String nickName = JsonUtils.getString(jsonObject, "nickName");
            String repliedMid = JsonUtils.getString(jsonObject, "repliedMid");
            String replied_sm_uid = JsonUtils.getString(jsonObject, "replied_sm_uid");
            String replied_uc_uid = JsonUtils.getString(jsonObject, "replied_uc_uid");
            String topicId = JsonUtils.getString(jsonObject, "topicid");
            String topicUrl = JsonUtils.getString(jsonObject, "topicListUrl");
            boolean authorIsUser = jsonObject.optBoolean("authorIsUser");

            commentPageInfo.setType(type);
            commentPageInfo.setUrl(url);
            commentPageInfo.setTitle(title);
            commentPageInfo.setBookId(bookId);
            commentPageInfo.setRepliedNickName(repliedNickName);
            commentPageInfo.setBookName(bookName);
            commentPageInfo.setAuthorId(authorId);
            commentPageInfo.setRootUid(rootUid);
            commentPageInfo.setRepliedUid(repliedUid);
            commentPageInfo.setSummary(summary);
            commentPageInfo.setAuthor(author);
            commentPageInfo.setRootMid(rootMid);
            commentPageInfo.setRootSmUid(root_sm_uid);
            commentPageInfo.setRootUcUid(root_uc_uid);
            commentPageInfo.setMethod(add_comment_page);
            commentPageInfo.setSource(source);
            commentPageInfo.setRootSmName(root_sm_name);
            commentPageInfo.setNickName(nickName);
            commentPageInfo.setRepliedMid(repliedMid);
            commentPageInfo.setRepliedSmUid(replied_sm_uid);
            commentPageInfo.setRepliedUcUid(replied_uc_uid);
            commentPageInfo.setTopicId(topicId);
            commentPageInfo.setTopicListUrl(topicUrl);
            commentPageInfo.setAuthorIsUser(authorIsUser);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return commentPageInfo;
    }

    /**
     * Writes the book-comment form: type, book, author, root and replied ids, mid, score, sqUid,
     * sm_uid and topic data. Its key names are the ones parsrJson reads, but url, title, source
     * and authorIsUser are not written. Returns an empty string if any put throws.
     */
    public static String objectToJson(CommentPageInfo info) {
        String json = "";
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("type", info.getType());
            jsonObject.put("bookName", info.getBookName());
            jsonObject.put("bookId", info.getBookId());
            jsonObject.put("authorId", info.getAuthorId());
            jsonObject.put("authorName", info.getAuthor());
            jsonObject.put("rootUid", info.getRootUid());

            jsonObject.put("rootMid", info.getRootMid());
            jsonObject.put("summary", info.getSummary());
            jsonObject.put("mid", info.getMid());
            jsonObject.put("repliedMid", info.getRepliedMid());
            jsonObject.put("repliedUid", info.getRepliedUid());

            jsonObject.put("repliedNickName", info.getRepliedNickName());
            jsonObject.put("root_sm_uid", info.getRootSmUid());
            jsonObject.put("root_uc_uid", info.getRootUcUid());
            jsonObject.put("root_sm_name", info.getRootSmName());
            jsonObject.put("nickName", info.getNickName());
            jsonObject.put("score", info.getScore());
            // Only this form passes content through JsonUtils.encodeContent; objectToJsonTopic
            // writes it as typed.
            jsonObject.put("content", JsonUtils.encodeContent(info.getContent()));

            jsonObject.put("sqUid", info.getSqUid());


            jsonObject.put("repliedUid", info.getRepliedUid());
            jsonObject.put("replied_sm_uid", info.getRepliedSmUid());
            jsonObject.put("replied_uc_uid", info.getRepliedUcUid());
            jsonObject.put("sm_uid", info.getSmUid());
            jsonObject.put("topicid", info.getTopicId());
            jsonObject.put("topicListUrl", info.getTopicListUrl());

            json = jsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * Writes the topic form with its own keys: author rather than authorName, root_mid,
     * replied_mid, sq_uid and a lowercase nickname, plus title and comment_title, which
     * objectToJson leaves out. It carries no bookId, bookName, authorId, mid, url, rootUid or
     * repliedUid. Returns an empty string on a JSONException.
     */
    public static String objectToJsonTopic(CommentPageInfo info) {
        String json = "";
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("type", info.getType());
            jsonObject.put("title", info.getTitle());
            jsonObject.put("author", info.getAuthor());
            jsonObject.put("root_mid", info.getRootMid());
            jsonObject.put("root_sm_uid", info.getRootSmUid());
            jsonObject.put("root_uc_uid", info.getRootUcUid());
            jsonObject.put("root_sm_name", info.getRootSmName());
            jsonObject.put("nickname", info.getNickName());
            jsonObject.put("comment_title", info.getCommentTitle());
            jsonObject.put("score", info.getScore());
            jsonObject.put("content", info.getContent());

            jsonObject.put("sq_uid", info.getSqUid());

            jsonObject.put("replied_mid", info.getRepliedMid());
            jsonObject.put("replied_sm_uid", info.getRepliedSmUid());
            jsonObject.put("replied_uc_uid", info.getRepliedUcUid());
            jsonObject.put("sm_uid", info.getSmUid());
            jsonObject.put("topicid", info.getTopicId());
            jsonObject.put("topicListUrl", info.getTopicListUrl());
            jsonObject.put("summary", info.getSummary());

            json = jsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * Only parsrJson fills url, empty when the key is absent; neither serializer writes it.
     */
    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * bookId and bookName are read by parsrJson and written only by objectToJson.
     */
    public String getBookId() {
        return bookId;
    }

    public void setBookId(String bookId) {
        this.bookId = bookId;
    }

    public String getBookName() {
        return bookName;
    }

    public void setBookName(String bookName) {
        this.bookName = bookName;
    }

    /**
     * Read by parsrJson and written only by objectToJson.
     */
    public String getRepliedNickName() {
        return repliedNickName;
    }

    public void setRepliedNickName(String repliedNickName) {
        this.repliedNickName = repliedNickName;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    /**
     * Read by parsrJson and written only by objectToJsonTopic.
     */
    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Written as authorName by objectToJson and as author by objectToJsonTopic.
     */
    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public void setAuthorId(String authorId) {
        this.authorId = authorId;
    }

    public String getAuthorId() {
        return authorId;
    }

    public String getRootUid() {
        return rootUid;
    }

    public void setRootUid(String rootUid) {
        this.rootUid = rootUid;
    }

    public String getRootMid() {
        return rootMid;
    }

    public void setRootMid(String rootMid) {
        this.rootMid = rootMid;
    }

    public String getRootSmUid() {
        return rootSmUid;
    }

    public void setRootSmUid(String rootSmUid) {
        this.rootSmUid = rootSmUid;
    }

    public String getRootUcUid() {
        return rootUcUid;
    }

    public void setRootUcUid(String rootUcUid) {
        this.rootUcUid = rootUcUid;
    }


    /**
     * Not read by parsrJson; written as sqUid by objectToJson and as sq_uid by objectToJsonTopic.
     */
    public String getSqUid() {
        return sqUid;
    }

    public void setSqUid(String sqUid) {
        this.sqUid = sqUid;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    /**
     * Holds the add_comment_page value read by parsrJson; neither serializer writes it.
     */
    public String getMethod() {
        return method;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    /**
     * parsrJson never sets it; only objectToJsonTopic writes it, as comment_title.
     */
    public String getCommentTitle() {
        return commentTitle;
    }

    public void setCommentTitle(String commentTitle) {
        this.commentTitle = commentTitle;
    }

    public String getRootSmName() {
        return rootSmName;
    }

    public void setRootSmName(String rootSmName) {
        this.rootSmName = rootSmName;
    }


    /**
     * Read by parsrJson and written by neither serializer.
     */
    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    /**
     * Written as nickName by objectToJson and as nickname by objectToJsonTopic.
     */
    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getRepliedMid() {
        return repliedMid;
    }

    public void setRepliedMid(String repliedMid) {
        this.repliedMid = repliedMid;
    }

    public String getMid() {
        return mid;
    }

    public void setMid(String mid) {
        this.mid = mid;
    }

    public String getRepliedUid() {
        return repliedUid;
    }

    public void setRepliedUid(String repliedUid) {
        this.repliedUid = repliedUid;
    }

    /**
     * False unless parsrJson found a true authorIsUser or a caller set it; neither serializer
     * writes it.
     */
    public boolean getAuthorIsUser() {
        return authorIsUser;
    }

    public void setAuthorIsUser(boolean authorIsUser) {
        this.authorIsUser = authorIsUser;
    }

    public String getRepliedSmUid() {
        return repliedSmUid;
    }

    public void setRepliedSmUid(String repliedSmUid) {
        this.repliedSmUid = repliedSmUid;
    }

    public String getRepliedUcUid() {
        return repliedUcUid;
    }

    public void setRepliedUcUid(String repliedUcUid) {
        this.repliedUcUid = repliedUcUid;
    }

    public String getSmUid() {
        return smUid;
    }

    public void setSmUid(String smUid) {
        this.smUid = smUid;
    }

    /**
     * Appears only in toString; no JSON method reads or writes it.
     */
    public boolean isHighRiskMessage() {
        return isHighRiskMessage;
    }

    public void setIsHighRiskMessage(boolean isHighRiskMessage) {
        this.isHighRiskMessage = isHighRiskMessage;
    }

    public float getScore() {
        return score;
    }

    public void setScore(float score) {
        this.score = score;
    }

    /**
     * The topicListUrl key is the same in parsrJson and both serializers.
     */
    public String getTopicListUrl() {
        return topicListUrl;
    }

    public void setTopicListUrl(String topicListUrl) {
        this.topicListUrl = topicListUrl;
    }

    /**
     * Prints a subset of the fields: bookId, bookName, authorId, rootUid, repliedUid, rootSmName,
     * repliedNickName, mid, authorIsUser and topicListUrl are left out, and null fields print as
     * null.
     */
    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("CommentPageInfo{");
        sb.append("type='").append(type).append('\'');
        sb.append(", url='").append(url).append('\'');
        sb.append(", title='").append(title).append('\'');
        sb.append(", author='").append(author).append('\'');
        sb.append(", rootMid='").append(rootMid).append('\'');
        sb.append(", rootSmUid='").append(rootSmUid).append('\'');
        sb.append(", rootUcUid='").append(rootUcUid).append('\'');
        sb.append(", sqUid='").append(sqUid).append('\'');
        sb.append(", smUid='").append(smUid).append('\'');
        sb.append(", content='").append(content).append('\'');
        sb.append(", method='").append(method).append('\'');
        sb.append(", commentTitle='").append(commentTitle).append('\'');
        sb.append(", score='").append(score).append('\'');
        sb.append(", source='").append(source).append('\'');
        sb.append(", nickName='").append(nickName).append('\'');
        sb.append(", repliedMid='").append(repliedMid).append('\'');
        sb.append(", repliedSmUid='").append(repliedSmUid).append('\'');
        sb.append(", repliedUcUid='").append(repliedUcUid).append('\'');
        sb.append(", isHighRiskMessage=").append(isHighRiskMessage).append('\'');
        sb.append(", mTopicId=").append(mTopicId);
        sb.append(", summary=").append(summary);
        sb.append('}');
        return sb.toString();
    }
}
