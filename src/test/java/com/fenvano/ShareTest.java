/*
 * Tests the share screen opened from the first home card's share icon: recipient search and
 * ticking, the tag strip with its "+N" overflow and collapse, the 140-character message counter,
 * when send is enabled, failed and successful sends, and what a recipient then sees. openShare
 * records the shared card's title and waits for the organisation's three users, so each test
 * starts with a full list. tick finds a row by its shown name and clicks its check control; a
 * second call unticks. Tests that need it post a slow or fail pattern to the backend before
 * opening the screen.
 */
package com.fenvano;

import static com.fenvano.TestApp.row;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fenvano.activities.MainActivity;
import com.fenvano.activities.ShareWorkflowActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

/** Issue 8: sharing a workflow with colleagues, from a signed-in start and the share icon of a card. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShareTest {
    /**
     * Set by openShare and read by the recipient test to match the notification's title with the
     * card that was shared.
     */
    private String sharedTitle;

    @Before
    public void setUp() {
        TestApp.resetBackend();
    }

    @After
    public void tearDown() {
        TestApp.closeWindows();
    }

    private static void click(View v) {
        // Idling after the click runs what the handler posted, so assertions see its result.
        v.performClick();
        TestApp.idle();
    }

    private static String text(View v) {
        return ((TextView) v).getText().toString();
    }

    private static boolean shown(Activity a, int id) {
        // Only VISIBLE counts; INVISIBLE and GONE both give false.
        return a.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /** The share screen of the home list's first card, once the organisation's users have arrived. */
    private ShareWorkflowActivity openShare() {
        MainActivity main = TestApp.startSignedIn();
        RecyclerView cards = TestApp.workflowCards(main);
        // Read before leaving the home screen, while the card's view is still available.
        sharedTitle = text(row(cards, 0).findViewById(R.id.title));
        click(row(cards, 0).findViewById(R.id.share));
        ShareWorkflowActivity share = TestApp.follow(main, ShareWorkflowActivity.class);
        RecyclerView users = share.findViewById(R.id.users);
        // The list fills asynchronously; three is the number of users in the test organisation.
        TestApp.waitUntil("the organisation's users", () -> users.getAdapter().getItemCount() == 3);
        return share;
    }

    /** Ticks or unticks the user of that name in the list. */
    private static void tick(ShareWorkflowActivity share, String name) {
        RecyclerView users = share.findViewById(R.id.users);
        // Scans the rows in order for the shown name. The check control toggles, so calling this
        // twice for one name unticks it.
        for (int i = 0; i < users.getAdapter().getItemCount(); i++) {
            View row = row(users, i);
            if (text(row.findViewById(R.id.user_name)).equals(name)) {
                click(row.findViewById(R.id.user_checked_state));
                return;
            }
        }
        // Fails loudly when no row has that name, instead of leaving the tags unchanged without
        // notice.
        throw new AssertionError("no user " + name);
    }

    private static ViewGroup tagContainer(ShareWorkflowActivity share) {
        return share.findViewById(R.id.tag_container);
    }

    private static String tags(ShareWorkflowActivity share) {
        StringBuilder b = new StringBuilder();
        // Each tag is a ViewGroup whose first child shows the name; the test also clicks its
        // second child to remove the tag. Names are joined in container order, for example "A,B",
        // and no tags give "".
        for (int i = 0; i < tagContainer(share).getChildCount(); i++)
            b.append(i == 0 ? "" : ",").append(text(((ViewGroup) tagContainer(share).getChildAt(i)).getChildAt(0)));
        return b.toString();
    }

    @Test
    public void recipientsAreFilteredTaggedUntaggedAndCollapsed() {
        ShareWorkflowActivity share = openShare();
        // The search icon replaces the title with the search field.
        click(share.findViewById(R.id.search_icon));
        assertTrue(shown(share, R.id.search_edittext_share));
        assertFalse(shown(share, R.id.screenTitle));
        EditText search = share.findViewById(R.id.search_edittext_share);
        // Upper-case input still finds one user, so the filter ignores case. The filter is applied
        // after a delay, hence the wait.
        search.setText("CHRIS");
        RecyclerView users = share.findViewById(R.id.users);
        TestApp.waitUntil("the name filter", () -> users.getAdapter().getItemCount() == 1);
        tick(share, "Chris Colleague");
        assertEquals("Chris Colleague", tags(share));
        tick(share, "Chris Colleague");
        assertEquals("", tags(share));
        // "admin@" matches an e-mail address rather than a name.
        search.setText("admin@");
        TestApp.waitUntil("the email filter", () -> users.getAdapter().getItemCount() == 1 && text(row(users, 0).findViewById(R.id.user_name)).equals("Ada Admin"));
        search.setText("");
        // An empty query shows all three users at once, without the filter's delay.
        assertEquals(3, users.getAdapter().getItemCount());
        // Issue 22 (2): text cleared before typing pauses leaves the whole list.
        search.setText("CHRIS");
        search.setText("");
        // Idling one second lets any pending filter for the earlier text fire. The list must still
        // hold all three users.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(3, users.getAdapter().getItemCount());

        tick(share, "Chris Colleague");
        tick(share, "Ada Admin");
        tick(share, "Test User");
        assertEquals("Chris Colleague,Ada Admin,Test User", tags(share));
        // Three tags do not fit on one line, so the one that overflows is counted as "+1".
        TestApp.waitUntil("+1 for the tag past the first line", () -> shown(share, R.id.items_out_first_line)
                && text(share.findViewById(R.id.items_out_first_line)).equals("+1"));
        // Recorded so that expanding and collapsing can be measured against a one-line height.
        int oneLine = tagContainer(share).getHeight();
        // Tapping the "+1" expands the strip to two lines and shows the collapse control in its
        // place.
        click(share.findViewById(R.id.items_out_first_line));
        assertTrue(shown(share, R.id.collapse_expand));
        TestApp.waitUntil("two lines", () -> tagContainer(share).getHeight() > oneLine);
        click(share.findViewById(R.id.collapse_expand));
        assertTrue(shown(share, R.id.items_out_first_line));
        TestApp.waitUntil("one line", () -> tagContainer(share).getHeight() == oneLine);

        // The second child of the middle tag removes it, and the tags on either side keep their
        // order.
        click(((ViewGroup) tagContainer(share).getChildAt(1)).getChildAt(1));
        assertEquals("Chris Colleague,Test User", tags(share));
        TestApp.waitUntil("no +N once all fit", () -> !shown(share, R.id.items_out_first_line));
        // Ticking again appends the tag at the end, so tags follow the order of ticking, not the
        // list's order.
        tick(share, "Ada Admin");
        assertEquals("Chris Colleague,Test User,Ada Admin", tags(share));
    }

    @Test
    public void theCounterShowsTheCharactersLeftOf140() {
        ShareWorkflowActivity share = openShare();
        EditText message = share.findViewById(R.id.message);
        message.setText("Please watch it today");
        // The message is 21 characters long, and 140 − 21 = 119 is shown with a plus sign.
        assertEquals("+119", text(share.findViewById(R.id.characters_left)));
        // 150 characters are cut to the field's 140, leaving +0.
        message.setText("0123456789".repeat(15));
        assertEquals("0123456789".repeat(14), text(message));
        assertEquals("+0", text(share.findViewById(R.id.characters_left)));
    }

    @Test
    public void sendStaysOffUntilARecipientIsPickedAndTheWorkflowHasLoaded() {
        // Holding back the workflow fetch shows that a ticked recipient alone does not enable
        // send; the loaded workflow is also needed.
        TestApp.backend("config", "{\"slow\":\"GET .*/workflows/.*\"}");
        ShareWorkflowActivity share = openShare();
        View send = share.findViewById(R.id.send);
        assertFalse(send.isEnabled());
        tick(share, "Chris Colleague");
        assertFalse(send.isEnabled());
        TestApp.waitUntil("the workflow", send::isEnabled);
        tick(share, "Chris Colleague");
        // Unticking the only recipient disables send again, even though the workflow has loaded.
        assertFalse(send.isEnabled());
    }

    @Test
    public void aFailedSendShowsTheErrorThenASecondSendSucceedsAndCloses() {
        // Failing the batch write makes the first send show the generic error and keeps the
        // success view hidden.
        TestApp.backend("config", "{\"fail\":\"POST .*/batchWrites\"}");
        ShareWorkflowActivity share = openShare();
        tick(share, "Chris Colleague");
        TestApp.waitUntil("send on", () -> share.findViewById(R.id.send).isEnabled());
        click(share.findViewById(R.id.send));
        TestApp.waitUntil("the error", () -> share.getString(R.string.error_occurred).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(shown(share, R.id.success_layout));

        // The pattern "$^" matches nothing in a non-empty request line, so it clears the failure
        // and lets the second send go through.
        TestApp.backend("config", "{\"fail\":\"$^\"}");
        click(share.findViewById(R.id.send));
        TestApp.waitUntil("the success screen", () -> shown(share, R.id.success_layout));
        assertFalse(shown(share, R.id.toolbar));
        // After the success view appears, the activity finishes within two seconds without further
        // input.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertTrue(share.isFinishing());
    }

    /** Shared with two colleagues: one of them, signed in, finds it first in the bell and the list. */
    @Test
    public void theRecipientSeesItNewestFirst() {
        ShareWorkflowActivity share = openShare();
        tick(share, "Chris Colleague");
        tick(share, "Ada Admin");
        ((EditText) share.findViewById(R.id.message)).setText("Before Friday, please");
        TestApp.waitUntil("send on", () -> share.findViewById(R.id.send).isEnabled());
        click(share.findViewById(R.id.send));
        TestApp.waitUntil("the success screen", () -> shown(share, R.id.success_layout));

        // Signs in as one of the recipients, then starts the app from its launch screen as a fresh
        // start.
        TestApp.signIn("colleague@example.com", "secret456");
        Activity splash = TestApp.launch();
        TestApp.waitUntil("splash routing", () -> shadowOf(splash).peekNextStartedActivity() != null);
        MainActivity main = TestApp.follow(splash, MainActivity.class);
        // Two unread: the recipient's existing notification and the share just sent.
        TestApp.waitUntil("the bell", () -> text(main.findViewById(R.id.notification_value)).equals("2"));
        click(main.findViewById(R.id.notification_container));
        click(main.findViewById(R.id.notifications));
        RecyclerView list = main.findViewById(R.id.notificationsRv);
        assertEquals(2, list.getAdapter().getItemCount());
        View newest = row(list, 0);
        assertEquals("Before Friday, please", text(newest.findViewById(R.id.note)));
        // The row shows the sender's name, and the next assertion checks the title of the shared
        // card.
        assertEquals("Test User", text(newest.findViewById(R.id.name)));
        assertEquals(sharedTitle, text(newest.findViewById(R.id.title)));
        // The older notification comes second, which confirms the newest-first order.
        assertEquals("Have a look", text(row(list, 1).findViewById(R.id.note)));
    }
}
