/*
 * Drives the QR scanner end to end under Robolectric: MainActivity's scan button opens
 * ScanningQRActivity, and the helpers reach the camera inside the scanner view by reflection and
 * start its preview through a proxied surface holder. showCode then feeds a made-up NV21 frame
 * holding a ZXing-encoded code through the camera shadow's preview callback. The tests check which
 * activity the scanner starts, which toasts it shows and whether it finishes. setUp registers a
 * back camera before each test. camera() must run before showCode, because showCode reads the
 * preview size that the started camera reports.
 */
package com.fenvano;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.widget.FrameLayout;

import com.fenvano.activities.MainActivity;
import com.fenvano.activities.ScanningQRActivity;
import com.fenvano.activities.VideoPlayerActivity;
import com.fenvano.models.WorkflowVideo;
import com.fenvano.util.CustomScannerView;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import me.dm7.barcodescanner.core.BarcodeScannerView;
import me.dm7.barcodescanner.core.CameraPreview;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.parceler.Parcels;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.Arrays;

/** Issue 10: scan a QR code to open a workflow, from a signed-in start on the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ScanQrTest {

    @Before
    public void setUp() {
        TestApp.resetBackend();
        // The device has a back camera.
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        // Registers the camera as id 0 in the shadow's list, where the scanner can look it up when
        // it opens a camera.
        ShadowCamera.addCameraInfo(0, back);
    }

    @After
    public void tearDown() {
        TestApp.closeWindows();
    }

    private static ScanningQRActivity openScanner(MainActivity main) {
        // Granted before the click so MainActivity's permission check passes and it starts the
        // scanner directly; the denied-permission test leaves it ungranted.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        main.findViewById(R.id.scan_qr).performClick();
        TestApp.idle();
        return TestApp.follow(main, ScanningQRActivity.class);
    }

    private static BarcodeScannerView scannerView(ScanningQRActivity scanner) {
        // The scanner view is taken as the container's first child; the cast fails the test if
        // anything else sits there.
        return (BarcodeScannerView) ((FrameLayout) scanner.findViewById(R.id.scanner_container)).getChildAt(0);
    }

    /**
     * The camera the scanner opened (the device, which Robolectric's camera shadow stands for), once the
     * system has given the preview its surface, as Android does when the preview view is laid out.
     */
    private static Camera camera(ScanningQRActivity scanner) {
        BarcodeScannerView view = scannerView(scanner);
        // mPreview is set only once the scanner has set up its camera, so this polls until it
        // appears instead of reading it at once.
        TestApp.waitUntil("camera", () -> field(view, BarcodeScannerView.class, "mPreview") != null);
        CameraPreview preview = (CameraPreview) field(view, BarcodeScannerView.class, "mPreview");
        Surface surface = new Surface(new SurfaceTexture(0));
        // The proxy answers getSurface with a real Surface backed by a SurfaceTexture and forwards
        // every other call to the preview's own holder, so the camera is handed a usable surface.
        SurfaceHolder system = (SurfaceHolder) Proxy.newProxyInstance(SurfaceHolder.class.getClassLoader(), new Class<?>[]{SurfaceHolder.class},
                (proxy, method, args) -> method.getName().equals("getSurface") ? surface : method.invoke(preview.getHolder(), args));
        // The preview resizes itself to the camera's picture; Android then reports the new surface size.
        preview.surfaceChanged(system, PixelFormat.RGBA_8888, preview.getWidth(), preview.getHeight());
        TestApp.idle();
        // The idle in between lets the resize from the first call be laid out, so this second call
        // carries the preview's new width and height.
        preview.surfaceChanged(system, PixelFormat.RGBA_8888, preview.getWidth(), preview.getHeight());
        // mCamera is looked up on the wrapper's runtime class, hence the null type.
        Camera camera = (Camera) field(field(view, BarcodeScannerView.class, "mCameraWrapper"), null, "mCamera");
        assertTrue(shadowOf(camera).isPreviewing());
        return camera;
    }

    private static Object field(Object of, Class<?> type, String name) {
        // Returning null for a null object lets chained lookups and waitUntil conditions run
        // safely before the scanner has built its parts.
        if (of == null) return null;
        try {
            // With no declaring type given, only fields declared directly on the object's runtime
            // class are found, not inherited ones.
            Field f = (type != null ? type : of.getClass()).getDeclaredField(name);
            f.setAccessible(true);
            return f.get(of);
        } catch (ReflectiveOperationException e) {
            // Wrapped so that a misspelled or absent field fails the test as an assertion.
            throw new AssertionError(e);
        }
    }

    /**
     * Holds the code in the finder: one NV21 preview frame with the QR code inside the part of the picture
     * under the finder (CustomScannerView's framing rect, mapped to the picture by the scanner).
     */
    private static void showCode(ScanningQRActivity scanner, Camera camera, String code) throws Exception {
        Camera.Size size = camera.getParameters().getPreviewSize();
        int w = size.width, h = size.height;
        Rect finder = scannerView(scanner).getFramingRectInPreview(w, h);
        // Shrunk to nine tenths of the finder's shorter side to leave a margin; for a 600 by 400
        // finder, side is 400 * 9 / 10 = 360.
        int side = Math.min(finder.width(), finder.height()) * 9 / 10;
        BitMatrix qr = new QRCodeWriter().encode(code, BarcodeFormat.QR_CODE, side, side);
        // NV21 has a full luma plane of w*h bytes followed by interleaved chroma of w*h/2 bytes;
        // for 640 by 480 that is 307200 + 153600 = 460800 bytes.
        byte[] frame = new byte[w * h * 3 / 2];
        Arrays.fill(frame, 0, w * h, (byte) 235);
        // Every chroma byte gets the mid value 128, so the frame carries no colour.
        Arrays.fill(frame, w * h, frame.length, (byte) 128);
        // Each dark module is written with a lower luma value than the background, offset by
        // side/2 from the finder's centre so the code sits centred under the finder; the row index
        // is multiplied by the row width w.
        for (int y = 0; y < side; y++)
            for (int x = 0; x < side; x++)
                if (qr.get(x, y)) frame[(finder.centerY() - side / 2 + y) * w + finder.centerX() - side / 2 + x] = 16;
        // Delivers the frame to the preview callback the scanner registered, as the camera would.
        shadowOf(camera).invokePreviewCallback(frame);
    }

    @Test
    public void scanningAKnownCodeOpensItsWorkflowInThePlayer() throws Exception {
        MainActivity main = TestApp.startSignedIn();
        ScanningQRActivity scanner = openScanner(main);
        Camera camera = camera(scanner);
        // Confirms the finder is a CustomScannerView, whose framing rect showCode places the code
        // under.
        assertTrue(field(scannerView(scanner), BarcodeScannerView.class, "mViewFinderView") instanceof CustomScannerView);

        showCode(scanner, camera, "QR-PUMP-01");
        // Decoding and looking up the code finish later, so this waits for the start instead of
        // checking once.
        TestApp.waitUntil("player", () -> shadowOf(scanner).peekNextStartedActivity() != null);
        Intent player = shadowOf(scanner).getNextStartedActivity();
        assertEquals(VideoPlayerActivity.class.getName(), player.getComponent().getClassName());
        // QR-PUMP-01 must resolve to workflow wf-pump in the backend's data; the workflow travels
        // as a Parceler-wrapped extra under VIDEO_KEY.
        assertEquals("wf-pump", ((WorkflowVideo) Parcels.unwrap(player.getParcelableExtra("VIDEO_KEY"))).getId());
        assertTrue(scanner.isFinishing());
    }

    @Test
    public void anUnknownCodeIsReportedAndScanningGoesOn() throws Exception {
        MainActivity main = TestApp.startSignedIn();
        ScanningQRActivity scanner = openScanner(main);
        Camera camera = camera(scanner);

        showCode(scanner, camera, "QR-UNKNOWN-99");
        TestApp.waitUntil("unknown code message", () -> scanner.getString(R.string.qr_code_unknown).equals(ShadowToast.getTextOfLatestToast()));
        // Nothing started and the scanner still open: an unknown code leaves it running.
        assertNull(shadowOf(scanner).peekNextStartedActivity());
        assertFalse(scanner.isFinishing());

        // A second frame on the same camera must still be decoded, which shows that scanning
        // resumed after the unknown code.
        showCode(scanner, camera, "QR-VALVE-02");
        TestApp.waitUntil("player", () -> shadowOf(scanner).peekNextStartedActivity() != null);
        assertEquals("wf-valve", ((WorkflowVideo) Parcels.unwrap(shadowOf(scanner).getNextStartedActivity().getParcelableExtra("VIDEO_KEY"))).getId());
    }

    @Test
    public void aDeniedCameraPermissionAsksForItAndStaysOnMain() {
        MainActivity main = TestApp.startSignedIn();
        // No grantPermissions call here, so the click has to ask for CAMERA instead of opening the
        // scanner.
        main.findViewById(R.id.scan_qr).performClick();
        TestApp.idle();

        ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        assertEquals(Manifest.permission.CAMERA, request.requestedPermissions[0]);
        // Answers the recorded request as a denial, reusing its request code so MainActivity's
        // handler matches it.
        main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        TestApp.idle();
        assertEquals(main.getString(R.string.grant_qr_permission), ShadowToast.getTextOfLatestToast());
        // Only the system's permission dialog was started.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(main).getNextStartedActivity().getAction());
        assertNull(shadowOf(main).getNextStartedActivity());
    }
}
