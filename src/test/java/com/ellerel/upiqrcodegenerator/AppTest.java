/*
 * Drives the app's screens through Robolectric the way a user would, against a BackendStub HTTP
 * server started once for the whole class. Tests reach screens through the helpers, each starting
 * from a fresh MainActivity: typeLogin fills and taps the login form, login also waits until
 * SharedPrefManager reports a logged-in user, and open taps a main-screen button and builds the
 * activity it launched. Volley replies arrive on the main looper, so every check of an
 * asynchronous result goes through waitFor, which keeps idling that looper until the condition
 * holds.
 */
package com.ellerel.upiqrcodegenerator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Switch;

import backend.BackendStub;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.net.InetSocketAddress;
import java.net.URL;
import java.util.function.BooleanSupplier;
import javax.imageio.ImageIO;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Each screen used the way a user uses it, against the backend stand-in in stubs/. */
@RunWith(RobolectricTestRunner.class)
public class AppTest {
    /**
     * Shared by all tests; networkFailureEndsInErrorDialog stops it and replaces it with a new
     * server on the same port.
     */
    private static HttpServer server;

    @BeforeClass
    public static void startBackend() throws Exception {
        // Port 0 lets the system choose a free port, so the real port is read back from the bound
        // address and published under backend.url.
        server = BackendStub.start(0);
        System.setProperty("backend.url", "http://127.0.0.1:" + server.getAddress().getPort());
    }

    @Test
    public void screensSendUsersWithoutLoginOrVpaBackToMain() {
        assertNotNull(Robolectric.buildActivity(MainActivity.class).setup().get().etemail);
        // With nobody logged in, each of these four screens is expected to launch MainActivity as
        // soon as it is set up.
        for (Class<? extends Activity> screen : new Class[]{ProfileActivity.class, UPIQRFormActivity.class,
                InsuranceActivity.class, InsuranceAgentActivity.class}) {
            assertStarted(MainActivity.class, Robolectric.buildActivity(screen).setup().get());
        }
        // Even once logged in, this user is sent back to MainActivity by the UPI QR form.
        MainActivity main = login("new@example.com", "new123");
        assertStarted(MainActivity.class, open(main, "UPI QR Code", UPIQRFormActivity.class));
    }

    @Test
    public void logsInAndStoresTheUser() {
        MainActivity main = login("asha@example.com", "asha123");
        User user = SharedPrefManager.getInstance(main).getUser();
        assertEquals("Asha", user.getFirstName());
        assertEquals("asha123", user.getpassword());
        assertEquals(1, user.getId());
    }

    @Test
    public void profileSavesPlacesPickedFromTheListsAndLogsOut() {
        ProfileActivity profile = open(login("asha@example.com", "asha123"), "Profile", ProfileActivity.class);
        waitFor(() -> !profile.countryarray.isEmpty());
        profile.etstate.requestFocus(); // before any state list: an empty picker
        pick(profile.etcountry, "Nepal");
        waitFor(() -> profile.statearray.contains("Bagmati"));
        pick(profile.etstate, "Bagmati");
        waitFor(() -> profile.cityarray.contains("Kathmandu"));
        pick(profile.etcity, "Kathmandu");
        pick(profile.etcountry, "Nepal"); // the country list outlives the state and city lists
        profile.findViewById(R.id.fabsave).performClick();
        waitFor(() -> ShadowToast.showedToast("Profile updated successfully"));
        // Saving finishes the screen and clears the login, so a fresh login below is what fills
        // the stored user again.
        assertTrue(profile.isFinishing());
        assertFalse(SharedPrefManager.getInstance(profile).isLoggedIn());

        User user = SharedPrefManager.getInstance(login("asha@example.com", "asha123")).getUser();
        assertEquals("Nepal/Bagmati/Kathmandu", user.getcountry() + "/" + user.getstate() + "/" + user.getCity());
    }

