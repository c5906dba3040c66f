/*
 * Maps channel numbers to ShareChannel objects and holds the two ways of sharing. init fills the
 * table from the config; after that, getChannel gives the channel for a number, and the caller
 * sets a listener and calls shareLink or shareImage. WeChat channels build an OpenSDK message for
 * the scene fixed at construction. App channels build a send intent limited to the target package
 * and report whether an activity there can take it.
 */
package com.netease.bugo.sdk.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import com.netease.bugo.sdk.lua.interfaces.IShare;
import com.netease.bugo.sdk.open.BugoConfig;
import com.netease.bugo.sdk.service.StateManager;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;

import java.io.FileNotFoundException;
import java.util.HashMap;
import java.util.Map;

/**
 * The share channels by number: 1 WeChat, 2 WeChat timeline, 3 QQ, 4 Weibo. WeChat goes through
 * the WeChat OpenSDK; QQ and Weibo get the content as a send intent to their app.
 */
public class ShareManager implements IShare {
    /**
     * Filled only by init; calling init again replaces the entries with new objects, so listeners
     * set on the old ones are lost.
     */
    private Map<Integer, ShareChannel> channels = new HashMap<>();
    private boolean enabled = true;

    public void init(BugoConfig config) {
        Context context = config.getAppContext();
        // The two WeChat entries differ only in the scene value, which send copies into each
        // request.
        channels.put(1, new WxChannel(SendMessageToWX.Req.WXSceneSession));
        channels.put(2, new WxChannel(SendMessageToWX.Req.WXSceneTimeline));
        // QQ and Weibo share one class; the package name decides both the install check and where
        // the intent goes.
        channels.put(3, new AppChannel(context, "com.tencent.mobileqq"));
        channels.put(4, new AppChannel(context, "com.sina.weibo"));
    }

    /**
     * Cleared when a share panel opens.
     */
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * null before init or for another number.
     */
    public ShareChannel getChannel(int type) {
        return channels.get(type);
    }

    private static class WxChannel extends ShareChannel {
        private int scene;

        WxChannel(int scene) {
            this.scene = scene;
        }

        @Override
        public boolean isInstalled() {
            // Reads the shared WeChat API at call time, so StateManager.init must have run by
            // then.
            return StateManager.getInstance().getWxApi().isWXAppInstalled();
        }

        @Override
        public void shareLink(Activity activity, String title, String desc, String link, String image) {
            WXWebpageObject page = new WXWebpageObject();
            page.webpageUrl = link;
            WXMediaMessage message = new WXMediaMessage(page);
            message.title = title;
            message.description = desc;
            // The image, if it is a readable file, becomes the small picture beside the link.
            Bitmap picture = BitmapFactory.decodeFile(image);
            if (picture != null) {
                // Scaled to 120 by 120 pixels whatever the aspect ratio; the true flag turns on
                // filtering so the shrunken picture is smoothed.
                message.setThumbImage(Bitmap.createScaledBitmap(picture, 120, 120, true));
            }
            send(message);
        }

        @Override
        public void shareImage(Activity activity, String image) {
            WXImageObject picture = new WXImageObject();
            // The path is passed as given; WeChat opens the file itself.
            picture.setImagePath(image);
            send(new WXMediaMessage(picture));
        }

        private void send(WXMediaMessage message) {
            SendMessageToWX.Req req = new SendMessageToWX.Req();
            // A transaction string made from the current time identifies this request in WeChat's
            // answer.
            req.transaction = String.valueOf(System.currentTimeMillis());
            req.message = message;
            req.scene = scene;
            // sendReq's result only says whether the request was handed to WeChat, not whether the
            // user shared; false is reported as onCancel.
            report(StateManager.getInstance().getWxApi().sendReq(req));
        }
    }

    private static class AppChannel extends ShareChannel {
        private Context context;
        private String packageName;

        AppChannel(Context context, String packageName) {
            this.context = context;
            this.packageName = packageName;
        }

        @Override
        public boolean isInstalled() {
            // A missing package throws NameNotFoundException, which becomes false.
            try {
                context.getPackageManager().getPackageInfo(packageName, 0);
                return true;
            } catch (PackageManager.NameNotFoundException e) {
                return false;
            }
        }

        @Override
        public void shareLink(Activity activity, String title, String desc, String link, String image) {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_SUBJECT, title);
            // The three parts go out as lines of plain text: title "T", desc "D", link "L" give
            // "T\nD\nL"; a null desc becomes the text "null".
            intent.putExtra(Intent.EXTRA_TEXT, title + "\n" + desc + "\n" + link);
            send(activity, intent);
        }

        @Override
        public void shareImage(Activity activity, String image) {
            String stored = null;
            try {
                // The other app reads the picture from the media store, not from our files.
                stored = MediaStore.Images.Media.insertImage(activity.getContentResolver(), image, null, null);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
            // A missing file and a failed insert both end here as a cancel, with nothing started.
            if (stored == null) {
                report(false);
                return;
            }
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("image/*");
            intent.putExtra(Intent.EXTRA_STREAM, Uri.parse(stored));
            send(activity, intent);
        }

        private void send(Activity activity, Intent intent) {
            // Setting the package keeps the intent away from other apps and from a chooser.
            intent.setPackage(packageName);
            // resolveActivity tells whether the target app has an activity for this intent;
            // without the check, startActivity would throw ActivityNotFoundException when none
            // does.
            boolean handedOver = intent.resolveActivity(activity.getPackageManager()) != null;
            if (handedOver) {
                activity.startActivity(intent);
            }
            // Reported as handed over once the activity starts, before the user has sent anything.
            report(handedOver);
        }
    }
}
