package com.alipay.mobile.artvc.client;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.os.Build;
import android.os.Process;

import com.alipay.mobile.artvc.log.Log;
import com.alipay.mobile.artvc.utilities.HandlerWrapper;

import java.util.HashSet;
import java.util.Set;

/**
 * Call audio routing: while started, the audio manager is in communication mode with audio focus,
 * and the output goes to a bluetooth headset, else a wired headset, else the default device
 * (speaker phone or earpiece). Routing work runs on the handler given to create().
 */
public class AppRTCAudioManager {
    private static final String TAG = "AppRTCAudioManager";

    /**
     * The ordinal is sent to the listener and the server as the playout mode (0 speaker phone,
     * 1 wired headset, 2 earpiece, 3 bluetooth, 4 none), so the order must not change.
     */
    public enum AudioDevice { SPEAKER_PHONE, WIRED_HEADSET, EARPIECE, BLUETOOTH, NONE }

    public interface AudioManagerEvents {
        // Called on start and each time the selected device changes.
        void onAudioDeviceChanged(AudioDevice selectedAudioDevice, Set<AudioDevice> availableAudioDevices);
    }

    private final Context context;
    private final HandlerWrapper handler;
    private final AudioManager audioManager;
    private AudioManagerEvents events;
    private boolean running = false;
    private int savedAudioMode;
    private boolean savedIsSpeakerPhoneOn;
    private boolean savedIsMicrophoneMute;
    private AudioDevice defaultAudioDevice = AudioDevice.SPEAKER_PHONE;
    private AudioDevice selectedAudioDevice = AudioDevice.NONE;
    private final Set<AudioDevice> audioDevices = new HashSet<>();
    private boolean hasWiredHeadset = false;
    private boolean hasBluetoothHeadset = false;

    private final AudioManager.OnAudioFocusChangeListener audioFocusChangeListener = new AudioManager.OnAudioFocusChangeListener() {
        @Override
        public void onAudioFocusChange(int focusChange) {
            Log.I(TAG, "onAudioFocusChange, focusChange = " + focusChange);
        }
    };

