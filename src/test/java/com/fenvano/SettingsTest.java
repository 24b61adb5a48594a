/*
 * Drives the main screen under Robolectric from a signed-in start through settings, the
 * notification list and the avatar change, and checks what each screen shows and what the test
 * backend stores. Each test starts from a reset backend and ends with its windows closed. The
 * click helper runs queued work after each tap, so an assertion sees the state that tap produced.
 * A test can post a backend config with "slow" or "fail" patterns, matched against method and
 * path, to hold back or fail chosen requests. The avatar tests install a one-image provider under
 * the MediaStore authority and pass the cropper's result back to the main activity by hand.
 */
package com.fenvano;

import static com.fenvano.TestApp.row;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.fenvano.activities.MainActivity;
import com.fenvano.activities.VideoPlayerActivity;
import com.fenvano.fragments.GalleryFragment;
import com.fenvano.fragments.NotificationsFragment;
import com.fenvano.fragments.SettingsFragment;
import com.fenvano.listeners.network.StringNetworkCallback;
import com.fenvano.listeners.network.UserDataNetworkCallback;
import com.fenvano.models.BatchWriteRequestBody;
import com.fenvano.models.DeepHowUser;
import com.fenvano.models.WorkflowVideo;
import com.fenvano.services.ProxyRedirectApiService;
import com.fenvano.util.DeepHowApplication;
import com.fenvano.util.Helper;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.theartofdev.edmodo.cropper.CropImageActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.parceler.Parcels;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicReference;

