// Stand-in for the upload SDK of a cloud store that can't be reached: put copies the file under its
// key into a local folder (system property "qiniu.upload.dir", default <java.io.tmpdir>/qiniu) and
// answers through the handler on the main thread. Without an upload token it stores nothing and
// answers 401, as the store refuses such a request.
package com.qiniu.android.storage;

import android.os.Handler;
import android.os.Looper;

import com.qiniu.android.http.ResponseInfo;

import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;

public final class UploadManager {

    public static File uploadDir() {
        return new File(System.getProperty("qiniu.upload.dir", System.getProperty("java.io.tmpdir") + "/qiniu"));
    }

    public void put(String filePath, String key, String token, UpCompletionHandler handler, UploadOptions options) {
        ResponseInfo info;
        JSONObject response = null;
        if (token == null || token.isEmpty()) info = new ResponseInfo(401, "no upload token");
        else try {
            MessageDigest sha1 = MessageDigest.getInstance("SHA-1");
            File target = new File(uploadDir(), key);
            File parent = target.getParentFile();
            if (parent != null && !parent.isDirectory() && !parent.mkdirs()) throw new java.io.IOException("cannot create " + parent);
            try (InputStream in = new FileInputStream(filePath); OutputStream out = new FileOutputStream(target)) {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    sha1.update(buffer, 0, n);
                    out.write(buffer, 0, n);
                }
            }
            StringBuilder hash = new StringBuilder();
            for (byte b : sha1.digest()) hash.append(String.format("%02x", b));
            response = new JSONObject().put("key", key).put("hash", hash.toString());
            info = new ResponseInfo(200, null);
        } catch (Exception e) {
            info = new ResponseInfo(-3, e.toString());
        }
        final ResponseInfo answer = info;
        final JSONObject body = response;
        new Handler(Looper.getMainLooper()).post(() -> handler.complete(key, answer, body));
    }
}
