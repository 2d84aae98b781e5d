/*
 * Sends a file out of the app by one of three paths chosen in a dialog: an ACTION_SEND chooser
 * with a FileProvider URI, a PENUP post through the PenupClient SDK, or a multipart upload to the
 * user's account done by the private UploadTask on a background thread. A saved project comes in
 * through the name-based overload, which first writes its stored full-size preview to the cache as
 * a .jpg; brushes skip the dialog and upload directly. The account path checks sign-in, and a
 * one-time policy acceptance kept in default shared preferences, before uploading.
 */
package com.dalvetec.painter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.Toast;

import com.dalvetec.infinitestudio.CustomDialog;
import com.dalvetec.infinitestudio.FileManager;
import com.dalvetec.infinitestudio.MenuOption;
import com.dalvetec.infinitestudio.ProjectZip;
import com.dalvetec.infinitestudio.Strings;
import com.dalvetec.infinitestudio.account.AccountInfo;
import com.dalvetec.infinitestudio.account.LoginActivity;
import com.dalvetec.infinitestudio.account.UploadDialog;
import com.dalvetec.infinitestudio.utils.HttpFileUploader;
import com.samsung.android.penup.ArtworkApi;
import com.samsung.android.penup.PenupClient;
import com.samsung.android.penup.ResourceCallback;
import com.samsung.android.penup.ResponseResult;
import com.samsung.android.penup.Scope;
import com.samsung.android.penup.model.ArtworkResource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Sends an exported image, a project's preview or a brush out of the app: through the Android
 * share sheet, as a post to PENUP, or as an upload to the user's Infinite Studio account.
 */
public class ShareManager {

    /**
     * The FileProvider authority the app's other share and capture intents use.
     */
    private static final String AUTHORITY = "com.toolsfield.tillpainter.provider";

    private static final String PENUP_CLIENT_ID = "com.toolsfield.tillpainter";

    /**
     * Each upload kind has its own endpoint; UploadTask is given the one that matches the item,
     * together with the form field name that carries the file.
     */
    private static final String UPLOAD_ARTWORK_URL = "https://www.showcase.example/users/upload_artwork.php";
    private static final String UPLOAD_PATTERN_URL = "https://www.gallery.example/users/upload_pattern.php";
    private static final String UPLOAD_BRUSH_URL = "https://www.paintapp.example/users/upload_brush.php";

    /**
     * Key of the flag, in default shared preferences, that is set once the user accepts the upload
     * policy; after that the policy is not shown before uploads.
     */
    private static final String PREF_UPLOAD_POLICY_ACCEPTED = "PREF_UPLOAD_POLICY_ACCEPTED";

    /**
     * Shares a saved project by its full-size preview, the one its gallery card checks for.
     */
    public static void launchShareOptions(Activity activity, String projectName, boolean isPattern) {
        byte[] preview = ProjectZip.getFile(projectName, "preview_full");
        // A null preview stops here with a toast, before anything is written to the cache.
        if (preview == null) {
            Toast.makeText(activity, "File could not load", Toast.LENGTH_LONG).show();
            return;
        }
        // The preview is written under the project name with a .jpg extension, which is what makes
        // getMimeType treat it as a JPEG and offer all three targets.
        File file = new File(FileManager.getFilePath(FileManager.getCachePath(), projectName + ".jpg"));
        try {
            // mkdirs creates the cache folder on first use; an existing file with the same name is
            // overwritten.
            file.getParentFile().mkdirs();
            FileOutputStream out = new FileOutputStream(file);
            out.write(preview);
            out.close();
        } catch (IOException e) {
            Toast.makeText(activity, "File could not load", Toast.LENGTH_LONG).show();
            return;
        }
        launchShareOptions(activity, file, projectName, isPattern);
    }

    /**
     * Offers the targets the file can go to. Any file goes to the share sheet; an image can also
     * be posted to PENUP and uploaded to the account. With a single target it opens at once.
     */
    public static void launchShareOptions(final Activity activity, final File file, String projectName, final boolean isPattern) {
        // Without a project name, the file name minus its extension becomes the uploaded item's
        // name.
        final String itemName = projectName != null ? projectName : getBaseName(file);
        final CustomDialog dialog = new CustomDialog(activity);
        List<MenuOption> options = new ArrayList<>();
        options.add(new MenuOption(Strings.get(R.string.share), 0, R.drawable.share) {
            @Override
            public void onClicked() {
                dialog.dismiss();
                launchShareSheet(activity, file, isPattern);
            }
        });
        if (isImage(file)) {
            options.add(new MenuOption(Strings.get(R.string.penup), 1, R.drawable.share_penup) {
                @Override
                public void onClicked() {
                    dialog.dismiss();
                    postToPenup(activity, file);
                }
            });
            options.add(new MenuOption(Strings.get(R.string.infinite), 2, R.drawable.share_infinite) {
                @Override
                public void onClicked() {
                    dialog.dismiss();
                    sendToInfiniteStudioAccount(activity, file, itemName, isPattern);
                }
            });
        }
        Collections.sort(options);
        // A non-image such as a .zip or .psd has only the share option and goes straight to the
        // chooser; the dialog is shown only when there are two or more options.
        if (options.size() == 1) {
            options.get(0).onClicked();
            return;
        }
        dialog.show();
        dialog.setTitle(Strings.get(isPattern ? R.string.share_pattern : R.string.share_artwork));
        dialog.setOptions(options);
    }

