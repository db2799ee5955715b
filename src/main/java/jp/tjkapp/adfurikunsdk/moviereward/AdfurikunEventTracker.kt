/*
 * Each public method fills the fields of one event type and passes them to send(), which finds the
 * URL, adds the fields shared by all events and queues the post.
 */
package jp.tjkapp.adfurikunsdk.moviereward

import com.c.event.EventSender
import org.json.JSONObject

/**
 * Sends each event as a JSON POST, through the EventSender queue, to the URL that the mediator's
 * ad info gives for it; an event the ad info has no URL for is not sent.
 */
internal object AdfurikunEventTracker {
    fun sendAppInit(mediator: MovieMediatorCommon) {
        send(mediator, AdInfoEvent.EventType.APP_INIT, null, JSONObject())
    }

    fun sendAdLookup(mediator: MovieMediatorCommon, adnetworkKey: String) {
        send(mediator, AdInfoEvent.EventType.AD_LOOKUP, adnetworkKey, JSONObject())
    }

    fun sendAdReady(mediator: MovieMediatorCommon, adnetworkKey: String, retryCount: Int, tryTime: Long) {
        val body = JSONObject()
            .put("retry_count", retryCount)
            .put("try_time", tryTime)
            .put("ready_time", System.currentTimeMillis())
        send(mediator, AdInfoEvent.EventType.AD_READY, adnetworkKey, body)
    }

    fun sendAdFill(mediator: MovieMediatorCommon) {
        send(mediator, AdInfoEvent.EventType.AD_FILL, null, JSONObject())
    }

    fun sendAdNoFill(mediator: MovieMediatorCommon, time: Long) {
        send(mediator, AdInfoEvent.EventType.AD_NOFILL, null, JSONObject().put("time", time))
    }

    fun sendVideoError(mediator: MovieMediatorCommon, adnetworkKey: String?, errorInfo: EventErrorInfo) {
        val body = JSONObject()
            .put("error_name", errorInfo.name)
            .put("timeout", errorInfo.timeout)
            .put("error", errorInfo.error)
        send(mediator, AdInfoEvent.EventType.VIDEO_ERROR, adnetworkKey, body)
    }

    private fun send(mediator: MovieMediatorCommon, type: AdInfoEvent.EventType, adnetworkKey: String?, body: JSONObject) {
        // Any missing link (no getInfo, no latest ad info, no map or no entry for the key) returns
        // before the body changes, so nothing is logged or sent.
        val event = mediator.getInfo?.latestAdInfo?.adInfoEventMap?.get(type.key) ?: return
        body.put("event", type.key)
            .put("app_id", mediator.appKey)
            .put("hashed_id", mediator.hashedId)
            .put("adnetwork_key", adnetworkKey)
        LogUtil.detail("adfurikun", "event ${type.key}: $body")
        EventSender.sendPostEvent(event.url, body)
    }
}
