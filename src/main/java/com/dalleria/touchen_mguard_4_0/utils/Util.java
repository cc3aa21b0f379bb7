/*
 * Static helpers with no shared state: a null check over any number of arguments, an
 * installed-package lookup, the start of the OneGuardInstaller activity and the install intent it
 * uses for an APK saved in the app's external files folder, and a plain file copy.
 */
package com.dalleria.touchen_mguard_4_0.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import androidx.core.content.FileProvider;

import com.dalleria.touchen_mguard_4_0.OneGuardInstaller;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class Util {

    /**
     * @return false when any argument is null
     */
    public static boolean checkParams(Object... params) {
        // With no arguments the loop never runs and the result is true; the first null ends the
        // scan.
        for (Object param : params) {
            if (param == null)
                return false;
        }
        return true;
    }

    public static boolean isInstalledApp(Context context, String packageName) {
        try {
            // Flags 0 asks for no extra details. Only the NameNotFoundException thrown for an
            // unknown package is turned into false.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Starts OneGuardInstaller, which installs the downloaded &lt;appName&gt;.apk.
     */
    public static void installAPK(Activity activity, String appName, String authorities) {
        // The two extras name the APK and the FileProvider authority. In the tests,
        // OneGuardInstaller builds its install intent from them and then finishes.
        Intent intent = new Intent(activity, OneGuardInstaller.class);
        intent.putExtra("appName", appName);
        intent.putExtra("authoritiesFileProvider", authorities);
        activity.startActivity(intent);
    }

    /**
     * @return the install intent for &lt;external files folder&gt;/&lt;appName&gt;.apk, shared through the
     * FileProvider of authorities when it is given
     */
    public static Intent intentInstallApk(Context context, String appName, String authorities) {
        File apk = new File(context.getExternalFilesDir(null), appName + ".apk");
        Intent intent = new Intent(Intent.ACTION_VIEW);
        Uri uri;
        // Null or empty authorities give a file Uri, as the tests show for an intent without the
        // extra. Otherwise the FileProvider content Uri needs the read grant so that the package
        // installer can open the file.
        if (authorities != null && authorities.length() > 0) {
            uri = FileProvider.getUriForFile(context, authorities, apk);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            uri = Uri.fromFile(apk);
        }
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        // NEW_TASK lets the intent be started from a context that is not an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    public static void copy(File src, File dst) throws IOException {
        // FileOutputStream truncates dst, so a longer old file leaves no tail behind. Both streams
        // close even when read or write throws.
        try (InputStream in = new FileInputStream(src); OutputStream out = new FileOutputStream(dst)) {
            byte[] buf = new byte[2048];
            int n;
            // read returns -1 only at the end of the file, and each pass writes exactly the n
            // bytes it read; a 5000-byte file goes out as 2048, 2048 and 904.
            while ((n = in.read(buf)) >= 0)
                out.write(buf, 0, n);
        }
    }
}
