/*
 * Static helpers that send HTTP requests through HttpUtil and turn each JSON reply into loosely
 * typed HashMaps for the detail screen: app info, hot comments, the user's own comment and score,
 * posting a comment with a score, and upvotes. A missing JSON field becomes a default such as ""
 * or "0". Parse errors are caught and printed, so callers may get an empty, partial or null map
 * and must check for keys. The class also builds gallery rows, starts SMS or email share intents
 * and opens the detail fragment for another app.
 */
package com.netease.navigation.module.detail;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.RatingBar;
import android.widget.Toast;

import com.netease.navigation.R;
import com.netease.navigation.base.activity.BaseFragmentActivity;
import com.netease.navigation.base.constant.ApiParamKeys;
import com.netease.navigation.base.view.ToastHelper;
import com.netease.navigation.http.AppUtil;
import com.netease.navigation.http.DataUtil;
import com.netease.navigation.http.HttpUtil;
import com.netease.navigation.http.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommentApi {
    /**
     * Holds the same value as ApiParamKeys.source; nothing in this class reads it.
     */
    public static final String defaultSource = ApiParamKeys.source;

    /**
     * Fetches one app's info by id and copies each field into a flat map of strings. A null or
     * empty id, an empty reply or unparsable JSON all give an empty map, never null. A JSON error
     * partway through leaves only the fields copied before it, because the puts run in order
     * inside one try.
     */
    public static HashMap getSoftInfo(Context context, String id) {
        HashMap info = new HashMap();
        if (id == null || id.equals("")) {
            return info;
        }
        String url = "http://m.appcenter.example/api/androidsoft/getsoft?sid=" + id;
        String ret = HttpUtil.get(url, 30000, context);
        if (ret == null || ret.equals("")) {
            return info;
        }
        // obj starts as null so that a failed parse is caught by the null check below rather than
        // a second catch.
        JSONObject obj = null;
        try {
            obj = new JSONObject(ret);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (obj == null) {
            return info;
        }
        try {
            // isNull is true for both an absent key and a JSON null, so either case stores "".
            String sicn = obj.isNull("sicn") ? "" : obj.getString("sicn");
            info.put("sicn", sicn);
            String shsz = obj.isNull("shsz") ? "" : obj.getString("shsz");
            info.put("shsz", shsz);
            String sdlu = obj.isNull("sdlu") ? "" : obj.getString("sdlu");
            info.put("sdlu", sdlu);
            String scmct = obj.isNull("scmct") ? "" : obj.getString("scmct");
            info.put("scmct", scmct);
            String svs = obj.isNull("svs") ? "" : obj.getString("svs");
            info.put("svs", svs);
            String ssz = obj.isNull("ssz") ? "" : obj.getString("ssz");
            info.put("ssz", ssz);
            String sid = obj.isNull("sid") ? "" : obj.getString("sid");
            info.put("sid", sid);
            String sath = obj.isNull("sath") ? "" : obj.getString("sath");
            info.put("sath", sath);
            String spblt = obj.isNull("spblt") ? "" : obj.getString("spblt");
            info.put("spblt", spblt);
            String sn = obj.isNull("sn") ? "" : obj.getString("sn");
            info.put("sn", sn);
            String sitrd = obj.isNull("sitrd") ? "" : obj.getString("sitrd");
            // These five text fields go through DataUtil.unescapeHtml before they are stored; the
            // other fields are kept as received.
            info.put("sitrd", DataUtil.unescapeHtml(sitrd));
            String sabtr = obj.isNull("sabtr") ? "" : obj.getString("sabtr");
            info.put("sabtr", DataUtil.unescapeHtml(sabtr));
            String ssch = obj.isNull("ssch") ? "" : obj.getString("ssch");
            info.put("ssch", DataUtil.unescapeHtml(ssch));
            String svscd = obj.isNull("svscd") ? "" : obj.getString("svscd");
            info.put("svscd", DataUtil.unescapeHtml(svscd));
            String sfw = obj.isNull("sfw") ? "" : obj.getString("sfw");
            info.put("sfw", DataUtil.unescapeHtml(sfw));
            String slang = obj.isNull("slang") ? "" : obj.getString("slang");
            info.put("slang", slang);
            String sctg = obj.isNull("sctg") ? "" : obj.getString("sctg");
            info.put("sctg", sctg);
            String sscoct = obj.isNull("sscoct") ? "" : obj.getString("sscoct");
            info.put("sscoct", sscoct);
            String surl = obj.isNull("surl") ? "" : obj.getString("surl");
            info.put("surl", surl);
            // ssco is read as an int, 0 when absent, and the string form of DataUtil.ratingStars'
            // result is stored; getInt throws on a non-numeric value, which stops the copying
            // here.
            int sscoNum = obj.isNull("ssco") ? 0 : obj.getInt("ssco");
            String ssco = String.valueOf(DataUtil.ratingStars(sscoNum));
            info.put("ssco", ssco);
            // The "simg" key is set only when the array is present, as an ArrayList of strings in
            // reply order, so callers must allow for it to be missing.
            if (!obj.isNull("simg")) {
                JSONArray picArray = obj.getJSONArray("simg");
                ArrayList picurls = new ArrayList();
                int count = picArray.length();
                for (int i = 0; i < count; i++) {
                    picurls.add(picArray.getString(i));
                }
                info.put("simg", picurls);
            }
        } catch (Exception e2) {
            e2.printStackTrace();
        }
        return info;
    }

    /**
     * Posts a comment and a score in one request, sending the cookie. The result holds "score" and
     * "comment" sub-maps, each with "status" and "msg" strings. An empty reply gives an empty map.
     * If the reply lacks "comment", only "score" is stored. If it lacks "score", neither is
     * stored, because getJSONObject throws and the catch ends parsing.
     */
    public static HashMap postCommentAndScore(Context context, String cookie, String sid, String ccont, String capv, String spf, String origin, String source, String score, String shareTo) {
        String url = "http://m.appcenter.example/api/adrcmt/doAllOpr";
        HashMap hashMap = new HashMap();
        List params = new ArrayList();
        params.add(new BasicNameValuePair("sid", sid));
        params.add(new BasicNameValuePair("capv", capv));
        params.add(new BasicNameValuePair("spf", spf));
        params.add(new BasicNameValuePair("origin", origin));
        params.add(new BasicNameValuePair("source", source));
        params.add(new BasicNameValuePair("ccont", ccont));
        params.add(new BasicNameValuePair("score", score));
        params.add(new BasicNameValuePair("shareTo", shareTo));
        String ret = HttpUtil.post(params, url, cookie, context);
        Logger.info("postCommentAndScore params: " + params.toString());
        Logger.info("postCommentAndScore result: " + ret);
        if (ret == null || ret.equals("")) {
            return hashMap;
        }
        try {
            JSONObject obj = new JSONObject(ret);
            if (obj != null) {
                JSONObject scoreResult = obj.getJSONObject("score");
                HashMap scoreMap = new HashMap();
                String status = scoreResult.isNull("status") ? "" : scoreResult.getString("status");
                scoreMap.put("status", status);
                String msg = scoreResult.isNull("msg") ? "" : scoreResult.getString("msg");
                scoreMap.put("msg", msg);
                hashMap.put("score", scoreMap);
                JSONObject comment = obj.getJSONObject("comment");
                HashMap commentMap = new HashMap();
                String commentStatus = comment.isNull("status") ? "" : comment.getString("status");
                commentMap.put("status", commentStatus);
                String commentMsg = comment.isNull("msg") ? "" : comment.getString("msg");
                commentMap.put("msg", commentMsg);
                hashMap.put("comment", commentMap);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return hashMap;
    }

    /**
     * Sends an upvote for comment cid; the id goes in the query string and the form body is empty.
     * An empty reply gives an empty map. Otherwise status defaults to "failed", cupnm to "0" and
     * msg to "", and cid is echoed back so the result can be matched to its comment. UpvoteTask
     * reads these keys.
     */
    public static HashMap postUp(Context context, String cookie, String cid) {
        HashMap postResult = new HashMap();
        String url = "http://m.appcenter.example/commentup/adrup?cid=" + cid;
        List params = new ArrayList();
        String ret = HttpUtil.post(params, url, cookie, context);
        Logger.info("postUp params: " + params.toString());
        Logger.info("postUp result: " + ret);
        if (ret == null || ret.equals("")) {
            return postResult;
        }
        try {
            JSONObject obj = new JSONObject(ret);
            if (obj != null) {
                String status = obj.isNull("status") ? "failed" : obj.getString("status");
                postResult.put("status", status);
                String upCount = obj.isNull("cupnm") ? "0" : obj.getString("cupnm");
                postResult.put("cupnm", upCount);
                String msg = obj.isNull("msg") ? "" : obj.getString("msg");
                postResult.put("msg", msg);
                postResult.put("cid", cid);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return postResult;
    }

    /**
     * Loads the hot comments for app sid. Returns null when sid is empty or the reply is empty.
     * Otherwise it returns a map with "ttct" (default "0") and, when the reply has a "hotComments"
     * array, a list of item maps under "hotComments".
     */
    public static HashMap getComments(Context context, String cookie, String sid, String pageSize, String minSort, String minComId, String source) {
        String url;
        HashMap<Object, Object> hashMap = new HashMap<Object, Object>();
        ArrayList<HashMap<Object, Object>> hashMaps = new ArrayList<HashMap<Object, Object>>();
        if (sid == null || sid.equals("")) {
            return null;
        }
        url = "http://m.appcenter.example/api/adrcmt/getAdrCmt?sid=" + sid + "&pagesize=" + pageSize + "&source=" + source;

        // Paging parameters are added only when both minSort and minComId are non-empty; if either
        // is missing, the request goes without both.
        if (!TextUtils.isEmpty(minSort)&&!TextUtils.isEmpty(minComId))
        {
            url += "&minsort="+minSort+"&mincomid="+minComId;
        }

        String ret;
        // A non-empty cookie is sent with the GET; otherwise the overload without a cookie is
        // used.
        if (cookie != null && !cookie.equals("")) {
            ret = HttpUtil.get(url, 30000, cookie, context);
        } else {
            ret = HttpUtil.get(url, 30000, context);
        }

        Logger.info("getComments results:" + ret);
        // Any exception while parsing ends the try, and the map built so far is returned. Because
        // the list is stored only after the loop, "hotComments" is absent unless the whole array
        // was read.
        if (ret != null && !ret.equals("")) {
            try {
                JSONObject object = new JSONObject(ret);
                String commentCountStr = object.isNull("ttct") ? "0" : object.getString("ttct");
                hashMap.put("ttct", commentCountStr);
                JSONArray hcommentsArray = null;
                if (object.has("hotComments"))
                    hcommentsArray = object.getJSONArray("hotComments");
                if (hcommentsArray != null) {
                    for (int i = 0; i < hcommentsArray.length(); i++) {
                        JSONObject entry = hcommentsArray.getJSONObject(i);
                        if (entry != null) {
                            HashMap<Object, Object> itemMap = new HashMap<Object, Object>();
                            String userName = entry.isNull("un") ? "" : entry.getString("un");
                            // The raw name is replaced by whatever DataUtil.getDisplayName returns
                            // for it.
                            userName = DataUtil.getDisplayName(context, userName);
                            itemMap.put("un", userName);
                            String upic = entry.isNull("upic") ? "" : entry.getString("upic");
                            itemMap.put("upic", upic);
                            // susco is stored here as a Float and read again below as an int to
                            // decide whether to draw the rating image.
                            float starNum = entry.isNull("susco") ? 0 : (float) entry.getInt("susco");
                            itemMap.put("susco", Float.valueOf(starNum));
                            String up = entry.isNull("cupnm") ? "0" : entry.getString("cupnm");
                            itemMap.put("cupnm", up);
                            String commentTime = entry.isNull("cct") ? "" : DataUtil.formatTimestamp(entry.getString("cct"));
                            itemMap.put("cct", commentTime);
                            String commentContent = entry.isNull("ccont") ? "" : entry.getString("ccont");
                            itemMap.put("ccont", commentContent);
                            String csrt = entry.isNull("csrt") ? "" : entry.getString("csrt");
                            itemMap.put("csrt", csrt);
                            String cid = entry.isNull("cid") ? "" : entry.getString("cid");
                            itemMap.put("cid", cid);
                            // isComUped stays a string, "false" by default, not a Boolean.
                            String isUped = entry.isNull("isComUped") ? "false" : entry.getString("isComUped");
                            itemMap.put("isComUped", isUped);
                            // The item map stores a reference to itself under "upButton", so any
                            // consumer of that key gets the whole item and not a copy; isUping
                            // starts as false.
                            itemMap.put("upButton", itemMap);
                            itemMap.put("isUping", Boolean.valueOf(false));
                            int starLevel = entry.isNull("susco") ? 0 : entry.getInt("susco");
                            String contentStr = entry.isNull("ccont") ? "" : entry.getString("ccont");
                            // Only a positive score gets the rating image. For zero or an absent
                            // susco, content_score is the plain text, so content_score may be
                            // either a SpannableString or a String.
                            if (starLevel > 0) {
                                // Render the rating bar to a bitmap and put it in front of the comment text
                                View ratingView = View.inflate(context, R.layout.ratingbar_div, null);
                                // The drawing cache must be enabled before buildDrawingCache so
                                // that getDrawingCache returns the drawn bar.
                                ratingView.setDrawingCacheEnabled(true);
                                ((RatingBar) ratingView).setNumStars(starLevel);
                                ((RatingBar) ratingView).setRating(starLevel);
                                // Measuring with UNSPECIFIED lets the bar take its natural size,
                                // and laying it out at that size gives it bounds to draw into
                                // before the cache is built.
                                ratingView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                                ratingView.layout(0, 0, ratingView.getMeasuredWidth(), ratingView.getMeasuredHeight());
                                ratingView.buildDrawingCache();
                                Bitmap bitmap = Bitmap.createBitmap(ratingView.getDrawingCache());
                                ImageSpan span = new ImageSpan(context, bitmap);
                                // The leading "0" only holds the place of the image span on index
                                // 0 to 1, and two spaces separate it from the text. For example,
                                // score 3 and text "Nice" give "0  Nice", with the "0" drawn as
                                // three filled stars, since both star count and rating are set to
                                // the level.
                                SpannableString spannable = new SpannableString("0  " + contentStr);
                                spannable.setSpan(span, 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                itemMap.put("content_score", spannable);
                            } else {
                                itemMap.put("content_score", contentStr);
                            }
                            hashMaps.add(itemMap);
                        }
                    }
                    hashMap.put("hotComments", hashMaps);
                }
            } catch (Exception e) {
            }
            return hashMap;
        }
        return null;
    }

    /**
     * Fetches the user's own comment on appId and always sends the cookie. Returns null for an
     * empty appId, an empty reply or unparsable JSON; a JSON error after parsing returns a partly
     * filled map. The keys match a getComments item, except that there is no "content_score" and
     * "cupnm" is wrapped in parentheses: 12 becomes "(12)" and an absent count becomes "(0)".
     */
    public static HashMap getMyComment(Context context, String cookie, String appId, String source) {
        if (appId == null || appId.equals("")) {
            return null;
        }
        String url = "http://m.appcenter.example/api/comments/getMyComment/2?appid=" + appId + "&source=" + source;
        String ret = HttpUtil.get(url, 30000, cookie, context);
        Logger.info("getMyComments results " + ret);
        if (ret == null || ret.equals("")) {
            return null;
        }
        HashMap<String, Object> commentMap = null;
        try {
            JSONObject commentInfo = new JSONObject(ret);
            if (commentInfo != null) {
                commentMap = new HashMap<String, Object>();
                String userName = commentInfo.isNull("un") ? "" : commentInfo.getString("un");
                userName = DataUtil.getDisplayName(context, userName);
                commentMap.put("un", userName);
                String upic = commentInfo.isNull("upic") ? "" : commentInfo.getString("upic");
                commentMap.put("upic", upic);
                float starNum = commentInfo.isNull("susco") ? 0 : (float) commentInfo.getInt("susco");
                commentMap.put("susco", Float.valueOf(starNum));
                String up = commentInfo.isNull("cupnm") ? "(0)" : "(" + commentInfo.getString("cupnm") + ")";
                commentMap.put("cupnm", up);
                String commentTime = commentInfo.isNull("cct") ? "" : DataUtil.formatTimestamp(commentInfo.getString("cct"));
                commentMap.put("cct", commentTime);
                String commentContent = commentInfo.isNull("ccont") ? "" : commentInfo.getString("ccont");
                commentMap.put("ccont", commentContent);
                String csrt = commentInfo.isNull("csrt") ? "" : commentInfo.getString("csrt");
                commentMap.put("csrt", csrt);
                String cid = commentInfo.isNull("cid") ? "" : commentInfo.getString("cid");
                commentMap.put("cid", cid);
                String isUped = commentInfo.isNull("isComUped") ? "false" : commentInfo.getString("isComUped");
                commentMap.put("isComUped", isUped);
                // As in getComments, the map refers to itself under "upButton".
                commentMap.put("upButton", commentMap);
                commentMap.put("isUping", Boolean.valueOf(false));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return commentMap;
    }

    /**
     * Reads the user's score for appId. Returns an empty map for an empty appId or for an empty or
     * unparsable reply. Otherwise "state" is an Integer (-1 when absent) and "susco" is a Float (0
     * when absent).
     */
    public static HashMap getMyScore(Context context, String cookie, String appId) {
        HashMap<String, Object> scoreMap = new HashMap<String, Object>();
        if (appId == null || appId.equals("")) {
            return scoreMap;
        }
        String url = "http://m.appcenter.example/score/getScore";
        List params = new ArrayList();
        params.add(new BasicNameValuePair("appid", appId));
        String ret;
        // With a cookie, the cookie is sent. Without one, AppUtil.getDeviceId is added as "uid"
        // and the post overload without a cookie is used.
        if (cookie != null && !cookie.equals("")) {
            ret = HttpUtil.post(params, url, cookie, context);
        } else {
            String deviceId = AppUtil.getDeviceId(context);
            params.add(new BasicNameValuePair("uid", deviceId));
            ret = HttpUtil.post(params, url, context);
        }
        Logger.info("getMyScore result: " + ret);
        if (ret != null && !ret.equals("")) {
            JSONObject scoreInfo = null;
            try {
                scoreInfo = new JSONObject(ret);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (scoreInfo != null) {
                try {
                    int state = scoreInfo.isNull("state") ? -1 : scoreInfo.getInt("state");
                    scoreMap.put("state", Integer.valueOf(state));
                    float starNum = scoreInfo.isNull("susco") ? 0 : (float) scoreInfo.getInt("susco");
                    scoreMap.put("susco", Float.valueOf(starNum));
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
            }
        }
        return scoreMap;
    }

    /**
     * Wraps each image url in a row map under "gallery_img". Only the first row gets
     * "gallery_video_img" true; for example, three urls give true, false, false. Null or empty
     * input returns an empty list.
     */
    public static ArrayList buildGalleryItems(ArrayList data) {
        ArrayList imageDataList = new ArrayList();
        if (data == null || data.size() == 0) {
            return imageDataList;
        }
        int count = data.size();
        for (int i = 0; i < count; i++) {
            HashMap appImageMap = new HashMap();
            appImageMap.put("gallery_img", data.get(i));
            if (i == 0) {
                appImageMap.put("gallery_video_img", Boolean.valueOf(true));
            } else {
                appImageMap.put("gallery_video_img", Boolean.valueOf(false));
            }
            imageDataList.add(appImageMap);
        }
        return imageDataList;
    }

    /**
     * Type 4 opens SMS compose with the body content, a full-width comma and the url. Type 5 opens
     * an email chooser. Any other type does nothing.
     */
    public static void share(Context context, String content, String url, int type) {
        switch (type) {
            case 4:
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.putExtra("sms_body", content + "，" + url);
                intent.setType("vnd.android-dir/mms-sms");
                context.startActivity(intent);
                break;
            case 5:
                // Type 5 first looks for apps that handle "message/rfc822" and shows a toast
                // instead of the chooser when none is found.
                List appList = AppUtil.queryShareTargets(context, "message/rfc822");
                if (appList == null || appList.size() <= 0) {
                    ToastHelper.makeText(context, R.string.email_client_not_config, Toast.LENGTH_SHORT).show();
                    break;
                } else {
                    Intent intent2 = new Intent(Intent.ACTION_SEND);
                    intent2.setType("message/rfc822");
                    intent2.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.share_title));
                    // The text is built as HTML with a link and then flattened by
                    // Html.fromHtml(...).toString(), so the mail body carries the content, a comma
                    // and the url as plain text without the tag.
                    String text = content + "，<a href=\"" + url + "\">" + url + "</a>";
                    intent2.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(text).toString());
                    context.startActivity(Intent.createChooser(intent2, context.getString(R.string.select_email_client)));
                    break;
                }
        }
    }

    /**
     * Opens AppDetailFragment for another app. softid goes into the bundle as a String under
     * "softid" while fid stays an int, so the fragment must read them with those types.
     */
    public static void openSoftDetail(Context context, int softid, int fid) {
        Bundle bundle = new Bundle();
        bundle.putString("softid", String.valueOf(softid));
        bundle.putInt("fid", fid);
        BaseFragmentActivity.start(context, AppDetailFragment.class.getName(), bundle);
    }
}
