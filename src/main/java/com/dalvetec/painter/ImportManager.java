/*
 * Runs the import flow once a picker returns. ImageRetriever.handleReturn puts the chosen image
 * into ImageManager.imageUri and then calls back here, where the image's size is read and the user
 * chooses how to use it. Each choice only sets static fields on PainterGraphicsRenderer (canvas
 * size, import type, reference, new-project listener) and posts handler messages; nothing beyond
 * the bounds is decoded here. For a new project the import settings are deferred into
 * newProjectListener, while for an existing canvas they are set at once. The caller's listener
 * runs once a choice is made.
 */
package com.dalvetec.painter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.view.View;
import android.view.View.OnClickListener;

import com.dalvetec.infinitestudio.CustomDialog;
import com.dalvetec.infinitestudio.HandlerTags;
import com.dalvetec.infinitestudio.Main;
import com.dalvetec.infinitestudio.MenuOption;
import com.dalvetec.infinitestudio.Strings;
import com.dalvetec.infinitestudio.image.ImageManager;
import com.dalvetec.painter.ui.SimpleUI;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ImportManager {

    /**
     * createProject is also passed as handleReturn's skipSaving, so when starting a new project a
     * gallery image is used from where it was picked rather than copied into the temp project.
     * Pntr, prbr and PSD results never reach the callback below.
     */
    public static void handleImport(final Activity activity, final SimpleUI ui, Intent data, int code, final boolean createProject, final OnClickListener listener) {
        ImageRetriever.handleReturn(activity, data, code, new OnClickListener() {
            @Override
            public void onClick(View v) {
                //figure out width and height
                BitmapFactory.Options options = new BitmapFactory.Options();
                // Bounds-only decode: it fills outWidth and outHeight without allocating pixels.
                options.inJustDecodeBounds = true;
                // If the stream cannot be opened, the sizes keep their initial values and the
                // check below ends the import.
                try {
                    InputStream is = activity.getContentResolver().openInputStream(ImageManager.imageUri);
                    BitmapFactory.decodeStream(is, null, options);
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                options.inJustDecodeBounds = false;

                int width, height;
                width = options.outWidth;
                height = options.outHeight;
                // A stream that can't be decoded as an image leaves the sizes at -1, and an empty
                // image gives 0: either way the import stops without a dialog.
                if(width <= 0 || height <= 0) {
                    return;
                }

                //correct if the image was rotated incorrectly during camera capture
                try {
                    // EXIF orientations 6 and 8 are the 90° and 270° rotations, so width and
                    // height are swapped. For example, a 4000x3000 photo tagged 6 yields a
                    // 3000x4000 canvas. Any read failure keeps the decoded sizes.
                    Uri uri = ImageManager.imageUri;
                    InputStream is = activity.getContentResolver().openInputStream(uri);
                    ExifInterface exif = null;
                    // The stream constructor is used above Android 6.0. Older versions are given
                    // the URI's path instead.
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M)
                        exif = new ExifInterface(is);
                    else
                        exif = new ExifInterface(uri.getPath());
                    is.close();
                    int orientationStored = exif.getAttributeInt("Orientation",
                            ExifInterface.ORIENTATION_NORMAL);
                    if (orientationStored == 6 || orientationStored == 8) {
                        int temp = width;
                        width = height;
                        height = temp;
                    }
                } catch (IOException e) {}

                // Copied into final locals because the anonymous option classes below capture
                // them.
                final int layerWidth = width;
                final int layerHeight = height;

                //check how user want to load it
                List<MenuOption> options2 = new ArrayList<MenuOption>();
                final CustomDialog dialog2 = new CustomDialog(activity);
                // The first entry is labelled "image" for a new project and "layer" when adding to
                // an existing canvas.
                String name = createProject ? Strings.get(R.string.image) : Strings.get(R.string.layer);
                options2.add(new MenuOption(name, 0, R.drawable.layer) {
                    @Override
                    public void onClicked() {
                        // When adding to an existing canvas and atMaxLayers returns true, nothing
                        // happens and the dialog stays open.
                        if(createProject || !ui.atMaxLayers(activity)) {
                            dialog2.dismiss();

                            // For a new project, only the canvas size and a deferred listener are
                            // set here. importType 0 and importImage take effect only when
                            // newProjectListener is invoked.
                            if(createProject) {//new project with the image
                                PainterGraphicsRenderer.newCanvasWidth = layerWidth;
                                PainterGraphicsRenderer.newCanvasHeight = layerHeight;
                                PainterGraphicsRenderer.newProjectListener = new OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        PainterGraphicsRenderer.importType = 0;
                                        PainterGraphicsRenderer.importImage = true;
                                    }
                                };
                            } else {//add image as new layer
                                // Existing canvas: the import is flagged at once as a new layer
                                // (type 1).
                                PainterGraphicsRenderer.importType = 1;
                                PainterGraphicsRenderer.importImage = true;
                            }
                            Main.handler.sendEmptyMessage(HandlerTags.INVALIDATE);
                            listener.onClick(null);
                        }
                    }
                });
                // Reference is offered only for an existing canvas. It stores the URI string as
                // importReference and posts UPDATE before INVALIDATE.
                if(!createProject) options2.add(new MenuOption(Strings.get(R.string.reference), 0, R.drawable.refs) {
                    @Override
                    public void onClicked() {
                        dialog2.dismiss();
                        if(createProject) {
                            PainterGraphicsRenderer.newProjectListener = new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    PainterGraphicsRenderer.importReference = ImageManager.imageUri.toString();
                                    Main.handler.sendEmptyMessage(HandlerTags.UPDATE);
                                }
                            };
                        } else {
                            PainterGraphicsRenderer.importReference = ImageManager.imageUri.toString();
                            Main.handler.sendEmptyMessage(HandlerTags.UPDATE);
                        }
                        Main.handler.sendEmptyMessage(HandlerTags.INVALIDATE);
                        listener.onClick(null);
                    }
                });
                // Trace and clone both start a new project sized to the image. Each sets
                // createProject, turns pattern mode off, and clears the saved and in-memory
                // project names so the new canvas starts unnamed. importType 2 (trace) or 3
                // (clone) is deferred to newProjectListener.
                if(createProject) {
                    final int tracingWidth = width;
                    final int tracingHeight = height;
                    options2.add(new MenuOption(Strings.get(R.string.trace), 0, R.drawable.trace_thin) {
                        @Override
                        public void onClicked() {
                            dialog2.dismiss();
                            PainterGraphicsRenderer.newCanvasWidth = tracingWidth;
                            PainterGraphicsRenderer.newCanvasHeight = tracingHeight;
                            PainterGraphicsRenderer.newProjectListener = new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    PainterGraphicsRenderer.importType = 2;
                                    PainterGraphicsRenderer.importImage = true;
                                }
                            };
                            PainterGraphicsRenderer.createProject = true;
                            PainterLib.setPatternMode(false);
                            // Passing null to putString removes the key from the preferences.
                            Main.prefs.edit().putString(Main.PREF_PROJECT_NAME, null).commit();
                            Main.projectName = null;
                            Main.handler.sendEmptyMessage(HandlerTags.INVALIDATE);
                            listener.onClick(null);
                        }
                    });
                    final int cloningWidth = width;
                    final int cloningHeight = height;
                    options2.add(new MenuOption(Strings.get(R.string.clone), 0, R.drawable.clone) {
                        @Override
                        public void onClicked() {
                            dialog2.dismiss();
                            PainterGraphicsRenderer.newCanvasWidth = cloningWidth;
                            PainterGraphicsRenderer.newCanvasHeight = cloningHeight;
                            PainterGraphicsRenderer.newProjectListener = new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    PainterGraphicsRenderer.importType = 3;
                                    PainterGraphicsRenderer.importImage = true;
                                }
                            };
                            PainterGraphicsRenderer.createProject = true;
                            PainterLib.setPatternMode(false);
                            Main.prefs.edit().putString(Main.PREF_PROJECT_NAME, null).commit();
                            Main.projectName = null;
                            Main.handler.sendEmptyMessage(HandlerTags.INVALIDATE);
                            listener.onClick(null);
                        }
                    });
                }

                // Every entry here is created with 0 as its second argument, so their relative
                // order comes from MenuOption's natural ordering.
                Collections.sort(options2);

                // The dialog is shown before its options and message are set, the same order
                // showOptions uses for an unanchored menu.
                dialog2.show();
                dialog2.setOptions(options2);
                dialog2.setMessage(Strings.get(R.string.import_as));
            }
        }, createProject);
    }

}
