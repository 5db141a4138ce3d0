/*
 * Hosts the Flutter UI and connects it to native calls and notification clicks. onCreate installs
 * an MpassRtcPlugin delegate. Its create-room and join-room callbacks start
 * FloatVideoWindowService with the room details, unless that service is already running, and then
 * open CallActivity. configureFlutterEngine, which FlutterActivity runs while the activity is
 * being created, builds the "jpush" MethodChannel. onStart then reads the launch intent once,
 * parses its JSON notification payload and, after a short delay, sends it to Dart as
 * onOpenNotification. onDestroy removes the delegate only if it is still the installed one.
 */
package cn.bravetor.sljt;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import cn.sl.mpass_rtc_plugin.MpassRtcPlugin;
import cn.sl.mpass_rtc_plugin.MpassRtcPluginDelegate;

import io.flutter.embedding.android.FlutterActivity;
import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.common.MethodChannel;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Demonstrate opening a notification (click a push) Activity using jpush.
 */
public class MyFlutterActivity extends FlutterActivity {
	/**
	 * Used for the onDestroy and parse-error logs; onCreate and handleOpenClick log under the
	 * literal tag "MyFlutterActivity" instead.
	 */
	private static final String TAG = "OpenClickActivity";
	/**
	 * These keys are read from the notification JSON in handleOpenClick; a missing key yields ""
	 * for strings and 0 for rom_type.
	 */
	private static final String KEY_TITLE = "n_title";
	private static final String KEY_CONTENT = "n_content";
	private static final String KEY_EXTRAS = "n_extras";
	private static final String KEY_WHICH_PUSH_SDK = "rom_type";
	private static final String KEY_MSGID = "msg_id";


	/**
	 * This channel stays null until configureFlutterEngine runs, and onStart hands it to
	 * handleOpenClick.
	 */
	private MethodChannel channel;

	/** True once the launch intent's notification payload has been sent to Dart. */
	private boolean openClickHandled;

	/** The delegate this activity placed in MpassRtcPlugin.kDelegate. */
	private MpassRtcPluginDelegate rtcDelegate;


	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.w("MyFlutterActivity", "MyFlutterActivity onCreate");

