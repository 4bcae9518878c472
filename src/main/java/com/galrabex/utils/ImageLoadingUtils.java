/*
 * Loads an image into a RectangularImageView through Fresco, choosing the path by whether the
 * encoded image is already in the main disk cache. A cache hit only swaps in a controller for the
 * URI. A miss goes to networkLoad, which first installs a hierarchy with a circular progress ring
 * and a retry image, then sets a tap-to-retry controller. Both paths autoplay animated images.
 */
package com.galrabex.utils;

import android.content.Context;
import android.net.Uri;

import com.galrabex.R;
import com.galrabex.core.view.FrescoCircularProgressDrawable;
import com.galrabex.core.view.RectangularImageView;
import com.facebook.binaryresource.BinaryResource;
import com.facebook.cache.common.CacheKey;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.imagepipeline.cache.DefaultCacheKeyFactory;
import com.facebook.imagepipeline.core.ImagePipelineFactory;
import com.facebook.imagepipeline.request.ImageRequest;

public class ImageLoadingUtils {

    public static void load(Context context, RectangularImageView imageView, String path) {
        ImageRequest imageRequest = ImageRequest.fromUri(path);
        // The key is built from the same request Fresco makes for this URI, so a disk entry means
        // the bytes can be decoded without downloading. ImagePipelineFactory.getInstance requires
        // Fresco to be initialized first.
        CacheKey cacheKey = DefaultCacheKeyFactory.getInstance()
                .getEncodedCacheKey(imageRequest);
        BinaryResource resource;
        resource =
                ImagePipelineFactory.getInstance().getMainDiskStorageCache().getResource(cacheKey);
        // On a hit the view keeps its current hierarchy, so no progress ring or retry image is set
        // here.
        if (null != resource) {
            Uri uri = Uri.parse(path);
            DraweeController draweeController = Fresco.newDraweeControllerBuilder().setUri(uri)
                    .setAutoPlayAnimations(true).build();
            imageView.setController(draweeController);
        } else {
            networkLoad(context, imageView, path);
        }
    }

    private static void networkLoad(Context context, RectangularImageView imageView, String path) {

        FrescoCircularProgressDrawable progressDrawable =
                new FrescoCircularProgressDrawable.Builder()
                        .setRingWidth(context.getResources().getDimensionPixelSize(R.dimen.dp_2))
                        .setOutlineColor(context.getResources().getColor(R.color.thumbColor))
                        .setRingColor(context.getResources().getColor(R.color.app_primary_color))
                        .setSize(context.getResources().getDimensionPixelSize(R.dimen.dp_75))
                        .create();
        // Setting the hierarchy before the controller lets the progress drawable show during the
        // download and the retry image appear on failure, where a tap restarts the request.
        GenericDraweeHierarchy gdh =
                new GenericDraweeHierarchyBuilder(context.getResources())
                        .setProgressBarImage(progressDrawable)
                        .setRetryImage(
                                context.getResources().getDrawable(R.drawable.retry_image))
                        .build();
        imageView.setHierarchy(gdh);
        Uri uri = Uri.parse(path);
        DraweeController draweeController = Fresco.newDraweeControllerBuilder().setUri(uri)
                .setAutoPlayAnimations(true).setTapToRetryEnabled(true).build();
        imageView.setController(draweeController);
    }

}
