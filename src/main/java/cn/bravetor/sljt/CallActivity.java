package cn.bravetor.sljt;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.alipay.mobile.artvc.client.ARTVCView;

/**
 * The call screen. It binds FloatVideoWindowService and stays its callViewUpdateInterface for the whole call (the
 * service calls tipTextSetHidden without a null check); minimizing moves the task back instead of finishing.
 */
public class CallActivity extends Activity implements CallViewUpdateInterface {
    private FloatVideoWindowService service;
    private boolean bound;
    private FrameLayout remoteContainer;
    private FrameLayout localContainer;
    private TextView tipText;

    private final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            service = ((FloatVideoWindowService.MyBinder) binder).getService();
            service.callViewUpdateInterface = CallActivity.this;
            service.endFloat();
            // Views the service rendered before this screen was bound.
            show(localContainer, service.localView);
            show(remoteContainer, service.remoteView);
            tipText.setVisibility(service.remoteView == null ? View.VISIBLE : View.GONE);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            service = null;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_call);
        remoteContainer = findViewById(R.id.remote_container);
        localContainer = findViewById(R.id.local_container);
        tipText = findViewById(R.id.tip_text);
        findViewById(R.id.btn_hangup).setOnClickListener(v -> stopCall());
        findViewById(R.id.btn_float).setOnClickListener(v -> minimize());
        bound = bindService(new Intent(this, FloatVideoWindowService.class), connection, BIND_AUTO_CREATE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Back from the launcher or recents while the floating window is up.
        if (service != null) {
            service.endFloat();
        }
    }

    @Override
    public void onBackPressed() {
        minimize();
    }

    /**
     * Shows the floating window and moves the call to the background; asks for the overlay permission first where
     * it is missing.
     */
    private void minimize() {
        if (service == null) {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(this)) {
            startActivity(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName())));
            return;
        }
        service.startFloat();
        moveTaskToBack(true);
    }

    private void show(FrameLayout container, View view) {
        container.removeAllViews();
        if (view == null) {
            return;
        }
        if (view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        container.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    @Override
    public void tipTextSetHidden(boolean hidden) {
        runOnUiThread(() -> tipText.setVisibility(hidden ? View.GONE : View.VISIBLE));
    }

    @Override
    public void remoteViewDidUpdate(ARTVCView view) {
        runOnUiThread(() -> show(remoteContainer, view));
    }

    @Override
    public void localViewDidUpdate(ARTVCView view) {
        runOnUiThread(() -> show(localContainer, view));
    }

    /**
     * Hang-up, or the peer left (engine event thread). Stopping the service ends the call: it reports the room for
     * destruction, leaves and destroys the engine and removes the floating window.
     */
    @Override
    public void stopCall() {
        runOnUiThread(() -> {
            unbind();
            stopService(new Intent(this, FloatVideoWindowService.class));
            finish();
        });
    }

    private void unbind() {
        if (bound) {
            bound = false;
            unbindService(connection);
        }
    }

    @Override
    protected void onDestroy() {
        // Closed without a hang-up: the call goes on in the service, which still reports to this screen until a
        // new one binds.
        unbind();
        super.onDestroy();
    }
}
