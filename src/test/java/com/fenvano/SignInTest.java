/*
 * Drives the sign-in screens end to end under Robolectric, from a fresh splash launch through to
 * the main screen or back to sign-in. Each test resets the backend first and closes windows
 * afterwards, and TestApp.follow moves from one activity to the one it started. The private
 * helpers run in a fixed order: openAuth saves consent and follows the splash, toPasswordStep
 * fills the email and asserts the password fragment, logIn submits, and mainStartedFrom checks the
 * hand-off to MainActivity. The tests cover the saved environment, token refresh on a new start,
 * both forgot-password outcomes, and what a second user sees after signing out.
 */
package com.fenvano;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fenvano.activities.AuthActivity;
import com.fenvano.activities.MainActivity;
import com.fenvano.database.Database;
import com.fenvano.fragments.ForgotPasswordFragment;
import com.fenvano.fragments.LoginStep2Fragment;
import com.fenvano.fragments.SettingsFragment;
import com.fenvano.util.DeepHowApplication;
import com.fenvano.util.Helper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;


/** Issue 3: sign in, stay signed in, forgot password and sign out, from the app's start on the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    /**
     * Robolectric's application, used to read the preferences and database the app writes, and
     * cast to DeepHowApplication to rerun its onCreate.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // Each test starts from the backend's reset state, so a config such as a short token
        // lifetime set by one test does not reach the next.
        TestApp.resetBackend();
    }

    @After
    public void tearDown() {
        // Closes what the test opened before the next test starts.
        TestApp.closeWindows();
    }

    /** The splash of a first start (consent already given) routes to the sign-in screens. */
    private static AuthActivity openAuth() {
        // Saving the consent flag first makes the splash route without the privacy dialog that
        // StartTest shows when the flag is missing.
        Helper.saveBoolean(RuntimeEnvironment.getApplication(), "PRIVACY_POLICY", true);
        Activity splash = TestApp.launch();
        // Routing happens only after the launch returns, so the helper waits until the splash has
        // started its next activity before following it.
        TestApp.waitUntil("splash routing", () -> shadowOf(splash).peekNextStartedActivity() != null);
        return TestApp.follow(splash, AuthActivity.class);
    }

    /**
     * Types the email and taps Next; idle runs the fragment transaction, and the assertion makes
     * sure later lookups of R.id.password and R.id.login hit the password step.
     */
    private static void toPasswordStep(AuthActivity auth, String email) {
        ((EditText) auth.findViewById(R.id.email)).setText(email);
        auth.findViewById(R.id.next).performClick();
        TestApp.idle();
        assertTrue(TestApp.fragmentIn(auth, R.id.authContainer) instanceof LoginStep2Fragment);
    }

    /**
     * Does not wait, so each caller waits for its own outcome, either the main screen or an error
     * toast.
     */
    private static void logIn(AuthActivity auth, String password) {
        ((EditText) auth.findViewById(R.id.password)).setText(password);
        auth.findViewById(R.id.login).performClick();
    }

    /**
     * Accepts the hand-off only when the next intent carries exactly NEW_TASK and CLEAR_TASK and
     * the source activity is already finishing, so the back stack cannot lead back to sign-in.
     */
    private static MainActivity mainStartedFrom(Activity from) {
        TestApp.waitUntil("main screen", () -> shadowOf(from).peekNextStartedActivity() != null);
        Intent next = shadowOf(from).peekNextStartedActivity();
        // assertEquals on the whole flag set, so any extra flag fails the check as well as a
        // missing one.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, next.getFlags());
        assertTrue(from.isFinishing());
        return TestApp.follow(from, MainActivity.class);
    }

    /**
     * Waits until the latest dialog is showing, then compares its android.R.id.message text
     * exactly and returns the dialog.
     */
    private static Dialog dialogSaying(String message) {
        TestApp.waitUntil("dialog: " + message, () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(message, ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        return dialog;
    }

    @Test
    public void signingInWithEmailAndPasswordOpensMainAsAFreshTask() {
        AuthActivity auth = openAuth();
        // With an empty email field Next is disabled; the login button is disabled in the same way
        // until a password is typed.
        assertFalse(auth.findViewById(R.id.next).isEnabled());
        toPasswordStep(auth, TestApp.EMAIL);
        assertFalse(auth.findViewById(R.id.login).isEnabled());

        logIn(auth, TestApp.PASSWORD);
        mainStartedFrom(auth);
        assertTrue(DeepHowApplication.getCommunicationsManager().userAuthenticated());
        // No prefix: prod, saved for the next start.
        assertEquals("prod", Helper.getSavedString(app, "ENVIRONMENT"));
        // The project id follows the saved environment, as the dev-prefix test checks with
        // "player-dev".
        assertEquals("player-prod", DeepHowApplication.getCurrentAppEnvironment().getProjectId());
    }

    @Test
    public void aWrongPasswordShowsUnableToLogInAndStaysOnThePasswordStep() {
        AuthActivity auth = openAuth();
        toPasswordStep(auth, TestApp.EMAIL);
        logIn(auth, "not-the-password");

        // Failure is shown only as a toast, so the test waits on the toast text rather than on a
        // dialog.
        TestApp.waitUntil("error toast", () -> auth.getString(R.string.unable_login).equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(auth).peekNextStartedActivity());
        assertTrue(TestApp.fragmentIn(auth, R.id.authContainer) instanceof LoginStep2Fragment);
        // The login button is enabled again after the failure, so the user can retry from the same
        // step.
        assertTrue(auth.findViewById(R.id.login).isEnabled());
        assertFalse(DeepHowApplication.getCommunicationsManager().userAuthenticated());
    }

    @Test
    public void aDevPrefixSelectsTheDevEnvironmentAndIsStrippedBeforeSignIn() {
        AuthActivity auth = openAuth();
        // The "@dev@" prefix is typed in front of the email address.
        toPasswordStep(auth, "@dev@" + TestApp.EMAIL);
        logIn(auth, TestApp.PASSWORD);

        // The stand-in knows only the bare address, so the sign-in succeeds only without the prefix.
        mainStartedFrom(auth);
        // The prefix selects "dev", which is saved for later starts, as "prod" is without it.
        assertEquals("dev", Helper.getSavedString(app, "ENVIRONMENT"));
        assertEquals("player-dev", DeepHowApplication.getCurrentAppEnvironment().getProjectId());
        // The HLS domain of the REST manager follows the same environment as the project id.
        assertTrue(DeepHowApplication.getFirebaseRestApiManager().getVideoHlsDomain().contains("-dot-player-dev."));
    }

    @Test
    public void aSavedTokenStartsInMainAndAnExpiredOneIsRefreshedFirst() throws InterruptedException {
        // Tokens issued for this sign-in last 2 seconds.
        TestApp.backend("config", "{\"tokenSeconds\":2}");
        TestApp.signIn(TestApp.EMAIL, TestApp.PASSWORD);
        String first = TestApp.idToken();
        // Sleeps 2.1 s of real time, just past the 2 s lifetime set above, so the saved token has
        // expired by the new start.
        Thread.sleep(2100);
        // Tokens issued from here on last an hour, so the refreshed one stays valid for the rest
        // of the test.
        TestApp.backend("config", "{\"tokenSeconds\":3600}");

        // A new start of the process: the Application rebuilds its managers from the saved token.
        ((DeepHowApplication) app).onCreate();
        Activity splash = TestApp.launch();
        TestApp.waitUntil("splash routing", () -> shadowOf(splash).peekNextStartedActivity() != null);
        TestApp.follow(splash, MainActivity.class);

        // The expired token was refused by the stand-in; the user data arrives with the refreshed one.
        TestApp.waitUntil("user data", () -> Helper.getUser(app) != null);
        assertEquals(TestApp.EMAIL, Helper.getUser(app).getEmail());
        String refreshed = TestApp.idToken();
        // The refreshed token differs from the first and is the one saved in the database, so the
        // refresh is persisted.
        assertNotEquals(first, refreshed);
        assertEquals(refreshed, Database.getInstance(app).getFirebaseRestApiToken().getIdToken());
    }

    @Test
    public void forgotPasswordSendsTheEmailInItsFieldThenReturns() {
        AuthActivity auth = openAuth();
        // An unknown address is typed on purpose: the forgot-password screen must carry it over,
        // and the test then replaces it.
        toPasswordStep(auth, "nobody@example.com");
        auth.findViewById(R.id.forgot_password).performClick();
        TestApp.idle();
        assertTrue(TestApp.fragmentIn(auth, R.id.authContainer) instanceof ForgotPasswordFragment);
        EditText email = auth.findViewById(R.id.email);
        assertEquals("nobody@example.com", email.getText().toString());

        email.setText(TestApp.EMAIL);
        auth.findViewById(R.id.resetPassword).performClick();
        // A known address gets the success dialog; idle then lets the screen return to the
        // password step.
        dialogSaying(auth.getString(R.string.success_reset));
        TestApp.idle();
        assertTrue(TestApp.fragmentIn(auth, R.id.authContainer) instanceof LoginStep2Fragment);
    }

    @Test
    public void forgotPasswordOfflineSaysNoInternetAndAnUnknownEmailShowsTheErrorDialog() {
        AuthActivity auth = openAuth();
        toPasswordStep(auth, "nobody@example.com");
        auth.findViewById(R.id.forgot_password).performClick();
        TestApp.idle();
        Button reset = auth.findViewById(R.id.resetPassword);

        // The current network info is kept so that it can be restored after the offline check.
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        // A null active network makes the app treat the device as offline.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        reset.performClick();
        TestApp.idle();
        // Offline, the app only shows a toast and opens no dialog, so no request is sent.
        assertEquals(auth.getString(R.string.no_internet), ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());

        shadowOf(connectivity).setActiveNetworkInfo(online);
        reset.performClick();
        // Reset is disabled while the request is pending and enabled again once the error dialog
        // for the unknown address is shown.
        assertFalse(reset.isEnabled());
        dialogSaying(auth.getString(R.string.error_occurred));
        assertTrue(reset.isEnabled());
        assertTrue(TestApp.fragmentIn(auth, R.id.authContainer) instanceof ForgotPasswordFragment);
    }

    /** Issue 15: the next user, of another organisation, sees only their own organisation's workflows and workspaces. */
    @Test
    public void signingOutFromSettingsEndsTheSessionAndLeavesNothingForTheNextUser() {
        // Starts signed in as the default user and loads that user's workflow cards before signing
        // out.
        MainActivity main = TestApp.startSignedIn();
        TestApp.workflowCards(main);
        main.findViewById(R.id.avatar).performClick();
        TestApp.idle();
        assertTrue(TestApp.fragmentIn(main, R.id.mainContainer) instanceof SettingsFragment);

        main.findViewById(R.id.sign_out).performClick();
        // The intent is peeked without waiting, so the sign-out click must start AuthActivity at
        // once.
        Intent next = shadowOf(main).peekNextStartedActivity();
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, next.getFlags());
        TestApp.follow(main, AuthActivity.class);
        assertFalse(DeepHowApplication.getCommunicationsManager().userAuthenticated());
        // Signing out removes the saved REST token, so the next splash routes to sign-in rather
        // than to main.
        assertNull(Database.getInstance(app).getFirebaseRestApiToken());

        Activity splash = TestApp.launch();
        TestApp.waitUntil("splash routing", () -> shadowOf(splash).peekNextStartedActivity() != null);
        AuthActivity auth = TestApp.follow(splash, AuthActivity.class);
        // A second account, whose organisation is "org2" as asserted at the end.
        toPasswordStep(auth, "other@example.org");
        logIn(auth, "secret000");
        MainActivity nextUsers = mainStartedFrom(auth);
        RecyclerView cards = TestApp.workflowCards(nextUsers);
        // Only the second organisation's single workflow is listed, none of the first user's.
        assertEquals(1, cards.getAdapter().getItemCount());
        assertEquals("Pump filter at the other plant", ((TextView) TestApp.row(cards, 0).findViewById(R.id.title)).getText().toString());
        Spinner workspaces = nextUsers.findViewById(R.id.workspaces_spinner);
        // The workspaces spinner holds two entries, the second named "Elsewhere".
        assertEquals(2, workspaces.getAdapter().getCount());
        assertEquals("Elsewhere", workspaces.getAdapter().getItem(1).toString());
        assertEquals("org2", Helper.getUser(app).getOrganization());
    }
}
