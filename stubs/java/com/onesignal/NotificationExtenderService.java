// Stand-in for OneSignal 3.x's NotificationExtenderService (OneSignal 3.x cannot run here): a plain
// Service. Each start Intent carries one push as the string extra "json_payload", a JSON object
// with OneSignal's keys: "title", "alert" (the text), "bicon" (big picture URL) and "custom"
// (object or JSON text) whose "a" object is the additional data. It is turned into a payload and
// handed to onNotificationProcessing on the caller's thread. A push the subclass does not handle
// (false) is dropped: the stand-in shows no notification of its own.
package com.onesignal;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class NotificationExtenderService extends Service {

    protected abstract boolean onNotificationProcessing(OSNotificationReceivedResult receivedResult);

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String json = intent == null ? null : intent.getStringExtra("json_payload");
        if (json != null) {
            try {
                JSONObject push = new JSONObject(json);
                OSNotificationPayload payload = new OSNotificationPayload();
                payload.title = push.optString("title", null);
                payload.body = push.optString("alert", null);
                payload.bigPicture = push.optString("bicon", null);
                Object custom = push.opt("custom");
                if (custom instanceof String) custom = new JSONObject((String) custom);
                if (custom instanceof JSONObject) payload.additionalData = ((JSONObject) custom).optJSONObject("a");
                OSNotificationReceivedResult result = new OSNotificationReceivedResult();
                result.payload = payload;
                // The returned flag is ignored; in OneSignal 3.x, false makes the SDK build and
                // show the notification itself.
                onNotificationProcessing(result);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
