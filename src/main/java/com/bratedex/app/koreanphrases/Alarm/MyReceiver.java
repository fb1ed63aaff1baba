/*
 * Forwards every broadcast it receives to NotificationService as queued work, retargeting the same
 * intent so its action and extras reach onHandleWork.
 */
package com.bratedex.app.koreanphrases.Alarm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.bratedex.app.koreanphrases.Services.NotificationService;

public class MyReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {

        intent.setClass(context, NotificationService.class);
        // intent 인자를 추가하여 NotificationService에서 사용하도록
        NotificationService.enqueueWork(context, intent);

    }
}
