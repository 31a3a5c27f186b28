/*
 * Static helpers that start Glide image loads into an ImageView, taking the view's context (or one
 * the caller passes) so that Glide.with ties each request to that context's lifecycle. Every
 * loader first returns early when the context is missing. Most then build a RequestOptions with a
 * placeholder, a centerCrop or fitCenter scale, or a custom transformation, and pass it through
 * the load, apply, into chain. A pause/resume pair stops and restarts the requests tied to a
 * context, and a small listener interface relays load success or failure to callers.
 */
package com.drabedex.module.common.glide;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.drabedex.module.common.widget.image.transform.ContextTransformation;
import com.drabedex.module.common.widget.image.transform.ContextTransformationVariant;

import java.io.File;

/**
 * 图片加载工具类,基于Glide
 */
public class GlideImageLoader {

    /**
     * 加载图片到ImageView
     * @param url 图片URL
     * @param imageView 目标ImageView
     */
    public static void loadImage(String url, ImageView imageView) {
        // A null url returns before any Glide call, so the view keeps whatever drawable it already
        // shows.
        if (imageView.getContext() == null || url == null) {
            return;
        }
        
        Glide.with(imageView.getContext())
                .load(url)
                .into(imageView);
    }

    /**
     * 加载任意类型的图片资源到ImageView
     * @param resource 图片资源(URL, 文件, 资源ID等)
     * @param imageView 目标ImageView
     */
    public static void loadImageObject(Object resource, ImageView imageView) {
        // The resource may be any model Glide can load, such as a String, File, Uri or resource
        // id; null skips the load entirely.
        if (imageView.getContext() == null || resource == null) {
            return;
        }
        
        Glide.with(imageView.getContext())
                .load(resource)
                .into(imageView);
    }

    /**
     * 加载带有占位图的图片
     * @param url 图片URL
     * @param placeholderResId 占位图资源ID
     * @param imageView 目标ImageView
     */
    public static void loadImageWithPlaceholder(String url, int placeholderResId, ImageView imageView) {
        if (imageView.getContext() == null) {
            return;
        }
        
        // The options are built before the url check, but with a null url no request starts, so
        // the placeholder is not shown either; it only appears through a Glide request.
        RequestOptions options = new RequestOptions()
                .placeholder(placeholderResId);
        
        if (url != null) {
            Glide.with(imageView.getContext())
                    .load(url)
                    .apply(options)
                    .into(imageView);
        }
    }

