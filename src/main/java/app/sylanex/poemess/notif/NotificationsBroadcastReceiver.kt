/*
 * Posts the reminder notification when its broadcast arrives, unless the main activity is flagged
 * active or no context is given. Tapping the notification opens the main activity. On Android O
 * and later, the high-importance channel is created first, because notifications there need a
 * channel.
 */
package app.sylanex.poemess.notif

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Build
import androidx.core.app.NotificationCompat
import app.sylanex.poemess.screens.MainActivity
import craftski.backpack.mod.R

class NotificationsBroadcastReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context?, intent: Intent?) {
        // No reminder while the main screen is open
        if (MainActivity.active) {
            return
        }

        if (context == null) {
            return
        }

        val CHANNEL_ID = "notif01"
        val CHANNEL_NAME = "Push-ups01"
        // The same channel ID is given to the builder on every version, and versions before O
        // ignore it.
        val notificationBuilder = NotificationCompat.Builder(context.applicationContext, CHANNEL_ID)
            .setContentIntent(
                PendingIntent.getActivity(
                    context,
                    0,
                    Intent(context.applicationContext, MainActivity::class.java), PendingIntent.FLAG_IMMUTABLE
                )
            )
            .setSmallIcon(R.mipmap.ic_launcher_round)
            .setContentTitle(context.getString(R.string.app_name))
            .setContentText(context.getString(R.string.notification_text))
            .setPriority(NotificationCompat.PRIORITY_MAX)

        val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channel = NotificationChannel(
                CHANNEL_ID,
                CHANNEL_NAME,
                NotificationManager.IMPORTANCE_HIGH
            )
            // Creating a channel with an existing ID does not add a second one, so repeating this
            // on each broadcast still leaves one channel.
            manager.createNotificationChannel(channel)
            notificationBuilder.setChannelId(CHANNEL_ID)
        }

        // The fixed ID 0 makes each reminder replace one that is still shown, rather than
        // stacking.
        manager.notify(0, notificationBuilder.build())
    }
}
