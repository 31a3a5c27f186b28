/*
 * Sends share requests to WeChat through its open SDK, using only static methods and static state.
 * shareWithScene turns the from code into a WeChat scene kept in the static scene field, then
 * calls shareContent. shareContent creates a new IWXAPI, builds either a file message or a webpage
 * message with a scaled icon thumbnail, and sends it with the stored scene. Because scene persists
 * between calls, from code 3 and direct calls to shareContent both reuse the last scene chosen.
 */
package com.drabedex.edu.module.main.navigation;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;

import com.drabedex.edu.module.main.R;
import com.drabedex.edu.thinking.BitmapUtil;
import com.drabedex.module.common.utils.LogUtils;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXFileObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.File;

/***
 * WxShare
 ***/

public class WxShare {

    private static int scene;
    /**
     * Edge length in pixels of the square webpage thumbnail, so the icon is scaled to 150x150.
     */
    private final static int THUMB_SIZE = 150;
    private static IWXAPI api;

    /***
     *
     * @param type              1 网页链接 ，2 文件 ，3 不分享
     * @param from              分享到 0 朋友 ，1 朋友圈 ，2 收藏 ，3 沿用上次的场景
     */
    public static void shareWithScene(Activity activity, int type, int from, String title, String playurl, String content, Bitmap iconBit, File file) {
        // Code 2 picks favorites and 1 picks the timeline; every other value except 3, such as 0
        // or 7, picks a chat session. Code 3 leaves scene as the previous call set it, or at the
        // int default 0 if no call has set it yet.
        if (from != 3) {
            if (from == 2) {
                scene = SendMessageToWX.Req.WXSceneFavorite;
            } else if (from == 1) {
                scene = SendMessageToWX.Req.WXSceneTimeline;
            } else {
                scene = SendMessageToWX.Req.WXSceneSession;
            }
        }
        shareContent(activity, type, title, playurl, content, iconBit, file);
    }

    public static void shareContent(Activity activity, int type, String title, String playurl, String content, Bitmap iconBit, File file) {
        //微信分享 上下文，微信appId，false
        api = WXAPIFactory.createWXAPI(activity, "YOUR_WECHAT_APP_ID",false);
        // Type 2 shares a file and type 1 shares a webpage; 3 or any other value sends nothing.
        if (type != 3) {
            try {
                if (type == 2) {
                    // Both branches build the same file message, but this one first calls
                    // getFileUri to grant the WeChat app read access to the file through a content
                    // Uri. The version check reads api, which was assigned just above.
                    if (isFileShareSupported(activity) && isAndroid7OrLater()) {
                        // 7.0以上，通过FileProvider创建一个content类型的Uri
                        getFileUri(activity,file);
                        WXFileObject fileObj = new WXFileObject();
                        fileObj.filePath = file.getPath();
                        // Takes the text after the last dot, e.g. notes.pdf gives pdf; for a name
                        // with no dot, lastIndexOf returns -1, so the whole name is used.
                        String extName= file.getName().substring(file.getName().lastIndexOf(".")+1, file.getName().length());
                        LogUtils.debug("====extName=0000="+extName);
                        WXMediaMessage msg = new WXMediaMessage();
                        msg.mediaObject = fileObj;
                        msg.title = title;
                        msg.description = content;
                        msg.messageExt = extName;
                        SendMessageToWX.Req req = new SendMessageToWX.Req();
                        req.transaction = buildTransaction("file");
                        req.message = msg;
                        req.scene = scene;
                        api.sendReq(req);
                    } else {
                        WXFileObject fileObj = new WXFileObject();
                        fileObj.filePath = file.getPath();
                        String extName= file.getName().substring(file.getName().lastIndexOf(".")+1, file.getName().length());
                        LogUtils.debug("====extName=1111="+extName);
                        WXMediaMessage msg = new WXMediaMessage();
                        msg.mediaObject = fileObj;
                        msg.title = title;
                        msg.description = content;
                        msg.messageExt = extName;
                        SendMessageToWX.Req req = new SendMessageToWX.Req();
                        req.transaction = buildTransaction("file");
                        req.message = msg;
                        req.scene = scene;
                        api.sendReq(req);
                    }
                } else if(type==1){
                    LogUtils.debug("====playurl=1111="+playurl);
                    WXWebpageObject webpageObj = new WXWebpageObject();
                    webpageObj.webpageUrl = playurl;       //这是一个标准的链接，而不是文章标题

                    WXMediaMessage msg = new WXMediaMessage(webpageObj);
                    msg.title = title;
                    msg.description = content;
                    // The thumbnail is built from the bundled icon_share drawable and scaled with
                    // filtering. bmp is recycled once the scaled copy exists, so it must not be
                    // touched after that point.
                    Bitmap bmp = BitmapFactory.decodeResource(activity.getResources(), R.drawable.icon_share);
                    Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, THUMB_SIZE, THUMB_SIZE, true);
                    bmp.recycle();
                    msg.thumbData = BitmapUtil.bitmapToBytes(thumbBmp, true);

                    SendMessageToWX.Req req = new SendMessageToWX.Req();
                    req.transaction = buildTransaction("webpage");
                    req.message = msg;
                    req.scene = scene;
                    api.sendReq(req);
                }
            } catch (Exception e) {
                // Any exception while building or sending the request is printed and swallowed, so
                // callers get no signal that the share failed.
                e.printStackTrace();
            }
        }
    }

    private static String buildTransaction(final String type) {
        // Appends the current millisecond time to the type, e.g. "file" at time 12345 gives
        // "file12345"; a null type yields the bare timestamp.
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

    /**
     * Returns the content Uri as a string, or null if file is null or does not exist. The
     * authority is the package name plus .fileprovider, and getUriForFile throws if no
     * FileProvider is configured for that authority.
     */
    private static String getFileUri(Context context,File file) {
        if (file != null && file.exists()) {
            Uri fileUri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
            //授予微信对Uri的读取权限
            context.grantUriPermission("com.tencent.mm", fileUri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
            return fileUri.toString();
        } else {
            return null;
        }
    }

    // 微信版本是否支持通过FileProvider分享文件
    private static boolean isFileShareSupported(Context context) {
        return api.getWXAppSupportAPI() >= 654314752;
    }

    // 安卓版本是否为7或更高版本
    private static boolean isAndroid7OrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N;
    }
}
