/*
 * Tests the app's start from the splash: the privacy dialog on a first start, consenting or
 * declining, and the update dialog shown when the backend asks for a newer version.
 * dialogAfterOneSecond advances the main looper one second and returns the latest AlertDialog;
 * show turns a dialog into one summary line of title, message and buttons, prints it, and the
 * tests check its prefix. Consent is stored under the PRIVACY_POLICY preference, which SignInTest
 * saves up front to skip this dialog.
 */
package com.fenvano;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;

import com.fenvano.activities.AuthActivity;
import com.fenvano.activities.SplashActivity;
import com.fenvano.fragments.LoginStep1Fragment;
import com.fenvano.util.Helper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.concurrent.TimeUnit;

/** The app's start: privacy consent, the version gate and the first screen (also the README's start). */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Before
    public void setUp() {
        TestApp.resetBackend();
    }

    @After
    public void tearDown() {
        TestApp.closeWindows();
    }

    private static AlertDialog dialogAfterOneSecond() {
        // Moves the looper clock one second, within which the splash is expected to show its
        // dialog.
        org.robolectric.shadows.ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertNotNull("no dialog after 1 s", dialog);
        return dialog;
    }

    private static String show(AlertDialog dialog) {
        ShadowAlertDialog shadow = shadowOf(dialog);
        // The summary reads title, message, then the positive button's text, and the negative
        // button's text only when it is visible (a visibility of 0 is View.VISIBLE).
        String text = shadow.getTitle() + " | " + ((TextView) dialog.findViewById(android.R.id.message)).getText()
                + " | [" + dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText() + "]"
                + (dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility() == 0
                ? " [" + dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText() + "]" : "");
        // Printed so that the run's output shows each dialog as a user would see it.
        System.out.println("screen: dialog " + text);
        return text;
    }

    @Test
    public void acceptingPrivacyOpensTheFirstLoginStep() {
        Activity splash = TestApp.launch();
        assertTrue(splash instanceof SplashActivity);
        AlertDialog privacy = dialogAfterOneSecond();
        // The summary starts with the title, so this checks the privacy title.
        assertTrue(show(privacy).startsWith(splash.getString(R.string.privacy_policy_title)));

        privacy.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestApp.idle();
        // Accepting saves consent before routing to the first sign-in step.
        assertTrue(Helper.getSavedBoolean(RuntimeEnvironment.getApplication(), "PRIVACY_POLICY"));
        TestApp.waitUntil("routing", () -> shadowOf(splash).peekNextStartedActivity() != null);
        AuthActivity auth = TestApp.follow(splash, AuthActivity.class);
        assertTrue(TestApp.fragmentIn(auth, R.id.authContainer) instanceof LoginStep1Fragment);
        System.out.println("screen: " + auth.getClass().getSimpleName() + " / " + TestApp.fragmentIn(auth, R.id.authContainer).getClass().getSimpleName());
    }

    @Test
    public void denyingPrivacyEndsTheTaskWithoutSavingConsent() {
        Activity splash = TestApp.launch();
        dialogAfterOneSecond().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        TestApp.idle();
        assertTrue(splash.isFinishing());
        // Declining finishes the splash, and the consent flag reads false.
        assertEquals(false, Helper.getSavedBoolean(RuntimeEnvironment.getApplication(), "PRIVACY_POLICY"));
    }

    @Test
    public void aNewerMinimumVersionAsksToUpdateFirst() {
        // A minimum version of 60 in the backend config makes the splash show the update dialog,
        // as the assertion below requires.
        TestApp.backend("config", "{\"minimumVersion\":60}");
        Helper.saveBoolean(RuntimeEnvironment.getApplication(), "PRIVACY_POLICY", true);
        Activity splash = TestApp.launch();
        // The looper is moved one second first, then the test waits because the version check
        // completes later.
        org.robolectric.shadows.ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        TestApp.waitUntil("version dialog", () -> ShadowAlertDialog.getLatestDialog() != null);
        AlertDialog update = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertTrue(show(update).startsWith(splash.getString(R.string.new_version_available)));

        update.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        TestApp.idle();
        Intent store = shadowOf(splash).getNextStartedActivity();
        // The negative button opens the store's market link for the app's own package.
        assertEquals("market://details?id=" + splash.getPackageName(), store.getDataString());

        update.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestApp.idle();
        // The positive button on the same dialog lets the start go on to sign-in.
        TestApp.follow(splash, AuthActivity.class);
    }
}
