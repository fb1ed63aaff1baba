/*
 * Static checks for the microphone permission: one reads the grant results of a permission
 * request, the other asks whether RECORD_AUDIO is held now.
 */
package app.phrases;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

public abstract class PermissionUtils {

    /**
     * True only when there is at least one result and every one is PERMISSION_GRANTED.
     */
    public static boolean verifyPermissions(int[] grantResults) {
        // An empty array counts as denied instead of passing the loop below vacuously.
        if (grantResults.length < 1)
            return false;
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED)
                return false;
        }
        return true;
    }

    public static boolean hasRecordPermission(Context context) {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.RECORD_AUDIO)
                == PackageManager.PERMISSION_GRANTED;
    }
}
