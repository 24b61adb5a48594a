// A small working replacement for RxPermissions' headless fragment (com.tbruyelle.rxpermissions2),
// written from this app's calls.
package com.tbruyelle.rxpermissions2;

import android.content.pm.PackageManager;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;

/**
 * Has no view; it only receives the permission answer for its activity.
 */
public class RxPermissionsFragment extends Fragment {

    private static final int PERMISSIONS_REQUEST_CODE = 42;

    private ObservableEmitter<Boolean> emitter;

    /**
     * Asks on subscribe, after the emitter is set, so even an answer given at once is delivered.
     */
    Observable<Boolean> request(String[] permissions) {
        return Observable.create(emitter -> {
            this.emitter = emitter;
            requestPermissions(permissions, PERMISSIONS_REQUEST_CODE);
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode != PERMISSIONS_REQUEST_CODE || emitter == null) {
            return;
        }
        // An empty answer (the request was interrupted) counts as denied.
        boolean granted = grantResults.length > 0;
        for (int grantResult : grantResults) {
            if (grantResult != PackageManager.PERMISSION_GRANTED) {
                granted = false;
            }
        }
        ObservableEmitter<Boolean> answered = emitter;
        emitter = null;
        answered.onNext(granted);
        answered.onComplete();
    }
}
