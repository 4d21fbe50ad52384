/*
 * Checks that BrochuresStringLoader, run in a fresh application, returns a NoDataException and no
 * data.
 */
package de.tordenex.androidhd.sync;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import de.tordenex.androidhd.exception.NoDataException;
import de.tordenex.androidhd.model.AsyncTaskResult;
import de.tordenex.androidhd.model.ZoneGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BrochuresStringLoaderTest {

    @Test
    public void withoutDeviceIdTheLoaderGivesNoDataException() {
        // loadInBackground is called directly on the test thread, with no device id set in the
        // application.
        AsyncTaskResult<String> result = new BrochuresStringLoader(RuntimeEnvironment.getApplication(), ZoneGroup.ANDROID_ALL).loadInBackground();
        assertTrue(result.getException() instanceof NoDataException);
        assertNull(result.getData());
    }
}
