/*
 * Activates AppMetrica analytics when the process starts, using the API key from the string
 * resources, then turns on automatic tracking of activity lifecycles.
 */
package app.sylanex

import com.yandex.metrica.YandexMetrica
import com.yandex.metrica.YandexMetricaConfig
import craftski.backpack.mod.R

class Application : android.app.Application() {
    override fun onCreate() {
        super.onCreate()
        val config = YandexMetricaConfig
            .newConfigBuilder(applicationContext.getString(R.string.app_metrica_key))
            .build()
        YandexMetrica.activate(applicationContext, config)
        YandexMetrica.enableActivityAutoTracking(this)
    }
}
