/*
 * Process-wide singleton that hands out one image loader: cachedLoader wins when it is set,
 * otherwise a GlideImageLoader is created on first request and reused.
 */
package com.seldenix.ssp.ad.image;

public final class ImageLoaderHolder {

    private final static ImageLoaderHolder INSTANCE = new ImageLoaderHolder();

    private ImageLoader cachedLoader;

    private ImageLoader defaultLoader;


    public static ImageLoaderHolder getInstance() {
        return INSTANCE;
    }

    /**
     * prevent create instance
     */
    private ImageLoaderHolder() {
    }

    /**
     *
     * @return image loader
     */
    public ImageLoader getImageLoader() {

        // Locking on the singleton means concurrent first callers create only one default loader.
        synchronized (this) {
            if (cachedLoader != null) {
                return cachedLoader;
            }

            if (defaultLoader == null) {
                defaultLoader = new GlideImageLoader();
            }
            return defaultLoader;
        }
    }
}
