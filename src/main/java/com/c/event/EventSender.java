/*
 * Queues outgoing tracking requests in an event store and sends them one at a time on a handler
 * thread, retrying failures with growing delays. The singleton must be set up through init or
 * initWithMethod before any send call, because those create the handler, the store and the
 * placeholder map. Public send methods expand placeholders in the URL, store the event as JSON and
 * post a send task. send takes the head of the store as currentEvent, sendCurrentEvent starts the
 * HTTP task, and the shared listener's finishLoad either schedules a retry or removes the event
 * and posts the next send. The state, currentEvent, requestInFlight and a retry count kept through
 * PrefUtils are shared across these steps.
 */
package com.c.event;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import com.adlib.device.DeviceInfo;
import com.adlib.log.Logger;
import com.adlib.net.HttpRequest;
import com.adlib.net.HttpResult;
import com.adlib.net.HttpTask;
import com.adlib.util.AppUtils;
import com.adlib.util.EventStore;
import com.adlib.util.HandlerUtils;
import com.adlib.util.PrefUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class EventSender {

    /**
     * Minimum gap in seconds before the same request may be sent again; send checks it against
     * lastSendTime.
     */
    private static int delaySeconds = 3;
    /**
     * Method used for stored events that carry no sendType; initWithMethod only accepts "GET" or
     * "POST".
     */
    private static String sendMethod = "GET";

    private Context context;
    /**
     * Keys are literal substrings that fillPlaceholders replaces with URL-encoded values before
     * the fixed device placeholders.
     */
    private HashMap<String, String> params;

    /**
     * IDLE lets a send start, RUNNING means a request or a retry is pending, and PAUSE makes send
     * and retry return at once until resume.
     */
    private SendState state;
    private Handler handler;

    private EventStore eventStore = null;
    /**
     * Stays set until removeCurrentEvent, so failed starts and retries resend the same event and
     * isCurrentEvent can compare the next one against it.
     */
    private JSONObject currentEvent;

    private int maxRetries = 5;
    private int retryBaseSeconds = 30;
    /**
     * Time in milliseconds of the last sendCurrentEvent; reset clears it to 0.
     */
    private long lastSendTime = 0;
    /**
     * True from a successful HttpTask.start until finishLoad runs.
     */
    private boolean requestInFlight = false;

    /**
     * When true, the handler uses the main looper and a new runnable is posted each time instead
     * of the shared ones.
     */
    private boolean useMainLooper;

    private EventListener listener;
    private HttpRequest.HttpListener httpListener;

    private EventSender() {
    }

    public interface EventListener {
        void onStartEvent(String url);

        void onFinishEvent(String url, boolean isSuccess);

        void onRetryEvent(String url, int count);
    }

    private enum SendState {
        IDLE,
        RUNNING,
        PAUSE
    }

    private static class SingletonHolder {
        private static final EventSender instance = new EventSender();
    }

    public static EventSender getInstance() {
        return SingletonHolder.instance;
    }

    /**
     * Calling this again replaces context, state and params but keeps the existing handler,
     * because createHandler returns it, and keeps the existing store. When a retry count is left
     * over, the head of the store becomes currentEvent again; nothing is posted here, so sending
     * starts with the next send call or resume.
     */
    public static void init(Context context) {
        EventSender eventSender = getInstance();
        eventSender.context = context;
        eventSender.state = SendState.IDLE;
        eventSender.handler = eventSender.createHandler();
        eventSender.params = new HashMap<>();

        if (eventSender.eventStore == null) {
            eventSender.eventStore = EventStore.getInstance("event", context);
        }

        if (eventSender.hasRetries()) {
            eventSender.currentEvent = eventSender.pollEvent();
        }
    }

    /**
     * Any other value, including null or empty, keeps the previous sendMethod, which defaults to
     * GET.
     */
    public static void initWithMethod(Context context, String method) {
        if (!AppUtils.isEmpty(method)) {
            if (method.equals("GET") || method.equals("POST")) {
                sendMethod = method;
            }
        }
        init(context);
    }

    public static void setListener(EventListener listener) {
        getInstance().listener = listener;
    }

    /**
     * The event is stored as GET whatever sendMethod holds.
     */
    public static void sendEvent(String url) {
        EventSender eventSender = getInstance();
        url = eventSender.fillPlaceholders(url);

        doSend("GET", url, null, null);
    }

    /**
     * The entry holds sendType and url, plus key mapped to value for POST only when both are
     * non-empty. It is added to the store before the send task is posted, so send always finds it.
     */
    private static void doSend(String sendType, String url, String key, String value) {
        EventSender eventSender = getInstance();

        Map<String, Object> param = new HashMap<>();
        param.put("sendType", sendType);
        param.put("url", url);
        if (sendType.equals("POST")) {
            if (AppUtils.isNotEmpty(key) && AppUtils.isNotEmpty(value)) {
                param.put(key, value);
            }
        }

        eventSender.eventStore.add(new JSONObject(param));
        eventSender.handler.post(eventSender.getSendTask());
    }

    /**
     * Global placeholders are filled first, then the caller's map, so a key already replaced in
     * the first pass is not found again. For example, key "__ID__" with value "a b" is replaced by
     * urlEncode("a b").
     */
    public static void sendEventWithParams(String url, HashMap<String, String> params) {
        EventSender eventSender = getInstance();
        url = eventSender.fillPlaceholders(url);
        url = eventSender.fillParams(url, params);

        doSend("GET", url, null, null);
    }

    /**
     * The body is the JSON text stored under "pramString"; a null paramString throws
     * NullPointerException at toString.
     */
    public static void sendPostEvent(String url, JSONObject paramString) {
        EventSender eventSender = getInstance();
        url = eventSender.fillPlaceholders(url);

        doSend("POST", url, "pramString", paramString.toString());
    }

    // True when the given event is the same request as the current one
    private boolean isCurrentEvent(JSONObject oldEvent) {
        if (oldEvent != null) {
            if (currentEvent == null)
                return false;

            // Fields of currentEvent are compared with the old event. GET compares the URL only,
            // POST also needs an equal body, and an event with no sendType compares the URL only.
            String paramString = getParamString();
            String sendType = getSendType();
            boolean isUrl = oldEvent.optString("url", "").equals(getUrl());
            if (!AppUtils.isEmpty(sendType)) {
                if ("GET".equals(sendType)) {
                    return isUrl;
                } else if (isUrl && oldEvent.optString("pramString", "").equals(paramString)) {
                    return true;
                }
            } else {
                return isUrl;
            }
        }
        return false;
    }

    /**
     * Order matters here: __OS_VERSION__ is replaced before __OS__, otherwise the shorter token
     * would cut into the longer one. __SDK_TIME__ becomes Unix time in seconds.
     */
    private String fillPlaceholders(String url) {
        url = fillParams(url, this.params);
        url = url.replace("__SDK_TIME__", AppUtils.urlEncode("" + System.currentTimeMillis() / 1000));
        url = url.replace("__USER_AGENT__", AppUtils.urlEncode(DeviceInfo.getUserAgent()));
        url = url.replace("__OS_VERSION__", AppUtils.urlEncode(DeviceInfo.getOsVersion()));
        url = url.replace("__OS__", AppUtils.urlEncode(DeviceInfo.getOs()));
        url = url.replace("__MODEL__", AppUtils.urlEncode(DeviceInfo.getModel()));
        url = url.replace("__HARDWARE_VERSION__", AppUtils.urlEncode("" + 1));
        url = url.replace("__MAKER__", AppUtils.urlEncode(DeviceInfo.getMaker()));
        url = url.replace("__LANGUAGE__", AppUtils.urlEncode(DeviceInfo.getLanguage(context)));
        url = url.replace("__DEVICE_TYPE__", AppUtils.urlEncode("" + DeviceInfo.getDeviceType(context)));
        url = url.replace("__COUNTRY__", AppUtils.urlEncode(DeviceInfo.getCountry(context)));
        url = url.replace("__CONNECTION_TYPE__", AppUtils.urlEncode("" + DeviceInfo.getConnectionType(context)));
        url = url.replace("__CARRIER_NAME__", AppUtils.urlEncode(DeviceInfo.getCarrierName(context)));
        url = url.replace("__APP_VERSION__", AppUtils.urlEncode(DeviceInfo.getAppVersion(context)));
        url = url.replace("__APP_BUNDLE__", AppUtils.urlEncode(DeviceInfo.getAppBundle(context)));
        url = url.replace("__IFA__", AppUtils.urlEncode(DeviceInfo.getAdvertisingId(context)));
        return url;
    }

    /**
     * Every occurrence of each key is replaced. HashMap order is not fixed, so keys that overlap
     * give no fixed result; a null map returns the URL unchanged.
     */
    private String fillParams(String url, HashMap<String, String> params) {
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                url = url.replace(entry.getKey(), AppUtils.urlEncode(entry.getValue()));
            }
        }
        return url;
    }

    /**
     * Only the shared runnables are removed; runnables posted with useMainLooper, or a request
     * already started, still run. send and retry then return at once under PAUSE, and
     * onSendFinished removes the event without posting the next send.
     */
    public static void pause() {
        EventSender eventSender = getInstance();
        eventSender.handler.removeCallbacks(eventSender.sendEventTask);
        eventSender.handler.removeCallbacks(eventSender.retryEventTask);
        eventSender.state = SendState.PAUSE;
    }

    public static void resume() {
        EventSender eventSender = getInstance();
        // A request in flight goes on, and its finish chains the next event. A retry that is
        // already waiting stays the only one.
        if (eventSender.requestInFlight) {
            eventSender.state = SendState.RUNNING;
            return;
        }
        // RUNNING with no request in flight means a retry is already waiting.
        if (eventSender.state == SendState.RUNNING)
            return;
        // A leftover retry count goes through scheduleRetry, which counts one more attempt.
        if (eventSender.hasRetries()) {
            eventSender.scheduleRetry();
        } else {
            eventSender.state = SendState.IDLE;
            eventSender.handler.post(eventSender.sendEventTask);
        }
    }

    /**
     * currentEvent and the retry count are left as they are; send calls this when the store is
     * empty.
     */
    public static void reset() {
        EventSender eventSender = getInstance();
        eventSender.lastSendTime = 0;
        eventSender.state = SendState.IDLE;
    }

    /**
     * Only the first call creates a handler. The thread is started and not quit, so every send and
     * retry runs on this single thread in order.
     */
    private Handler createHandler() {
        if (handler == null) {
            if (useMainLooper)
                handler = new Handler(Looper.getMainLooper());
            else {
                HandlerThread thread = new HandlerThread("glossomAdsLibraryEvent");
                thread.start();
                handler = new Handler(thread.getLooper());
            }
        }

        return handler;
    }

    private Runnable sendEventTask = new Runnable() {
        @Override
        public void run() {
            send();
        }
    };

    /**
     * Returning the shared instance lets pause remove it with removeCallbacks.
     */
    private Runnable getSendTask() {
        if (useMainLooper)
            return new Runnable() {
                @Override
                public void run() {
                    send();
                }
            };
        else
            return sendEventTask;
    }

    private void send() {
        // Returning while RUNNING keeps at most one request or retry active at a time.
        if (state.equals(SendState.RUNNING))
            return;

        if (isBlocked())
            return;

        // The previous event is kept to spot the same request being sent again.
        JSONObject lastEvent = currentEvent;
        // Returns currentEvent if it is still set, for example after a failed start; otherwise the
        // head of the store without removing it.
        currentEvent = pollEvent();

        if (currentEvent == null) {
            reset();
            return;
        }

        boolean available = true;

        // The same request sent again too soon is postponed
        if (isCurrentEvent(lastEvent)) {
            long currentTime = System.currentTimeMillis();
            // With delaySeconds 3, a last send at 10000 ms and now at 11500 ms, 11500 < 13000, so
            // the send is postponed by 3000 ms.
            if (currentTime < lastSendTime + (delaySeconds * 1000)) {
                available = false;
                HandlerUtils.postDelayed(handler, getSendTask(), delaySeconds * 1000);
            }
        }

        if (available) {
            state = SendState.RUNNING;
            sendCurrentEvent();
        } else {
            state = SendState.IDLE;
        }
    }

    /**
     * Being offline counts as blocked, the same as PAUSE.
     */
    private boolean isBlocked() {
        return state.equals(SendState.PAUSE) || !AppUtils.isConnected(context);
    }

    private Runnable retryEventTask = new Runnable() {
        @Override
        public void run() {
            retry();
        }
    };

    private Runnable getRetryTask() {
        if (useMainLooper)
            return new Runnable() {
                @Override
                public void run() {
                    retry();
                }
            };
        else
            return retryEventTask;
    }

    private void retry() {
        // Offline, a running send goes back to IDLE, so the next post or resume() sends the
        // current event again.
        if (isBlocked()) {
            if (state == SendState.RUNNING)
                state = SendState.IDLE;
            return;
        }

        // scheduleRetry has already incremented this count, so the first retry reports 1.
        int retryCount = PrefUtils.getInt(context, "GlossomAdsLibrary", "eventRetry", 0);

        if (listener != null) {
            String decoded = AppUtils.urlDecode(getUrl());
            if (decoded != null)
                listener.onRetryEvent(decoded, retryCount);
            else
                Logger.debug("retry event failed. decoded url is null");
        }

        Logger.debug("retry event request (url = " + AppUtils.urlDecode(getUrl()) + ", count = " + retryCount + ")");
        sendCurrentEvent();
    }

    /**
     * Reached on success, on a failure with an empty result URL, on an empty event URL and after
     * maxRetries. Each of these drops the event and clears the shared retry count.
     */
    private void onSendFinished() {
        removeCurrentEvent();

        PrefUtils.putInt(context, "GlossomAdsLibrary", "eventRetry", 0);

        // Under PAUSE the next send waits for resume.
        if (state == SendState.PAUSE)
            return;

        state = SendState.IDLE;
        handler.post(getSendTask());
    }

    /**
     * Synchronized because init can call it from the caller's thread while the handler thread
     * calls it from send.
     */
    private synchronized JSONObject pollEvent() {
        if (currentEvent != null)
            return currentEvent;
        else
            return eventStore.size() > 0 ? eventStore.peek() : null;
    }

    private void removeCurrentEvent() {
        if (currentEvent != null) {
            eventStore.remove(currentEvent);
            currentEvent = null;
        }
    }

    private void sendCurrentEvent() {
        lastSendTime = System.currentTimeMillis();

        String urlStr = getUrl();
        String paramStr = getParamString();

        if (listener != null)
            listener.onStartEvent(urlStr);
        Logger.debug("sQueue urlStr : " + urlStr);
        // An empty URL is reported as a failed finish and removed, so it cannot hold up the events
        // behind it.
        if (AppUtils.isEmpty(urlStr)) {
            if (listener != null) {
                String decoded = AppUtils.urlDecode(urlStr);
                if (decoded != null)
                    listener.onFinishEvent(decoded, false);
                else
                    Logger.debug("send finish event failed. decoded url is null");
            }
            onSendFinished();

            return;
        }

        // A stored sendType decides the method; only events without one fall back to sendMethod.
        HttpTask httpTask = null;
        String sendType = getSendType();
        if (!AppUtils.isEmpty(sendType)) {
            if ("GET".equals(sendType)) {
                httpTask = new HttpTask(context, getHttpListener(), urlStr, HttpRequest.Method.GET, 60000, 60000);
            } else {
                httpTask = new HttpTask(context, getHttpListener(), urlStr, HttpRequest.Method.POST, paramStr, 60000, 60000);
            }
        } else {
            if ("GET".equals(sendMethod)) {
                httpTask = new HttpTask(context, getHttpListener(), urlStr, HttpRequest.Method.GET, 60000, 60000);
            } else {
                httpTask = new HttpTask(context, getHttpListener(), urlStr, HttpRequest.Method.POST, paramStr, 60000, 60000);
            }
        }

        // When start fails, the event stays as currentEvent, state goes back to IDLE and a send
        // 1000 ms later tries it again without touching the retry count.
        requestInFlight = httpTask.start();
        if (!requestInFlight) {
            if (listener != null) {
                String decoded = AppUtils.urlDecode(urlStr);
                if (decoded != null)
                    listener.onFinishEvent(decoded, false);
                else
                    Logger.debug("send finish event failed. decoded url is null");
            }
            httpTask.cancel();
            state = SendState.IDLE;
            HandlerUtils.postDelayed(handler, getSendTask(), 1000);
        }
    }

    /**
     * One listener instance is created lazily and shared by every task.
     */
    private HttpRequest.HttpListener getHttpListener() {
        if (httpListener == null) {
            httpListener = new HttpRequest.HttpListener() {
                @Override
                public void finishLoad(HttpResult result) {
                    // Cleared first so resume can tell that no request is running.
                    requestInFlight = false;
                    if (result.isCancelled() || !result.isSuccess()) {
                        String errorMsg = result.getErrorMessage();

                        Logger.debug("failed to send event url = " + (AppUtils.urlDecode(result.getUrl()) + ", reason = " + errorMsg));

                        // A failure with a non-empty result URL keeps the event and returns before
                        // onSendFinished; one with an empty URL is treated as final.
                        if (AppUtils.isNotEmpty(result.getUrl())) {
                            scheduleRetry();
                            return;
                        }

                        if (listener != null) {
                            String decoded = AppUtils.urlDecode(result.getUrl());
                            if (decoded != null)
                                listener.onFinishEvent(decoded, false);
                            else
                                Logger.debug("send finish event failed. decoded url is null");
                        }
                    } else {
                        if (listener != null) {
                            String decoded = AppUtils.urlDecode(result.getUrl());
                            if (decoded != null)
                                listener.onFinishEvent(decoded, true);
                            else
                                Logger.debug("send finish event failed. decoded url is null");
                        }

                        Logger.debug("send event url = " + AppUtils.urlDecode(result.getUrl()));
                    }

                    onSendFinished();
                }
            };
        }
        return httpListener;
    }

    // Waits retryCount^2 * retryBaseSeconds before the next attempt, gives up after maxRetries
    private void scheduleRetry() {
        // With no connection the count stays as it is, nothing is scheduled and a running send
        // goes back to IDLE. resume() or the next post starts things again.
        if (!AppUtils.isConnected(context)) {
            if (state == SendState.RUNNING)
                state = SendState.IDLE;
            return;
        }

        state = SendState.RUNNING;

        // The count before the increment sets the delay. With base 30, counts 0, 1, 2, 3 and 4
        // wait 0, 30, 120, 270 and 480 seconds; at count 5 the event is reported as failed and
        // dropped.
        int retryCount = getRetryCount();
        incrementRetryCount();
        if (retryCount < maxRetries) {
            // This second check comes after the increment, so the count still rises even though
            // nothing is scheduled.
            if (!AppUtils.isConnected(context)) {
                state = SendState.IDLE;
                return;
            }
            int delay = retryCount * retryCount * retryBaseSeconds * 1000;
            Logger.debug("wait before retry event(" + (delay / 1000) + " sec)");

            HandlerUtils.postDelayed(handler, getRetryTask(), delay);
        } else {
            if (listener != null) {
                String decoded = AppUtils.urlDecode(getUrl());
                if (decoded != null)
                    listener.onFinishEvent(decoded, false);
                else
                    Logger.debug("send finish event failed. decoded url is null");
            }

            onSendFinished();
        }
    }

    /**
     * One count serves every event, not each one separately; onSendFinished clears it to 0.
     */
    private int getRetryCount() {
        return PrefUtils.getInt(context, "GlossomAdsLibrary", "eventRetry", 0);
    }

    private boolean hasRetries() {
        return getRetryCount() > 0;
    }

    private void incrementRetryCount() {
        int count = getRetryCount();
        PrefUtils.putInt(context, "GlossomAdsLibrary", "eventRetry", ++count);
    }

    /**
     * Returns null when there is no current event or its url key is missing.
     */
    public String getUrl() {
        return currentEvent != null ? currentEvent.optString("url", null) : null;
    }

    /**
     * Null here makes isCurrentEvent compare by URL and sendCurrentEvent fall back to sendMethod.
     */
    public String getSendType() {
        return currentEvent != null ? currentEvent.optString("sendType", null) : null;
    }

    /**
     * Null for GET events and for POST events stored without a body.
     */
    public String getParamString() {
        return currentEvent != null ? currentEvent.optString("pramString", null) : null;
    }
}
