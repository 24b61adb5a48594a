/*
 * Shows a camera preview with a custom view finder and turns a decoded QR text into a workflow to
 * play. The text goes to the communications manager's redirect lookup, and the returned id goes to
 * a workflow fetch. The fetched video opens in VideoPlayerActivity and this screen finishes.
 * Camera use follows the lifecycle: onResume registers the handler and starts the camera, and
 * onPause stops it. A failure at either network step hides the progress bar, shows a toast and
 * resumes the preview.
 */
package com.fenvano.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.fenvano.R;
import com.fenvano.base.BaseActivity;
import com.fenvano.listeners.network.StringNetworkCallback;
import com.fenvano.listeners.network.WorkflowNetworkCallback;
import com.fenvano.models.WorkflowVideo;
import com.fenvano.util.CustomScannerView;
import com.fenvano.util.DeepHowApplication;
import com.google.zxing.Result;

import me.dm7.barcodescanner.core.IViewFinder;
import me.dm7.barcodescanner.zxing.ZXingScannerView;

import org.parceler.Parcels;

/**
 * Camera scanner for workflow QR codes. A code is looked up in its redirect document, and the
 * workflow it names opens in the player. An unknown code is reported and scanning goes on.
 * MainActivity starts this only once the camera permission is granted.
 */
public class ScanningQRActivity extends BaseActivity implements ZXingScannerView.ResultHandler {

    private static final String TAG = ScanningQRActivity.class.getSimpleName();

    @BindView(R.id.scanner_container)
    FrameLayout scannerContainer;
    @BindView(R.id.close)
    ImageView close;
    @BindView(R.id.progress)
    ProgressBar progress;

    /**
     * Created in onCreate, so onResume and onPause depend on onCreate having run first.
     */
    private ZXingScannerView scannerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scanning_qr);
        ButterKnife.bind(this);

        // The app's own view finder replaces the library's default one.
        scannerView = new ZXingScannerView(this) {
            @Override
            protected IViewFinder createViewFinderView(Context context) {
                return new CustomScannerView(context);
            }
        };
        // The scanner view is built in code, so it is added to the inflated container here.
        scannerContainer.addView(scannerView);

        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The handler is set before startCamera so that the first decoded frame already has a
        // receiver.
        scannerView.setResultHandler(this);
        scannerView.startCamera();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Releases the camera while the screen is hidden. onResume opens it again.
        scannerView.stopCamera();
    }

    /**
     * The scanner stops after a result until resumeCameraPreview is called.
     */
    @Override
    public void handleResult(Result result) {
        // The progress bar stays visible until showUnknownCode hides it, or until the activity
        // finishes after a successful fetch.
        progress.setVisibility(View.VISIBLE);
        DeepHowApplication.getCommunicationsManager().getRedirectInfo(result.getText(), null, new StringNetworkCallback() {
            @Override
            public void onSuccess(String workflowId) {
                getWorkflow(workflowId);
            }

            @Override
            public void onFailed(String error) {
                Log.d(TAG, "Redirect Request: " + error);
                showUnknownCode();
            }
        });
    }

    /**
     * The second network step, reached only after the redirect lookup has succeeded.
     */
    private void getWorkflow(String workflowId) {
        DeepHowApplication.getCommunicationsManager().getWorkflow(workflowId, new WorkflowNetworkCallback() {
            @Override
            public void onSuccess(WorkflowVideo video) {
                Intent intent = new Intent(ScanningQRActivity.this, VideoPlayerActivity.class);
                // Parcels.wrap lets the model travel inside the intent under the VIDEO_KEY extra.
                intent.putExtra("VIDEO_KEY", Parcels.wrap(video));
                startActivity(intent);
                // Finishing removes the scanner from the back stack, so Back from the player does
                // not reopen the camera.
                finish();
            }

            @Override
            public void onFailed(String error) {
                Log.d(TAG, "Workflow Request: " + error);
                showUnknownCode();
            }
        });
    }

    /**
     * The shared failure path of both requests.
     */
    private void showUnknownCode() {
        progress.setVisibility(View.GONE);
        Toast.makeText(this, R.string.qr_code_unknown, Toast.LENGTH_LONG).show();
        // Without this call the scanner stays stopped after handleResult and reads no further
        // codes.
        scannerView.resumeCameraPreview(this);
    }
}
