/*
 * Builds Glide image requests from a resource id, a file or a URL through a process-wide singleton
 * that holds the application context. Callers start with with(), which creates that singleton on
 * the first call with a non-null context and returns a fresh LoadBuilder. The builder copies its
 * animate, cache and memory-cache options into a ResourceRequest, FileRequest or UrlRequest, whose
 * build() prepares a Glide builder that is later sent into an ImageView or preloaded. The static
 * load(), loadResource(String) and getContext() helpers read the singleton directly, so with()
 * must have succeeded once before they are called.
 */
package com.elvaren.android.filter.loader;

import android.content.Context;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.widget.ImageView;

import com.bumptech.glide.DrawableRequestBuilder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import image.effect.transform.bitmap.ContextTransform;

import java.io.File;

public class PhotoLoader {
    private static final Object lock = new Object();
    private static volatile PhotoLoader instance;

    private final Context appContext;

    private PhotoLoader(Context appContext) {
        this.appContext = appContext;
    }

    /**
     * Double-checked locking on the volatile instance creates it once from the application
     * context, so later calls ignore their context argument and may even pass null. Returns null
     * only while no instance exists and context is null; otherwise it returns a new LoadBuilder
     * each call, so options set on one chain never carry into another.
     */
    public static LoadBuilder with(Context context) {
        if (instance == null) {
            synchronized (lock) {
                if (context == null) {
                    return null;
                }

                if (instance == null) {
                    instance = new PhotoLoader(context.getApplicationContext());
                }
            }
        }

        return new LoadBuilder();
    }

    /**
     * Dispatches on the tag that getType() produces, so a request can be recreated from its
     * getType()/getSource() pair with default builder options; for example ("res", "12") parses
     * the id back to the int 12. Unknown tags give null, and a non-numeric "res" source throws
     * NumberFormatException.
     */
    public static LoadRequest load(String type, String source) {
        switch (type) {
        case "res":
            return with(instance.appContext).loadResource(Integer.parseInt(source));
        case "file":
            return with(instance.appContext).loadFile(new File(source));
        case "url":
            return with(instance.appContext).loadUrl(source);
        default:
            return null;
        }
    }

    /**
     * Looks the drawable up by name in the app's own package; getIdentifier returns 0 when no such
     * drawable exists, and that case, like any thrown exception, yields null.
     */
    public static LoadRequest loadResource(String name) {
        try {
            int id = instance.appContext.getResources().getIdentifier(name, "drawable", instance.appContext.getPackageName());
            if (id != 0)
                return with(instance.appContext).loadResource(id);
        } catch (Exception e) {
        }
        return null;
    }

    public static Context getContext() {
        return instance.appContext;
    }


    /**
     * Holds one prepared Glide request plus the options it was built with; Target is the source
     * type that build() receives.
     */
    public static abstract class LoadRequest<Target> {
        /**
         * Null when build() has not run or Glide threw, which turns into() and preload() into
         * no-ops.
         */
        protected DrawableRequestBuilder requestBuilder;
        protected boolean skipMemoryCache;
        protected DiskCacheStrategy cacheStrategy;
        protected boolean animate;

        public boolean isBuilt() {
            return requestBuilder != null;
        }

        protected boolean isValid(Object target) {
            return requestBuilder != null && target != null;
        }

        public void into(@NonNull ImageView target) {
            if (isValid(target)) {
                requestBuilder.into(target);
            }
        }

        // Preloading only pays off when the source is kept on disk or the memory cache is skipped
        public boolean preload() {
            // With RESULT or NONE and the memory cache in use, nothing is preloaded and false is
            // returned; for example the builder defaults (RESULT, memory cache on) give false,
            // while useMemoryCache(false) gives true.
            if (isBuilt() && (cacheStrategy == DiskCacheStrategy.ALL || cacheStrategy == DiskCacheStrategy.SOURCE || skipMemoryCache)) {
                requestBuilder.preload();
                return true;
            } else {
                return false;
            }
        }

        public abstract String getType();

        public abstract String getSource();

        /**
         * Implementations record the source for getSource(), configure requestBuilder from the
         * option fields and return this; a null context or source returns null instead.
         */
        protected abstract LoadRequest build(@NonNull Context context, @NonNull Target target);
    }


    private static class ResourceRequest extends LoadRequest<Integer> {
        private String resourceId;

        @Override
        public String getType() {
            return "res";
        }

        @Override
        public String getSource() {
            return resourceId;
        }

