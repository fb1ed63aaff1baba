/*
 * Runs queued work off the main thread as a JobIntentService. After a boot-completed intent it
 * re-schedules the daily alarm through MainActivity, and for every intent it builds the daily
 * phrase notification. An exception from either step is printed and dropped, so one failed run
 * does not affect later ones.
 */
package com.bratedex.app.koreanphrases.Services;

import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.util.Log;

import androidx.core.app.JobIntentService;

import com.bratedex.app.koreanphrases.Activity.MainActivity;

import notification.DailyPhraseNotification;

public class NotificationService extends JobIntentService {
    public static void enqueueWork(Context context, Intent intent) {
        // JobIntentService requires one job id per service class, so every enqueue for this
        // service must use 1000.
        JobIntentService.enqueueWork(context, NotificationService.class, 1000, intent);

    }

    @Override
    protected void onHandleWork(Intent intent) {
        // 실제 notification 生成
        Log.i("SimpleJobIntentService", "Executing work: " + intent);
        try {
            // 부팅 시 알람 등록
            if ("android.intent.action.BOOT_COMPLETED".equals(intent.getAction())) {

                MainActivity.scheduleAlarm(getApplicationContext());
            }// 알림 생성
            DailyPhraseNotification.createNotification(getApplicationContext());

        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.i("SimpleJobIntentService", "Completed service @ " + SystemClock.elapsedRealtime());
    }



    @Override
    public void onDestroy() {

        super.onDestroy();
    }

}
