// Stand-in for the share SDK's sign-in service (WeChat sign-in is not rebuilt). Sign-in answers, on
// the main thread, with the account set through setAccount, and fails when none is set.
package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.HashMap;
import java.util.Map;

public class UMShareAPI {
    public static final int ACTION_AUTHORIZE = 0, ACTION_DELETE = 1, ACTION_GET_PROFILE = 2;
    private static final UMShareAPI INSTANCE = new UMShareAPI();
    private static Map<String, String> account;

    public static UMShareAPI get(Context context) {
        return INSTANCE;
    }

    /** The account that sign-in answers with; a null uid clears it. */
    public static synchronized void setAccount(String uid, String name, String iconurl) {
        if (uid == null) {
            account = null;
            return;
        }
        account = new HashMap<>();
        account.put("uid", uid);
        account.put("openid", uid);
        account.put("name", name);
        account.put("iconurl", iconurl);
    }

    public void getPlatformInfo(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
        final Map<String, String> data;
        synchronized (UMShareAPI.class) {
            data = account == null ? null : new HashMap<>(account);
        }
        post(() -> {
            listener.onStart(platform);
            if (data == null) {
                listener.onError(platform, ACTION_GET_PROFILE, new IllegalStateException("no account signed in on " + platform));
            } else {
                listener.onComplete(platform, ACTION_GET_PROFILE, data);
            }
        });
    }

    public void deleteOauth(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
        post(() -> {
            listener.onStart(platform);
            listener.onComplete(platform, ACTION_DELETE, new HashMap<>());
        });
    }

    static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
