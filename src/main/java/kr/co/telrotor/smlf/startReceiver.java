/*
 * Starts a service in response to broadcasts: the restart action starts
 * MyFirebaseMessagingService, and boot completion starts MyFirebaseInstanceIDService. The two
 * checks are independent, but one action cannot match both.
 */
package kr.co.telrotor.smlf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class startReceiver extends BroadcastReceiver {
    private static final String LOG_TAG = "NEVER_DIE";
    /**
     * Compared exactly, case included, with the action of each received intent; a sender must
     * broadcast this same string.
     */
    public static final String ACTION_RESTART_PERSISTENT_SERVICE	= "ACTION.Restart.PersistentService";

    @Override
    public void onReceive(Context context, Intent intent) {

        /**
         * 서비스 파괴 시 발생되는 intent 캐치
         */
        if (intent.getAction().equals(ACTION_RESTART_PERSISTENT_SERVICE))
        {
            Log.d(LOG_TAG, "Service dead, but resurrection");
            Intent i = new Intent(context, MyFirebaseMessagingService.class);
            context.startService(i);
        }

        /**
         * 단말기 재시작 시 broadcast 성공 intent 캐치
         */
        if (intent.getAction().equals(Intent.ACTION_BOOT_COMPLETED))
        {
            Log.d(LOG_TAG, "ACTION_BOOT_COMPLETED");
            Intent i = new Intent(context, MyFirebaseInstanceIDService.class);
            context.startService(i);
        }
    }
}
