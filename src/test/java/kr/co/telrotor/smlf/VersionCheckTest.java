package kr.co.telrotor.smlf;

import static kr.co.telrotor.smlf.TestSupport.NUMBER;
import static kr.co.telrotor.smlf.TestSupport.agree;
import static kr.co.telrotor.smlf.TestSupport.dialog;
import static kr.co.telrotor.smlf.TestSupport.press;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;

import com.google.firebase.iid.FirebaseInstanceId;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import server.FarmServer;

/** Jobs 3 and 7: version check and push token registration with the farm server. */
@RunWith(RobolectricTestRunner.class)
public class VersionCheckTest {
    private FarmServer server;

    @Before
    public void startServer() throws Exception {
        server = TestSupport.startServer();
        TestSupport.phoneNumber();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private void opensDashboard(VersionCheck activity) throws Exception {
        TestSupport.await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void consentThenTokenAndNumberReachTheServerAndTheDashboardOpens() throws Exception {
        VersionCheck activity = Robolectric.buildActivity(VersionCheck.class).setup().get();
        press(dialog(), DialogInterface.BUTTON_POSITIVE);
        assertNotNull(TestSupport.agreeTime());
        opensDashboard(activity);
        assertEquals("a#" + FirebaseInstanceId.getInstance().getToken(), server.tokens.get(NUMBER));
    }

    @Test
    public void dashboardOpensAlsoWhenTheServerIsDown() throws Exception {
        server.stop();
        agree();
        VersionCheck activity = Robolectric.buildActivity(VersionCheck.class).setup().get();
        assertNull(ShadowDialog.getLatestDialog());
        opensDashboard(activity);
    }

    @Test
    public void tokenRefreshReachesTheServerOnlyAfterConsent() {
        Robolectric.buildService(MyFirebaseInstanceIDService.class).create().startCommand(0, 1);
        assertTrue(server.tokens.isEmpty());
        agree();
        Robolectric.buildService(MyFirebaseInstanceIDService.class).create().startCommand(0, 1);
        assertEquals("a#" + FirebaseInstanceId.getInstance().getToken(), server.tokens.get(NUMBER));
    }
}
