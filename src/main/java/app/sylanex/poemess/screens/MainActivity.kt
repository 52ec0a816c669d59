package app.sylanex.poemess.screens

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.app.AppCompatDelegate
import app.sylanex.poemess.notif.NotificationsBroadcastReceiver
import craftski.backpack.mod.R
import java.util.Calendar

class MainActivity : AppCompatActivity() {
    companion object {
        /** True while this activity exists; the reminder receiver skips its notification then. */
        var active = false
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // This is set first, so a reminder that arrives while the screen is being set up is
        // already suppressed.
        active = true
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        supportActionBar?.hide()

        // Daily reminder at the hour and minute derived from the install time
        val calendar = Calendar.getInstance()
        // firstInstallTime is in epoch milliseconds, so this yields the UTC hour and minute, which
        // are then applied as local time. An install at 14:37 UTC gives a 14:37 local reminder.
        // Seconds and milliseconds keep their current values.
        calendar.set(
            Calendar.HOUR_OF_DAY,
            ((packageManager.getPackageInfo(
                packageName,
                0
            ).firstInstallTime) / 1000 / 3600 % 24).toInt()
        )
        calendar.set(
            Calendar.MINUTE,
            (((packageManager.getPackageInfo(
                packageName,
                0
            ).firstInstallTime) / 1000 / 60) % 60).toInt()
        )
        val alarmIntent = Intent(applicationContext, NotificationsBroadcastReceiver::class.java)
        val pendingIntent: PendingIntent = PendingIntent.getBroadcast(
            applicationContext,
            100,
            alarmIntent, PendingIntent.FLAG_IMMUTABLE
        )
        val alarmManager = getSystemService(Context.ALARM_SERVICE) as AlarmManager
        // Every launch uses the same intent and request code 100, so this replaces the earlier
        // alarm rather than adding another. A trigger time already past fires at once.
        alarmManager.setRepeating(
            AlarmManager.RTC_WAKEUP,
            calendar.timeInMillis,
            AlarmManager.INTERVAL_DAY,
            pendingIntent
        )
    }

    override fun onDestroy() {
        active = false
        super.onDestroy()
    }
}
