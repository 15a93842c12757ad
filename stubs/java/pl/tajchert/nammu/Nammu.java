// Stand-in for Nammu (pl.tajchert.nammu.Nammu), the runtime-permission helper, written from the app's
// calls: init(Context) before asking; askForPermission(activity, permission(s), callback) answers at
// once when every permission is already held, else asks through the Android permission API; the
// activity forwards onRequestPermissionsResult here, which answers the callback of that request.
package pl.tajchert.nammu;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.util.SparseArray;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

public class Nammu {
    private static final SparseArray<PermissionCallback> pending = new SparseArray<>();
    private static Context context;
    private static int nextRequestCode = 0x4E00; // 16-bit request codes, as FragmentActivity requires

    private Nammu() {
    }

    public static void init(Context ctx) {
        context = ctx.getApplicationContext();
    }

    public static void askForPermission(Activity activity, String permission, PermissionCallback callback) {
        askForPermission(activity, new String[]{permission}, callback);
    }

    public static void askForPermission(Activity activity, String[] permissions, PermissionCallback callback) {
        List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED)
                missing.add(permission);
        }
        if (missing.isEmpty()) {
            callback.permissionGranted();
            return;
        }
        int requestCode = nextRequestCode;
        nextRequestCode = nextRequestCode == 0xFFFF ? 0x4E00 : nextRequestCode + 1;
        pending.put(requestCode, callback);
        ActivityCompat.requestPermissions(activity, missing.toArray(new String[0]), requestCode);
    }

    /** Answers the request made with requestCode: granted only if every asked permission was granted. */
    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        PermissionCallback callback = pending.get(requestCode);
        if (callback == null) return;
        pending.remove(requestCode);
        boolean granted = grantResults.length > 0;
        for (int result : grantResults) granted &= result == PackageManager.PERMISSION_GRANTED;
        if (granted) callback.permissionGranted();
        else callback.permissionRefused();
    }
}
