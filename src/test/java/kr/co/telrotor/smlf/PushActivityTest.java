/*
 * Checks that answering a temperature popup reports the answer to a FarmServer started before each
 * test and stopped after it, clears the notification, and closes the popup.
 */
package kr.co.telrotor.smlf;

import static kr.co.telrotor.smlf.TestSupport.notifications;
import static kr.co.telrotor.smlf.TestSupport.push;
import static kr.co.telrotor.smlf.TestSupport.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import server.FarmServer;

/** A popup's answer is logged to the server, and the popup closes. */
@RunWith(RobolectricTestRunner.class)
public class PushActivityTest {
    private FarmServer server;

    @Before
    public void startServer() throws Exception {
        server = TestSupport.startServer();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * log holds the push sequence and the text the server must record for it; the sequence also
     * travels in the push so the two can be matched.
     */
    private Activity answer(int button, String[] log) throws Exception {
        push("TEMP_CHECK2_POPUP", "{\"sPushSeq\":\"" + log[0] + "\",\"sFarmCode\":\"F01\"}");
        Intent popup = tap();
        Activity activity = Robolectric.buildActivity(PushTempCheckActivity.class, popup).setup().get();
        activity.findViewById(button).performClick();
        TestSupport.awaitLog(server, log[0], log[1]);
        // Answering removes the notification that opened the popup.
        assertTrue(shadowOf(notifications()).getAllNotifications().isEmpty());
        assertTrue(activity.isFinishing());
        return activity;
    }

    @Test
    public void okAndCancelAreLoggedAndCloseThePopup() throws Exception {
        Activity ok = answer(R.id.tvOk, new String[] {"77", "TEMP_CHECK_POPUP OK"});
        // Only OK opens the farm's dashboard; the cancel icon starts nothing.
        assertEquals(ServerInfo.URL_DASH_MAIN + "?sFarmCode=F01",
                shadowOf(ok).getNextStartedActivity().getStringExtra("URL"));
        Activity cancel = answer(R.id.ivCancel, new String[] {"78", "TEMP_CHECK_POPUP CANCEL"});
        assertEquals(null, shadowOf(cancel).getNextStartedActivity());
    }
}