    @Test
    public void upiQrIsGeneratedAndShown() throws Exception {
        UPIQRFormActivity form = open(login("asha@example.com", "asha123"), "UPI QR Code", UPIQRFormActivity.class);
        // Tapping the colour field opens a dialog whose positive button accepts a colour, and the
        // looper is idled so the field's text is updated before it is read.
        form.et1.performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("#FFFFFF00", form.et1.getText().toString());
        form.fbadd.performClick();
        // The QR is fetched asynchronously; the form launches the next screen only once the reply
        // arrives, with the image address in the fileurl extra.
        waitFor(() -> shadowOf(form).peekNextStartedActivity() != null);
        Intent result = shadowOf(form).getNextStartedActivity();
        // The picked yellow as the background, the form's "#FF646417" as the front colour.
        BufferedImage png = ImageIO.read(new URL(result.getStringExtra("fileurl")));
        // Walks the diagonal from the top-left corner to the first pixel whose colour differs from
        // the corner, which is taken as the front colour; a differing pixel must exist on the
        // diagonal or getRGB throws.
        int dark = 0;
        while (png.getRGB(dark, dark) == png.getRGB(0, 0)) dark++;
        // Masking with 0xFFFFFF drops the alpha byte; "#FFFFFF00" read as alpha FF followed by RGB
        // gives FFFF00.
        assertEquals(0xFFFF00, png.getRGB(0, 0) & 0xFFFFFF);
        assertEquals(0x646417, png.getRGB(dark, dark) & 0xFFFFFF);
        ElleRelGeneratorActivity shown = Robolectric.buildActivity(ElleRelGeneratorActivity.class, result).setup().get();
        assertEquals(300, shown.imgqr.getDrawable().getIntrinsicWidth());

        // Shown too when the server sends it without a content length.
        byte[] bytes = new URL(result.getStringExtra("fileurl")).openStream().readAllBytes();
        // A second server that replies with a response length of 0, which com.sun.net.httpserver
        // sends as a chunked body with no Content-Length.
        HttpServer chunked = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        chunked.createContext("/", exchange -> {
            exchange.sendResponseHeaders(200, 0);
            exchange.getResponseBody().write(bytes);
            // Closing the exchange ends the chunked body.
            exchange.close();
        });
        chunked.start();
        result.putExtra("fileurl", "http://127.0.0.1:" + chunked.getAddress().getPort() + "/qr.png");
        shown = Robolectric.buildActivity(ElleRelGeneratorActivity.class, result).setup().get();
        // The server is stopped before the assertion, so the image must already have been loaded
        // while setup() ran.
        chunked.stop(0);
        assertEquals(300, shown.imgqr.getDrawable().getIntrinsicWidth());
    }

    @Test
    public void insuranceSendsAnEmptyFirstNameToItsProfileField() {
        InsuranceActivity insurance = open(login("new@example.com", "new123"), "Insurance", InsuranceActivity.class);
        // For this user the insurance screen immediately launches ProfileActivity.
        Intent intent = shadowOf(insurance).getNextStartedActivity();
        assertEquals(ProfileActivity.class.getName(), intent.getComponent().getClassName());
        // The intent built by InsuranceActivity has to make ProfileActivity put an error on its
        // first-name field.
        assertNotNull(Robolectric.buildActivity(ProfileActivity.class, intent).setup().get().etfirstname.getError());
    }

    @Test
    public void profileOpenedForACountryErrorShowsIt() {
        // The "Country Error" extra is what ProfileActivity shows as the country field's error.
        Intent intent = new Intent().putExtra("Country Error", "Please Select Your Country Name.");
        login("asha@example.com", "asha123");
        assertNotNull(Robolectric.buildActivity(ProfileActivity.class, intent).setup().get().etcountry.getError());
    }

    @Test
    public void insuranceRequestIsAnswered() {
        InsuranceActivity insurance = open(login("asha@example.com", "asha123"), "Insurance", InsuranceActivity.class);
        insurance.findViewById(R.id.rhealth).performClick();
        insurance.findViewById(R.id.fabsend).performClick();
        awaitDialog("Result", "recorded: Health");
    }

    @Test
    public void insuranceAgentNeedsAKindAndFiveCharactersOfCompanies() {
        InsuranceAgentActivity agent = open(login("asha@example.com", "asha123"), "Insurance Agent", InsuranceAgentActivity.class);
        agent.fbadd.performClick();
        // With no switch on, the kind check fails first.
        awaitDialog("Error", "Please Select Insurance Type you sell!");
        ((Switch) agent.findViewById(R.id.slic)).setChecked(true);
        ((Switch) agent.findViewById(R.id.sfire)).setChecked(true);
        // "LIC" has 3 characters and is rejected even with two kinds chosen; "LIC of India" has 12
        // and is accepted.
        agent.etcompany.setText("LIC");
        agent.fbadd.performClick();
        awaitDialog("Error", "Please Enter Insurance Companies you Represent!");
        agent.etcompany.setText("LIC of India");
        agent.fbadd.performClick();
        // The reply lists the chosen switches in lower case, joined by ", ".
        awaitDialog("Result", "recorded: lic, fire with LIC of India");
    }

