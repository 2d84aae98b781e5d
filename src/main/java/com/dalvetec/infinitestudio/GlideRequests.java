/*
 * Makes every Glide request this app builds a GlideRequest, so the generated option methods can be
 * chained on it. The as(Class) override at the centre creates the GlideRequest, and the asBitmap,
 * asGif, asDrawable, load and download overrides only narrow the type of what the base manager
 * returns. The base methods build their requests through as(Class), which is why those casts hold.
 * setRequestOptions turns stored default options into GlideOptions, and the option setters return
 * this manager so that calls can be chained.
 */
package com.dalvetec.infinitestudio;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.annotation.CheckResult;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.RequestManagerTreeNode;
import com.bumptech.glide.request.RequestOptions;

import java.io.File;
import java.net.URL;

@SuppressWarnings("deprecation")






    public class GlideRequests extends RequestManager {
        /**
         * Takes the same collaborators as the base RequestManager and passes them on unchanged;
         * the manager keeps its glide and context fields for as(Class).
         */
        public GlideRequests(@NonNull Glide glide, @NonNull Lifecycle lifecycle, @NonNull RequestManagerTreeNode treeNode, @NonNull Context context) {
            super(glide, lifecycle, treeNode, context);
        }

        @NonNull
        @CheckResult
        @Override
        public <ResourceType> GlideRequest<ResourceType> as(@NonNull Class<ResourceType> resourceClass) {
            // Each typed request starts here, since the base asBitmap, asGif, asDrawable, asFile
            // and load methods all go through as(Class).
            return new GlideRequest<>(this.glide, this, resourceClass, this.context);
        }

        @NonNull
        @Override
        public GlideRequests applyDefaultRequestOptions(@NonNull RequestOptions requestOptions) {
            // The cast depends on the base method returning this same manager, so callers keep the
            // GlideRequests type while chaining.
            return (GlideRequests) super.applyDefaultRequestOptions(requestOptions);
        }

        @NonNull
        @Override
        public GlideRequests setDefaultRequestOptions(@NonNull RequestOptions requestOptions) {
            return (GlideRequests) super.setDefaultRequestOptions(requestOptions);
        }

        // Wraps plain request options in GlideOptions so generated option methods are available.
        @Override
        protected void setRequestOptions(@NonNull RequestOptions toSet) {
            // Options that are already GlideOptions pass straight through; any other
            // RequestOptions are copied into a new GlideOptions with apply, so the stored options
            // are always a GlideOptions.
            if (toSet instanceof GlideOptions) {
                super.setRequestOptions(toSet);
            } else {
                super.setRequestOptions(new GlideOptions().apply(toSet));
            }
        }

        @NonNull
        @CheckResult
        @Override
        public GlideRequest<Bitmap> asBitmap() {
            // The base asBitmap builds its request through the overridden as(Class), so the object
            // is a GlideRequest and the cast only narrows the declared type.
            return (GlideRequest<Bitmap>) super.asBitmap();
        }

        @NonNull
        @CheckResult
        @Override
        public GlideRequest<GifDrawable> asGif() {
            return (GlideRequest<GifDrawable>) super.asGif();
        }

        @NonNull
        @CheckResult
        @Override
        public GlideRequest<Drawable> asDrawable() {
            return (GlideRequest<Drawable>) super.asDrawable();
        }

        @SuppressWarnings("unchecked")
        @NonNull
        @CheckResult
        @Override
        public GlideRequest<Drawable> load(@Nullable Bitmap bitmap) {
            // The base load overloads call asDrawable().load(model), so every load variant here
            // returns a Drawable request created by as(Class).
            return (GlideRequest<Drawable>) super.load(bitmap);
        }

        @SuppressWarnings("unchecked")
        @NonNull
        @CheckResult
        @Override
        public GlideRequest<Drawable> load(@Nullable Drawable drawable) {
            return (GlideRequest<Drawable>) super.load(drawable);
        }

        @SuppressWarnings("unchecked")
        @NonNull
        @CheckResult
        @Override
        public GlideRequest<Drawable> load(@Nullable String string) {
            return (GlideRequest<Drawable>) super.load(string);
        }

        @SuppressWarnings("unchecked")
        @NonNull
        @CheckResult
        @Override
        public GlideRequest<Drawable> load(@Nullable Uri uri) {
            return (GlideRequest<Drawable>) super.load(uri);
        }

        @SuppressWarnings("unchecked")
        @NonNull
        @CheckResult
        @Override
        public GlideRequest<Drawable> load(@Nullable File file) {
            return (GlideRequest<Drawable>) super.load(file);
        }

        @SuppressWarnings("unchecked")
        @NonNull
        @CheckResult
        @Override
        public GlideRequest<Drawable> load(@Nullable Integer resourceId) {
            return (GlideRequest<Drawable>) super.load(resourceId);
        }

        @Deprecated
        @CheckResult
        @SuppressWarnings("unchecked")
        @Override
        public GlideRequest<Drawable> load(@Nullable URL url) {
            // Keeps the base class's deprecated URL overload and gives it the GlideRequest return
            // type like the other loads.
            return (GlideRequest<Drawable>) super.load(url);
        }

        @SuppressWarnings("unchecked")
        @NonNull
        @CheckResult
        @Override
        public GlideRequest<Drawable> load(@Nullable byte[] model) {
            return (GlideRequest<Drawable>) super.load(model);
        }

        @SuppressWarnings("unchecked")
        @NonNull
        @CheckResult
        @Override
        public GlideRequest<Drawable> load(@Nullable Object model) {
            return (GlideRequest<Drawable>) super.load(model);
        }

        @NonNull
        @CheckResult
        @Override
        public GlideRequest<File> downloadOnly() {
            // downloadOnly, download and asFile all produce File requests, which deliver the
            // cached file rather than a decoded image.
            return (GlideRequest<File>) super.downloadOnly();
        }

        @NonNull
        @CheckResult
        @Override
        public GlideRequest<File> download(@Nullable Object model) {
            return (GlideRequest<File>) super.download(model);
        }

        @NonNull
        @CheckResult
        @Override
        public GlideRequest<File> asFile() {
            return (GlideRequest<File>) super.asFile();
        }
    }
