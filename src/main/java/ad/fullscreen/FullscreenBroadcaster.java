/*
 * Sends a fullscreen-failure event that stays inside this app through LocalBroadcastManager. The
 * event carries the given identifier under the "broadcastIdentifier" extra, so receivers must read
 * that key to match the event to their ad.
 */
package ad.fullscreen;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import kr.evmeza.santa.utils.Preconditions;

public abstract class FullscreenBroadcaster extends BroadcastReceiver
{
    public static void sendFailure(@NonNull final Context context, final long broadcastIdentifier)
    {
        Preconditions.checkNotNull(context, "context cannot be null");
        Preconditions.checkNotNull("kr.evmeza.snata.fullscreen.fail", "action cannot be null");

        final Intent intent = new Intent("kr.evmeza.snata.fullscreen.fail");
        intent.putExtra("broadcastIdentifier", broadcastIdentifier);

        // The application context is used for the manager instance, so an activity context is not
        // held.
        LocalBroadcastManager
            .getInstance(context.getApplicationContext())
            .sendBroadcast(intent);
    }

}
