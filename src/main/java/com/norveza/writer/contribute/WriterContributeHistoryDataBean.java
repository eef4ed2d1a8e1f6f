/*
 * Holds a contribution history: the server time, a list of activities with id and banner, and the
 * user's activities, each with prize settings, start time and a list of submitted books.
 * parseWriterContributeHistory turns the server's JSON text into a new instance of this bean and
 * places it in an ApiResponse under the key "writerContributeHistory", together with the reply's
 * state and message. The instance the method is called on is not filled in; it only serves as the
 * entry point for parsing.
 */
package com.norveza.writer.contribute;

import android.text.TextUtils;

import com.norveza.android.net.ApiResponse;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WriterContributeHistoryDataBean implements Serializable{

	private static final long serialVersionUID = 1610803L;
	private String serverTime;
    private ArrayList<WriterContributeHistoryActivityBean> activityList;
    private ArrayList<WriterContributeHistoryUserActivityBean> userActivityList;
    
	public String getServerTime() {
		return serverTime;
	}

	public void setServerTime(String serverTime) {
		this.serverTime = serverTime;
	}

	public ArrayList<WriterContributeHistoryActivityBean> getActivityList() {
		return activityList;
	}

	public void setActivityList(
			ArrayList<WriterContributeHistoryActivityBean> activityList) {
		this.activityList = activityList;
	}

	public ArrayList<WriterContributeHistoryUserActivityBean> getUserActivityList() {
		return userActivityList;
	}

	public void setUserActivityList(
			ArrayList<WriterContributeHistoryUserActivityBean> userActivityList) {
		this.userActivityList = userActivityList;
	}

	/**
	 * Returns null unless data is non-empty JSON with a "data" object that contains a
	 * "userActivityList" array; a reply with only "activityList" also yields null. State and
	 * message become the error code and text, as "" when absent.
	 */
	public ApiResponse parseWriterContributeHistory(String data) {
    	ApiResponse response = new ApiResponse();
    	if (!TextUtils.isEmpty(data)) {
            try {
            	JSONObject object = new JSONObject(data);
            	String state = object.optString("state");
            	String message = object.optString("message");
                response.setErrCode(state);
                response.setErrMsg(message);
                // optJSONObject gives null when "data" is missing or not an object, which leads to
                // the null return below.
                JSONObject dataObjet = object.optJSONObject("data");
                if (dataObjet != null) {
                    WriterContributeHistoryDataBean dataBean = new WriterContributeHistoryDataBean();
                    dataBean.setServerTime(dataObjet.optString("serverTime"));
                    JSONArray activityListArray = dataObjet.optJSONArray("activityList");
                    JSONArray userActivityListArray = dataObjet.optJSONArray("userActivityList");
                    // activityList is optional: when absent, the bean's list stays null rather
                    // than empty.
                    if (null != activityListArray) {
                    	ArrayList<WriterContributeHistoryActivityBean> activityList = new ArrayList<WriterContributeHistoryActivityBean>();
						int length = activityListArray.length();
						// Each entry keeps only activityId and banner; missing keys become empty
						// strings.
						for (int i = 0; i < length; i++) {
							WriterContributeHistoryActivityBean activityBean = new WriterContributeHistoryActivityBean();
							JSONObject activityJsonObject = activityListArray.optJSONObject(i);
							activityBean.setActivityId(activityJsonObject.optString("activityId"));
							activityBean.setBanner(activityJsonObject.optString("banner"));
							activityList.add(activityBean);
						}
						dataBean.setActivityList(activityList);
					}
                    if (null != userActivityListArray) {
                    	ArrayList<WriterContributeHistoryUserActivityBean> userActivityList = new ArrayList<WriterContributeHistoryUserActivityBean>();
						int length2 = userActivityListArray.length();
						for (int j = 0; j < length2; j++) {
							JSONObject userActivityJsonObject = userActivityListArray.optJSONObject(j);
							WriterContributeHistoryUserActivityBean userActivityBean = new WriterContributeHistoryUserActivityBean();
							userActivityBean.setActivityId(userActivityJsonObject.optString("activityId"));
							userActivityBean.setActivityName(userActivityJsonObject.optString("activityName"));
							// optInt yields 0 for a missing or non-numeric prizeType or
							// prizePublishType, so 0 also stands for absent.
							int prizeType = userActivityJsonObject.optInt("prizeType");
							userActivityBean.setPrizeType(prizeType);
							int prizePublishType = userActivityJsonObject.optInt("prizePublishType");
							userActivityBean.setPrizePublishType(prizePublishType);
							String startTime = userActivityJsonObject.optString("activityStartTime");
							userActivityBean.setActivityStartTime(startTime);
							JSONArray bookListArray = userActivityJsonObject.optJSONArray("bookList");
							// Without a "bookList" array this user activity's book list stays
							// null.
							if (null != bookListArray) {
								ArrayList<WriterContributeHistoryBookListBean> bookList = new ArrayList<WriterContributeHistoryBookListBean>();
								int length3 = bookListArray.length();
								// Each book copies every field; integer fields fall back to 0 and
								// string fields to "" when missing.
								for (int k = 0; k < length3; k++) {
									WriterContributeHistoryBookListBean bookListBean = new WriterContributeHistoryBookListBean();
									JSONObject bookListJsonObject = bookListArray.optJSONObject(k);
									bookListBean.setBookName(bookListJsonObject.optString("bookName"));
									bookListBean.setZanNum(bookListJsonObject.optInt("zanNum"));
									bookListBean.setZanOrder(bookListJsonObject.optInt("zanOrder"));
									bookListBean.setPrizeStatus(bookListJsonObject.optInt("prizeStatus"));
									bookListBean.setPrizeName(bookListJsonObject.optString("prizeName"));
									bookListBean.setPrizeIntro(bookListJsonObject.optString("prizeIntro"));
									bookListBean.setPrizeLevel(bookListJsonObject.optInt("prizeLevel"));
									bookListBean.setCrTime(bookListJsonObject.optString("crTime"));
									bookListBean.setStatus(bookListJsonObject.optInt("status"));
									bookListBean.setFailReason(bookListJsonObject.optString("failReason"));
									bookList.add(bookListBean);
								}
								userActivityBean.setBookList(bookList);
							}
							userActivityList.add(userActivityBean);
						}
						dataBean.setUserActivityList(userActivityList);
						// The response is returned only from inside this branch; every other path
						// falls through to the null return.
						response.putResult("writerContributeHistory", dataBean);
						return response;
					}
                }
            } catch (JSONException e) {
                // Malformed JSON is printed and then also leads to the null return, the same
                // result as empty input.
                e.printStackTrace();
            }
        }
    	return null;
	}
    

}
