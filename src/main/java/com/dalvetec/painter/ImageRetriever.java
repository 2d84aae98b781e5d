/*
 * Offers a menu of image sources (gallery, camera, web search, an optional community screen,
 * clipboard and a file picker), starts the chosen activity for a result, and later turns that
 * result into something the app can load. Before launching, showOptions stores a fresh target path
 * in the shared preferences. handleReturn reads that path back, branching on the request code, and
 * either fills ImageManager.imageUri and calls the caller's listener, or imports a project, a
 * brush or a PSD file. init must run first, because both methods read the stored preferences.
 */
package com.dalvetec.painter;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Toast;

import com.dalvetec.infinitestudio.CustomDialog;
import com.dalvetec.infinitestudio.FileManager;
import com.dalvetec.infinitestudio.HandlerTags;
import com.dalvetec.infinitestudio.Main;
import com.dalvetec.infinitestudio.MenuOption;
import com.dalvetec.infinitestudio.ProjectGallery;
import com.dalvetec.infinitestudio.ProjectZip;
import com.dalvetec.infinitestudio.Strings;
import com.dalvetec.infinitestudio.activities.ActivityClipboard;
import com.dalvetec.infinitestudio.activities.ActivityImageSearch;
import com.dalvetec.infinitestudio.image.ImageManager;
import com.dalvetec.painter.activities.ActivityBrushes;
import com.dalvetec.painter.activities.ActivityMain;
import com.dalvetec.painter.brushes.BrushPackManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ImageRetriever {

    /**
     * Request codes given to startActivityForResult; the caller passes the code it receives back
     * into handleReturn, which branches on it.
     */
    public static final int RETURNING_IMAGE_FOR_BACKGROUND = 9;
    public static final int RETURNING_IMAGE_FROM_GALLERY = 10;
    public static final int RETURNING_IMAGE_FROM_CAMERA = 11;
    public static final int RETURNING_IMAGE_FROM_WEB_SEARCH = 12;
    public static final int RETURNING_IMAGE_FROM_CLIPBOARD = 13;

    /**
     * Set by init. showOptions writes the target path through it and handleReturn reads the path
     * back, so either call fails if init has not run.
     */
    private static SharedPreferences prefs;

    public static void init(SharedPreferences preferences) {
        prefs = preferences;
    }

    public static void showOptions(final Activity activity, View v) {
        showOptions(activity, v, null);
    }

    /**
     * cloudClass, when non-null, adds a community entry that just starts that activity without
     * expecting a result. The anchor view v chooses drop-down versus plain dialog display below.
     */
    public static void showOptions(final Activity activity, View v, final Class cloudClass) {
        ActivityMain.resourceListener = null;
        ActivityMain.createListener = null;

        List<MenuOption> options = new ArrayList<MenuOption>();
        final CustomDialog dialog = new CustomDialog(activity);
        options.add(new MenuOption(Strings.get(R.string.gallery), 1, R.drawable.gallery) {
            @Override
            public void onClicked() {
                dialog.dismiss();
                // A fresh path is stored under FILE_PATH before launching. If the picker returns
                // no URI, handleReturn falls back to this path.
                String path = FileManager.getNewExtraPath(null);
                prefs.edit().putString(FileManager.FILE_PATH, path).commit();
                Intent picIntent = new Intent();
                // The file is exposed through a FileProvider content URI under a fixed authority.
                // getUriForFile throws IllegalArgumentException if that authority or path is not
                // configured for the app.
                Uri uri = FileProvider.getUriForFile(activity, "com.toolsfield.tillpainter.provider", new File(path));
                picIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                picIntent.setType("image/*");
                // Above KitKat the document picker is used, and together with the
                // persistable-grant flag this lets handleReturn keep read access to the chosen
                // URI. Older versions use the GET_CONTENT picker.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
                    picIntent.setAction(Intent.ACTION_OPEN_DOCUMENT);
                } else {
                    picIntent.setAction(Intent.ACTION_GET_CONTENT);
                }
                picIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                picIntent.addFlags(Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);
                // If no app handles the intent, the exception is swallowed and the dismissed menu
                // is the only visible effect.
                try {
                    activity.startActivityForResult(picIntent, RETURNING_IMAGE_FROM_GALLERY);
                } catch (ActivityNotFoundException ex) {
                }
            }
        });
        options.add(new MenuOption(Strings.get(R.string.camera), 2, R.drawable.camera_2) {
            @Override
            public void onClicked() {
                dialog.dismiss();
                // EXTRA_OUTPUT asks the camera app to write the photo to this stored path.
                // handleReturn's camera branch reads it back from the same preference.
                String path = FileManager.getNewExtraPath(null);
                prefs.edit().putString(FileManager.FILE_PATH, path).commit();
                Intent picIntent = new Intent("android.media.action.IMAGE_CAPTURE");
                Uri uri = FileProvider.getUriForFile(activity, "com.toolsfield.tillpainter.provider", new File(path));
                picIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                picIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                try {
                    activity.startActivityForResult(picIntent, RETURNING_IMAGE_FROM_CAMERA);
                } catch (ActivityNotFoundException ex) {
                }
            }
        });
        options.add(new MenuOption(Strings.get(R.string.search), 3, R.drawable.search) {
            @Override
            public void onClicked() {
                dialog.dismiss();
                // handleReturn's web-search branch opens the image at this stored path.
                String path = FileManager.getNewExtraPath(null);
                prefs.edit().putString(FileManager.FILE_PATH, path).commit();
                launchGoogleSearch(activity, null);
            }
        });
        if (cloudClass != null) {
            options.add(new MenuOption(Strings.get(R.string.community), 4, R.drawable.uploads) {
                @Override
                public void onClicked() {
                    dialog.dismiss();
                    Intent intent = new Intent(activity, cloudClass);
                    activity.startActivity(intent);
                }
            });
        }
        // The clipboard entry is offered only when clippings exist.
        if (!ActivityClipboard.getClippings().isEmpty()) {
            options.add(new MenuOption(Strings.get(R.string.clipboard), 2, R.drawable.clipboard) {
                @Override
                public void onClicked() {
                    dialog.dismiss();
                    Intent intent = new Intent(activity, ActivityClipboard.class);
                    activity.startActivityForResult(intent, RETURNING_IMAGE_FROM_CLIPBOARD);
                }
            });
        }
        options.add(new MenuOption(Strings.get(R.string.files), 4, R.drawable.folder) {
            @Override
            public void onClicked() {
                dialog.dismiss();

                //import project
                Intent filesIntent = new Intent(Intent.ACTION_GET_CONTENT);
                // Any MIME type is accepted so that project (.pntr), brush (.prbr) and PSD files
                // can be picked too. The result reuses the gallery request code, and handleReturn
                // sorts it out by file extension.
                filesIntent.setType("*/*");
                filesIntent.addCategory(Intent.CATEGORY_OPENABLE);

                Intent samsungIntent = new Intent("com.sec.android.app.myfiles.PICK_DATA");
                samsungIntent.addCategory(Intent.CATEGORY_DEFAULT);

                Intent chooserIntent;
                // If the vendor file-picker action resolves on this device, it leads the chooser
                // and the generic picker is added as an extra initial choice. Otherwise only the
                // generic picker is offered.
                if(activity.getPackageManager().resolveActivity(samsungIntent, 0) != null) {
                    chooserIntent = Intent.createChooser(samsungIntent, "Open file");
                    chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[] {filesIntent});
                } else {
                    chooserIntent = Intent.createChooser(filesIntent, "Open file");
                }

                try {
                    activity.startActivityForResult(chooserIntent, RETURNING_IMAGE_FROM_GALLERY);
                } catch (ActivityNotFoundException ex) {}
            }
        });
        // Collections.sort uses MenuOption's natural ordering, so the order in which options are
        // added above does not fix their display order.
        Collections.sort(options);
        // Cancelling the menu clears the brush-load flags, the same reset handleReturn does at its
        // end, so a dismissed pick does not leave them set for a later result.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                loadBrushHead = false;
                loadBrushTexture = false;
            }
        });
        // With an anchor view the options drop down from it. With null the dialog is shown first
        // and its options are filled in afterwards.
        if (v != null) {
            dialog.showDropDown(activity, v, options);
        } else {
            dialog.show();
            dialog.setOptions(options);
        }
    }

    /**
     * Result comes back under RETURNING_IMAGE_FROM_WEB_SEARCH.
     */
    public static void launchGoogleSearch(Activity activity, String query) {
        Intent intent = new Intent(activity, ActivityImageSearch.class);
        activity.startActivityForResult(intent, RETURNING_IMAGE_FROM_WEB_SEARCH);
    }

    /**
     * Brush-load flags. Both are reset to false when the menu is cancelled and at the end of
     * handleReturn, but the early returns inside handleReturn skip that reset.
     */
    public static boolean loadBrushHead, loadBrushTexture;
    /**
     * skipSaving matters only for plain images in the gallery branch: the picked URI is used
     * directly instead of being copied into the temp project's Resources folder. The gallery
     * branch reads data, so data must be non-null for that code. The listener is called only for
     * plain image results, after ImageManager.imageUri is set.
     */
    public static void handleReturn(final Activity activity, Intent data, int code, final OnClickListener listener, boolean skipSaving) {
        if (code == RETURNING_IMAGE_FROM_GALLERY) {
            String path = prefs.getString(FileManager.FILE_PATH, null);
            Uri uri = data.getData();
            // Some senders deliver the file as an EXTRA_STREAM extra instead of as the intent's
            // data URI.
            if(uri == null) uri = data.getParcelableExtra(Intent.EXTRA_STREAM);

            //persistable it
            try {
                if (Build.VERSION.SDK_INT >= 19 && uri != null) {
                    // Only the read-grant bit of the returned intent's flags is requested as
                    // persistable. A URI that cannot be persisted throws SecurityException, which
                    // is ignored so loading still proceeds.
                    int flags = data.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION;
                    activity.getContentResolver().takePersistableUriPermission(uri, flags);
                }
            } catch (SecurityException ex) {
                //failed to persist, continue on without it
            }
            // With no usable URI, fall back to the path stored by showOptions. If that path is
            // also null, the method returns without calling the listener and without resetting the
            // brush flags.
            if ((uri == null || uri.toString().length() == 0) && path != null) {
                uri = Uri.fromFile(new File(path));
            }
            if(uri == null) {
                return;
            }

            //hackish, but will attempt to save stream to cache
            boolean cached = false;
            // A content URI has no usable file path, so the stream is copied to a cache file that
            // takes the extension of the provider's display name; for example "Sketch.PSD" becomes
            // a temp file ending ".psd". Any failure (no row, no name column, I/O error) keeps the
            // original content URI, and cached stays true.
            if(uri.getScheme().equals("content")) {
                cached = true;
                try {
                    Cursor cursor = activity.getContentResolver().query(uri, null, null, null, null);

                    int nameIndex = 
                            cursor.getColumnIndex(MediaStore.Images.Media.DISPLAY_NAME);

                    cursor.moveToFirst();
                    String filename = cursor.getString(nameIndex);
                    cursor.close();

                    // With no dot in the name, lastIndexOf returns -1, so substring(0) makes the
                    // whole lowercased name the extension.
                    String extension = filename.substring(filename.lastIndexOf('.') + 1).toLowerCase();

                    String cachePath = FileManager.getCachePath();
                    InputStream is = activity.getContentResolver().openInputStream(uri);
                    String filePath = FileManager.getNewFileName(cachePath, "temp", "." + extension);
                    FileOutputStream fos = FileManager.getFileOutputStream(cachePath, filePath);
                    if(is != null && fos != null) {
                        byte[] buffer = new byte[1024 * 16];
                        int bytesRead;
                        while ((bytesRead = is.read(buffer)) > 0) {
                            fos.write(buffer, 0, bytesRead);
                        }
                        is.close();
                        fos.close();
                        uri = Uri.fromFile(new File(FileManager.getFilePath(cachePath, filePath)));
                    }
                } catch(Exception ex) {
                    //caching failed, go on with the original uri
                }
            }

            // After a successful cache copy this is a real file path. Its extension picks the
            // import branch below.
            String filePath = uri.getPath();
            if(filePath == null) {
                Toast.makeText(activity, "File could not load", Toast.LENGTH_LONG).show();
                return;
            }

            // Only the text after the last dot counts; for example "/x/My.Brush.PRBR" gives
            // "prbr".
            String extension = filePath.substring(filePath.lastIndexOf('.') + 1).toLowerCase();
            // Project archives are copied into the projects folder under a new project name, and a
            // gallery refresh is posted. The listener is not called on this path.
            if(extension.compareTo("pntr") == 0) {
                //importing pntr project
                //copy it into the projects folder under an unused name
                String filename = ProjectGallery.getNewProjectName(false);
                try {
                    FileManager.copyFile(new File(filePath), new File(FileManager.getFilePath(FileManager.getProjectsPath(), filename + ProjectZip.suffix)));
                    Toast.makeText(activity, "Project imported as " + filename, Toast.LENGTH_LONG).show();
                    Main.handler.sendEmptyMessage(ActivityMain.REFRESH_GALLERY);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // The cache is cleared only when a cache copy was made above.
                if(cached) FileManager.clearCache();
            } else if(extension.compareTo("prbr") == 0) {
                //importing prbr brush
                //copy it into the downloaded brushes folder under an unused name
                String filename = FileManager.getNewFileName(FileManager.getDownloadBrushesPath(), "imported", ".prbr");
                try {
                    FileManager.copyFile(new File(filePath), new File(FileManager.getFilePath(FileManager.getDownloadBrushesPath(), filename)));
                    ActivityBrushes.download(filename);
                    BrushPackManager.refreshDownloadedFolder();
                    Toast.makeText(activity, "Brush imported successfully", Toast.LENGTH_LONG).show();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // Shown after the try block, so this message appears whether or not the copy
                // succeeded.
                Toast.makeText(activity, "Brush added to Downloads", Toast.LENGTH_LONG).show();
                if(cached) FileManager.clearCache();
            } else if(extension.compareTo("psd") == 0) {
                // PSD files are not copied. Their path is handed to the renderer through a static
                // field and a redraw is posted. The cache is not cleared here, since that path may
                // point into it.
                PainterGraphicsRenderer.loadPSD = filePath;
                ActivityMain.handler.sendEmptyMessage(HandlerTags.INVALIDATE);
            } else {
                // Plain images are copied into the temp project's Resources folder and imageUri is
                // pointed at the copy. If either stream cannot be opened, imageUri keeps its
                // previous value.
                if(!skipSaving) try {
                    //copy image to project folder and set imageUri to it
                    String outdir = FileManager.getTempProjectPath() + File.separator + "Resources";
                    InputStream is = activity.getContentResolver().openInputStream(uri);

                    String filename = FileManager.getNewFileName(outdir, "temp", "");
                    FileOutputStream fos = FileManager.getFileOutputStream(outdir, filename);
                    if(is != null && fos != null) {
                        byte[] buffer = new byte[1024 * 16];
                        int bytesRead;
                        while ((bytesRead = is.read(buffer)) > 0) {
                            fos.write(buffer, 0, bytesRead);
                        }
                        is.close();
                        fos.close();
                        ImageManager.imageUri = Uri.fromFile(new File(FileManager.getFilePath(outdir, filename)));
                    }
                } catch (IOException e) {
                    // On an I/O failure the user sees a message, but the listener below still runs
                    // with whatever imageUri holds.
                    Toast.makeText(activity, "File could not load", Toast.LENGTH_LONG).show();
                } else {
                    ImageManager.imageUri = uri;
                }
                listener.onClick(null);
                // With skipSaving, imageUri may point at the cache copy itself, so the cache must
                // be kept.
                if(cached && !skipSaving) FileManager.clearCache();
            }
        } else if (code == RETURNING_IMAGE_FROM_CAMERA) {
            // Camera: the photo sits at the path stored before launch. It is copied into Resources
            // like a gallery image, and if the copy cannot complete, imageUri stays on the
            // original photo file.
            String path = prefs.getString(FileManager.FILE_PATH, null);
            if (path == null) return;
            ImageManager.imageUri = Uri.fromFile(new File(path));
            try {
                //copy image to project folder and set imageUri to it
                String outdir = FileManager.getTempProjectPath() + File.separator + "Resources";
                InputStream is = activity.getContentResolver().openInputStream(ImageManager.imageUri);
                String filename = FileManager.getNewFileName(outdir, "temp", "");
                FileOutputStream fos = FileManager.getFileOutputStream(outdir, filename);
                if(is != null && fos != null) {
                    byte[] buffer = new byte[1024 * 16];
                    int bytesRead;
                    while ((bytesRead = is.read(buffer)) > 0) {
                        fos.write(buffer, 0, bytesRead);
                    }
                    is.close();
                    fos.close();
                    ImageManager.imageUri = Uri.fromFile(new File(FileManager.getFilePath(outdir, filename)));
                }
            } catch (IOException e) {
                Toast.makeText(activity, "File could not load", Toast.LENGTH_LONG).show();
            }
            listener.onClick(null);
        } else if (code == RETURNING_IMAGE_FROM_WEB_SEARCH) {
            // Web search follows the same steps as the camera branch, reading from the stored
            // path.
            String path = prefs.getString(FileManager.FILE_PATH, null);
            if (path == null) return;
            ImageManager.imageUri = Uri.fromFile(new File(path));
            try {
                //copy image to project folder and set imageUri to it
                String outdir = FileManager.getTempProjectPath() + File.separator + "Resources";
                InputStream is = activity.getContentResolver().openInputStream(ImageManager.imageUri);
                String filename = FileManager.getNewFileName(outdir, "temp", "");
                FileOutputStream fos = FileManager.getFileOutputStream(outdir, filename);
                if(is != null && fos != null) {
                    byte[] buffer = new byte[1024 * 16];
                    int bytesRead;
                    while ((bytesRead = is.read(buffer)) > 0) {
                        fos.write(buffer, 0, bytesRead);
                    }
                    is.close();
                    fos.close();
                    ImageManager.imageUri = Uri.fromFile(new File(FileManager.getFilePath(outdir, filename)));
                }
            } catch (IOException e) {
                Toast.makeText(activity, "File could not load", Toast.LENGTH_LONG).show();
            }
            listener.onClick(null);
        } else if (code == RETURNING_IMAGE_FROM_CLIPBOARD) {
            // Clipboard builds the URI locally and assigns imageUri once after the copy, so the
            // stored file itself is used if copying fails.
            String path = prefs.getString(FileManager.FILE_PATH, null);
            if (path == null) return;
            Uri uri = Uri.fromFile(new File(path));
            try {
                //copy image to project folder and set imageUri to it
                String outdir = FileManager.getTempProjectPath() + File.separator + "Resources";
                InputStream is = activity.getContentResolver().openInputStream(uri);
                String filename = FileManager.getNewFileName(outdir, "temp", "");
                FileOutputStream fos = FileManager.getFileOutputStream(outdir, filename);
                if(is != null && fos != null) {
                    byte[] buffer = new byte[1024 * 16];
                    int bytesRead;
                    while ((bytesRead = is.read(buffer)) > 0) {
                        fos.write(buffer, 0, bytesRead);
                    }
                    is.close();
                    fos.close();
                    uri = Uri.fromFile(new File(FileManager.getFilePath(outdir, filename)));
                }
            } catch (IOException e) {
                Toast.makeText(activity, "File could not load", Toast.LENGTH_LONG).show();
            }
            ImageManager.imageUri = uri;
            listener.onClick(null);
        }
        // Reached by every branch that does not return early, and also by codes that match none of
        // the branches.
        loadBrushHead = false;
        loadBrushTexture = false;
    }

}
