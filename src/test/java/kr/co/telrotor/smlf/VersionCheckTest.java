/*
 * Runs VersionCheck and MyFirebaseInstanceIDService against a FarmServer on
 * ServerInfo.URL_SERVER's port, with a phone number set before each test, and checks what reaches
 * the server's token table. The dashboard must open whether or not the server answers, and a token
 * is sent only once consent is stored. Further tests cover numbers the phone cannot supply, a raw
 * listener that must never see the token in readable form, and parsing an indented XML reply.
 */
package kr.co.telrotor.smlf;

import static kr.co.telrotor.smlf.TestSupport.NUMBER;
import static kr.co.telrotor.smlf.TestSupport.agree;
import static kr.co.telrotor.smlf.TestSupport.dialog;
import static kr.co.telrotor.smlf.TestSupport.press;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.telephony.TelephonyManager;

import com.google.firebase.iid.FirebaseInstanceId;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.net.URL;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTelephonyManager;

import kr.co.telrotor.util.xmlLibrary;
import server.FarmServer;

/** Version check and push token registration with the farm server. */
@RunWith(RobolectricTestRunner.class)
public class VersionCheckTest {
    private FarmServer server;

    @Before
    public void startServer() throws Exception {
        server = TestSupport.startServer();
        // The server files tokens under the phone number, so one is set before every test.
        TestSupport.phoneNumber();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private void opensDashboard(VersionCheck activity) throws Exception {
        // The next activity starts asynchronously, so this polls, idling the main looper between
        // tries, until one is queued.
        TestSupport.await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void consentThenTokenAndNumberReachTheServerAndTheDashboardOpens() throws Exception {
        VersionCheck activity = Robolectric.buildActivity(VersionCheck.class).setup().get();
        // Without stored consent, VersionCheck first asks for it; agreeing stores the time and the
        // check carries on.
        press(dialog(), DialogInterface.BUTTON_POSITIVE);
        assertNotNull(TestSupport.agreeTime());
        opensDashboard(activity);
        // The number +821012345678 is filed as 01012345678, the +82 becoming 0, and the stored
        // value is the token with an a# prefix.
        assertEquals("a#" + FirebaseInstanceId.getInstance().getToken(), server.tokens.get(NUMBER));
    }

    @Test
    public void dashboardOpensAlsoWhenTheServerIsDown() throws Exception {
        // With the server down and consent stored, no dialog appears and the dashboard still
        // opens.
        server.stop();
        agree();
        VersionCheck activity = Robolectric.buildActivity(VersionCheck.class).setup().get();
        assertNull(ShadowDialog.getLatestDialog());
        opensDashboard(activity);
    }

    @Test
    public void tokenRefreshReachesTheServerOnlyAfterConsent() {
        // Before consent the refresh sends nothing; after agree, the same service registers the
        // token.
        Robolectric.buildService(MyFirebaseInstanceIDService.class).create().startCommand(0, 1);
        assertTrue(server.tokens.isEmpty());
        agree();
        Robolectric.buildService(MyFirebaseInstanceIDService.class).create().startCommand(0, 1);
        assertEquals("a#" + FirebaseInstanceId.getInstance().getToken(), server.tokens.get(NUMBER));
    }

    @Test
    public void tokenRefreshWithoutAUsableNumberStillRegisters() {
        agree();
        String token = "a#" + FirebaseInstanceId.getInstance().getToken();
        ShadowTelephonyManager phone = shadowOf((TelephonyManager)
                TestSupport.app().getSystemService(Context.TELEPHONY_SERVICE));
        // An empty line-1 number is filed under 010, and with phone-state permission withdrawn,
        // under 01000000000.
        phone.setLine1Number("");
        Robolectric.buildService(MyFirebaseInstanceIDService.class).create().startCommand(0, 1);
        assertEquals(token, server.tokens.get("010"));

        phone.setReadPhoneStatePermission(false);
        Robolectric.buildService(MyFirebaseInstanceIDService.class).create().startCommand(0, 1);
        assertEquals(token, server.tokens.get("01000000000"));
    }

    @Test
    public void tokenIsNotSentInPlainTextWhenHttpsFails() throws Exception {
        server.stop();
        agree();
        StringBuffer received = new StringBuffer();
        // A bare socket takes the server's port, records raw bytes and never replies; TLS traffic
        // shows only encrypted bytes, so finding the sPushToken field name would mean the token
        // went over the wire readable.
        try (ServerSocket socket = new ServerSocket(new URL(ServerInfo.URL_SERVER).getPort())) {
            new Thread(() -> {
                try {
                    while (true) {
                        try (Socket client = socket.accept()) {
                            // The read timeout ends each connection, so the loop can accept the
                            // next one.
                            client.setSoTimeout(500);
                            byte[] buffer = new byte[4096];
                            for (int n; (n = client.getInputStream().read(buffer)) > 0; ) {
                                // ISO-8859-1 maps each byte to one character, so binary handshake
                                // bytes append without decoding errors.
                                received.append(new String(buffer, 0, n, "ISO-8859-1"));
                            }
                        } catch (SocketTimeoutException e) {
                            // the client waits for an answer that this listener never gives
                        }
                    }
                } catch (IOException closed) {
                }
            }).start();
            // The service runs while the socket is open; leaving the try block closes it, which
            // ends the listener thread through its IOException.
            Robolectric.buildService(MyFirebaseInstanceIDService.class).create().startCommand(0, 1);
        }
        assertFalse(received.toString().contains("sPushToken"));
    }

    @Test
    public void indentedVersionReplyFillsEveryCell() {
        // The reply has newlines and indentation between tags; after rowlength and collength are
        // called, the version must still land in row 0, column 1.
        String reply = "<rows>\n <result>\n  <sVer>1.0</sVer>\n </result>\n</rows>";
        xmlLibrary xml = new xmlLibrary();
        xml.rowlength(reply, "result");
        xml.collength(reply, "result");
        assertEquals("1.0", xml.xmldata(reply, "result")[0][1]);
    }
}
