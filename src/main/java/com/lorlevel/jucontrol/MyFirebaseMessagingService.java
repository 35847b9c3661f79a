/*
 * Receives Firebase Cloud Messaging callbacks: a refreshed registration token is stored in private
 * shared preferences, and each incoming message becomes a local notification that opens Jucontrol.
 * onMessageReceived captures the application context, enqueues a MyWorker run when the message
 * carries data, takes the text from either the notification part or the data map, and hands it to
 * sendNotification. sendNotification relies on that captured context and on channelId. On Android
 * O and later it first registers the channel, then builds the notification differently for three
 * SDK ranges before posting it.
 */
package com.lorlevel.jucontrol;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    public String title;
    public String body;
    /**
     * Name of the shared preferences file that saveToken writes the token into.
     */
    private String preferencesName="JUCONTROL1_4";
    public String channelId="ch0";
    /**
     * Set only in onMessageReceived, but read by createNotificationChannel and sendNotification,
     * so those need a message to have been received first.
     */
    private Context context;
    /**
     * Counter raised by one before each notification and used both as its id and as the
     * PendingIntent request code; starting at 0, the first notification posted gets id 1. Distinct
     * ids keep earlier notifications on screen and their intents separate.
     */
    public Integer  notificationId=0;

    private void createNotificationChannel() {
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.O)
        {
            Log.d("NotificationChannel", context.getPackageName());
            NotificationChannel channel = new NotificationChannel(
                    channelId,
                    "Push",
                    NotificationManager.IMPORTANCE_DEFAULT);

            channel.setShowBadge(true);
            channel.setLightColor(Color.GRAY);
            channel.setDescription("Push-Notifications");

            NotificationManager notificationManager = context.getSystemService(NotificationManager.class);

            try{
                // This runs for every notification; registering an id that already exists keeps
                // the existing channel rather than adding a second one.
                notificationManager.createNotificationChannel(channel);
            }catch(Exception ex){
                // A failed channel creation is ignored
            }

        }


    }

    private void saveToken(String sToken){
        Log.d("token string",sToken);
        // Placeholder tokens are not stored
        if(sToken.toLowerCase().contains("default token string")){
            return;
        }


        // The value is kept under key "token", and commit writes it synchronously before the
        // method returns.
        SharedPreferences prefs=this.getSharedPreferences(preferencesName,MODE_PRIVATE);
        SharedPreferences.Editor editor=prefs.edit();
        editor.putString("token",sToken);
        editor.commit();
    }

    @Override
    public void onNewToken(String refreshedToken) {
        Log.d("MyFirebaseMsgService", "Refreshed token: " + refreshedToken);


        saveToken(refreshedToken);

    }


    private void scheduleJob() {
        OneTimeWorkRequest work = new OneTimeWorkRequest.Builder(MyWorker.class)
                .build();
        // A new one-time request is built on every call, so each data message enqueues its own
        // run.
        WorkManager.getInstance(this).beginWith(work).enqueue();
    }


    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        context=this.getApplicationContext();

        Log.d("MyFirebaseMsgService", "Message received!!!!");

        Log.d("MyFirebaseMsgService", "From: " + remoteMessage.getFrom());

        // The worker is scheduled for any data payload, even when the message also has a
        // notification part.
        if(remoteMessage.getData().size() > 0) {
            Log.d("MyFirebaseMsgService", "Message data payload: " + remoteMessage.getData());
            scheduleJob();
            Log.d("MyFirebaseMsgService", "scheduleJob...");
        }


        // The fields are cleared for each message so text from the previous one never carries
        // over; a message with a notification part therefore always arrives with an empty title,
        // which sendNotification shows as "JU-Control".
        body="";
        title="";
        try {
            // Only one source is read. When there is a notification part, only its body is taken
            // (a missing body stays ""), and the data map's "body" and "title" are ignored.
            if (remoteMessage.getNotification() != null) {
                if (remoteMessage.getNotification().getBody() != null) body = remoteMessage.getNotification().getBody();
            }else if(remoteMessage.getData().isEmpty() == false){
                if (remoteMessage.getData().containsKey("body")) body = remoteMessage.getData().get("body");
                if (remoteMessage.getData().containsKey("title")) title = remoteMessage.getData().get("title");
            }
        }catch (Exception ex){
            // Whatever was read before the exception is still posted below.
            Log.d("error onMessageReceived",ex.getMessage());
        }

        sendNotification(body,title);
    }


    public void sendNotification(String msg,String title){

        Log.d("MyFirebaseMsgService", "-- sendNotification --");

        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.O)
        {
            createNotificationChannel();
        }

        // Tapping the notification opens the Jucontrol activity through this intent; each branch
        // below adds its own flags or none.
        Intent intent = new Intent(context, Jucontrol.class);
        PendingIntent pendingIntent;

        int icon = R.mipmap.ic_launcher;
        int iconS= R.drawable.ic_notification;

        // The launcher icon is decoded into a new bitmap for every notification and used as the
        // large icon.
        Bitmap largeIcon = BitmapFactory.decodeResource(context.getResources(), icon);

        NotificationCompat.Builder notBuilder;
        NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);


        // Android 12 (S) and later require a PendingIntent to declare its mutability, so this
        // branch passes FLAG_MUTABLE; it is also the only branch that tints the small icon with
        // notification_color.
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.S) {
            notificationId+=1;

            int color = this.context.getColor(R.color.notification_color);

            pendingIntent = PendingIntent.getActivity(this.context, notificationId, intent, PendingIntent.FLAG_MUTABLE);
            Uri defaultSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

            NotificationCompat.BigTextStyle notStyle;


            // A null or empty title is shown as "JU-Control".
            notBuilder = new NotificationCompat.Builder(context,this.channelId)
                    .setSmallIcon(iconS)
                    .setColor(color)
                    .setLargeIcon(largeIcon)
                    .setContentTitle(title == null || title.isEmpty() ? "JU-Control" : title)
                    .setContentText(msg)
                    .setAutoCancel(true)
                    .setSound(defaultSound)
                    .setContentIntent(pendingIntent);

            // Text over 30 characters also gets the big-text style with the full text. Example: 31
            // characters gets it, 30 does not.
            if (!msg.isEmpty()){if (msg.length()>30){
                notStyle = new NotificationCompat.BigTextStyle().bigText(msg);
                notBuilder.setStyle(notStyle);}
            }
        }
        else if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.O){

            notificationId+=1;

            // These flags start the activity in a fresh task, clearing whatever task it already
            // had.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT | Intent.FLAG_ACTIVITY_CLEAR_TASK);

            // FLAG_ONE_SHOT lets this PendingIntent be sent only once.
            pendingIntent = PendingIntent.getActivity(this.context, notificationId, intent, PendingIntent.FLAG_ONE_SHOT);
            Uri defaultSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            NotificationCompat.BigTextStyle notStyle;

            notBuilder = new NotificationCompat.Builder(context,this.channelId)
                .setSmallIcon(iconS)
                .setLargeIcon(largeIcon)
                .setContentTitle(title==null || title.isEmpty()?"JU-Control":title)
                .setContentText(msg)
                .setAutoCancel(true)
                .setSound(defaultSound)
                .setContentIntent(pendingIntent);
                if (!msg.isEmpty()){if (msg.length()>30){
                    notStyle = new NotificationCompat.BigTextStyle().bigText(msg);
                    notBuilder.setStyle(notStyle);}
                }


        }
        else{

            notificationId+=1;

            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

            pendingIntent = PendingIntent.getActivity(this.context, notificationId, intent, PendingIntent.FLAG_ONE_SHOT);
            Uri defaultSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            NotificationCompat.BigTextStyle notStyle;

            // Below O there are no channels, so the builder is created without a channel id.
            notBuilder = new NotificationCompat.Builder(context)
                    .setSmallIcon(iconS)
                    .setLargeIcon(largeIcon)
                    .setContentTitle(title==null || title.isEmpty()?"JU-Control":title)
                    .setContentText(msg)
                    .setAutoCancel(true)
                    .setSound(defaultSound)
                    .setContentIntent(pendingIntent);
                    if (!msg.isEmpty()){if (msg.length()>30){
                        notStyle = new NotificationCompat.BigTextStyle().bigText(msg);
                        notBuilder.setStyle(notStyle);            }
                    }


        }



        // Posting with a new id each time adds a notification instead of replacing the previous
        // one.
        notificationManager.notify(notificationId,notBuilder.build()    );



    }



}
