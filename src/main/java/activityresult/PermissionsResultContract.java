/*
 * Turns a permission-request result intent into a map from each permission name to whether it was
 * granted, and gives an empty map for every other outcome. It reads two array extras, turns the
 * grant codes into booleans, drops null names, then pairs names and flags in order. The two other
 * abstract methods throw UnsupportedOperationException.
 */
package activityresult;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Path;

import kotlin.Pair;
import kotlin.collections.MapsKt;

import java.util.ArrayList;
import java.util.Iterator;

public final class PermissionsResultContract extends ActivityResultContract {
    @Override
    public Object parseResult(int resultCode, Intent intent) {
        // Any code other than RESULT_OK, or a null intent, falls through to the empty map.
        if (resultCode == Activity.RESULT_OK && intent != null) {
            String[] permissions = intent.getStringArrayExtra("androidx.activity.result.contract.extra.PERMISSIONS");
            int[] grantResults = intent.getIntArrayExtra("androidx.activity.result.contract.extra.PERMISSION_GRANT_RESULTS");
            // If either extra is absent, the result is the empty map as well.
            if (grantResults != null && permissions != null) {
                ArrayList grantedList = new ArrayList<>(grantResults.length);
                for (int grantResult : grantResults) {
                    // Only PERMISSION_GRANTED becomes true, so every other code becomes false.
                    grantedList.add(grantResult == PackageManager.PERMISSION_GRANTED);
                }
                ArrayList permissionList = new ArrayList<>();
                for (String permission : permissions) {
                    if (permission != null) {
                        permissionList.add(permission);
                    }
                }
                // pairs each permission with its grant result, up to the shorter of both lists
                Iterator permissionIterator = permissionList.iterator();
                Iterator grantedIterator = grantedList.iterator();
                ArrayList pairs = new ArrayList<>(Math.min(permissionList.size(), grantedList.size()));
                while (permissionIterator.hasNext() && grantedIterator.hasNext()) {
                    Object key = permissionIterator.next();
                    Object value = grantedIterator.next();
                    pairs.add(new Pair(key, value));
                }
                // Names ["a","b"] with results [PERMISSION_GRANTED, PERMISSION_DENIED] give
                // {a=true, b=false}. If a name repeats, toMap keeps the last pair for that key.
                return MapsKt.toMap(pairs);
            }
        }
        return MapsKt.emptyMap();
    }

    @Override
    public Path a(float startX, float startY, float endX, float endY) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void c(Throwable first, Throwable second) {
        throw new UnsupportedOperationException();
    }

    /**
     * Passes 0 to the base constructor, which ignores it.
     */
    public PermissionsResultContract() {
        super(0);
    }
}
