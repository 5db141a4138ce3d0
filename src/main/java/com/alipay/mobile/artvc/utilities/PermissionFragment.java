/*
 * Retained Fragment that asks the user for screen-capture consent. Each onResume starts the
 * MediaProjectionManager capture intent, and the outcome goes to the IResult callback set by the
 * host. A failure to start is reported as RESULT_CANCELED with null data. The callback must be set
 * before the fragment resumes if the host is to hear about that failure.
 */
package com.alipay.mobile.artvc.utilities;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.media.projection.MediaProjectionManager;
import android.os.Bundle;

import com.alipay.mobile.artvc.log.Log;

public class PermissionFragment extends Fragment {
    private static final String TAG = "PermissionFragment";
    /**
     * Request code attached to the capture intent; onActivityResult forwards only results that
     * carry it.
     */
    private static final int REQUEST_CODE = 0x400;
    private Activity mActivity = null;
    private IResult resultCallback = null;

    public static PermissionFragment newInstance() {
        return new PermissionFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retaining the instance keeps the callback across configuration changes. The activity is
        // stored here for the system-service lookup in onResume.
        setRetainInstance(true);
        mActivity = getActivity();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.I(TAG, "onActivityResult, requestCode = " + requestCode + ", resultCode = " + resultCode + ", data = " + data);
        Log.I(TAG, "onActivityResult, resultCallback = " + resultCallback);
        if (requestCode == REQUEST_CODE && resultCallback != null) {
            resultCallback.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        try {
            MediaProjectionManager projectionManager = (MediaProjectionManager) mActivity
                    .getSystemService(Context.MEDIA_PROJECTION_SERVICE);
            startActivityForResult(projectionManager.createScreenCaptureIntent(), REQUEST_CODE);
        }
        catch (Throwable e) {
            Log.E(TAG, "start failed, " + e.getMessage());

            if (resultCallback != null) {
                resultCallback.onActivityResult(REQUEST_CODE, Activity.RESULT_CANCELED, null);
            }
        }
    }

    public void setResultCallback(IResult resultCallback) {
        this.resultCallback = resultCallback;
    }

    public interface IResult {
        void onActivityResult(final int requestCode, final int resultCode, final Intent data);
        void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);
    }
}
