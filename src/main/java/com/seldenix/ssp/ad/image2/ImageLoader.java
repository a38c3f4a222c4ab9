/*
 * Loads remote images into ImageViews through three tiers: an in-memory cache of decoded
 * drawables, a disk cache owned by FileCacheClearManager, and a network download through
 * HttpRequester. Icons follow the same path with their own memory and disk caches, so the two
 * kinds never evict each other from memory. A disk or network hit is decoded by Glide on the UI
 * thread, and each successful decode stores a copied drawable in memory for the next request.
 * loadImageAsBitmap skips the memory tier. Network failures are only logged and leave the view as
 * it was.
 */
package com.seldenix.ssp.ad.image2;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.widget.ImageView;

import com.seldenix.ssp.ad.callback.DownloadCallback;
import com.seldenix.ssp.ad.callback.ResultConsumer;
import com.seldenix.ssp.ad.codec.ContextStateChecker;
import com.seldenix.ssp.ad.core.internal.SDKApplicationUtils;
import com.seldenix.ssp.ad.core.internal.SDKThreadDispatcher;
import com.seldenix.ssp.ad.download.HttpRequester;
import com.seldenix.ssp.ad.file.FileCacheClearManager;
import com.seldenix.ssp.ad.image3.GlideBitmapLoader;
import com.seldenix.ssp.ad.utils.Logger;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import java.io.File;

/**
 * 图片的加载和缓存
 */
public final class ImageLoader {

    /**
     * These caches are public so other classes can read or fill the general image caches directly;
     * icons use the private pair below.
     */
    public final ImageMemoryCache memoryCache = new ImageMemoryCache();
    public final DiskCache diskCache = FileCacheClearManager.getInstance().imageCache;

    private final ImageMemoryCache iconMemoryCache = new ImageMemoryCache();
    private final DiskCache iconDiskCache = FileCacheClearManager.getInstance().iconCache;

    /**
     * The instance is created eagerly when the class loads, so both disk cache fields are read
     * from FileCacheClearManager at that moment.
     */
    private static ImageLoader instance = new ImageLoader();

    public static ImageLoader getInstance() {
        return instance;
    }

    /**
     * 加载图片
     *
     * @param url       图片下载地址
     * @param imageView 接收图片
     */
    public final void loadImage(String url, ImageView imageView) {
        // Returns early when ContextStateChecker reports the view's context as invalid, so no work
        // starts for a view that cannot show the image.
        if (ContextStateChecker.isContextInvalid(imageView.getContext())) {
            return;
        }

        // A memory hit still goes through runOnUiThread, because show touches the view.
        if (memoryCache.contains(url) && memoryCache.get(url).getImage() != null) {
            Logger.logDebug("ImageLoader", "命中内存缓存: " + url);
            SDKThreadDispatcher.getInstance().runOnUiThread(() -> {
                memoryCache.get(url).show(imageView);
            });
            return;
        }
        // The disk path and the network path share this consumer; whichever file arrives is
        // decoded on the UI thread.
        ResultConsumer<File> consumer = (diskImageFile) -> {
            SDKThreadDispatcher.getInstance().runOnUiThread(() -> {
                // The context is checked again because it may have become invalid while the file
                // was being fetched.
                if (ContextStateChecker.isContextInvalid(imageView.getContext())) {
                    return;
                }
                // The request is built from the application context rather than from the view, and
                // Glide still puts the result into imageView.
                Glide.with(SDKApplicationUtils.getInstance().getContext())
                        .load(diskImageFile)
                        .listener(new RequestListener<Drawable>() {
                            @Override
                            public boolean onLoadFailed(
                                    GlideException e,
                                    Object model,
                                    Target<Drawable> target,
                                    boolean isFirstResource) {
                                // Returning false lets Glide run its normal failure handling on
                                // the target; nothing is cached.
                                return false;
                            }

                            @Override
                            public boolean onResourceReady(
                                    Drawable resource,
                                    Object model, Target<Drawable> target,
                                    DataSource dataSource,
                                    boolean isFirstResource) {
                                // Keeps a copy of the decoded drawable so the next call for this
                                // url skips disk and network; Glide's own bitmap goes back to its
                                // pool once the view loads something else. Returning false still
                                // lets Glide set it on the view.
                                Drawable drawable = keptCopy(resource, imageView);
                                memoryCache.put(url, new DrawableImage(drawable));
                                return false;
                            }
                        })
                        .into(imageView);
            });
        };
        if (diskCache.exists(url)) {
            Logger.logDebug("ImageLoader", "命中磁盘缓存: " + url);
            // A disk hit is decoded straight from the cached file, with no network call.
            consumer.accept(diskCache.getFile(url));
        } else {
            loadImageFromNet(url, new DownloadCallback<File>() {
                @Override
                public void onSuccess(File diskFile) {
                    consumer.accept(diskFile);
                }

                // Download failures are already logged in loadImageFromNet, and the view is left
                // unchanged.
                @Override
                public void onFailure(int code, String msg) {
                }
            });
        }

    }

