package com.seldenix.ssp.ad.image2;

import static com.seldenix.ssp.ad.StandIn.waitFor;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.seldenix.ssp.ad.StandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ImageLoaderTest {

    @Test
    public void theMemoryCacheKeepsAtMostTwentyMegabytesOfBitmaps() {
        ImageMemoryCache cache = new ImageMemoryCache();
        // An ARGB_8888 bitmap of 1024 × 1024 takes 4 bytes a pixel, so 4 MiB each and 24 MiB for
        // six. Past the limit, the oldest entry, image0, must be evicted while the newest, image5,
        // stays.
        for (int i = 0; i < 6; i++) {
            Bitmap fourMegabytes = Bitmap.createBitmap(1024, 1024, Bitmap.Config.ARGB_8888);
            cache.put("image" + i, new DrawableImage(new BitmapDrawable(null, fourMegabytes)));
        }
        assertFalse(cache.contains("image0"));
        assertTrue(cache.contains("image5"));
    }

    @Test
    public void aCachedImageOutlivesItsViewsNextLoad() throws Exception {
        StandIn.init("demo-app");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ImageView view = new ImageView(activity);
        activity.setContentView(view, new FrameLayout.LayoutParams(200, 200));
        String first = StandIn.server().baseUrl() + "/files/splash.png";
        String next = StandIn.server().baseUrl() + "/files/task_bg.png";
        ImageLoader loader = ImageLoader.getInstance();

        loader.loadImage(first, view);
        assertTrue(waitFor(() -> loader.memoryCache.contains(first), 5000));
        // Loading a second image into the same view means Glide no longer shows the first one
        // there.
        loader.loadImage(next, view);
        assertTrue(waitFor(() -> loader.memoryCache.contains(next), 5000));
        // memory is trimmed: Glide lets go of the images that no view shows
        Glide.get(activity).clearMemory();

        // The first image's bitmap must still be usable from the cache after Glide has cleared its
        // memory.
        Bitmap kept = ((BitmapDrawable) loader.memoryCache.get(first).getImage()).getBitmap();
        assertFalse(kept.isRecycled());
    }
}
