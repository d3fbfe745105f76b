package activityresult;

import android.content.Intent;
import android.graphics.Path;

import j4.h_2;

import java.util.ArrayList;
import java.util.Iterator;

public final class PermissionsResultContract extends ActivityResultContract {
    @Override
    public Object parseResult(int resultCode, Intent intent) {
        if (resultCode == -1 && intent != null) {
            String[] permissions = intent.getStringArrayExtra("androidx.activity.result.contract.extra.PERMISSIONS");
            int[] grantResults = intent.getIntArrayExtra("androidx.activity.result.contract.extra.PERMISSION_GRANT_RESULTS");
            if (grantResults != null && permissions != null) {
                ArrayList grantedList = new ArrayList<>(grantResults.length);
                for (int grantResult : grantResults) {
                    grantedList.add(Boolean.valueOf(grantResult == 0));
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
                ArrayList pairs = new ArrayList<>(Math.min(j4.b_2.x(permissionList, 10), j4.b_2.x(grantedList, 10)));
                while (permissionIterator.hasNext() && grantedIterator.hasNext()) {
                    Object key = permissionIterator.next();
                    Object value = grantedIterator.next();
                    pairs.add(new i4.c_2(key, value));
                }
                return h_2.x(pairs);
            }
        }
        return j4.e_2.e;
    }

    @Override
    public Path a(float startX, float startY, float endX, float endY) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void c(Throwable first, Throwable second) {
        throw new UnsupportedOperationException();
    }

    public PermissionsResultContract() {
        super(0);
    }
}