    /**
     * A bitmap drawable with a copy of Glide's bitmap, which Glide may reuse or recycle once its
     * request is cleared; any other drawable as it is.
     */
    private static Drawable keptCopy(Drawable resource, ImageView imageView) {
        // Only bitmap drawables need copying. GIFs and other drawables are returned as they are,
        // and ImageMemoryCache refuses GIFs in any case.
        if (!(resource instanceof BitmapDrawable)) {
            return resource;
        }
        Bitmap bitmap = ((BitmapDrawable) resource).getBitmap();
        // The copy is immutable (the false argument) and keeps the original's config. Wrapping it
        // with the view's Resources gives it that display's density.
        return new BitmapDrawable(imageView.getResources(), bitmap.copy(bitmap.getConfig(), false));
    }

    /**
     * 以bitmap形式加载图片
     *
     * @param url       地址
     * @param imageView 视图
     */
    public final void loadImageAsBitmap(String url, ImageView imageView) {
        if (ContextStateChecker.isContextInvalid(imageView.getContext())) {
            return;
        }

        // A new GlideBitmapLoader is created on each call. The decoded bitmap goes to
        // imageView.setImageBitmap, and nothing is put in the memory cache.
        GlideBitmapLoader loader = new GlideBitmapLoader();
        ResultConsumer<File> consumer = (diskImageFile) -> {
            SDKThreadDispatcher.getInstance().runOnUiThread(() -> {
                loader.loadBitmap(SDKApplicationUtils.getInstance().getContext(), diskImageFile,
                        imageView::setImageBitmap);
            });
        };
        if (diskCache.exists(url)) {
            Logger.logDebug("ImageLoader", "命中磁盘缓存: " + url);
            consumer.accept(diskCache.getFile(url));
        } else {
            loadImageFromNet(url, new DownloadCallback<File>() {
                @Override
                public void onSuccess(File diskFile) {
                    consumer.accept(diskFile);
                }

                @Override
                public void onFailure(int code, String msg) {
                }
            });
        }
    }

    /**
     * 从网络下载图片到本地临时文件
     *
     * @param url      图片下载地址
     * @param callback 回调
     */
    public final void loadImageFromNet(String url, DownloadCallback<File> callback) {
        // The download target is the disk cache path for the url plus ".tmp". On success, the
        // callback gets whatever File HttpRequester reports.
        File tmpFile = new File(diskCache.getFilePath(url) + ".tmp");
        HttpRequester.getInstance()
                .download(url, tmpFile, new DownloadCallback<File>() {
                    @Override
                    public void onFailure(int code, String msg) {
                        Logger.logError("ImageLoader", "loadImageFromNet onFailure: " + code + ", "
                                + msg);
                        // The caller's callback is optional; passing null is allowed and simply
                        // skips notification.
                        if (callback != null) {
                            callback.onFailure(code, msg);
                        }
                    }

                    @Override
                    public void onSuccess(File diskTmpFile) {
                        Logger.logDebug("ImageLoader", "loadImageFromNet onSuccess: "
                                + diskTmpFile.getAbsolutePath());
                        if (callback != null) {
                            callback.onSuccess(diskTmpFile);
                        }
                    }
                });
    }

