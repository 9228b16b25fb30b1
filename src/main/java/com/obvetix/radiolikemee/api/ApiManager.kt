/*
 * Holds one process-wide RegiocastApi client for content requests (start page, catalog, podcasts,
 * EPG, ads, alarms) and forwards each call with its callback unchanged. The client's base URL
 * comes from the stored setting or DEFAULT_BASE_URL. saveBaseUrl and resetBaseUrl replace the
 * whole client, update the stored setting and point ApiService at the matching auth/ URL, so
 * content and account calls share a host.
 */
package com.obvetix.radiolikemee.api

import android.content.Context
import com.obvetix.radiolikemee.ads.AdTargeting
import com.obvetix.radiolikemee.commons.UserAgent
import com.obvetix.radiolikemee.preferences.AppSettings
import com.obvetix.regiocastapi.RegiocastApi
import com.obvetix.regiocastapi.ResponseCallback
import com.obvetix.regiocastapi.model.Alarm
import com.obvetix.regiocastapi.model.AlarmBody
import com.obvetix.regiocastapi.model.Catalog
import com.obvetix.regiocastapi.model.DisplayAds
import com.obvetix.regiocastapi.model.EPG
import com.obvetix.regiocastapi.model.MainConfig
import com.obvetix.regiocastapi.model.PodcastHome
import com.obvetix.regiocastapi.model.PodcastLibrary
import com.obvetix.regiocastapi.model.Series
import com.obvetix.regiocastapi.model.Settings
import com.obvetix.regiocastapi.model.SleepAids
import com.obvetix.regiocastapi.model.StartPage
import com.obvetix.regiocastapi.model.post.PostModel
import com.obvetix.regiocastapi.model.vast.VastAd
import okhttp3.ResponseBody

class ApiManager private constructor(context: Context) {

  /**
   * Must stay declared above api: properties initialize in order, and the api initializer calls
   * resolveBaseUrl, which reads preferences.
   */
  private val preferences = AppSettings(context)
  /**
   * Replaced wholesale by saveBaseUrl and resetBaseUrl, so every forwarding method below uses
   * whichever client is current at call time.
   */
  private var api: RegiocastApi = RegiocastApi(
    apiVersion = "22",
    cacheDirectory = context.cacheDir,
    baseUrl = resolveBaseUrl(),
    userAgent = UserAgent.userAgentString(),
    session = ""
  )

  fun loadStartPage(id: String?, callback: ResponseCallback<StartPage>) {
    api.loadStartPage(id, callback)
  }

  fun loadSettings(callback: ResponseCallback<Settings>) {
    api.loadSettings(callback)
  }

  fun loadPodcastLibrary(callback: ResponseCallback<PodcastLibrary?>) {
    api.loadPodcastLibrary(callback)
  }

  fun loadPodcastHome(callback: ResponseCallback<PodcastHome?>) {
    api.loadPodcastHome(callback)
  }

  fun loadSleepAids(callback: ResponseCallback<SleepAids>) {
    api.loadSleepAids(callback)
  }

  /**
   * A URL stored by saveBaseUrl wins over the default until resetBaseUrl clears it.
   */
  private fun resolveBaseUrl(): String {
    return preferences.baseUrl ?: DEFAULT_BASE_URL
  }

  fun loadCatalog(callback: ResponseCallback<Catalog>) {
    api.loadCatalog(callback)
  }

  fun loadMainConfig(callback: ResponseCallback<MainConfig>) {
    api.loadMainConfig(callback)
  }

  fun loadSeries(seriesId: String, callback: ResponseCallback<Series?>) {
    api.loadSeries(seriesId, callback)
  }

  fun loadEpg(epgId: String, stationId: String, callback: ResponseCallback<EPG?>) {
    api.loadEpg(epgId, stationId, callback)
  }

  fun loadDisplayAds(url: String?, callback: ResponseCallback<DisplayAds>) {
    api.loadDisplayAds(url, callback)
  }

  fun setAlarm(body: AlarmBody, callback: ResponseCallback<Alarm>) {
    api.setAlarm(body, callback)
  }

  /**
   * The request goes to the URL that AdTargeting.buildVastUrl returns for this context and
   * vastUrl, not to vastUrl itself.
   */
  fun loadAd(context: Context, vastUrl: String, callback: ResponseCallback<VastAd?>) {
    api.loadAd(AdTargeting.buildVastUrl(context, vastUrl), callback)
  }

  /**
   * Changes only the current client. It neither stores url nor updates ApiService, and the next
   * saveBaseUrl or resetBaseUrl discards it along with the client.
   */
  fun setBaseUrl(url: String?) {
    api.setBaseUrl(url)
  }

  fun postRequest(model: PostModel, callback: ResponseCallback<ResponseBody>) {
    api.postRequest(model, callback)
  }

  companion object {
    private var instance: ApiManager? = null

    /**
     * Creates the instance on the first call with that call's context; later calls ignore their
     * context and return the same instance.
     */
    @JvmStatic
    fun obtain(context: Context): ApiManager {
      if (instance == null) {
        instance = ApiManager(context)
      }
      return instance!!
    }

    /**
     * The new client serves content requests at once. The stored value makes resolveBaseUrl pick
     * url on the next process start, and ApiService gets authUrl(url) so account calls follow the
     * same host.
     */
    fun saveBaseUrl(context: Context, url: String) {
      obtain(context).api =
        RegiocastApi(
          apiVersion = "22",
          cacheDirectory = context.cacheDir,
          baseUrl = url,
          userAgent = UserAgent.userAgentString(),
          session = ""
        )
      obtain(context).preferences.baseUrl = url
      ApiService.obtain(context).setBaseUrl(authUrl(url))
    }

    fun resetBaseUrl(context: Context) {
      // Mirrors saveBaseUrl for the default URL; session is omitted here, so RegiocastApi's
      // default for that parameter applies.
      obtain(context).api =
        RegiocastApi(
          apiVersion = "22",
          cacheDirectory = context.cacheDir,
          baseUrl = DEFAULT_BASE_URL,
          userAgent = UserAgent.userAgentString(),
        )
      obtain(context).preferences.clearBaseUrl()
      ApiService.obtain(context).setBaseUrl(authUrl(DEFAULT_BASE_URL))
    }

    /**
     * The backend's base URL when none is stored: the local replacement of the server (see
     * README).
     */
    const val DEFAULT_BASE_URL = "http://127.0.0.1:8080/"

    /**
     * The base URL that every backend call (content, account, legacy endpoints) starts from.
     */
    @JvmStatic
    fun baseUrl(context: Context): String = AppSettings(context).baseUrl ?: DEFAULT_BASE_URL

    /**
     * The account API lives under auth/ of the base URL.
     */
    @JvmStatic
    fun authUrl(baseUrl: String): String = java.net.URL(java.net.URL(baseUrl), "auth/").toString()
  }
}