    private static void launchShareSheet(Activity activity, File file, boolean isPattern) {
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType(getMimeType(file));
        // getUriForFile throws IllegalArgumentException for a file outside the provider's
        // configured paths; the read grant lets the receiving app open the content URI.
        share.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(activity, AUTHORITY, file));
        share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivity(Intent.createChooser(share,
                Strings.get(isPattern ? R.string.share_pattern : R.string.share_artwork)));
    }

    /**
     * Opens the PENUP post dialog for the image, signing in to PENUP first when there is no
     * token.
     */
    private static void postToPenup(final Activity activity, File file) {
        // A new client on each share, asking to post resources and to read the user's own
        // resources.
        final PenupClient client = new PenupClient(activity, PENUP_CLIENT_ID,
                Scope.POST_RESOURCES, Scope.READ_MY_RESOURCES);
        final Uri uri = Uri.fromFile(file);
        final ResourceCallback<ArtworkResource> callback = new ResourceCallback<ArtworkResource>() {
            @Override
            public void onCompleted(ResponseResult result, ArtworkResource artwork) {
                // Failures with code 8000 end without any toast; every other failure shows the
                // server's message.
                if (result.isSuccess()) {
                    Toast.makeText(activity, Strings.get(R.string.upload_success), Toast.LENGTH_LONG).show();
                } else if (result.getCode() != 8000) {
                    // 3001: the server refused the token, so the next share signs in again
                    if (result.getCode() == 3001) client.getSession().clear();
                    Toast.makeText(activity, result.getMessage(), Toast.LENGTH_LONG).show();
                }
            }
        };
        // With a stored token the post dialog opens at once; otherwise connect runs the sign-in,
        // and the dialog opens from onConnected with the same callback.
        if (client.getSession().checkAccessToken()) {
            ArtworkApi.launchPostDialog(client, uri, callback);
        } else {
            client.connect(new PenupClient.ConnectionCallback() {
                @Override
                public void onConnected() {
                    ArtworkApi.launchPostDialog(client, uri, callback);
                }

                @Override
                public void onConnectionFailed(ResponseResult result) {
                    Toast.makeText(activity, result.getMessage(), Toast.LENGTH_LONG).show();
                }
            });
        }
    }

    /**
     * Uploads the image to the user's account once the upload policy has been accepted; a user
     * who is not signed in is sent to sign in first.
     */
    private static void sendToInfiniteStudioAccount(final Activity activity, final File file, final String name, final boolean isPattern) {
        // A signed-out user is sent to LoginActivity with the register flag set, and this upload
        // is dropped; the share has to be started again afterwards.
        if (!new AccountInfo(activity).isUserLoggedIn()) {
            launchLogin(activity);
            return;
        }
        View.OnClickListener upload = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Patterns go to the pattern endpoint under the field "pattern", everything else
                // to the artwork endpoint under "image"; the thread-pool executor lets uploads run
                // side by side instead of queuing behind other AsyncTasks on the default serial
                // executor.
                new UploadTask(activity, isPattern ? UPLOAD_PATTERN_URL : UPLOAD_ARTWORK_URL,
                        isPattern ? "pattern" : "image", name)
                        .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, file.getAbsolutePath());
            }
        };
        // The default is false, so the first upload shows the policy and goes ahead only if it is
        // accepted; later uploads start at once.
        if (PreferenceManager.getDefaultSharedPreferences(activity).getBoolean(PREF_UPLOAD_POLICY_ACCEPTED, false)) {
            upload.onClick(null);
        } else {
            showUploadPolicy(activity, upload);
        }
    }

    /**
     * Shows the rules for uploads. With a listener the user accepts or declines them, and the
     * listener runs on accept; without one the policy is only shown.
     */
    public static void showUploadPolicy(final Activity activity, final View.OnClickListener listener) {
        final CustomDialog dialog = new CustomDialog(activity);
        dialog.show();
        dialog.setTitle(Strings.get(R.string.about_upload_policy));
        dialog.setView(activity.getLayoutInflater().inflate(R.layout.legal_uploads, null));
        // The form without a listener is for reading the policy only: a single OK button, and
        // nothing is recorded.
        if (listener == null) {
            dialog.setPositiveButton(Strings.get(R.string.ok), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
            return;
        }
        dialog.setPositiveButton(Strings.get(R.string.accept), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // commit writes the flag synchronously before the upload starts, so acceptance is
                // stored even if the upload then fails.
                PreferenceManager.getDefaultSharedPreferences(activity).edit()
                        .putBoolean(PREF_UPLOAD_POLICY_ACCEPTED, true).commit();
                listener.onClick(v);
            }
        });
        dialog.setNegativeButton(Strings.get(R.string.decline), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
    }

    /**
     * Uploads a zipped brush (.prbr) to the user's account under its display name.
     */
    public static void sendBrushToInfiniteStudioAccount(Context context, String zipPath, String displayName) {
        // Same sign-in gate as for images, but brushes skip the policy check and the choice of
        // target.
        if (!new AccountInfo(context).isUserLoggedIn()) {
            launchLogin(context);
            return;
        }
        new UploadTask(context, UPLOAD_BRUSH_URL, "brush", displayName)
                .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, zipPath);
    }

    private static void launchLogin(Context context) {
        Intent intent = new Intent(context, LoginActivity.class);
        intent.putExtra(LoginActivity.REGISTER_NEW_USER_KEY, true);
        // Starting an activity from a non-activity context needs FLAG_ACTIVITY_NEW_TASK, so the
        // flag is added only in that case.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * Sends one file as a multipart upload with the account's email and password and the item's
     * name, showing the upload dialog meanwhile.
     */
    private static class UploadTask extends AsyncTask<String, Void, Boolean> {
        private Context context;
        private String uploadUrl;
        private String fileField;
        private String name;
        private UploadDialog uploadDialog;

        UploadTask(Context context, String uploadUrl, String fileField, String name) {
            this.context = context;
            this.uploadUrl = uploadUrl;
            this.fileField = fileField;
            this.name = name;
        }

        protected void onPreExecute() {
            // onPreExecute runs on the UI thread before doInBackground, so the dialog is already
            // up while the upload runs.
            uploadDialog = new UploadDialog(context);
            uploadDialog.show();
        }

        protected Boolean doInBackground(String... args) {
            AccountInfo accountInfo = new AccountInfo(context);
            // The download address is empty because only whether oStart returns non-null matters
            // here; the address it builds is discarded.
            HttpFileUploader uploader = new HttpFileUploader(uploadUrl, "");
            // null when the server refused the upload or could not be reached
            return uploader.oStart(
                    new File(args[0]), fileField,
                    new String[] {"password", "email", "name"},
                    new String[] {accountInfo.getPassword(), accountInfo.getEmail(), name}) != null;
        }

        protected void onPostExecute(Boolean result) {
            // The dialog is finished only if it is still showing; the toast appears either way,
            // from the result doInBackground returned.
            if (uploadDialog != null && uploadDialog.isShowing()) {
                uploadDialog.finish();
                uploadDialog = null;
            }
            Toast.makeText(context, Strings.get(result ? R.string.upload_success : R.string.upload_failed), Toast.LENGTH_LONG).show();
        }
    }

    private static boolean isImage(File file) {
        String type = getMimeType(file);
        // Images are recognised by extension through getMimeType, not by the file's contents; .psd
        // has an image type there but is not accepted here.
        return type.equals("image/png") || type.equals("image/jpeg") || type.equals("image/webp");
    }

    /**
     * The type of each format the app exports; others are sent as plain data.
     */
    private static String getMimeType(File file) {
        String name = file.getName();
        // With no dot, lastIndexOf gives -1 and the whole name is taken as the extension, so a
        // name such as README falls to the default; lower-casing lets PNG and png match alike.
        String extension = name.substring(name.lastIndexOf('.') + 1).toLowerCase();
        switch (extension) {
            case "png": return "image/png";
            case "jpg":
            case "jpeg": return "image/jpeg";
            case "webp": return "image/webp";
            case "psd": return "image/vnd.adobe.photoshop";
            case "zip": return "application/zip";
            default: return "application/octet-stream";
        }
    }

    private static String getBaseName(File file) {
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        // A dot at position 0, as in .hidden, is not taken as an extension separator, so such
        // names come back whole; photo.final.jpg gives photo.final.
        return dot > 0 ? name.substring(0, dot) : name;
    }
}