    /**
     * 加载图片并设置监听器
     * @param url 图片URL
     * @param imageView 目标ImageView
     * @param listener 加载监听器
     */
    public static void loadImageWithCallback(String url, ImageView imageView, ImageLoadListener listener) {
        Context context = imageView.getContext();
        if (context == null) {
            return;
        }
        
        // Unlike the other URL loaders, url is not checked for null here and is passed to Glide as
        // is.
        Glide.with(context)
                .load(url)
                .listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        // The caller's listener runs first; returning false then lets Glide hand
                        // the failure to the ImageView target as usual.
                        listener.onLoadFailed();
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        // Returning false means Glide still sets the drawable on imageView after
                        // this callback; returning true would leave setting it to the caller.
                        listener.onResourceReady(resource);
                        return false;
                    }
                })
                .into(imageView);
    }

    /**
     * 加载裁剪的图片
     * @param url 图片URL
     * @param imageView 目标ImageView
     */
    public static void loadCroppedImage(String url, ImageView imageView) {
        Context context = imageView.getContext();
        if (context == null) {
            return;
        }
        
        // centerCrop scales the image to fill the view's bounds and crops whatever overflows.
        RequestOptions options = new RequestOptions()
                .centerCrop();
        
        if (url != null) {
            Glide.with(context)
                    .load(url)
                    .apply(options)
                    .into(imageView);
        }
    }

    /**
     * 加载本地文件
     * @param context 上下文
     * @param file 文件对象
     * @param imageView 目标ImageView
     */
    public static void loadFile(Context context, File file, ImageView imageView) {
        // The context comes from the caller rather than from the view, so the request follows that
        // context's lifecycle; only context and file are null-checked.
        if (context == null || file == null) {
            return;
        }
        
        Glide.with(context)
                .load(file)
                .into(imageView);
    }

    /**
     * @param context 上下文
     */
    public static void pauseLoading(Context context) {
        // Unlike the load methods this has no null check, so context must be non-null.
        Glide.with(context).pauseRequests();
    }

    /**
     * @param context 上下文
     */
    public static void resumeLoading(Context context) {
        // Counterpart of pauseLoading; context must be non-null here too.
        Glide.with(context).resumeRequests();
    }

    /**
     * 加载裁剪的图片(带占位图)
     * @param url 图片URL
     * @param placeholderResId 占位图资源ID
     * @param imageView 目标ImageView
     */
    public static void loadCroppedImageWithPlaceholder(String url, int placeholderResId, ImageView imageView) {
        Context context = imageView.getContext();
        if (context == null) {
            return;
        }
        
        // The placeholder shows while loading, and the loaded image is then center-cropped to the
        // view.
        RequestOptions options = new RequestOptions()
                .placeholder(placeholderResId)
                .centerCrop();
        
        if (url != null) {
            Glide.with(context)
                    .load(url)
                    .apply(options)
                    .into(imageView);
        }
    }

    /**
     * 加载带占位图的图片,并附加 fitCenter 选项
     * @param url 图片URL
     * @param placeholderResId 占位图资源ID
     * @param imageView 目标ImageView
     */
    public static void loadFitImageWithPlaceholder(String url, int placeholderResId, ImageView imageView) {
        Context context = imageView.getContext();
        if (context == null) {
            return;
        }
        
        // fitCenter scales the whole image to fit inside the view while keeping its aspect ratio,
        // so nothing is cropped.
        RequestOptions options = new RequestOptions()
                .placeholder(placeholderResId)
                .fitCenter();
        
        if (url != null) {
            Glide.with(context)
                    .load(url)
                    .apply(options)
                    .into(imageView);
        }
    }

    /**
     * 加载裁剪的图片(任意类型的图片资源)
     * @param resource 图片资源(URL, 文件, 资源ID等)
     * @param imageView 目标ImageView
     */
    public static void loadCroppedImageObject(Object resource, ImageView imageView) {
        Context context = imageView.getContext();
        if (context == null) {
            return;
        }
        
        RequestOptions options = new RequestOptions()
                .centerCrop();
        
        if (resource != null) {
            Glide.with(context)
                    .load(resource)
                    .apply(options)
                    .into(imageView);
        }
    }

    /**
     * 加载带有ContextTransformation的图片
     * @param url 图片URL
     * @param placeholderResId 占位图资源ID
     * @param imageView 目标ImageView
     */
    public static void loadTransformedImage(String url, int placeholderResId, ImageView imageView) {
        Context context = imageView.getContext();
        if (context == null) {
            return;
        }
        
        // Each call creates a new ContextTransformation from the view's context and applies it to
        // the loaded image.
        RequestOptions options = new RequestOptions()
                .placeholder(placeholderResId)
                .transform(new ContextTransformation(context));
        
        if (url != null) {
            Glide.with(context)
                    .load(url)
                    .apply(options)
                    .into(imageView);
        }
    }

    /**
     * 加载带有ContextTransformationVariant的图片
     * @param url 图片URL
     * @param placeholderResId 占位图资源ID
     * @param imageView 目标ImageView
     */
    public static void loadTransformedImageVariant(String url, int placeholderResId, ImageView imageView) {
        Context context = imageView.getContext();
        if (context == null) {
            return;
        }
        
        // Same flow as loadTransformedImage, but with ContextTransformationVariant as the
        // transformation.
        RequestOptions options = new RequestOptions()
                .placeholder(placeholderResId)
                .transform(new ContextTransformationVariant(context));
        
        if (url != null) {
            Glide.with(context)
                    .load(url)
                    .apply(options)
                    .into(imageView);
        }
    }

    /**
     * 图片加载监听器接口
     */
    public interface ImageLoadListener {
        /**
         * Receives the drawable from the RequestListener before Glide sets it on the view.
         */
        void onResourceReady(Drawable resource);
        void onLoadFailed();
    }
}
