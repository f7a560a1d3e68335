package com.GalnoVik.playerService;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

import com.kajaru.videopopup.R;

import java.io.File;

/**
 * All fields are static, so each new panel overwrites the state any earlier panel used.
 */
public class NotificationPanel {

    public static NotificationCompat.Builder nBuilder;
    public static NotificationManager nManager;
    public static Context parent;
    public static RemoteViews remoteView;
    public static String name;

    public NotificationPanel(Context p) {
        parent = p;
        nBuilder = new NotificationCompat.Builder(p)
                .setContentTitle("Video Popup player")
                .setSmallIcon(R.drawable.notification)
                .setOngoing(true).setAutoCancel(true);

        remoteView = new RemoteViews(p.getPackageName(), R.layout.big_notification);

        // If the name can't be read, the exception is swallowed. The text view stays unset, and
        // name keeps its previous value.
        try{
            File songName = new File(MainActivity.url);
            name= songName.getName();
            remoteView.setTextViewText(R.id.textSongName, name);
        } catch (Exception e) {
        }

        setListeners(remoteView);

        nBuilder.setContent(remoteView);
        nManager = (NotificationManager) p.getSystemService(Context.NOTIFICATION_SERVICE);
        // Notification id 2 must match the id notificationCancel removes.
        nManager.notify(2, nBuilder.build());
    }

    /**
     * The pending intents are built from the static parent, so parent has to be assigned before
     * this runs.
     */
    public static void setListeners(RemoteViews view) {
        Intent play = new Intent(parent, PlayAudioService.class);
        play.putExtra("DO", "playpause");
        // Request codes 0, 1, 2 and 4 differ on purpose. Intents differing only by extras count as
        // equal, so shared codes would merge the buttons into one PendingIntent.
        PendingIntent btn1 = PendingIntent.getService(parent, 0, play, 0);
        view.setOnClickPendingIntent(R.id.play, btn1);

        Intent close = new Intent(parent, PlayAudioService.class);
        close.putExtra("DO", "stop");
        PendingIntent btn2 = PendingIntent.getService(parent, 1, close, 0);
        view.setOnClickPendingIntent(R.id.cross, btn2);

        Intent next = new Intent(parent, PlayAudioService.class);
        next.putExtra("DO", "openvideo");
        PendingIntent btn3 = PendingIntent.getService(parent, 2, next, 0);
        view.setOnClickPendingIntent(R.id.imageViewAlbumArt, btn3);

        Intent Next = new Intent(parent, PlayAudioService.class);
        Next.putExtra("DO", "next");
        PendingIntent btn5 = PendingIntent.getService(parent, 4, Next, 0);
        view.setOnClickPendingIntent(R.id.next, btn5);
    }

    public void notificationCancel() {
        nManager.cancel(2);
    }

}