    // Headset plug and bluetooth headset connection changes; the plug intent is sticky, so
    // registering delivers the current wired state at once.
    private final BroadcastReceiver headsetReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (AudioManager.ACTION_HEADSET_PLUG.equals(intent.getAction())) {
                hasWiredHeadset = intent.getIntExtra("state", 0) == 1;
            } else {
                hasBluetoothHeadset = intent.getIntExtra(BluetoothProfile.EXTRA_STATE, BluetoothProfile.STATE_DISCONNECTED) == BluetoothProfile.STATE_CONNECTED;
            }
            Log.I(TAG, "headset change, wired = " + hasWiredHeadset + ", bluetooth = " + hasBluetoothHeadset);
            updateAudioDeviceState();
        }
    };

    private AppRTCAudioManager(Context context, HandlerWrapper handler) {
        this.context = context;
        this.handler = handler;
        this.audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }

    public static AppRTCAudioManager create(Context context, HandlerWrapper handler) {
        return new AppRTCAudioManager(context, handler);
    }

    /**
     * Sets the default device before start() without routing; start() applies it.
     */
    public void setExpectedAudioDevice(AudioDevice device) {
        Log.I(TAG, "setExpectedAudioDevice, device = " + device);
        defaultAudioDevice = checkDefaultDevice(device);
    }

    /**
     * The device used when no headset is present. While started, the route is re-chosen on the
     * handler's thread.
     */
    public void setDefaultAudioDevice(AudioDevice device) {
        Log.I(TAG, "setDefaultAudioDevice, device = " + device);
        defaultAudioDevice = checkDefaultDevice(device);
        handler.post(new Runnable() {
            @Override
            public void run() {
                updateAudioDeviceState();
            }
        });
    }

    // Only the speaker phone and the earpiece can be default; a device without telephony has no
    // earpiece, so it gets the speaker phone.
    private AudioDevice checkDefaultDevice(AudioDevice device) {
        if (device == AudioDevice.EARPIECE && context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY)) {
            return AudioDevice.EARPIECE;
        }
        return AudioDevice.SPEAKER_PHONE;
    }

    public void start(AudioManagerEvents audioManagerEvents) {
        Log.I(TAG, "start, running = " + running);
        if (running) {
            return;
        }
        running = true;
        events = audioManagerEvents;
        savedAudioMode = audioManager.getMode();
        savedIsSpeakerPhoneOn = audioManager.isSpeakerphoneOn();
        savedIsMicrophoneMute = audioManager.isMicrophoneMute();
        audioManager.requestAudioFocus(audioFocusChangeListener, AudioManager.STREAM_VOICE_CALL, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
        audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
        audioManager.setMicrophoneMute(false);
        hasBluetoothHeadset = isBluetoothHeadsetConnected();
        IntentFilter filter = new IntentFilter(AudioManager.ACTION_HEADSET_PLUG);
        filter.addAction(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED);
        context.registerReceiver(headsetReceiver, filter, null, handler.getHandler());
        updateAudioDeviceState();
    }

    public void stop() {
        Log.I(TAG, "stop, running = " + running);
        if (!running) {
            return;
        }
        running = false;
        context.unregisterReceiver(headsetReceiver);
        if (selectedAudioDevice == AudioDevice.BLUETOOTH) {
            setBluetoothSco(false);
        }
        audioManager.setSpeakerphoneOn(savedIsSpeakerPhoneOn);
        audioManager.setMicrophoneMute(savedIsMicrophoneMute);
        audioManager.setMode(savedAudioMode);
        audioManager.abandonAudioFocus(audioFocusChangeListener);
        selectedAudioDevice = AudioDevice.NONE;
        events = null;
    }

    public AudioManager getAudioManager() {
        return audioManager;
    }

    public String getSpeakerPhoneState() {
        return String.valueOf(audioManager.isSpeakerphoneOn());
    }

    // Reading the bluetooth state needs BLUETOOTH_CONNECT from Android 12 (BLUETOOTH before).
    private boolean isBluetoothHeadsetConnected() {
        String permission = Build.VERSION.SDK_INT >= 31 ? "android.permission.BLUETOOTH_CONNECT" : "android.permission.BLUETOOTH";
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        return adapter != null
                && context.checkPermission(permission, Process.myPid(), Process.myUid()) == PackageManager.PERMISSION_GRANTED
                && adapter.getProfileConnectionState(BluetoothProfile.HEADSET) == BluetoothProfile.STATE_CONNECTED;
    }

    private void setBluetoothSco(boolean on) {
        if (on) {
            audioManager.startBluetoothSco();
        } else {
            audioManager.stopBluetoothSco();
        }
        audioManager.setBluetoothScoOn(on);
    }

    // Chooses by priority: bluetooth headset, wired headset, then the default device.
    private void updateAudioDeviceState() {
        if (!running) {
            return;
        }
        audioDevices.clear();
        if (hasBluetoothHeadset) {
            audioDevices.add(AudioDevice.BLUETOOTH);
        }
        if (hasWiredHeadset) {
            audioDevices.add(AudioDevice.WIRED_HEADSET);
        }
        audioDevices.add(AudioDevice.SPEAKER_PHONE);
        if (context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY)) {
            audioDevices.add(AudioDevice.EARPIECE);
        }
        AudioDevice device = hasBluetoothHeadset ? AudioDevice.BLUETOOTH
                : hasWiredHeadset ? AudioDevice.WIRED_HEADSET : defaultAudioDevice;
        if (device == selectedAudioDevice) {
            return;
        }
        Log.I(TAG, "audio device " + selectedAudioDevice + " -> " + device + ", available = " + audioDevices);
        if (selectedAudioDevice == AudioDevice.BLUETOOTH) {
            setBluetoothSco(false);
        }
        if (device == AudioDevice.BLUETOOTH) {
            setBluetoothSco(true);
        }
        audioManager.setSpeakerphoneOn(device == AudioDevice.SPEAKER_PHONE);
        selectedAudioDevice = device;
        if (events != null) {
            events.onAudioDeviceChanged(selectedAudioDevice, new HashSet<>(audioDevices));
        }
    }
}