    @Test
    public void serverErrorEndsInErrorDialog() {
        // typeLogin, not login, because login would wait for a logged-in state that never comes.
        MainActivity main = typeLogin("asha@example.com", "wrong");
        awaitDialog("Error", "Invalid email or password");
        assertFalse(SharedPrefManager.getInstance(main).isLoggedIn());
    }

    @Test
    public void networkFailureEndsInErrorDialog() throws Exception {
        InsuranceActivity insurance = open(login("asha@example.com", "asha123"), "Insurance", InsuranceActivity.class);
        int port = server.getAddress().getPort();
        // Stopping with a delay of 0 closes the listener at once, so the request fails at the
        // network level.
        server.stop(0);
        try {
            insurance.findViewById(R.id.fabsend).performClick();
            // An empty text places no condition on the message, so any dialog titled Error passes.
            awaitDialog("Error", "");
        } finally {
            // Reusing the old port keeps backend.url valid for the tests that run later.
            server = BackendStub.start(port);
        }
    }

    private static MainActivity login(String email, String password) {
        MainActivity main = typeLogin(email, password);
        waitFor(() -> SharedPrefManager.getInstance(main).isLoggedIn());
        return main;
    }

    /** Types email and password into the start screen's login form and taps Login. */
    private static MainActivity typeLogin(String email, String password) {
        // setup() runs create, start and resume, so the views exist before text is typed.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.etemail.setText(email);
        main.etpassword.setText(password);
        click(main, "Login");
        return main;
    }

    /** Taps the main screen's button for a screen and starts what it asks for. */
    private static <T extends Activity> T open(MainActivity main, String button, Class<T> screen) {
        click(main, button);
        // getNextStartedActivity removes the intent from the shadow's queue, so each launch is
        // checked once.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        // Building from the captured intent passes its extras to the new screen.
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    private static void click(Activity activity, String text) {
        // Only the direct children of the layout set as the content view are searched; a button
        // nested deeper is not found.
        ViewGroup layout = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        for (int i = 0; i < layout.getChildCount(); i++) {
            View child = layout.getChildAt(i);
            // contentEquals compares against the button's CharSequence text without requiring a
            // String.
            if (child instanceof Button && text.contentEquals(((Button) child).getText())) {
                child.performClick();
                return;
            }
        }
        throw new AssertionError("no button " + text);
    }

    /** Focuses a place field, which opens its list, and picks the named place. */
    private static void pick(View field, String place) {
        field.requestFocus();
        // Focusing the field is what shows the list, so the newest dialog is that list.
        AlertDialog list = ShadowAlertDialog.getLatestAlertDialog();
        for (int i = 0; i < list.getListView().getCount(); i++) {
            if (place.equals(list.getListView().getItemAtPosition(i))) {
                // Clicking through the shadow runs the list's item listener as a real tap would.
                shadowOf(list).clickOnItem(i);
                return;
            }
        }
        throw new AssertionError("no place " + place);
    }

    private static void assertStarted(Class<? extends Activity> expected, Activity from) {
        // Consumes the next started intent of the given activity and compares its target class.
        assertEquals(expected.getName(), shadowOf(from).getNextStartedActivity().getComponent().getClassName());
    }

    /** Waits until the newest alert has the given title and a message holding the given text. */
    private static void awaitDialog(String title, String text) {
        waitFor(() -> {
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            // String.valueOf turns a missing title or message into "null" rather than failing.
            return dialog != null && title.equals(String.valueOf(shadowOf(dialog).getTitle()))
                    && String.valueOf(shadowOf(dialog).getMessage()).contains(text);
        });
    }

    /** Volley answers on the main looper: runs it until the condition holds. */
    private static void waitFor(BooleanSupplier done) {
        // Checks before each sleep, so a condition already true costs nothing; at most 400 rounds
        // of 25 ms gives about 10 seconds.
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Re-checks once more, so a timeout surfaces as an assertion failure.
        assertTrue(done.getAsBoolean());
    }
}
