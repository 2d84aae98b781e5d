/*
 * Registers ProjectModelLoaderFactory with Glide, so a Project can be passed to load() and its
 * preview thumbnail is fetched as an InputStream.
 */
package com.dalvetec.infinitestudio;

import android.content.Context;

import com.dalvetec.infinitestudio.ProjectGallery.Project;
import com.bumptech.glide.Glide;
import com.bumptech.glide.Registry;
import com.bumptech.glide.module.AppGlideModule;

import java.io.InputStream;

/**
 * Glide module for registering project related handlers.
 */
@com.bumptech.glide.annotation.GlideModule
public class StudioAppGlideModule extends AppGlideModule {
  @Override
  public void registerComponents(Context context, Glide glide, Registry registry) {
    // prepend puts this loader ahead of any other loader for Project to InputStream.
    registry.prepend(Project.class, InputStream.class, new ProjectModelLoaderFactory());
  }
}
