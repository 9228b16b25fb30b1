// Stand-in for the maker's API library (com.obvetix.regiocastapi), which can't be had: written from its callers.
//
// REST paths of this stand-in (the one list; the local server replacement serves these).
// Every path is resolved against the base URL (AppSettings.baseUrl, else ApiManager's default
// http://127.0.0.1:8080/). Bodies and answers are JSON whose keys are the field names of the
// model classes in com.obvetix.regiocastapi.model.*. A failed call answers with an HTTP error
// status and the body {"code": <int>, "message": "<text>"}; code defaults to the HTTP status.
// Every request carries User-Agent, and RegiocastApi's also X-Api-Version (and X-Session when set).
//
// Content (RegiocastApi):
//   GET  startpage[?id={id}]               -> StartPage {sections:[Section{id,type,title,elements:[Element]}], channels:[Element]}
//   GET  settings                          -> Settings {values:{key:value}}
//   GET  podcasts                          -> PodcastLibrary {feeds:[{id,episodes:[{id,title,audioUrl,duration,date}]}]}
//   GET  podcasts/{seriesId}               -> Series {id,title,description,image,taxonomy,episodes}
//   GET  podcasthome                       -> PodcastHome {highlights:[{flag,description,podcast:{id,title,image}}],sections:[{title,layout,items:[{podcast}]}]}
//   GET  sleepaids                         -> SleepAids {entries:[{type:"popup"|"list",title,entries:[SleepAidsEntryX]}]}
//   GET  catalog                           -> Catalog (newsletter) {image:{url},headline,body(HTML),declineButtonText,acceptButtonText}
//   GET  config                            -> MainConfig {config:[Config{messengerMessage,displayAdCapping,...}],
//                                              forceUpdate:{requiredVersion:{versionCode},recommendedVersion:{versionCode},requiredUrl:{url},recommendedUrl:{url}}}
//   GET  epg/{epgId}?station={stationId}   -> EPG {responseEpg:{flowElements:{entries:[EPGEntry{type,startTime,list:[{list:[{artist,songName,cover}]}],
//                                              sections:[{entries:[{id,title,subtitle,imageUrl}]}]}]}}}
//   GET  displayads[?url={url}]            -> DisplayAds {ads:[{imageUrl,linkUrl}]}
//   POST alarm       body AlarmBody {hour,minute,stationId,streamName,label,streamUrl,imageUrl,key,soundName,volume}
//                                          -> Alarm {result:{entries:[{id,name,time,weekdays,enabled,channelId,volume,snooze,content,status,errorCode}]}}
//                                             (status "OK", or "ERROR" with the errorCode of a refused alarm)
//   GET  {vastUrl}   (as given, relative ones against the base) -> VAST XML (the app reads none of it)
//   POST {PostModel.url} body PostModel.body -> any body (handed over raw)
//
// Account (AuthApi; its base is {base}auth/, so these are {base}auth/...). "(token)" = sends
// Authorization: Bearer {accessToken}; a 401 there runs TokenStore.refreshSession and retries once.
//   POST auth/login             body {email,password}        -> LoginResponse {accessToken,refreshToken,sessionToken,profile,profileFields}
//   POST auth/facebook          body {token}                 -> LoginResponse
//   POST auth/refresh           body {refreshToken}          -> LoginResponse
//   GET  auth/profile           (token)                      -> ProfileResult {profile:ProfileResponseData, profileFields:[{name,required}]}
//   PUT  auth/profile           (token) body ContentRequest  -> ContentResponse (= ProfileResult); only the non-null fields change:
//                                  {street,birthday,city,firstName,lastName,zip,phone,consent:{newsletter},subscriptions:{stationId:"true"},gender}
//        ProfileResponseData = {userId,firstName,lastName,email,phone,street,zip,city,birthday,gender,newsletterFlag:{enabled},subscriptions:{id:"true"}}
//   GET  auth/account           (token)                      -> ProfileWrapper {policy:{enabled,text(HTML)}}
//   POST auth/register          body RegistrationRequest {address,birthday,city,email,firstName,lastName,password,phone,zip,consent:{newsletter},gender}
//                                                            -> ProfileRequest
//   GET  auth/registration-fields                            -> [{name,required}]
//   POST auth/email/verify/code body {email}                 -> ProfileRequest   (sends a code to confirm a new account's e-mail)
//   POST auth/email/verify      body {code,email}            -> ProfileRequest
//   POST auth/email/change      (token) body {email}         -> ProfileRequest   (sends a code to the new address)
//   POST auth/email/change/confirm (token) body {code,email} -> ProfileRequest
//   POST auth/password/code     body {email}                 -> ProfileRequest   (sends a password-reset code)
//   POST auth/password/reset    body {code,email,password}   -> ProfileRequest
//   POST auth/clear             (token)                      -> ProfileRequest   (deletes the account's data and ends the session)
//   POST {chatBaseUrl}chat      (token) body {conversationId,text,agentId} -> ChatResponse
//                               (chatBaseUrl as given to sendChatMessage, relative ones against the auth base)
//   Web pages opened through AuthApi.resolveUrl get ?session={sessionToken} (or &session=) when logged in.
//
// Legacy app endpoints (the app's own ApiRequests over Volley; paths from AppConfig, against the base):
//   GET  22/config.json    -> {urls:{content,settings,tones,alarm,setAlarm,contact,texts}} (paths; a missing one keeps its default)
//   GET  content?{params}  GET settings?{params}  GET tones?{params} -> {data:{tones:[{id,name,url}]}}
//   GET  alarm?{params}    -> {data:{options:[{status,code,errorCode,message,...}]}}  (alarm delete: param sequenceId)
//   GET  texts             -> {content:{texts:[{type,text}]}}  (type "imprint" ...)
//   POST contact  body {authUser,authToken,deviceId,title,request,osVersion,deviceModel,attachmentName,attachment(base64)}
//                 -> {body:{entries:[{status:"OK"|"ERROR",code}]}}
package com.obvetix.regiocastapi

