/*
 * Turns each incoming Firebase data message into a system notification. onMessageReceived takes
 * the "title" and "body" entries from the data map and passes them to the two-argument
 * sendNotification. That method parses the body as JSON and picks one of four parser activities by
 * its "type". For types 2 to 4 it copies fields from the nested "details" object into intent
 * extras, then wraps the intent in a PendingIntent so tapping the notification opens that
 * activity. Every notification posted here uses ID 0, so a new one replaces the one shown before.
 */
package com.dorvitor.zipline.notifications;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;

import com.google.firebase.messaging.RemoteMessage;
import com.dorvitor.zipline.R;
import com.dorvitor.zipline.activity.FourthNotificationParser;
import com.dorvitor.zipline.activity.NotificationParserActivity;
import com.dorvitor.zipline.activity.SecondNotificationParser;
import com.dorvitor.zipline.activity.SplashActivity;
import com.dorvitor.zipline.activity.ThirdNotificationParser;

import org.json.JSONException;
import org.json.JSONObject;

public class FirebaseMessagingService extends com.google.firebase.messaging.FirebaseMessagingService {

    private static final String TAG = "MyFirebaseMsgService";

    /**
     * Called when message is received.
     *
     * @param remoteMessage Object representing the message received from Firebase Cloud Messaging.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        String title = remoteMessage.getData().get("title");
        String body = remoteMessage.getData().get("body");
        // Reads the data map, not the notification payload, so a message whose data lacks "body"
        // passes null as the body.
        sendNotification(remoteMessage.getData().get("title"),remoteMessage.getData().get("body"));
    }


    /**
     * Create and show a notification for the received FCM message; the body is a JSON
     * object whose "type" selects the activity opened by the notification.
     *
     * @param messageTitle FCM message title received.
     * @param messageBody FCM message body received.
     */
    private void sendNotification(String messageTitle, String messageBody) {
        // A body that is not JSON, or lacks "type", "details" or any details field read below,
        // ends in the catch with a stack trace and no notification; a type other than 1 to 4
        // posts none either.
        try {
            JSONObject json = new JSONObject(messageBody);
            Intent intent = null;

            // The large icon is decoded before the type is checked, so it is also decoded for
            // messages that end up posting nothing.
            Bitmap bm = BitmapFactory.decodeResource(this.getResources(),R.drawable.icon);

            // Type 1 opens its activity with no extras and reads no "details" object, so its body
            // needs only "type".
            if (json.getString("type").equals("1")){
                intent = new Intent(this, NotificationParserActivity.class);

            }
            else if (json.getString("type").equals("2")){
                intent = new Intent(this, SecondNotificationParser.class);

                JSONObject details = json.getJSONObject("details");
               intent.putExtra("Type", json.getString("type"));
               intent.putExtra("Name", details.getString("name"));
                intent.putExtra("Company", details.getString("company_name"));
                intent.putExtra("Image_Path", details.getString("runner_image_path"));
                intent.putExtra("Phone", details.getString("runner_phone"));
                intent.putExtra("ETA", details.getString("ETA"));
                intent.putExtra("Company_Logo", details.getString("company_logo_path"));
                // Type 2 sends the request id under the key "request_id", type 3 under "TripId"
                // and type 4 under "RequestId", so each receiving activity must read its own key.
                intent.putExtra("request_id", details.getString("request_id"));



            }
            else if (json.getString("type").equals("3")){
                intent = new Intent(this, ThirdNotificationParser.class);
                JSONObject details = json.getJSONObject("details");
                intent.putExtra("Type", json.getString("type"));
                intent.putExtra("Name", details.getString("name"));
                intent.putExtra("Company", details.getString("company_name"));
                intent.putExtra("Image_Path", details.getString("runner_image_path"));
                intent.putExtra("Phone", details.getString("runner_phone"));
                intent.putExtra("ETA", details.getString("ETA"));
                intent.putExtra("Company_Logo", details.getString("company_logo_path"));
                intent.putExtra("TripId", details.getString("request_id"));
            }
            else if (json.getString("type").equals("4")){
                // Type 4 carries driver, school, bus plate and journey direction fields in place
                // of the runner and company fields of types 2 and 3.
                intent = new Intent(this, FourthNotificationParser.class);

                JSONObject details = json.getJSONObject("details");
                intent.putExtra("Type", json.getString("type"));
               intent.putExtra("RequestId", details.getString("request_id"));

                intent.putExtra("DriverName", details.getString("driver_name"));
                intent.putExtra("SchoolName", details.getString("school_name"));
                intent.putExtra("SchoolLogo", details.getString("school_logo_path"));
                intent.putExtra("DriverImage", details.getString("driver_image_path"));
                intent.putExtra("DriverPhone", details.getString("driver_phone"));
                intent.putExtra("BusPlate", details.getString("bus_plate_no"));
                intent.putExtra("JourneyDirection", details.getString("journey_direction"));
                intent.putExtra("ETA", details.getString("ETA"));
            }

            if (intent == null) {
                return;
            }
            // If the target activity is already in the task, the activities above it are closed
            // rather than another copy being stacked on top.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // Request code 0 with FLAG_UPDATE_CURRENT reuses any existing PendingIntent for the
            // same target activity and replaces its extras with this message's data.
            PendingIntent pendingIntent = PendingIntent.getActivity(this, 0 /* Request code */, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT);

            Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            // The content text is the raw JSON body, not a field taken from it.
            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
                    .setSmallIcon(R.drawable.icon)
                    .setContentTitle(messageTitle)
                    .setContentText(messageBody)
                    .setAutoCancel(true)
                    .setVibrate(new long[]{500, 500, 500, 500, 500})
                    .setLights(Color.BLUE, 1, 1)
                    .setSound(defaultSoundUri)
                    .setLargeIcon(bm)
                    .setContentIntent(pendingIntent);

            NotificationManager notificationManager =
                    (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

            // The fixed ID 0 makes each new message replace the previous notification instead of
            // adding another.
            notificationManager.notify(0 /* ID of notification */, notificationBuilder.build());

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens the splash screen with a fixed title. FLAG_ONE_SHOT lets its PendingIntent fire only
     * once.
     */
    private void sendNotification(String messageBody) {
        Intent intent = new Intent(this, SplashActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0 /* Request code */, intent,
                PendingIntent.FLAG_ONE_SHOT);

        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle("Firebase Push Notification")
                .setContentText(messageBody)
                .setAutoCancel(true)
                .setSound(defaultSoundUri)
                .setContentIntent(pendingIntent);

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        notificationManager.notify(0 /* ID of notification */, notificationBuilder.build());
    }
}
