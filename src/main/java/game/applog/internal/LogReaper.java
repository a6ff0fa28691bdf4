/*
 * A single thread that blocks on the shared queue and turns each task into one POST to the event
 * upload URL. An EventTask carrying an ad event sends only that event, any other EventTask sends
 * every stored event, and a DebugEventTask sends its JSON under a debug key. The header object is
 * shared with setters that may run on other threads, so writes to it and the copy taken for each
 * request are synchronized on this thread object.
 */
package game.applog.internal;

import android.content.Context;
import android.text.TextUtils;

import com.ss.union.gamecommon.util.Logger;
import com.ss.union.gamecommon.util.NetworkUtils;

import net.obderia.HttpClient;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;

import app.login.AgreementUrls;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import sdk.game.core.module.storage.db.DatabaseHelper;

/**
 * The upload thread: takes tasks from the queue and posts the stored events, an ad event (never
 * stored) or a debug event, with the header to the server as a gzip JSON body. Stored events are
 * deleted only once the server has accepted them, so a failed upload leaves them for the next task.
 */
public class LogReaper extends Thread {
    private static final String TAG = "LogReaper";

    private final Context context;
    private final JSONObject header;
    private final BlockingQueue<Task> queue;
    private volatile boolean quit;

    public LogReaper(Context context, JSONObject header, BlockingQueue<Task> queue) {
        super("LogReaper");
        this.context = context;
        this.header = header;
        this.queue = queue;
    }

    public void quit() {
        quit = true;
        // The interrupt wakes a thread blocked in queue.take(), and the loop then sees quit and
        // ends.
        interrupt();
    }

    public synchronized void setIds(String did, String iid) {
        try {
            header.put("bd_did", did);
            header.put("install_id", iid);
        } catch (JSONException ignored) {
        }
    }

    public synchronized void setAppLogId(String appLogId) {
        try {
            header.put("applog_id", appLogId);
        } catch (JSONException ignored) {
        }
    }

    public synchronized void addHeaders(Map<String, Object> headers) {
        if (headers == null) {
            return;
        }
        for (Map.Entry<String, Object> entry : headers.entrySet()) {
            // Entries with a null or empty key are skipped; putOpt also skips a null value.
            if (!TextUtils.isEmpty(entry.getKey())) {
                try {
                    header.putOpt(entry.getKey(), entry.getValue());
                } catch (JSONException ignored) {
                }
            }
        }
    }

    @Override
    public void run() {
        while (!quit) {
            Task task;
            try {
                task = queue.take();
            } catch (InterruptedException e) {
                // An interrupt without quit just goes back to waiting.
                continue;
            }
            try {
                if (task instanceof EventTask) {
                    Event event = ((EventTask) task).event;
                    // A null event falls through to uploading the stored events.
                    if (event != null && event.isAd) {
                        post(eventsBody(Collections.singletonList(event)));
                    } else {
                        uploadEvents();
                    }
                } else if (task instanceof DebugEventTask) {
                    JSONObject body = new JSONObject();
                    body.put("debug", ((DebugEventTask) task).debugEvent.json);
                    post(body);
                }
            } catch (Exception e) {
                // Any failure, JSON, network or database, is only logged, and the thread goes on
                // with the next task.
                Logger.warn(TAG, "upload failed: " + e);
            }
        }
    }

    private void uploadEvents() throws Exception {
        DownloadDao dao = DatabaseHelper.getDownloadDao(context);
        List<Event> events = dao.queryEvents();
        if (events.isEmpty()) {
            return;
        }
        if (post(eventsBody(events))) {
            // The query orders by id, so the last event holds the highest id and deleting up to it
            // covers every event sent; for ids 3, 4 and 7, maxId is 7.
            dao.deleteEvents(events.get(events.size() - 1).id);
        }
    }

    private static JSONObject eventsBody(List<Event> events) throws JSONException {
        JSONArray list = new JSONArray();
        for (Event event : events) {
            JSONObject item = new JSONObject();
            item.put("event_id", event.id);
            item.put("category", event.category);
            item.put("tag", event.tag);
            item.putOpt("label", event.label);
            item.put("value", event.value);
            item.put("ext_value", event.extValue);
            // new JSONObject throws on text that is not a JSON object, which aborts this whole
            // upload; run() logs it.
            if (event.extJson != null) {
                item.put("extra", new JSONObject(event.extJson));
            }
            item.put("timestamp", event.timestamp);
            item.put("datetime", AppLogManager.formatTimestamp(event.timestamp));
            list.put(item);
        }
        JSONObject body = new JSONObject();
        body.put("events", list);
        return body;
    }

    /** Posts the body with the header; true when the server answers success. */
    private boolean post(JSONObject body) throws Exception {
        synchronized (this) {
            // The header is copied under the lock so setter calls during the network request
            // cannot change what is sent.
            body.put("header", new JSONObject(header.toString()));
        }
        Request request = new Request.Builder()
                .url(AgreementUrls.EVENT_UPLOAD_URL)
                .post(RequestBody.create(body.toString().getBytes(StandardCharsets.UTF_8),
                        NetworkUtils.GZIP_MEDIA_TYPE))
                .build();
        try (Response response = HttpClient.getInstance().getClient().newCall(request).execute()) {
            // Success needs a 2xx status and a JSON body whose message is success; a body that is
            // not JSON throws, which run() logs.
            boolean ok = response.isSuccessful() && response.body() != null
                    && "success".equals(new JSONObject(response.body().string()).optString("message"));
            Logger.debug(TAG, "upload " + (ok ? "accepted" : "refused: " + response.code()));
            return ok;
        }
    }
}
