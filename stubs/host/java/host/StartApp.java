/*
 * The start: does the host's part (Android itself, here Robolectric) and no more. Runs the server
 * stand-in on a free port of this machine, points the app's base URL setting at it, launches the
 * launcher activity as a device would, goes through the guide on a first run as a user would
 * (a tap on its last page), and prints what the screen shows.
 */
package host;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evrolor.zhuazi.MainActivity;
import com.evrolor.zhuazi.activity.main.GuideActivity;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.util.ArrayList;
import java.util.List;

import stubserver.ApiServer;

public class StartApp {
    public static void main(String[] args) throws Exception {
        ApiServer server = ApiServer.start(0);
        System.setProperty("zhuazi.base.url", server.baseUrl());
        Result result = new JUnitCore().run(Launch.class);
        result.getFailures().forEach(f -> System.out.println("start failed: " + f.getTrace()));
        server.stop();
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    public static class Launch {
        @Test
        public void launch() throws Exception {
            Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
            Intent next = Shadows.shadowOf(main).getNextStartedActivity();
            if (next != null && GuideActivity.class.getName().equals(next.getComponent().getClassName())) {
                Activity guide = Robolectric.buildActivity(GuideActivity.class, next).setup().get();
                show("GuideActivity (first run)", guide);
                tapLastGuidePage(guide);
                next = Shadows.shadowOf(guide).getNextStartedActivity();
                main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
            }
            show(main.getClass().getSimpleName(), main);
        }

        private static void tapLastGuidePage(Activity guide) {
            RecyclerView pages = find(guide.getWindow().getDecorView(), RecyclerView.class);
            int pageCount = find(guide.getWindow().getDecorView(), com.youth.banner.Banner.class).getRealCount();
            // a looping banner keeps a copy of the last page before the first
            int last = pages.getAdapter().getItemCount() > pageCount ? pageCount : pageCount - 1;
            pages.scrollToPosition(last);
            idle(200);
            pages.findViewHolderForAdapterPosition(last).itemView.performClick();
        }

        private static void show(String title, Activity activity) {
            idle(2000);
            List<String> texts = new ArrayList<>();
            collect(activity.getWindow().getDecorView(), texts);
            System.out.println("== " + title + " ==");
            texts.forEach(System.out::println);
        }

        private static void idle(long millis) {
            long end = System.currentTimeMillis() + millis;
            while (System.currentTimeMillis() < end) {
                Shadows.shadowOf(Looper.getMainLooper()).idle();
                try { Thread.sleep(20); } catch (InterruptedException e) { return; }
            }
        }

        private static <T extends View> T find(View view, Class<T> type) {
            if (type.isInstance(view)) return type.cast(view);
            if (view instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) return found;
            }
            return null;
        }

        private static void collect(View view, List<String> texts) {
            if (view.getVisibility() != View.VISIBLE) return;
            if (view instanceof TextView && ((TextView) view).getText().length() > 0) texts.add(((TextView) view).getText().toString());
            if (view instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), texts);
        }
    }
}
