/*
 * Checks how the dashboard picks its first page from intent extras, by building the activity under
 * Robolectric and reading the URL its WebView last loaded.
 */
package kr.co.telrotor.smlf;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The dashboard. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Builds a fresh MainActivity for each call, so every check sees only the page loaded at
     * creation.
     */
    static String shownUrl(Intent intent) {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        return shadowOf((WebView) activity.findViewById(R.id.WebView)).getLastLoadedUrl();
    }

    @Test
    public void loadsTheUrlElseTheFarmsDashboardElseTheMainDashboard() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
        assertEquals(ServerInfo.URL_DASH_MAIN, shownUrl(intent));
        // The same intent gains one extra per step, so the last check also carries sFarmCode and
        // proves URL takes priority.
        intent.putExtra("sFarmCode", "F01");
        assertEquals(ServerInfo.URL_DASH_MAIN + "?sFarmCode=F01", shownUrl(intent));
        intent.putExtra("URL", ServerInfo.URL_DASH_PRICE);
        assertEquals(ServerInfo.URL_DASH_PRICE, shownUrl(intent));
    }
}