import com.google.gson.Gson
import com.obvetix.regiocastapi.model.Alarm
import com.obvetix.regiocastapi.model.AlarmBody
import com.obvetix.regiocastapi.model.ApiError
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
import java.io.File
import java.io.IOException
import java.net.URLEncoder
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.ResponseBody
import okhttp3.ResponseBody.Companion.toResponseBody

/** Client of the station's content backend. setBaseUrl(null) goes back to the constructor's URL. */
class RegiocastApi(
    private val apiVersion: String,
    cacheDirectory: File,
    private val baseUrl: String,
    private val userAgent: String,
    private val session: String = "",
) {
    private var currentBaseUrl = baseUrl

    fun setBaseUrl(url: String?) {
        currentBaseUrl = url ?: baseUrl
    }

    fun loadStartPage(id: String?, callback: ResponseCallback<StartPage>) =
        call("GET", "startpage" + Http.query("id", id), null, callback) { gson.fromJson(it, StartPage::class.java) }

    fun loadSettings(callback: ResponseCallback<Settings>) =
        call("GET", "settings", null, callback) { gson.fromJson(it, Settings::class.java) }

    fun loadPodcastLibrary(callback: ResponseCallback<PodcastLibrary?>) =
        call("GET", "podcasts", null, callback) { gson.fromJson(it, PodcastLibrary::class.java) }

    fun loadPodcastHome(callback: ResponseCallback<PodcastHome?>) =
        call("GET", "podcasthome", null, callback) { gson.fromJson(it, PodcastHome::class.java) }

    fun loadSeries(seriesId: String, callback: ResponseCallback<Series?>) =
        call("GET", "podcasts/" + encode(seriesId), null, callback) { gson.fromJson(it, Series::class.java) }

    fun loadSleepAids(callback: ResponseCallback<SleepAids>) =
        call("GET", "sleepaids", null, callback) { gson.fromJson(it, SleepAids::class.java) }

    fun loadCatalog(callback: ResponseCallback<Catalog>) =
        call("GET", "catalog", null, callback) { gson.fromJson(it, Catalog::class.java) }

    fun loadMainConfig(callback: ResponseCallback<MainConfig>) =
        call("GET", "config", null, callback) { gson.fromJson(it, MainConfig::class.java) }

    fun loadEpg(epgId: String, stationId: String, callback: ResponseCallback<EPG?>) =
        call("GET", "epg/" + encode(epgId) + Http.query("station", stationId), null, callback) { gson.fromJson(it, EPG::class.java) }

    fun loadDisplayAds(url: String?, callback: ResponseCallback<DisplayAds>) =
        call("GET", "displayads" + Http.query("url", url), null, callback) { gson.fromJson(it, DisplayAds::class.java) }

    fun setAlarm(body: AlarmBody, callback: ResponseCallback<Alarm>) =
        call("POST", "alarm", body, callback) { gson.fromJson(it, Alarm::class.java) }

    fun loadAd(vastUrl: String, callback: ResponseCallback<VastAd?>) =
        call("GET", vastUrl, null, callback) { VastAd() }

    fun postRequest(model: PostModel, callback: ResponseCallback<ResponseBody>) =
        call("POST", model.url, model.body, callback) { it.toResponseBody("application/json".toMediaTypeOrNull()) }

    private fun <T> call(method: String, path: String, body: Any?, callback: ResponseCallback<T>, parse: (String) -> T?) {
        val url = Http.resolve(currentBaseUrl, path)
        val headers = mutableMapOf("User-Agent" to userAgent, "X-Api-Version" to apiVersion)
        if (session.isNotEmpty()) headers["X-Session"] = session
        Http.background({
            try {
                val reply = Http.execute(method, url, body, headers)
                if (reply.ok) Answer.Ok(parse(reply.body)) else Answer.Error(reply.status, reply.errorMessage())
            } catch (e: IOException) {
                Answer.Failure(e.toString())
            } catch (e: RuntimeException) { // unreadable answer
                Answer.Failure(e.toString())
            }
        }) { answer ->
            when (answer) {
                is Answer.Ok -> if (answer.value != null) callback.onSuccess(answer.value, null as ApiError?) else callback.onFailure("empty answer from $url")
                is Answer.Error -> callback.onError(answer.status, answer.message)
                is Answer.Failure -> callback.onFailure(answer.message)
            }
        }
    }

    private sealed class Answer<out T> {
        class Ok<T>(val value: T?) : Answer<T>()
        class Error(val status: Int, val message: String) : Answer<Nothing>()
        class Failure(val message: String) : Answer<Nothing>()
    }

    private fun encode(s: String) = URLEncoder.encode(s, "UTF-8").replace("+", "%20")

    companion object {
        @JvmField
        val gson: Gson = Gson()
    }
}
