/*
 * Lets Glide load a Project's preview thumbnail as an InputStream. buildLoadData pairs a cache key
 * with a fetcher, and the fetcher opens the stream in loadData and closes it in cleanup.
 */
package com.dalvetec.infinitestudio;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.dalvetec.infinitestudio.ProjectGallery.Project;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.signature.ObjectKey;

import java.io.IOException;
import java.io.InputStream;

public final class ProjectModelLoader implements ModelLoader<Project, InputStream> {

  @Nullable
  @Override
  public LoadData<InputStream> buildLoadData(@NonNull Project model, int width, int height,
      @NonNull Options options) {
    // The cache key is the project location, so Project objects that share a location share cached
    // thumbnails.
    return new LoadData<>(new ObjectKey(model.getLocation()), new ProjectDataFetcher(model));
  }

  @Override
  public boolean handles(@NonNull Project model) {
    // Accepts every Project, so this loader is always chosen for Project models.
    return true;
  }

  class ProjectDataFetcher implements DataFetcher<InputStream> {
      private final Project model;
      private InputStream input = null;

      ProjectDataFetcher(Project model) {
          this.model = model;
      }

    @Override
    public void loadData(@NonNull Priority priority,
        @NonNull DataCallback<? super InputStream> callback) {
        try {
            // An IOException is swallowed, which leaves input null, and onDataReady is then called
            // with null.
            input = model.getPreviewThumb();
        } catch (IOException e) {
        }
        callback.onDataReady(input);
    }

    @Override
    public void cleanup() {
        // Closes the stream that loadData opened once Glide is done with it; a null stream from a
        // failed open is skipped.
        if (input != null) {
            try {
                input.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void cancel() {
    }

    @NonNull
    @Override
    public Class<InputStream> getDataClass() {
        return InputStream.class;
    }

    @NonNull
    @Override
    public DataSource getDataSource() {
        // LOCAL tells Glide the bytes come from the device, not from a remote fetch.
        return DataSource.LOCAL;
    }
  }
}
