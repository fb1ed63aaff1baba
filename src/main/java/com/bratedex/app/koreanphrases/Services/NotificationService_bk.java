/*
 * Android service that shows the daily phrase notification by entering the foreground and leaving
 * it at once, with the notification still shown. It does so on creation, on unbind, and on start
 * requests whose "NOTIFICATION" int extra is 1. Bind and rebind remove the notification; onUnbind
 * returns true so later binds arrive through onRebind.
 */
package com.bratedex.app.koreanphrases.Services;

import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import notification.DailyPhraseNotification;

public class NotificationService_bk extends Service {

    Notification foregroundNotification = null;

    // Briefly posts the notification as a foreground one, then detaches it while keeping it shown.
    void startForegroundNotification() {
        try {
            // A null result posts nothing; any exception is printed and swallowed.
            foregroundNotification = DailyPhraseNotification.createNotification(getApplicationContext());

            if (foregroundNotification != null) {
                startForeground(20018, foregroundNotification);
                stopForeground(false);
            }
        } catch (Exception e) {

            e.printStackTrace();
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Passing true removes the notification as well as the foreground state.
        stopForeground(true);
        return null;
    }


    @Override
    public void onCreate() {
        super.onCreate();
        startForegroundNotification();
    }

    @Override
    public void onRebind(Intent intent) {
        stopForeground(true);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The system passes a null intent when restarting a sticky service it killed.
        if (intent == null) {
            return START_STICKY_COMPATIBILITY;
        } else if (intent.getIntExtra("NOTIFICATION", -1) == 1) {
            startForegroundNotification();
        }
        return START_STICKY;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        startForegroundNotification();
        return true;
    }

}