/** Issue 5: settings, notifications and the avatar change, each from a signed-in start. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SettingsTest {

    @Before
    public void setUp() {
        // Clears what earlier tests wrote, such as read flags, uploaded avatars and slow or fail
        // patterns, so each test sees the backend's starting data.
        TestApp.resetBackend();
    }

    @After
    public void tearDown() {
        // Runs after every test, whether it passed or failed, so windows opened by one test do not
        // outlast it.
        TestApp.closeWindows();
    }

    private static View view(Activity a, int id) {
        return a.findViewById(id);
    }

    private static String text(Activity a, int id) {
        return ((TextView) view(a, id)).getText().toString();
    }

    /**
     * performClick only runs the handler; idling afterwards runs what the handler posted, such as
     * fragment transactions and callbacks, so the caller can assert the new screen at once.
     */
    private static void click(View v) {
        v.performClick();
        TestApp.idle();
    }

    /**
     * Tests compare this with null to check that settings has been left and nothing is shown in
     * the main container.
     */
    private static Fragment screen(MainActivity main) {
        return TestApp.fragmentIn(main, R.id.mainContainer);
    }

    /** The main screen once the user's document has arrived (a tap on the avatar hands it on). */
    private static MainActivity start() {
        MainActivity main = TestApp.startSignedIn();
        // The user document arrives asynchronously after sign-in, so the test waits for it instead
        // of asserting at once.
        TestApp.waitUntil("the user", () -> Helper.getUser(main) != null);
        return main;
    }

    @Test
    public void avatarAndBellOpenSettingsAndBackOrCancelReturn() {
        MainActivity main = start();
        click(view(main, R.id.avatar));
        assertTrue(screen(main) instanceof SettingsFragment);
        assertEquals(View.VISIBLE, view(main, R.id.settings_toolbar).getVisibility());
        assertEquals(main.getString(R.string.settings), text(main, R.id.screenTitle));
        // The name is filled in after the screen opens, so the test waits for it. Once it is
        // there, the e-mail is checked directly.
        TestApp.waitUntil("the user's name", () -> text(main, R.id.name).equals("Test User"));
        assertEquals("user@example.com", text(main, R.id.email));
        // The back arrow empties the container and brings back the main toolbar.
        click(view(main, R.id.backArrow));
        assertNull(screen(main));
        assertEquals(View.VISIBLE, view(main, R.id.toolbar).getVisibility());

        // The bell's container opens the same settings screen as the avatar does, not the
        // notification list itself.
        click(view(main, R.id.notification_container));
        assertTrue(screen(main) instanceof SettingsFragment);
        // Granted before the tap, so the permission is already held when change avatar opens the
        // gallery.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        click(view(main, R.id.change_avatar));
        assertTrue(screen(main) instanceof GalleryFragment);
        // Cancel in the gallery returns to settings and restores the settings title.
        click(view(main, R.id.cancel));
        assertTrue(screen(main) instanceof SettingsFragment);
        assertEquals(main.getString(R.string.settings), text(main, R.id.screenTitle));
        click(view(main, R.id.backArrow));
        assertNull(screen(main));
    }

    // ---- notifications

    private static RecyclerView openNotifications(MainActivity main) {
        // Opens settings from the bell and checks that the count shown there equals the bell's
        // count. It then opens the list and returns its RecyclerView for row checks.
        click(view(main, R.id.notification_container));
        // getView is not null here because click has already idled the fragment transaction.
        assertEquals(text(main, R.id.notification_value), ((TextView) screen(main).getView().findViewById(R.id.notifications_count)).getText().toString());
        click(screen(main).getView().findViewById(R.id.notifications));
        assertTrue(screen(main) instanceof NotificationsFragment);
        assertEquals(main.getString(R.string.settings_notifications), text(main, R.id.screenTitle));
        return screen(main).getView().findViewById(R.id.notificationsRv);
    }

    @Test
    public void theListShowsNewestFirstResetsTheBellAndATapOpensTheWorkflowAsRead() {
        MainActivity main = start();
        // The backend starts with one unread notification for this user, so the bell shows 1
        // before the list is opened.
        TestApp.waitUntil("the bell's count", () -> text(main, R.id.notification_value).equals("1"));
        RecyclerView list = openNotifications(main);
        // Three rows, newest first, so the two notes checked below appear in date order.
        assertEquals(3, list.getAdapter().getItemCount());
        View first = row(list, 0);
        assertEquals("Please watch this before your shift", ((TextView) first.findViewById(R.id.note)).getText().toString());
        assertEquals("Valve check, as discussed", ((TextView) row(list, 1).findViewById(R.id.note)).getText().toString());
        // Opening the list resets the counter on the server, and the bell drops to 0 once that
        // reply is handled.
        TestApp.waitUntil("the bell reset", () -> text(main, R.id.notification_value).equals("0"));

        // A tap starts the video player with the row's workflow wrapped by Parcels under
        // VIDEO_KEY, and it also marks the row read.
        click(first);
        Intent player = shadowOf(main).getNextStartedActivity();
        assertEquals(VideoPlayerActivity.class.getName(), player.getComponent().getClassName());
        assertEquals("wf-pump", ((WorkflowVideo) Parcels.unwrap(player.getParcelableExtra("VIDEO_KEY"))).getId());
        // The row is looked up again on each poll instead of reusing first, so a row view that the
        // adapter has rebound is still checked.
        TestApp.waitUntil("the row marked read", () -> row(list, 0).findViewById(R.id.new_bubble).getVisibility() == View.INVISIBLE);
    }

    /** The seed's oldest notification has no read or counter field; a list opened before the first poll fills on arrival. */
    @Test
    public void aListOpenedBeforeTheFirstPollShowsItOnArrival() {
        // Delaying the notifications search makes the list open before any data has arrived, so it
        // first shows the empty view.
        TestApp.backend("config", "{\"slow\":\"POST .*/searchDocuments/notifications\"}");
        MainActivity main = TestApp.startSignedIn();
        RecyclerView list = openNotifications(main);
        assertEquals(View.VISIBLE, view(main, R.id.no_notifications).getVisibility());

        // When the delayed reply lands, the list becomes visible with all three rows, without the
        // screen being reopened.
        TestApp.waitUntil("the list", () -> list.getVisibility() == View.VISIBLE && list.getAdapter().getItemCount() == 3);
        TestApp.waitUntil("the bell reset", () -> text(main, R.id.notification_value).equals("0"));
        // Newest first puts the oldest notification last, at index 2. It lacks read and counter
        // fields, yet must still show as new and be markable read.
        View legacy = row(list, 2);
        assertEquals(View.VISIBLE, legacy.findViewById(R.id.new_bubble).getVisibility());
        click(legacy);
        TestApp.waitUntil("the row marked read", () -> row(list, 2).findViewById(R.id.new_bubble).getVisibility() == View.INVISIBLE);
    }

    /** Issue 21 (16): the user leaves the list before the server has taken the reset counter. */
    @Test
    public void leavingTheListBeforeTheCounterResetIsTakenIsQuiet() {
        MainActivity main = start();
        TestApp.waitUntil("the bell's count", () -> text(main, R.id.notification_value).equals("1"));
        // Slowed only after the bell shows 1, so the startup poll is not held back. Only the
        // counter-reset write is still pending when the user leaves.
        TestApp.backend("config", "{\"slow\":\"POST .*/batchWrites\"}");
        openNotifications(main);
        click(view(main, R.id.backArrow));
        assertTrue(screen(main) instanceof SettingsFragment);
        // Running three seconds lets the delayed reply arrive after the list is gone. The test
        // passes if nothing throws in that time.
        TestApp.runFor(3000);
    }

    @Test
    public void aHundredUnreadNotificationsShowAs99PlusOnTheBell() throws Exception {
        // Signs in without the UI so the backend can be written before any activity starts.
        TestApp.signIn("user@example.com", "secret123");
        // 99 copies of the seed's one unread notification.
        JsonObject unread = ProxyRedirectApiService.getDatabaseService().getDocument(TestApp.idToken(), "notifications", "n-unread").execute().body();
        // Each write uses its own id, so the 99 sets add documents instead of overwriting one.
        // With the original unread notification that makes 100.
        BatchWriteRequestBody writes = new BatchWriteRequestBody();
        for (int i = 0; i < 99; i++) writes.addJsonObjectWrite("notifications", "n-many-" + i, "set", unread);
        assertTrue(ProxyRedirectApiService.getDatabaseService().batchWrites(TestApp.idToken(), writes).execute().isSuccessful());
        // Started only after the writes succeed, so the first poll already counts all 100. The
        // bell caps anything above 99 as "99+".
        MainActivity main = TestApp.fromSplash();
        TestApp.waitUntil("the bell's count", () -> text(main, R.id.notification_value).equals("99+"));
    }

    // ---- avatar

    /** The device's MediaStore: one image, id 7, whose bytes the content resolver serves. */
    public static class Images extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // Every query, whatever its projection or selection, returns one row with only the _ID
            // column set to 7. The test registers the image bytes under that same id.
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media._ID});
            cursor.addRow(new Object[]{7L});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            // Reports PNG for any uri, which matches the bytes produced by png.
            return "image/png";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Read-only: inserts return null, and deletes and updates report zero rows.
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /**
     * Fills a 40×30 bitmap with one colour and encodes it as PNG. The same colour gives the same
     * bytes, so uploads can be compared byte for byte after a round trip.
     */
    private static byte[] png(int color) {
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    /** Settings, change avatar, the gallery's only image, the cropper: returns the cropped file. */
    private static File pickAndCropAnImage(MainActivity main) {
        // Registered under the MediaStore authority, so the gallery's image query sees exactly one
        // image.
        Robolectric.setupContentProvider(Images.class, MediaStore.AUTHORITY);
        byte[] image = png(Color.RED);
        // The uri is EXTERNAL_CONTENT_URI with 7 appended, the id the provider returns. The
        // supplier builds a fresh stream on each open, so every read starts at the first byte.
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerInputStreamSupplier(
                ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 7), () -> new ByteArrayInputStream(image));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        click(view(main, R.id.avatar));
        click(view(main, R.id.change_avatar));
        RecyclerView grid = main.findViewById(R.id.listView);
        // The gallery fills its grid from a background query, so the test waits for its single
        // item.
        TestApp.waitUntil("the gallery", () -> grid.getAdapter() != null && grid.getAdapter().getItemCount() == 1);
        click(row(grid, 0));

        // The gallery starts the cropper for a result. The test builds that activity from the same
        // intent, since the main activity's launch does not create it here.
        Intent toCropper = shadowOf(main).getNextStartedActivityForResult().intent;
        CropImageActivity cropper = Robolectric.buildActivity(CropImageActivity.class, toCropper).setup().get();
        // The first Button in the cropper's view tree is the one that confirms the crop.
        click(button(cropper.getWindow().getDecorView()));
        assertEquals(Activity.RESULT_OK, shadowOf(cropper).getResultCode());
        Intent result = shadowOf(cropper).getResultIntent();
        // Hands the cropper's result to the main activity as the system would. Idling then lets
        // the main activity handle it and begin the upload.
        shadowOf(main).receiveResult(toCropper, Activity.RESULT_OK, result);
        TestApp.idle();
        // The result uri is a file uri whose path names the cropped image on disk.
        return new File(result.getData().getPath());
    }

    private static Button button(View v) {
        // Depth-first search: the view itself if it is a Button, otherwise the first Button found
        // among its children in order, and null if there is none. The instanceof test in the loop
        // condition stops the search at leaf views.
        if (v instanceof Button) return (Button) v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            Button b = button(((ViewGroup) v).getChildAt(i));
            if (b != null) return b;
        }
        return null;
    }

    private static byte[] get(String url) throws Exception {
        // Reads the whole response body. Try-with-resources closes the stream even when the read
        // throws.
        try (InputStream in = new URL(url).openStream()) {
            return in.readAllBytes();
        }
    }

    /** The picked image is red (the seed's avatar is purple); the JPEG crop keeps it nearly so. */
    private static boolean isRed(ImageView v) {
        // False while the view holds no bitmap drawable, such as a placeholder, so a waitUntil
        // around it keeps polling.
        if (!(v.getDrawable() instanceof BitmapDrawable)) return false;
        Bitmap b = ((BitmapDrawable) v.getDrawable()).getBitmap();
        // Samples the centre pixel. Pure red is (255, 0, 0); the limits of 240 and 16 allow for
        // drift from JPEG compression.
        int pixel = b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
        return Color.red(pixel) > 240 && Color.green(pixel) < 16 && Color.blue(pixel) < 16;
    }

    @Test
    public void aPickedImageIsCroppedUploadedSavedOnTheUserAndShownInTheToolbar() throws Exception {
        MainActivity main = start();
        File cropped = pickAndCropAnImage(main);
        TestApp.waitUntil("back in settings", () -> screen(main) instanceof SettingsFragment);
        TestApp.waitUntil("the new avatar in the toolbar", () -> isRed((ImageView) view(main, R.id.avatar)));

        AtomicReference<DeepHowUser> saved = new AtomicReference<>();
        // Fetches the user document again from the backend instead of using the cached user, so
        // the check covers what was saved.
        DeepHowApplication.getCommunicationsManager().getUserData(new UserDataNetworkCallback() {
            @Override
            public void onSuccess(DeepHowUser user, HashMap<String, String> roles) {
                saved.set(user);
            }

            @Override
            public void onFailed(String error) {
            }
        });
        TestApp.waitUntil("the user document", () -> saved.get() != null);
        // The saved URL ends with the organisation and the user id, so each user's avatar has its
        // own path.
        assertEquals("https://dh-avatars.oss.proxy.example/org1/images/avatars/uid-user", saved.get().getAvatar());
        // Downloads the saved avatar and compares it with the cropped file, so the upload must
        // have stored the file unchanged.
        assertArrayEquals(Files.readAllBytes(cropped.toPath()), get(saved.get().getAvatar()));
    }

    @Test
    public void aFailedUploadShowsTheErrorAndStaysInTheGallery() {
        // Failing the token request makes the upload fail after the crop.
        TestApp.backend("config", "{\"fail\":\"POST .*/secret/ali/sts/token\"}");
        MainActivity main = start();
        pickAndCropAnImage(main);
        TestApp.waitUntil("the error", () -> main.getString(R.string.updating_avatar_error).equals(ShadowToast.getTextOfLatestToast()));
        // On failure the screen stays in the gallery with its progress overlay hidden, so the user
        // can pick again.
        assertTrue(screen(main) instanceof GalleryFragment);
        assertEquals(View.GONE, view(main, R.id.galleryProgressBarContainer).getVisibility());
    }

    /** Issue 21 (20): the user leaves the gallery before its image query has run. */
    @Test
    public void leavingTheGalleryBeforeItsImagesAreReadIsQuiet() {
        MainActivity main = start();
        // AsyncTasks queue on this paused executor until runAll, so the gallery's image query has
        // not run when cancel is tapped.
        PausedExecutorService background = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(background);
        Robolectric.setupContentProvider(Images.class, MediaStore.AUTHORITY);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        click(view(main, R.id.avatar));
        click(view(main, R.id.change_avatar));
        click(view(main, R.id.cancel));
        assertTrue(screen(main) instanceof SettingsFragment);
        // Runs the query after the gallery has closed, then idles so its result is delivered. The
        // test passes if that throws nothing.
        background.runAll();
        TestApp.idle();
    }

    /**
     * Writes the bytes to a temp file and uploads it for the given user. It returns the URL on
     * success, or "failed: " plus the error, so a failure shows up in the assertion instead of as
     * a timeout.
     */
    private static String upload(byte[] image, DeepHowUser user) throws Exception {
        File file = File.createTempFile("avatar", ".png");
        Files.write(file.toPath(), image);
        AtomicReference<String> url = new AtomicReference<>();
        DeepHowApplication.getCommunicationsManager().uploadImage(Uri.fromFile(file), user, new StringNetworkCallback() {
            @Override
            public void onSuccess(String result) {
                url.set(result);
            }

            @Override
            public void onFailed(String error) {
                url.set("failed: " + error);
            }
        });
        TestApp.waitUntil("the upload", () -> url.get() != null);
        return url.get();
    }

    /** Two users of one organisation change their avatars: each keeps their own image. */
    @Test
    public void anUploadLeavesAnotherUsersAvatarAlone() throws Exception {
        MainActivity main = start();
        DeepHowUser user = Helper.getUser(main);
        // A user parsed from JSON with only an id and the same organisation as the signed-in user,
        // so both uploads fall under one organisation.
        DeepHowUser colleague = new Gson().fromJson("{\"id\":\"uid-colleague\",\"organization\":\"org1\"}", DeepHowUser.class);
        String mine = upload(png(Color.RED), user);
        String theirs = upload(png(Color.BLUE), colleague);
        // Each URL still serves its own bytes, so the second upload did not overwrite the first.
        assertArrayEquals(png(Color.RED), get(mine));
        assertArrayEquals(png(Color.BLUE), get(theirs));
    }
}
