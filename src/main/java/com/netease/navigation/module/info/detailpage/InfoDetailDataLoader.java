/*
 * Fetches article and comment data from the portal's HTTP endpoints and turns the JSON into raw
 * HashMap and List structures that the detail screens read by string key. Each network call goes
 * through HttpUtil synchronously, so every fetching method blocks its calling thread. Parse
 * failures are caught and printed rather than thrown, so callers get 0, an empty map or a shorter
 * list instead of an exception. Article loading runs getArticleJson, then parseArticleDetail,
 * which ends by calling attachMediaList to add an ordered "all_media_list" of images, videos and
 * apps.
 */
package com.netease.navigation.module.info.detailpage;

import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.netease.navigation.http.DataUtil;
import com.netease.navigation.http.HttpUtil;
import com.netease.navigation.http.Logger;
import com.netease.util.json.JsonUtil;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InfoDetailDataLoader {
    /**
     * Returns the total comment count read from the integer field "ttct". The result stays 0 when
     * the response is null or empty, is not valid JSON, lacks "ttct" or holds JSON null there; for
     * example a body of {"ttct":12} yields 12 while {"ttct":null} yields 0.
     */
    public static int getCommentCount(Context context, String docId) {
        // docId is appended to the query string as given, so callers must pass a value that is
        // already URL-safe.
        String url = "http://m.portal.example/api/infoCmt/getInfoCmtCt?idocId=" + docId;
        // HttpUtil.get returns the response body directly, so this call blocks and must not run on the
        // main thread.
        String responseStr = HttpUtil.get(url, 30000, context);
        // jsonObj stays null if parsing fails, and the second try block checks for that before
        // reading, so both failure paths end with count 0.
        JSONObject jsonObj = null;
        int count = 0;

        if (responseStr != null && !responseStr.equals("")) {
            try {
                jsonObj = new JSONObject(responseStr);
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                if (jsonObj != null && !jsonObj.isNull("ttct")) {
                    count = jsonObj.getInt("ttct");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return count;
    }

    /**
     * Posts a comment as form parameters and returns a map holding only a "status" string from the
     * JSON reply. The map is empty when the reply is null, empty, not JSON or has no "status",
     * because getString throws JSONException for a missing key and that is caught, so callers must
     * test for the key instead of assuming it.
     */
    public static HashMap postComment(Context context, String logincookie, String docId, String docName, String docUrl, String icont) {
        HashMap map = new HashMap();
        String url = "http://m.portal.example/api/infoCmt/postInfoCmt?";
        List params = new ArrayList();
        // These parameter names are the same keys InfoCommentFragment reads from its arguments
        // Bundle.
        params.add(new BasicNameValuePair("idocId", docId));
        params.add(new BasicNameValuePair("idocName", docName));
        params.add(new BasicNameValuePair("idoc3wUrl", docUrl));
        params.add(new BasicNameValuePair("icont", icont));
        // platform is sent as the string "2", the same value getComments puts in its query.
        params.add(new BasicNameValuePair("platform", String.valueOf(2)));
        String result = HttpUtil.post(params, url, logincookie, context);
        // Both logs run after the request returns, so they record the sent parameters together
        // with the raw reply, which may be null.
        Logger.debug("postUp params: " + params.toString());
        Logger.debug("postUp result: " + result);
        if (result != null && !result.equals("")) {
            try {
                JSONObject rootObject = new JSONObject(result);
                if (rootObject != null) {
                    map.put("status", rootObject.getString("status"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return map;
    }

    /**
     * Returns one page of comments as a list of maps with the keys idocId, upic, un, icont, iid,
     * ict and ictRaw, each set to "" when its JSON value is null. The first page is requested when
     * minTime or minComid is null or empty; with both set, they are sent as a cursor for the page
     * that follows. A null or empty response, invalid JSON or a missing "icList" gives an empty
     * list.
     */
    public static ArrayList getComments(Context context, String docId, String pagesize, String minTime, String minComid) {
        String url = null;
        ArrayList list = new ArrayList();


        if (minTime == null || minComid == null || TextUtils.isEmpty(minTime) || TextUtils.isEmpty(minComid)) {
            url = "http://m.portal.example/api/infoCmt/getInfoCmt?idocId=" + docId + "&pagesize=" + pagesize + "&platform=2";
        } else {
            url = "http://m.portal.example/api/infoCmt/getInfoCmt?idocId=" + docId + "&pagesize=" + pagesize + "&minTime=" + minTime + "&minComid=" + minComid + "&platform=2";
        }
        String responseStr = HttpUtil.get(url, 30000, context);
        JSONObject rootObject = null;
        if (responseStr != null && !responseStr.equals("")) {
            try {
                rootObject = new JSONObject(responseStr);
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                if (rootObject != null) {
                    JSONArray array = rootObject.getJSONArray("icList");
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject item = array.getJSONObject(i);
                        HashMap map = new HashMap();
                        map.put("idocId", item.isNull("idocId") ? "" : item.getString("idocId"));
                        map.put("upic", item.isNull("upic") ? "" : item.getString("upic"));

                        // getString throws when "un" is absent, and for a JSON null it returns the
                        // text "null", which is why that text is treated like an empty name and
                        // replaced by iuid, or by "" when iuid is null too.
                        String nickName = item.getString("un");
                        if (!TextUtils.isEmpty(nickName) && !"null".equalsIgnoreCase(nickName)) {
                            map.put("un", nickName);
                        } else {
                            map.put("un", item.isNull("iuid") ? "" : item.getString("iuid"));
                        }

                        map.put("icont", item.isNull("icont") ? "" : item.getString("icont"));
                        map.put("iid", item.isNull("iid") ? "" : item.getString("iid"));
                        // "ict" is stored formatted for display; "ictRaw" keeps the raw timestamp
                        // for the next-page cursor.
                        map.put("ict", item.isNull("ict") ? "" : DataUtil.formatTimestamp(item.getString("ict")));
                        map.put("ictRaw", item.isNull("ict") ? "" : item.getString("ict"));
                        list.add(map);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return list;
    }

    /**
     * Fetches the raw article JSON with docId and type filled into the URL path and returns
     * whatever HttpUtil.get returns; parseArticleDetail accepts a null or empty result.
     */
    public static String getArticleJson(Context context, String docId, String type) {
        String url = String.format(
                "http://c.3g.portal.example/nc/article/%s/%s.html",
                docId, type);
        return HttpUtil.get(url, 30000, context);
    }

    /**
     * Parses the article JSON, whose root object is keyed by docId, into a flat map. Scalar fields
     * are copied only when present and not JSON null, so consumers must expect absent keys;
     * replyCount becomes a decimal string such as "37", while hasNext and picnews stay Boolean.
     * All steps share one try block, so the first exception stops parsing and the map keeps only
     * the keys put before it, in the order they appear below.
     */
    public static HashMap parseArticleDetail(String jsonStr, String docId) {
        HashMap map = new HashMap();
        JSONObject rootObject = null;
        if (jsonStr != null && !jsonStr.equals("")) {
            try {
                rootObject = new JSONObject(jsonStr);
            } catch (Exception e) {
                e.printStackTrace();
            }
            {
                if (rootObject != null) {
                    try {
                        // getJSONObject throws when the root has no entry under docId, which
                        // leaves the map empty before any field is read.
                        JSONObject idObject = rootObject.getJSONObject(docId);
                        if (idObject != null) {
                            if (!idObject.isNull("body")) {
                                map.put("body", idObject.getString("body"));
                            }
                            if (!idObject.isNull("title")) {
                                map.put("title", idObject.getString("title"));
                            }
                            if (!idObject.isNull("replyCount")) {
                                map.put("replyCount", idObject.isNull("replyCount") ? "" : Integer.valueOf(idObject.getInt("replyCount")).toString());
                            }
                            if (!idObject.isNull("ptime")) {
                                map.put("ptime", idObject.getString("ptime"));
                            }
                            if (!idObject.isNull("source")) {
                                map.put("source", idObject.getString("source"));
                            }
                            if (!idObject.isNull("replyBoard")) {
                                map.put("replyBoard", idObject.getString("replyBoard"));
                            }
                            if (!idObject.isNull("hasNext")) {
                                map.put("hasNext", idObject.getBoolean("hasNext"));
                            }
                            if (!idObject.isNull("vurl")) {
                                map.put("vurl", idObject.getString("vurl"));
                            }
                            // template and picnews are tested with has rather than isNull, so a
                            // template that is JSON null is stored as the text "null".
                            if (idObject.has("template")) {
                                map.put("template", idObject.getString("template"));
                            }
                            if (idObject.has("picnews")) {
                                map.put("picnews", idObject.getBoolean("picnews"));
                            }
                            // Video, image and app entries each get a media_type of media_video,
                            // media_image or media_app, because attachMediaList merges all three
                            // kinds into one list where this tag tells them apart.
                            if (!idObject.isNull("video")) {
                                JSONArray videoArray = idObject.getJSONArray("video");
                                List list = new ArrayList();
                                for (int i = 0; i < videoArray.length(); i++) {
                                    JSONObject item = videoArray.getJSONObject(i);
                                    if (item != null) {
                                        Map itemMap = new HashMap();
                                        if (item.has("broadcast")) {
                                            itemMap.put("broadcast", item.getString("broadcast"));
                                        }
                                        if (item.has("ref")) {
                                            itemMap.put("ref", item.getString("ref"));
                                        }
                                        if (item.has("cover")) {
                                            itemMap.put("cover", item.getString("cover"));
                                        }
                                        if (item.has("url_mp4")) {
                                            itemMap.put("url_mp4", item.getString("url_mp4"));
                                        }
                                        if (item.has("alt")) {
                                            itemMap.put("alt", item.getString("alt"));
                                        }
                                        itemMap.put("media_type", "media_video");
                                        list.add(itemMap);
                                    }
                                }
                                map.put("video", list);
                            }
                            if (!idObject.isNull("img")) {
                                JSONArray imgArray = idObject.getJSONArray("img");
                                List imgList = new ArrayList();
                                for (int i = 0; i < imgArray.length(); i++) {
                                    JSONObject item = imgArray.getJSONObject(i);
                                    if (item != null) {
                                        Map itemMap = new HashMap();
                                        if (item.has("ref")) {
                                            itemMap.put("ref", item.getString("ref"));
                                        }
                                        if (item.has("alt")) {
                                            itemMap.put("alt", item.getString("alt"));
                                        }
                                        if (item.has("src")) {
                                            itemMap.put("src", item.getString("src"));
                                        }
                                        if (item.has("photosetID")) {
                                            itemMap.put("photosetID", item.getString("photosetID"));
                                        }
                                        itemMap.put("media_type", "media_image");
                                        imgList.add(itemMap);
                                    }
                                }
                                map.put("img", imgList);
                            }
                            // Link entries carry no media_type and attachMediaList does not read
                            // them, so links never reach all_media_list.
                            if (!idObject.isNull("link")) {
                                JSONArray array = idObject.getJSONArray("link");
                                List list = new ArrayList();
                                for (int i = 0; i < array.length(); i++) {
                                    JSONObject item = array.getJSONObject(i);
                                    if (item != null) {
                                        Map itemMap = new HashMap();
                                        if (item.has("ref")) {
                                            itemMap.put("ref", item.getString("ref"));
                                        }
                                        if (item.has("href")) {
                                            itemMap.put("href", item.getString("href"));
                                        }
                                        if (item.has("title")) {
                                            itemMap.put("title", item.getString("title"));
                                        }
                                        if (item.has("type")) {
                                            itemMap.put("type", item.getString("type"));
                                        }
                                        if (item.has("id")) {
                                            itemMap.put("id", item.getString("id"));
                                        }
                                        list.add(itemMap);
                                    }
                                }
                                map.put("link", list);
                            }
                            // Each app field is read with getString without a has check, so an
                            // entry missing any of the five throws and, through the shared catch,
                            // also leaves out relative, topics and votes.
                            if (!idObject.isNull("apps")) {
                                JSONArray array = idObject.getJSONArray("apps");
                                List list = new ArrayList();
                                for (int i = 0; i < array.length(); i++) {
                                    JSONObject item = array.getJSONObject(i);
                                    if (item != null) {
                                        Map itemMap = new HashMap();
                                        itemMap.put("ref", item.getString("ref"));
                                        itemMap.put("icon", item.getString("icon"));
                                        itemMap.put("name", item.getString("name"));
                                        itemMap.put("abstracts", item.getString("abstracts"));
                                        itemMap.put("appid", item.getString("appid"));
                                        itemMap.put("media_type", "media_app");
                                        list.add(itemMap);
                                    }
                                }
                                map.put("apps", list);
                            }
                            if (!idObject.isNull("relative")) {
                                JSONArray relativeArray = idObject.getJSONArray("relative");
                                List relativeList = new ArrayList();
                                for (int i = 0; i < relativeArray.length(); i++) {
                                    JSONObject item = relativeArray.getJSONObject(i);
                                    if (item != null) {
                                        Map itemMap = new HashMap();
                                        // The id is stored under both "id" and "docid", so readers
                                        // using either key find it.
                                        if (item.has("id")) {
                                            itemMap.put("id", item.getString("id"));
                                            itemMap.put("docid", item.getString("id"));
                                        }
                                        if (item.has("title")) {
                                            itemMap.put("title", item.getString("title"));
                                        }
                                        if (item.has("type")) {
                                            itemMap.put("type", item.getString("type"));
                                        }
                                        if (item.has("href")) {
                                            itemMap.put("href", item.getString("href"));
                                        }
                                        relativeList.add(itemMap);
                                    }
                                }
                                map.put("relative", relativeList);
                            }
                            if (!idObject.isNull("topics")) {
                                JSONArray topicArray = idObject.getJSONArray("topics");
                                List topicList = new ArrayList();
                                for (int i = 0; i < topicArray.length(); i++) {
                                    String topicName = topicArray.getString(i);
                                    topicList.add(topicName);
                                }
                                map.put("topics", topicList);
                            }
                            // The votes array is wrapped in a new object under the same key so
                            // that JsonUtil.toMap, which takes a JSONObject, can convert it; the
                            // converted list is then read back out with JsonUtil.getList.
                            if (!idObject.isNull("votes")) {
                                JSONArray votesArray = idObject.getJSONArray("votes");
                                JSONObject votesHolder = new JSONObject();
                                votesHolder.put("votes", votesArray);

                                Map map_vote = JsonUtil.toMap(votesHolder);
                                List votesList = JsonUtil.getList(map_vote, "votes");
                                map.put("votes", votesList);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        //处理多媒体
        attachMediaList(map);
        return map;
    }

    /**
     * Downloads and parses in one blocking call; a null or empty download yields an empty map.
     */
    public static HashMap loadArticleDetail(Context context, String docId, String type) {
        return parseArticleDetail(getArticleJson(context, docId, type), docId);
    }

    /**
     * Adds "all_media_list" to map: every image, video and app whose non-empty ref occurs in the
     * body, in the order of those occurrences. Each match becomes an index entry holding its
     * source list, its position there and the offset where body.indexOf finds the ref; entries are
     * sorted by offset and resolved back to the original item maps, which are the same objects
     * held in the img, video and apps lists. For example, image refs at offsets 40 and 90 and a
     * video ref at 12 give [video, image 0, image 1].
     */
    public static void attachMediaList(Map map) {
        if (map == null || map.isEmpty()) {
            return;
        }

        String body = JsonUtil.getString(map, "body");

        List imageList = JsonUtil.getList(map, "img");
        List videoList = JsonUtil.getList(map, "video");

        // Missing image or video lists count as empty, while the app list is checked for null
        // where it is read instead.
        if (imageList == null) {
            imageList = new ArrayList();
        }

        if (videoList == null) {
            videoList = new ArrayList();
        }

        List indexList = new ArrayList();

        //查找图片
        for (int i = 0; i < imageList.size(); i++) {
            Map itemMap = (Map) imageList.get(i);
            String ref = JsonUtil.getString(itemMap, "ref");
            if (TextUtils.isEmpty(ref)) {
                continue;
            }
            // indexOf gives the first occurrence only, so a ref that appears twice in the body is
            // placed by its earliest position.
            int index = body.indexOf(ref);
            if (index == -1) {
                continue;
            }
            // The entry keeps the whole source list and the item's position in it, so after
            // sorting the item can be fetched from the right list.
            Map indexItem = new HashMap();
            indexItem.put("all_media_type_list", imageList);
            indexItem.put("all_media_type_list_index", i);
            indexItem.put("all_media_list_index", index);
            indexList.add(indexItem);
        }

        //查找视频
        for (int i = 0; i < videoList.size(); i++) {
            Map itemMap = (Map) videoList.get(i);
            String ref = JsonUtil.getString(itemMap, "ref");
            if (TextUtils.isEmpty(ref)) {
                continue;
            }
            int index = body.indexOf(ref);
            if (index == -1) {
                continue;
            }
            Map indexItem = new HashMap();
            indexItem.put("all_media_type_list", videoList);
            indexItem.put("all_media_type_list_index", i);
            indexItem.put("all_media_list_index", index);
            indexList.add(indexItem);
        }

        //查找应用
        List appInfos = JsonUtil.getList(map, "apps");
        if (appInfos != null) {
            for (int i = 0; i < appInfos.size(); i++) {
                Map itemMap = (Map) appInfos.get(i);
                String ref = JsonUtil.getString(itemMap, "ref");
                if (TextUtils.isEmpty(ref)) {
                    continue;
                }
                int index = body.indexOf(ref);
                if (index == -1) {
                    continue;
                }
                Map indexItem = new HashMap();
                indexItem.put("all_media_type_list", appInfos);
                indexItem.put("all_media_type_list_index", i);
                indexItem.put("all_media_list_index", index);
                indexList.add(indexItem);
            }
        }

        // 按在正文中出现的位置排序
        Collections.sort(indexList, new MediaIndexComparator());

        // Collections.sort is stable, so entries with the same offset keep the order they were
        // added in: images first, then videos, then apps.
        List allMediaList = new ArrayList();
        for (int i = 0; i < indexList.size(); i++) {
            Map itemMap = (Map) indexList.get(i);
            List type_list = JsonUtil.getList(itemMap, "all_media_type_list");
            // A missing position reads as -1, which the bounds check below skips along with any
            // out-of-range value.
            int index = JsonUtil.getInt(itemMap, "all_media_type_list_index", -1);
            if (type_list != null && index >= 0 && index < type_list.size()) {
                allMediaList.add(type_list.get(index));
            }
        }
        // Any earlier all_media_list in the map is replaced, so a second call on an unchanged map
        // rebuilds the same contents.
        map.put("all_media_list", allMediaList);
    }
}