    /**
     * 加载icon
     *
     * @param url       地址
     * @param imageView 视图
     */
    public final void loadIcon(String url, ImageView imageView) {
        // Unlike loadImage, an empty or null url is rejected here before any cache is touched.
        if (TextUtils.isEmpty(url) || ContextStateChecker.isContextInvalid(imageView.getContext())) {
            return;
        }

        // Icons are served from the icon memory cache on the UI thread, never from the general
        // image cache.
        if (iconMemoryCache.contains(url) && iconMemoryCache.get(url).getImage() != null) {
            SDKThreadDispatcher.getInstance().runOnUiThread(() -> {
                Logger.logDebug("ImageLoader",
                        "Icon命中内存缓存: " + iconMemoryCache.get(url).getImage());
                Logger.logDebug("ImageLoader",
                        "Icon命中内存缓存: " + iconMemoryCache.get(url).getImage());
                iconMemoryCache.get(url).show(imageView);
            });
            return;
        }
        ResultConsumer<File> consumer = (diskImageFile) -> {
            SDKThreadDispatcher.getInstance().runOnUiThread(() -> {
                if (ContextStateChecker.isContextInvalid(imageView.getContext())) {
                    return;
                }
                Glide.with(SDKApplicationUtils.getInstance().getContext())
                        .load(diskImageFile)
                        .listener(new RequestListener<Drawable>() {
                            @Override
                            public boolean onLoadFailed(
                                    @Nullable GlideException e,
                                    Object model,
                                    Target<Drawable> target,
                                    boolean isFirstResource) {
                                return false;
                            }

                            @Override
                            public boolean onResourceReady(Drawable resource, Object model,
                                    Target<Drawable> target,
                                    DataSource dataSource, boolean isFirstResource) {
                                // This is the same copy step as in loadImage, but the result is
                                // stored in the icon memory cache instead.
                                Drawable drawable = keptCopy(resource, imageView);
                                iconMemoryCache.put(url, new DrawableImage(drawable));
                                return false;
                            }
                        })
                        .into(imageView);
            });
        };
        // Disk hits come from the icon disk cache; misses go through loadIconFromNet.
        if (iconDiskCache.exists(url)) {
            Logger.logDebug("ImageLoader", "Icon命中磁盘缓存: " + url);
            consumer.accept(iconDiskCache.getFile(url));
        } else {
            loadIconFromNet(url, new DownloadCallback<File>() {
                @Override
                public void onSuccess(File diskFile) {
                    consumer.accept(diskFile);
                }

                @Override
                public void onFailure(int code, String msg) {
                }
            });
        }
    }

    /**
     * 从网络下载icon到本地临时文件，本地已存在时直接返回
     *
     * @param url      图片下载地址
     * @param callback 回调
     */
    public final void loadIconFromNet(String url, DownloadCallback<File> callback) {
        // On a disk hit this returns without calling the callback at all. loadIcon checks the disk
        // first, so a call that comes through it reaches this point only on a miss.
        if (iconDiskCache.exists(url)) {
            Logger.logInfo("ImageLoader", " loadIconFromNet:  from disk " + iconDiskCache.getFile(url));
            return;
        }
        // Uses the same temporary naming as loadImageFromNet, but under the icon disk cache's
        // path.
        File tmpFile = new File(iconDiskCache.getFilePath(url) + ".tmp");
        Logger.logDebug("ImageLoader", "loadIconFromNet start: " + url);
        HttpRequester.getInstance().download(url, tmpFile, new DownloadCallback<File>() {
            @Override
            public void onSuccess(File diskTmpFile) {
                Logger.logDebug("ImageLoader", "loadIconFromNet onSuccess: "
                        + diskTmpFile.getAbsolutePath());
                if (callback != null) {
                    callback.onSuccess(diskTmpFile);
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                Logger.logError("ImageLoader",
                        "loadIconFromNet onFailure: " + code + ", " + msg);
                if (callback != null) {
                    callback.onFailure(code, msg);
                }

            }
        });
    }

}
