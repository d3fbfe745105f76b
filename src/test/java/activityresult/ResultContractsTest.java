/*
 * Checks under Robolectric how two activity-result contracts parse a returned result. The
 * permission contract must pair each permission name with whether it was granted. The simple
 * contract must wrap the result code and intent unchanged.
 */
package activityresult;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.content.Intent;

import androidx.activity.result.ActivityResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ResultContractsTest {
    /**
     * Builds the intent a permission request returns, putting the names and grant codes under the
     * extra keys the parser reads.
     */
    private static Intent permissions(String[] names, int[] results) {
        return new Intent()
                .putExtra("androidx.activity.result.contract.extra.PERMISSIONS", names)
                .putExtra("androidx.activity.result.contract.extra.PERMISSION_GRANT_RESULTS", results);
    }

    @Test
    public void permissionsArePairedWithWhetherTheyWereGranted() {
        // The two arrays differ in length, so the null name is skipped and WAKE_LOCK, which has no
        // code, is left out; 0 counts as granted and -1 as denied.
        Intent intent = permissions(new String[]{"CAMERA", null, "INTERNET", "WAKE_LOCK"}, new int[]{0, -1});
        Map<String, Boolean> expected = new HashMap<>();
        expected.put("CAMERA", true);
        expected.put("INTERNET", false);
        assertEquals(expected, new PermissionsResultContract().parseResult(Activity.RESULT_OK, intent));
    }

    @Test
    public void permissionsThatWereNotReturnedGiveAnEmptyMap() {
        Intent intent = permissions(new String[]{"CAMERA"}, new int[]{0});
        // A code other than RESULT_OK must give an empty map, even though the intent holds a
        // grant.
        assertEquals(Collections.emptyMap(), new PermissionsResultContract().parseResult(Activity.RESULT_CANCELED, intent));
    }

    @Test
    public void simpleResultHoldsCodeAndIntent() {
        Intent intent = new Intent("done");
        // The cast also checks that the parsed value really is an ActivityResult.
        ActivityResult result = (ActivityResult) new SimpleResultContract().parseResult(Activity.RESULT_OK, intent);
        assertEquals(Activity.RESULT_OK, result.getResultCode());
        assertSame(intent, result.getData());
    }
}