        @Override
        public LoadRequest build(@NonNull Context context, @NonNull final Integer id) {
            if (context == null || id == null) {
                return null;
            }

            // Kept as text so getSource() can be fed back through load("res", ...).
            resourceId = String.valueOf(id);
            try {
                requestBuilder = Glide.with(context.getApplicationContext())
                        .load(id)
                        .bitmapTransform(new ContextTransform(context))
                        .skipMemoryCache(skipMemoryCache)
                        .diskCacheStrategy(cacheStrategy);
                if (!animate) {
                    requestBuilder.dontAnimate();
                }
            } catch (Exception e) {
                // A Glide failure leaves the request unbuilt instead of propagating, yet this
                // object is still returned, so callers check isBuilt() rather than null.
                requestBuilder = null;
            }
            return this;
        }
    }


    private static class FileRequest extends LoadRequest<File> {
        private String filePath;

        @Override
        public String getType() {
            return "file";
        }

        @Override
        public String getSource() {
            return filePath;
        }

        @Override
        protected LoadRequest build(@NonNull Context context, @NonNull File file) {
            if (context == null || file == null) {
                return null;
            }

            // The absolute path lets load("file", getSource()) recreate the same request.
            filePath = file.getAbsolutePath();
            try {
                requestBuilder = Glide.with(context.getApplicationContext())
                        .load(file)
                        .bitmapTransform(new ContextTransform(context))
                        .skipMemoryCache(skipMemoryCache)
                        .diskCacheStrategy(cacheStrategy);
                if (!animate) {
                    requestBuilder.dontAnimate();
                }
            } catch (Exception e) {
                requestBuilder = null;
            }

            return this;
        }
    }


    private static class UrlRequest extends LoadRequest<String> {
        private String url;

        @Override
        public String getType() {
            return "url";
        }

        @Override
        public String getSource() {
            return url;
        }

        @Override
        protected LoadRequest build(@NonNull Context context, @NonNull final String url) {
            if (context == null || url == null) {
                return null;
            }

            this.url = url;
            try {
                requestBuilder = Glide.with(context.getApplicationContext())
                        .load(url)
                        .bitmapTransform(new ContextTransform(context))
                        .skipMemoryCache(skipMemoryCache)
                        .diskCacheStrategy(cacheStrategy);
                if (!animate) {
                    requestBuilder.dontAnimate();
                }
            } catch (Exception e) {
                requestBuilder = null;
            }
            return this;
        }
    }

    public static class LoadBuilder {
        private boolean animate = false;
        /**
         * Default keeps only the transformed result on disk; under it preload() returns false
         * unless the memory cache is skipped.
         */
        private DiskCacheStrategy cacheStrategy = DiskCacheStrategy.RESULT;
        private boolean skipMemoryCache = false;

        private LoadBuilder() {
        }

        public LoadBuilder animate(boolean animate) {
            this.animate = animate;
            return this;
        }

        // Passing false makes the request skip the memory cache
        public LoadBuilder useMemoryCache(boolean use) {
            skipMemoryCache = !use;
            return this;
        }

        /**
         * Options are copied onto the new request before build(), because build() reads them while
         * configuring Glide; returns null when no PhotoLoader instance exists yet.
         */
        public LoadRequest loadResource(@DrawableRes int id) {
            if (instance == null || instance.appContext == null) {
                return null;
            }

            final LoadRequest loader = new ResourceRequest();
            loader.animate = animate;
            loader.cacheStrategy = cacheStrategy;
            loader.skipMemoryCache = skipMemoryCache;
            LoadRequest result = loader.build(instance.appContext, id);
            // The strategy is cleared once the request is built; since with() returns a new
            // builder each time, every fresh chain starts again from RESULT.
            cacheStrategy = null;
            return result;
        }

        public LoadRequest loadUrl(@NonNull String url) {
            if (instance == null || instance.appContext == null) {
                return null;
            }

            final LoadRequest loader = new UrlRequest();
            loader.animate = animate;
            loader.cacheStrategy = cacheStrategy;
            loader.skipMemoryCache = skipMemoryCache;
            LoadRequest result = loader.build(instance.appContext, url);
            cacheStrategy = null;

            return result;
        }

        public LoadRequest loadFile(@NonNull File file) {
            if (instance == null || instance.appContext == null) {
                return null;
            }

            final LoadRequest loader = new FileRequest();
            loader.animate = animate;
            loader.cacheStrategy = cacheStrategy;
            loader.skipMemoryCache = skipMemoryCache;
            LoadRequest result = loader.build(instance.appContext, file);
            cacheStrategy = null;
            return result;
        }
    }
}
