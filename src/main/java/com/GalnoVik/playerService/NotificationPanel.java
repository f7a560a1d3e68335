/*
 * Builds and posts an ongoing notification with a custom layout whose buttons start
 * PlayAudioService with a "DO" extra naming the action. Builder, manager, context and view live in
 * static fields, so each new panel replaces the previous state. setListeners reads the static
 * context, so it needs a constructed panel first. The same notification id is used to post and
 * cancel.
 */
package com.GalnoVik.playerService;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

import com.kajaru.videopopup.R;

import java.io.File;

public class NotificationPanel {

    public static NotificationCompat.Builder nBuilder;
    public static NotificationManager nManager;
    public static Context parent;
    public static RemoteViews remoteView;
    public static String name;

    public NotificationPanel(Context context) {
        parent = context;
        nBuilder = new NotificationCompat.Builder(context)
                .setContentTitle("Video Popup player")
                .setSmallIcon(R.drawable.notification)
                .setOngoing(true).setAutoCancel(true);

        remoteView = new RemoteViews(context.getPackageName(), R.layout.big_notification);

        try{
            // The title is the file name of MainActivity.url; a null url makes the File
            // constructor throw, which is swallowed and leaves the text unset.
            File songFile = new File(MainActivity.url);
            name= songFile.getName();
            remoteView.setTextViewText(R.id.textSongName, name);
        } catch (Exception e) {
        }

        setListeners(remoteView);

        nBuilder.setContent(remoteView);
        nManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Posting again with id 2 replaces the existing notification rather than adding another.
        nManager.notify(2, nBuilder.build());
    }

    /**
     * Each PendingIntent gets a distinct request code (0, 1, 2, 4). The intents differ only in
     * extras, which don't count toward intent equality, so shared codes would collapse them into
     * one.
     */
    public static void setListeners(RemoteViews view) {
        Intent play = new Intent(parent, PlayAudioService.class);
        play.putExtra("DO", "playpause");
        PendingIntent pendingPlay = PendingIntent.getService(parent, 0, play, 0);
        view.setOnClickPendingIntent(R.id.play, pendingPlay);

        Intent close = new Intent(parent, PlayAudioService.class);
        close.putExtra("DO", "stop");
        PendingIntent pendingClose = PendingIntent.getService(parent, 1, close, 0);
        view.setOnClickPendingIntent(R.id.cross, pendingClose);

        Intent open = new Intent(parent, PlayAudioService.class);
        open.putExtra("DO", "openvideo");
        PendingIntent pendingOpen = PendingIntent.getService(parent, 2, open, 0);
        view.setOnClickPendingIntent(R.id.imageViewAlbumArt, pendingOpen);

        Intent next = new Intent(parent, PlayAudioService.class);
        next.putExtra("DO", "next");
        PendingIntent pendingNext = PendingIntent.getService(parent, 4, next, 0);
        view.setOnClickPendingIntent(R.id.next, pendingNext);
    }

    /**
     * Cancels through the static manager with id 2, removing whichever panel was posted last.
     */
    public void notificationCancel() {
        nManager.cancel(2);
    }

}
