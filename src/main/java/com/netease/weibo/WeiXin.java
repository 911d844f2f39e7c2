/*
 * Wraps the WeChat open SDK for sharing. The constructor creates and registers an IWXAPI on the
 * application context, and createMsg builds a WXMediaMessage from extras plus a thumbnail. Static
 * helpers check whether the client is installed and whether its supported API level reaches the
 * timeline threshold, and they fill the share URL templates. Messages are only built here; callers
 * send them through getIwxapi.
 */
package com.netease.weibo;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;

import com.netease.navigation.R;
import com.netease.util.image.BitmapCacheUtil;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WeiXin
{

    public static final String WEIXIN_IMG_URL = "weixin_img_url";

    /**
     * isSupportSceneShare returns true only when mWXApi.getWXAppSupportAPI() is at least this value.
     */
    private static final int TIMELINE_SUPPORTED_VERSION = 0x21020001;

    public static final String WEIXIN_WEB_URL = "weixin_web_url";

    public static final String TOUCH_DOCURL = "http://3g.portal.example/site/special/0034073A/wechat_article.html?docid=%s&from=index";
    public static final String TOUCH_TIEURL = "http://3g.portal.example/touch/comment.html?docid=%s&board=%s&title=%s";

    private Context mContext;

    private IWXAPI mWXApi;

    public IWXAPI getIwxapi()
    {
        return mWXApi;
    }

    public static boolean isSupportSceneShare(Context context)
    {
        Context mContext = context.getApplicationContext();
        // Each call creates a new, unregistered API object just to read the installed client's
        // supported level.
        IWXAPI mWXApi = WXAPIFactory.createWXAPI(mContext, getAppId(context),
                true);
        return mWXApi.getWXAppSupportAPI() >= TIMELINE_SUPPORTED_VERSION;
    }
    
    private static String getAppId(Context context)
    {
    	// Ignores context. The same id is passed to both createWXAPI and registerApp.
    	return "YOUR_WEIXIN_APP_ID";
    }

    public WeiXin(Context context)
    {
        // Keeping the application context means the instance does not hold on to an Activity
        // passed in.
        mContext = context.getApplicationContext();
        mWXApi = WXAPIFactory.createWXAPI(mContext, getAppId(context),
                true);
        mWXApi.registerApp(getAppId(context));
    }

    public WXMediaMessage createMsg(Context context, String title, String thumbUrl, String summary,
            Bundle extras)
    {
        // A missing bundle and a missing key both end up empty for TextUtils.isEmpty, since
        // getString returns null for an absent key.
        String weibourl = extras == null ? "" : extras.getString(WEIXIN_WEB_URL);
        String weiboimgurl = extras == null ? "" : extras.getString(WEIXIN_IMG_URL);
        WXMediaMessage.IMediaObject mediaObject = null;
        // Media type priority is the web page URL first, then the image path, and otherwise a
        // plain text object carrying summary.
        if (!TextUtils.isEmpty(weibourl))
        {
            mediaObject = new WXWebpageObject();
            ((WXWebpageObject) mediaObject).webpageUrl = weibourl;
        }
        else if (!TextUtils.isEmpty(weiboimgurl))
        {
            mediaObject = new WXImageObject();
            ((WXImageObject) mediaObject).imagePath = weiboimgurl;
        }
        else
        {
            mediaObject = new WXTextObject();
            ((WXTextObject) mediaObject).text = summary;

        }
        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = mediaObject;
        msg.title = title;
        msg.description = summary;

        // 将分享的图片加载到微信中
        if (TextUtils.isEmpty(thumbUrl))
        {
            // Without a thumbnail path the app icon is used, and the cast requires R.drawable.icon
            // to be a BitmapDrawable.
            msg.thumbData = BitmapCacheUtil.toPngBytes(((BitmapDrawable) context.getResources().getDrawable(
                    R.drawable.icon)).getBitmap());
        }
        else
        {
            BitmapFactory.Options opts = new BitmapFactory.Options();
            // This first pass reads only dimensions, not pixels, to pick a sample size.
            opts.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(thumbUrl, opts);
            int length = Math.max(opts.outWidth, opts.outHeight);

            int scaleSize = 0;
            int outSize = 100;
            if (length > outSize)
            {
                // Integer division aims for a longest side near 100 px, so 450x300 gives 4. At 100
                // px or less, or when reading the bounds fails and yields -1, the value stays 0,
                // which the decoder treats as no subsampling.
                scaleSize = length / outSize;
            }
            BitmapFactory.Options newOpts = new BitmapFactory.Options();
            newOpts.inSampleSize = scaleSize;
            Bitmap bitmap = BitmapFactory.decodeFile(thumbUrl, newOpts);

            // thumbUrl is read as a local file path; if it cannot be decoded, thumbData stays
            // unset.
            if (bitmap != null)
            {
                msg.thumbData = BitmapCacheUtil.toPngBytes(bitmap);
                bitmap.recycle();
            }
        }
        return msg;
    }

    /**
     * 是否安装了微信客户端
     */
    public static boolean isInstalled(Context context)
    {
        try
        {
            // getPackageInfo throws for a missing package rather than returning null, so the catch
            // block is the not-installed path.
            PackageInfo info = context.getPackageManager().getPackageInfo("com.tencent.mm", 0);
            return info != null;
        }
        catch (PackageManager.NameNotFoundException e)
        {
            return false;
        }
    }

    public static String getTouchDocUrl(String docid)
    {
        return String.format(TOUCH_DOCURL, docid);
    }

    public static String getTouchTieUrl(String docid, String boardid, String title)
    {
        // Arguments fill the %s slots as given, in the order docid, board, title, with no URL
        // encoding.
        return String.format(TOUCH_TIEURL, docid, boardid, title);
    }
}
