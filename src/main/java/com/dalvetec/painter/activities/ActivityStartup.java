/*
 * Launch entry point. It starts crash reporting and the theme, then makes sure storage read and
 * write permissions are granted before any other screen opens. When they are granted,
 * handleShareIn either forwards an incoming image share or view intent to ActivityMain through the
 * static ActivityMain.shareIn field, or openMain starts ActivityMain normally. Missing permissions
 * are requested asynchronously, and the flow continues in onRequestPermissionsResult. A refusal
 * shows a dialog that leads to the app settings page, and the check runs again in onActivityResult
 * when the user returns.
 */
package com.dalvetec.painter.activities;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.dalvetec.infinitestudio.CustomDialog;
import com.dalvetec.infinitestudio.Strings;
import com.dalvetec.infinitestudio.ui.ThemeManager;
import com.dalvetec.infinitestudio.ui.UIManager;
import com.dalvetec.painter.R;
import com.dalvetec.painter.ui.SimpleUI;
import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.ndk.CrashlyticsNdk;

import io.fabric.sdk.android.Fabric;

import java.util.ArrayList;
import java.util.List;

public class ActivityStartup extends FragmentActivity {

    /**
     * Request codes that tell the permission callback and the return from the settings screen
     * apart.
     */
    public static final int REQUEST_PERMISSIONS = 9999;
    public static final int REQUEST_SETTINGS = 8888;

    @SuppressLint("InlinedApi")
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Fabric.with(this, new Crashlytics(), new CrashlyticsNdk());
        ThemeManager.init(this);

        // The && short-circuits, so handleShareIn runs only once the permissions are present. If
        // permissions are missing, the request is pending and this activity waits for its
        // callback.
        if (hasRequiredPermissions(true) && !handleShareIn()) {
            openMain();
        }
    }

    /**
     * Finishing removes this activity from the back stack, so Back from ActivityMain does not
     * return here.
     */
    private void openMain() {
        Intent main = new Intent(this, ActivityMain.class);
        startActivity(main);
        finish();
    }

    @SuppressLint("InlinedApi")
    private boolean hasRequiredPermissions(boolean requestPermissionIfNotGranted) {
        // Below API 23 permissions are granted at install time, so there is nothing to check.
        if (Build.VERSION.SDK_INT < 23) return true;
        List<String> permissions = new ArrayList<String>();
        permissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        List<String> permissionsToRequest = new ArrayList<String>();
        for (int i = 0; i < permissions.size(); i ++) {
            if (checkSelfPermission(permissions.get(i)) != PackageManager.PERMISSION_GRANTED) {
                permissionsToRequest.add(permissions.get(i));
            }
        }
        // Returns false whether or not a request was sent. Any request is answered later through
        // onRequestPermissionsResult.
        if (!permissionsToRequest.isEmpty()) {
            if (requestPermissionIfNotGranted) {
                String[] permStrings = new String[permissionsToRequest.size()];
                for (int i = 0; i < permissionsToRequest.size(); i ++) {
                    permStrings[i] = permissionsToRequest.get(i);
                }
                requestPermissions(permStrings, REQUEST_PERMISSIONS);
            }
            return false;
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case REQUEST_PERMISSIONS:
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (!handleShareIn()) {
                        openMain();
                    }
                } else {
                    informUser();
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // On return from settings, permissions are rechecked without prompting again. If they are
        // still missing, the dialog reappears. If they are granted, this path goes straight to
        // openMain.
        if (requestCode == REQUEST_SETTINGS) {
            if (!hasRequiredPermissions(false)) {
                informUser();
            } else {
                openMain();
            }
        }
    }

    private void informUser() {
        // Sets up UIManager.ui and Strings before the CustomDialog and the Strings.get calls
        // below.
        UIManager.ui = new SimpleUI();
        Strings.init(getApplicationContext());

        final CustomDialog dialog = new CustomDialog(this);
        // The dialog cannot be dismissed, so the user must open settings or quit.
        dialog.setCancelable(false);
        dialog.show();
        dialog.setMessage(Strings.get(R.string.prompt_file_storage_permission));
        dialog.setPositiveButton(Strings.get(R.string.settings),
                new View.OnClickListener() {
                    public void onClick(View view) {
                        Intent intent = new Intent();
                        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        // The package URI opens this app's own details page. Its result comes back
                        // to onActivityResult as REQUEST_SETTINGS.
                        intent.setData(Uri.fromParts("package", getPackageName(), null));
                        startActivityForResult(intent, REQUEST_SETTINGS);
                    }
                }
        );
        dialog.setNegativeButton(Strings.get(R.string.quit),
                new View.OnClickListener() {
                    public void onClick(View view) {
                        finish();
                    }
                }
        );
    }

    private boolean handleShareIn() {
        Intent intent = getIntent();
        String action = intent.getAction();
        String type = intent.getType();

        // Accepts a SEND intent only with an image MIME type, but accepts any VIEW intent. A SEND
        // with a null or non-image type returns false, and the normal startup follows.
        if (Intent.ACTION_SEND.equals(action) && type != null) {
            if (type.startsWith("image/")) {
                Intent grid = new Intent(this, ActivityMain.class);;
                // The intent is handed over through a static field, not as an extra, so
                // ActivityMain reads it from there.
                ActivityMain.shareIn = intent;
                startActivity(grid);
                finish();
                return true;
            }
        } else if (Intent.ACTION_VIEW.equals(action)) {
            Intent grid = new Intent(this, ActivityMain.class);;
            ActivityMain.shareIn = intent;
            startActivity(grid);
            finish();
            return true;
        }
        return false;
    }
}