		// kDelegate is static, so each onCreate replaces it, and the delegate keeps this activity
		// reachable until then or until this activity is destroyed. Both callbacks start the
		// floating-window service before opening CallActivity.
		MpassRtcPlugin.kDelegate = rtcDelegate = new MpassRtcPluginDelegate() {
			@Override
			public void willCreateRoom(String uid, String roomId, String bizName, String mobile, String token, String relationId, String workspaceId) {
				// Creating a room has no sub-room, so the sub-room id and token extras reach the
				// service as null.
				startService(uid, roomId, bizName, mobile, token, relationId,workspaceId,null, null);
				Intent intent = new Intent(MyFlutterActivity.this, CallActivity.class);
				startActivity(intent);
			}

			@Override
			public void willJoinRoom(String uid, String roomId, String bizName, String mobile, String token, String relationId, String workspaceId, String subRoomId, String subRoomToken) {

				// Joining a room passes the sub-room id and token through, and the service
				// receives them under pref_room_id and pref_room_token.
				startService(uid, roomId, bizName, mobile, token, relationId,workspaceId, subRoomId, subRoomToken);
				Intent intent = new Intent(MyFlutterActivity.this, CallActivity.class);
				startActivity(intent);
			}
		};
	}
	

	@Override
	protected void onDestroy() {
		Log.i(TAG, "onDestroy: ");
		// The static slot is cleared only if it still holds this activity's delegate, so
		// destroying an older instance does not wipe out a delegate that a newer instance
		// installed.
		if (MpassRtcPlugin.kDelegate == rtcDelegate) {
			MpassRtcPlugin.kDelegate = null;
		}
		rtcDelegate = null;
		super.onDestroy();
	}

	/**
	 * The service is started only when FloatVideoWindowService is not among the running services;
	 * if it is already running, this call returns and the running service keeps the extras it
	 * started with.
	 */
	void startService(String uid, String roomId, String bizName, String mobile, String token, String relationId,
						 String workspaceId, String subRoomId, String subRoomToken) {
		boolean isRunning = false;
		ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		// Integer.MAX_VALUE asks for every entry the system will return, so the class-name match
		// below sees them all.
		List<ActivityManager.RunningServiceInfo> runningServiceInfoList = manager.getRunningServices(Integer.MAX_VALUE);
		for (ActivityManager.RunningServiceInfo runningServiceInfo : runningServiceInfoList) {
			if (FloatVideoWindowService.class.getName().equals(runningServiceInfo.service.getClassName())) {
				isRunning = true;
				break;
			}
		}
		if (isRunning) {
			return;
		}
		Intent intent = new Intent(this, FloatVideoWindowService.class);
		// Each value is stored under a fixed key, and some keys do not echo the parameter name
		// (mobile goes under pref_signature_key, token under pref_sub_biz_key), so renaming a key
		// changes what the service reads.
		intent.putExtra("consultId", roomId);
		intent.putExtra("pref_custom_uid_key", uid);
		intent.putExtra("pref_biz_name_key", bizName);
		intent.putExtra("pref_signature_key", mobile);
		intent.putExtra("pref_sub_biz_key", token);
		intent.putExtra("pref_workspace_biz_key", relationId);
		intent.putExtra("pref_custom_server_key", workspaceId);
		intent.putExtra("pref_room_id", subRoomId);
		intent.putExtra("pref_room_token", subRoomToken);
		// This resolves to Context.startService(Intent), not to the nine-argument method around
		// it.
		startService(intent);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// The launch intent's payload is sent only on the first start of this activity.
		if (!openClickHandled) {
			openClickHandled = true;
			// Reads getIntent(), the intent that launched the activity.
			handleOpenClick(channel, getIntent());
		}
	}
 
	@Override
	public void configureFlutterEngine(FlutterEngine flutterEngine) {
		super.configureFlutterEngine(flutterEngine);
		// 初始化MethodChannel
		channel = new MethodChannel(flutterEngine.getDartExecutor().getBinaryMessenger(), "jpush");
	}

	/**
	 * 解析点击通知带来的数据，并转发给 Flutter 端
	 */
	private void handleOpenClick(MethodChannel notifyChannel, Intent intent) {
		String data = null;

		// A URI in the intent's data is tried first; the "JMessageExtra" string extra is used only
		// when that URI is absent or gives an empty string.
		if (intent.getData() != null) {
			data = intent.getData().toString();
			Log.w("MyFlutterActivity", "MyFlutterActivity handleOpenClick :" + data);
		}

		if (TextUtils.isEmpty(data) && intent.getExtras() != null) {
			data = intent.getExtras().getString("JMessageExtra");
		}

		// If neither source gives text, nothing is sent to Dart.
		if (TextUtils.isEmpty(data)) {
			return;
		}
		try {
			// If the text is not valid JSON, this throws JSONException, which is logged below, and
			// nothing is sent.
			JSONObject notifyJsonObj = new JSONObject(data);

			String msgId = notifyJsonObj.optString(KEY_MSGID);
			int whichPushSDK = notifyJsonObj.optInt(KEY_WHICH_PUSH_SDK);
			String title = notifyJsonObj.optString(KEY_TITLE);
			String content = notifyJsonObj.optString(KEY_CONTENT);
			String extras = notifyJsonObj.optString(KEY_EXTRAS);
			// The Handler is tied to the calling thread's Looper, which is the main thread when
			// called from onStart, so the Dart call runs there about 100 ms later; the parsed
			// fields are captured as locals.
			new Handler().postDelayed(() -> {
				String callbackKey = "onOpenNotification";
				Map<String, Object> arguments = new HashMap<String, Object>();
				Map<String, Object> notification = new HashMap<String, Object>();

				notification.put("cn.jpush.android.MSG_ID", msgId);
				notification.put("title", title);
				notification.put("cn.jpush.android.ALERT", content);
				notification.put("cn.jpush.android.EXTRA", extras);
				// Dart receives {"extras": {MSG_ID, title, ALERT, EXTRA}}, with each value taken
				// from the matching JSON field (empty if missing); rom_type is parsed but not
				// placed in the map.
				arguments.put("extras", notification);

				// This is sent without a result callback, so any reply or error from Dart is not
				// observed here.
				notifyChannel.invokeMethod(callbackKey, arguments);
			}, (100));



		} catch (JSONException e) {
			Log.w(TAG, "parse notification error");
		}
	}
}
