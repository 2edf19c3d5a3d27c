/*
 * Turns each incoming push into a custom notification. onNotificationProcessing copies the title,
 * body, image link and extra data into instance fields, and showNotification builds and posts the
 * notification from those fields. A tap either opens an external link or starts SplashActivity
 * with the category extras. A big picture, when given, is downloaded synchronously while the
 * notification is being built.
 */
package com.ixmedex.utils;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.ixmedex.marathiphotostatus.R;
import com.ixmedex.marathiphotostatus.SplashActivity;
import com.onesignal.NotificationExtenderService;
import com.onesignal.OSNotificationPayload;
import com.onesignal.OSNotificationReceivedResult;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class NotificationExtenderExample extends NotificationExtenderService {

    String bigPictureUrl,contentText,contentTitle,categoryId, categoryName, externalLink;
    private NotificationManager notificationManager;
    private String channelId = "hdwall_ch_1";

    /**
     * Blocking fetch that returns null on an I/O error; decodeStream also yields null for data it
     * cannot decode, so callers get null in both cases.
     */
    public static Bitmap downloadBitmap(String url) {
        try {
            URL imageUrl = new URL(url);
            HttpURLConnection connection = (HttpURLConnection) imageUrl.openConnection();
            connection.setDoInput(true);
            connection.connect();
            try (InputStream input = connection.getInputStream()) {
                return BitmapFactory.decodeStream(input);
            } finally {
                connection.disconnect();
            }
        } catch (IOException e) {
            return null;
        }
    }

    private int getAccentColor() {
        return 4149685;
    }

    /**
     * Returns the small-icon resource and, on Lollipop and later, also sets the builder's accent
     * color as a side effect, which is why it takes the builder.
     */
    private int applyIcon(NotificationCompat.Builder notificationBuilder){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            notificationBuilder.setColor(getAccentColor());
            return R.drawable.ic_notification;
        } else {
            return R.mipmap.app_icon;
        }
    }

    private void showNotification(){

        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        Intent intent ;
        // Example: cat_id "0" with external_link "false" or blank falls to the else branch and
        // opens SplashActivity with cid "0"; only a real link with cat_id "0" opens it in a
        // viewer.
        if ("0".equals(categoryId) && externalLink != null && !externalLink.equals("false") && !externalLink.trim().isEmpty()){
            intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(externalLink));
        }
        else {
            intent = new Intent(this, SplashActivity.class);
            intent.putExtra("cid", categoryId);
            intent.putExtra("cname", categoryName);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            CharSequence name = "HDWall Channel";
            int importance = NotificationManager.IMPORTANCE_HIGH;

            // Creating a channel again with the same id on each push does not add a second
            // channel.
            NotificationChannel mChannel = new NotificationChannel(channelId, name, importance);
            notificationManager.createNotificationChannel(mChannel);
        }

        // Request code 0 with FLAG_UPDATE_CURRENT reuses the pending intent and replaces its
        // extras with this push's values.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        Uri notificationSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this);
        notificationBuilder.setAutoCancel(true);
        notificationBuilder.setSound(notificationSound);
        notificationBuilder.setChannelId(channelId);
        notificationBuilder.setLights(Color.RED, 800, 800);

        notificationBuilder.setSmallIcon(applyIcon(notificationBuilder));

        notificationBuilder.setContentText(contentText);
        notificationBuilder.setContentTitle(contentTitle);

        if (bigPictureUrl != null) {
            NotificationCompat.BigPictureStyle bigPictureStyle = new NotificationCompat.BigPictureStyle();
            bigPictureStyle.bigPicture(downloadBitmap(bigPictureUrl));
            bigPictureStyle.setBigContentTitle(contentTitle);
            notificationBuilder.setStyle(bigPictureStyle);
        } else {
            notificationBuilder.setTicker(contentTitle);
        }
        notificationBuilder.setContentIntent(pendingIntent);

        // The fixed id 1 makes each new push replace the previous notification rather than stack
        // beside it.
        notificationManager.notify(1, notificationBuilder.build());

    }


    @Override
    protected boolean onNotificationProcessing(OSNotificationReceivedResult notificationReceivedEvent) {

        OSNotificationPayload notification = notificationReceivedEvent.payload;

        contentText = notification.body;
        contentTitle = notification.title;
        bigPictureUrl = notification.bigPicture;

        // a key this push lacks must not keep the previous push's value
        categoryId = categoryName = externalLink = null;
        try {
            // getString throws when a key is absent, so keys after a missing one stay null; a null
            // additionalData also lands in the catch.
            categoryId = notification.additionalData.getString("cat_id");
            categoryName = notification.additionalData.getString("cat_name");
            externalLink = notification.additionalData.getString("external_link");
        } catch (Exception e) {
            e.printStackTrace();
        }

        showNotification();

        // Returning true tells the service that the notification was handled here, so it does not
        // display its own.
        return true;
    }
}
