// Stand-in for the GIF library's drawable (its native decoder can't load on the JVM): it draws the
// image it wraps, still; start/stop only set the running flag, and the listeners are kept but never
// called, since no frames are played.
package pl.droidsonroids.gif;

import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.DrawableWrapper;

import java.util.ArrayList;
import java.util.List;

public class GifDrawable extends DrawableWrapper implements Animatable {
    private final List<AnimationListener> mListeners = new ArrayList<>();
    private boolean mRunning = true;

    public GifDrawable(Drawable image) {
        super(image);
    }

    @Override
    public void start() {
        mRunning = true;
    }

    @Override
    public void stop() {
        mRunning = false;
    }

    @Override
    public boolean isRunning() {
        return mRunning;
    }

    public void addAnimationListener(AnimationListener listener) {
        mListeners.add(listener);
    }
}
