package in.cyvaza.utils;

import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

/**
 * Ties a notification builder to its notification id, its view and a finished flag.
 */
class NotificationProgress {
    NotificationCompat.Builder mBuilder;
    int mId;
    RemoteViews mViews;
    boolean mIsFinished=false;

    public NotificationProgress(NotificationCompat.Builder builder,int id)
    {
        mBuilder=builder;
        mId=id;
    }
}
