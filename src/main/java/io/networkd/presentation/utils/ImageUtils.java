package io.networkd.presentation.utils;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.display.CircleBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import io.networkd.R;

/**
 * Universal Image Loader, set up on first use, and the display options the app's images use.
 */
public class ImageUtils {

    /**
     * The loader is initialised only on first use, with the application context, so the shared
     * loader holds no activity.
     */
    public static ImageLoader getImageLoader(Context context) {
        ImageLoader imageLoader = ImageLoader.getInstance();
        if (!imageLoader.isInited()) {
            imageLoader.init(ImageLoaderConfiguration.createDefault(context.getApplicationContext()));
        }
        return imageLoader;
    }

    /** Round avatars, the default user image when there is none. */
    public static DisplayImageOptions getDefaultOptions() {
        // The default user image covers both an empty URI and a failed load.
        return options(R.mipmap.ic_user).displayer(new CircleBitmapDisplayer()).build();
    }

    /** Logos, the given image when there is none. */
    public static DisplayImageOptions getDefaultOptions(int placeholderRes) {
        // The caller's image covers both an empty URI and a failed load, and no circle is drawn.
        return options(placeholderRes).build();
    }

    /** The big round photo of a profile. */
    public static DisplayImageOptions getDefaultOptionsForProfile() {
        // The view is cleared before loading, so a previous profile's photo does not show while
        // the new one loads.
        return options(R.mipmap.ic_user).displayer(new CircleBitmapDisplayer()).resetViewBeforeLoading(true).build();
    }

    private static DisplayImageOptions.Builder options(int placeholderRes) {
        // Every option set is cached in both memory and on disk and shows the placeholder for an
        // empty URI or a failure.
        return new DisplayImageOptions.Builder()
                .showImageForEmptyUri(placeholderRes)
                .showImageOnFail(placeholderRes)
                .cacheInMemory(true)
                .cacheOnDisk(true);
    }

    /**
     * @param person true for a person's photo, which falls back to the default user image when it fails to load
     */
    public static ImageLoadingListener getImageLoadingListener(final ImageView view, final boolean person) {
        return new SimpleImageLoadingListener() {
            @Override
            public void onLoadingFailed(String imageUri, View v, FailReason failReason) {
                // A failure on an image that is not a person's leaves whatever the display options
                // set.
                if (person) view.setImageResource(R.mipmap.ic_user);
            }
        };
    }

    public static ImageLoadingListener getImageLoadingListenerForNews(ImageView view) {
        // News images count as a person's, so a failure shows the default user image.
        return getImageLoadingListener(view, true);
    }
}
