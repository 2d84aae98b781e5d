/*
 * Creates the ProjectModelLoader when Glide asks for it, for the Project to InputStream
 * registration in StudioAppGlideModule.
 */
package com.dalvetec.infinitestudio;

import com.dalvetec.infinitestudio.ProjectGallery.Project;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;

import java.io.InputStream;

/**
 * The factory for creating ProjectModelLoader's.
 */
public class ProjectModelLoaderFactory implements ModelLoaderFactory<Project, InputStream> {

  @Override
  public ModelLoader<Project, InputStream> build(MultiModelLoaderFactory factory) {
    // The loader keeps no state, so a new instance per build is enough, and teardown has nothing
    // to release.
    return new ProjectModelLoader();
  }

  @Override
  public void teardown() {
  }
}
