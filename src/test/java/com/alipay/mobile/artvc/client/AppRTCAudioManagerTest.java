package com.alipay.mobile.artvc.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Looper;

import com.alipay.mobile.artvc.client.AppRTCAudioManager.AudioDevice;
import com.alipay.mobile.artvc.utilities.HandlerWrapper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AppRTCAudioManagerTest {
    private Application app;
    private AudioManager audio;
    private AppRTCAudioManager manager;
    private final List<AudioDevice> changes = new ArrayList<>();
    private final AppRTCAudioManager.AudioManagerEvents events = (selected, available) -> changes.add(selected);

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        audio = (AudioManager) app.getSystemService(android.content.Context.AUDIO_SERVICE);
        manager = AppRTCAudioManager.create(app, new HandlerWrapper(new Handler(Looper.getMainLooper()), null));
    }

    private void broadcast(Intent intent) {
        app.sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void plugWired(boolean on) {
        broadcast(new Intent(AudioManager.ACTION_HEADSET_PLUG).putExtra("state", on ? 1 : 0));
    }

    @Test
    public void startRoutesToExpectedDeviceAndStopRestores() {
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY, true);
        audio.setMode(AudioManager.MODE_NORMAL);
        manager.setExpectedAudioDevice(AudioDevice.EARPIECE);
        manager.start(events);
        assertEquals(AudioManager.MODE_IN_COMMUNICATION, audio.getMode());
        assertEquals(List.of(AudioDevice.EARPIECE), changes);
        assertEquals("false", manager.getSpeakerPhoneState());

        manager.setDefaultAudioDevice(AudioDevice.SPEAKER_PHONE);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of(AudioDevice.EARPIECE, AudioDevice.SPEAKER_PHONE), changes);
        assertTrue(audio.isSpeakerphoneOn());

        manager.stop();
        manager.stop();
        assertEquals(AudioManager.MODE_NORMAL, audio.getMode());
        assertFalse(audio.isSpeakerphoneOn());
    }

    @Test
    public void earpieceWithoutTelephonyFallsBackToSpeaker() {
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY, false);
        manager.setExpectedAudioDevice(AudioDevice.EARPIECE);
        manager.start(events);
        assertEquals(List.of(AudioDevice.SPEAKER_PHONE), changes);
    }

    @Test
    public void headsetsTakePriorityOverDefault() {
        manager.setExpectedAudioDevice(AudioDevice.SPEAKER_PHONE);
        manager.start(events);
        plugWired(true);
        assertFalse(audio.isSpeakerphoneOn());
        broadcast(new Intent(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED)
                .putExtra(BluetoothProfile.EXTRA_STATE, BluetoothProfile.STATE_CONNECTED));
        assertTrue(audio.isBluetoothScoOn());
        broadcast(new Intent(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED)
                .putExtra(BluetoothProfile.EXTRA_STATE, BluetoothProfile.STATE_DISCONNECTED));
        assertFalse(audio.isBluetoothScoOn());
        plugWired(false);
        assertEquals(List.of(AudioDevice.SPEAKER_PHONE, AudioDevice.WIRED_HEADSET, AudioDevice.BLUETOOTH,
                AudioDevice.WIRED_HEADSET, AudioDevice.SPEAKER_PHONE), changes);
        assertTrue(audio.isSpeakerphoneOn());
    }
}
