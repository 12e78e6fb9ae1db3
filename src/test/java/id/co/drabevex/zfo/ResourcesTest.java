/*
 * Checks that the actionbar layout of the com.drabevex.tdpsdk package inflates through that
 * package's R class in the app's context, with a TextView root that reads GoodGames.
 */
package id.co.drabevex.zfo;

import static org.junit.Assert.assertEquals;

import android.view.LayoutInflater;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {
    @Test
    public void sdkLayoutInflatesFromGeneratedR() {
        TextView bar = (TextView) LayoutInflater.from(RuntimeEnvironment.getApplication())
                .inflate(com.drabevex.tdpsdk.R.layout.actionbar, null);
        assertEquals("GoodGames", bar.getText().toString());
    }
}
