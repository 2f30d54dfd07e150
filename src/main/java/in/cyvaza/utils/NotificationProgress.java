package in.cyvaza.utils;

import android.support.v4.app.NotificationCompat;

/**
 * Ties a notification builder to its notification id and a finished flag.
 */
class NotificationProgress {
    NotificationCompat.Builder mBuilder;
    int mId;
    boolean mIsFinished=false;

    public NotificationProgress(NotificationCompat.Builder builder,int id)
    {
        mBuilder=builder;
        mId=id;
    }
}
