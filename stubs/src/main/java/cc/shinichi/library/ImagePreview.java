// Stand-in for the image viewer library: start() hands the picture at the index to the system's
// viewer (ACTION_VIEW); the request stays readable through the getters.
package cc.shinichi.library;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class ImagePreview {
    private static final ImagePreview INSTANCE = new ImagePreview();
    private Context context;
    private int index;
    private List<String> imageList = new ArrayList<>();
    private boolean showDownButton = true;

    public static ImagePreview getInstance() {
        return INSTANCE;
    }

    public ImagePreview setContext(Context context) {
        this.context = context;
        return this;
    }

    public ImagePreview setIndex(int index) {
        this.index = index;
        return this;
    }

    public ImagePreview setImageList(List<String> imageList) {
        this.imageList = imageList == null ? new ArrayList<String>() : new ArrayList<>(imageList);
        return this;
    }

    public ImagePreview setShowDownButton(boolean showDownButton) {
        this.showDownButton = showDownButton;
        return this;
    }

    public int getIndex() {
        return index;
    }

    public List<String> getImageList() {
        return imageList;
    }

    public boolean isShowDownButton() {
        return showDownButton;
    }

    public void start() {
        // A null context or an out-of-range index makes start() return quietly here, while the
        // library's start() throws IllegalArgumentException for a missing context, an empty list
        // or a bad index.
        if (context == null || index < 0 || index >= imageList.size()) return;
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(imageList.get(index)));
        if (!(context instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Log.w("ImagePreview", "no viewer for " + imageList.get(index));
        }
    }
}
