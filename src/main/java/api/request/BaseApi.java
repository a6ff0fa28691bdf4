/*
 * Runs one HTTP request and delivers its parsed result to the main thread. submit passes this
 * instance as a Callback to the shared starter, which schedules a HandlerTask through ApiTask; the
 * task's run calls onComplete, which runs fetch. fetch creates a fresh response, and doHttpRequest
 * checks the context and network, sends GET or POST, reads the JSON envelope and then either calls
 * parseData or records the error. onResult then sees the response on the thread that ran the task,
 * and postResult posts it to the main looper for the ResponseHandler; cancel drops the handler and
 * cancels the scheduled task.
 */
package api.request;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.ss.union.gamecommon.util.Logger;
import com.ss.union.gamecommon.util.NetworkUtils;
import com.ss.union.gamecommon.util.ResourceHelper;
import com.ss.union.gamecommon.util.StringUtils;
import com.ss.union.gamecommon.util.UrlBuilder;

import api.request.handler.ResponseHandler;
import api.request.listener.ApiStarter;
import api.request.listener.Callback;
import api.request.listener.Cancelable;

import game.applog.internal.ApiTask;

import net.obderia.BasicNameValue;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class BaseApi<R extends ApiResponse> implements Cancelable, Callback {

    /**
     * Shared by all instances: it wraps the callback in a HandlerTask, schedules it and returns
     * the task so that cancel can reach it later.
     */
    private static ApiStarter starter = new ApiStarter() {
        @Override
        public Cancelable start(Callback callback) {
            HandlerTask ht = new HandlerTask(callback);
            ht.schedule();
            return ht;
        }
    };

    /**
     * Held weakly so a pending request does not keep the Context alive; doHttpRequest reports code
     * -18 once it has been collected.
     */
    protected WeakReference<Context> context;
    protected String url;
    /**
     * Replaced by createResponse at the start of each fetch; doHttpRequest, handleStatus and
     * handleError all write into this instance.
     */
    protected R response;
    private ResponseHandler<R> handler;
    private Cancelable cancelable;
    private boolean success;
    protected ApiRequest request;

    public BaseApi(Context context, ApiRequest request, ResponseHandler<R> handler) {
        this.context = new WeakReference<>(context);
        this.url = request.url;
        this.request = request;
        this.handler = handler;
    }

    /**
     * Each entry whose key and value are both non-empty becomes a query parameter, and entries
     * with an empty key or value are dropped. The number 200 * 1024 is passed to executeGet along
     * with the URL.
     */
    private final String requestGet(String requestUrl, Map<String, String> params) throws Exception {
        UrlBuilder url = new UrlBuilder(requestUrl);
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                if (!TextUtils.isEmpty(entry.getKey())
                        && !TextUtils.isEmpty(entry.getValue())) {
                    url.addParam(entry.getKey(), entry.getValue());
                }
            }
        }
        return NetworkUtils.executeGet(200 * 1024, url.toString());
    }

    /**
     * Filters entries the same way as requestGet, but the pairs are sent as POST form values.
     */
    private final String requestPost(String requestUrl, Map<String, String> params) throws Exception {
        List<BasicNameValue> values = new ArrayList<>();
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                if (!TextUtils.isEmpty(entry.getKey())
                        && !TextUtils.isEmpty(entry.getValue())) {
                    values.add(new BasicNameValue(entry.getKey(), entry.getValue()));
                }
            }
        }
        return NetworkUtils.executePost(requestUrl, values);
    }

    /**
     * Returns true only when the server's message is "success" and validate accepts the data.
     * Every other path returns false, setting response.code where it can: -18 for a collected
     * context or an empty body, and -12 with the no-network string.
     */
    private boolean doHttpRequest() throws Exception {
        Context context = this.context.get();
        if (context == null) {
            response.code = -18;
            return false;
        }
        NetworkUtils.NetworkType netType = NetworkUtils.getNetworkType(context);
        if (netType == NetworkUtils.NetworkType.NONE) {
            response.code = -12;
            response.message = ResourceHelper.getInstance().getString("ss_error_no_network");
            return false;
        }
        // A method other than get or post leaves body null, which is then treated like an empty
        // reply and gives code -18.
        String body = null;
        if ("get".equals(this.request.method)) {
            body = requestGet(this.url, this.request.params);
        } else if ("post".equals(this.request.method)) {
            body = requestPost(this.url, this.request.params);
        }
        if (StringUtils.isEmpty(body)) {
            response.code = -18;
            return false;
        }
        // A body that is not a JSON object throws here; fetch catches the exception and turns it
        // into an error code.
        JSONObject obj = new JSONObject(body);
        JSONObject data = extractData(obj);
        String msg = obj.optString("message");
        // A reply without a message field returns false without touching response.code, which
        // keeps whatever value createResponse gave it.
        if (!TextUtils.isEmpty(msg)) {
            return handleStatus(obj, data, msg);
        }
        return false;
    }

    /**
     * Only the message "success" counts as success. parseData runs only when data exists, but
     * validate is still called when data is null, and a rejection becomes code -9999 with an empty
     * message.
     */
    private boolean handleStatus(JSONObject obj, JSONObject data, String msg) throws Exception {
        if ("success".equals(msg)) {
            if (data != null) {
                parseData(obj, data);
            }
            if (!validate(data, response)) {
                response.code = -9999;
                response.message = "";
                return false;
            }
            return true;
        } else {
            handleError(msg, obj, data);
        }
        return false;
    }

    protected boolean validate(JSONObject data, R response) {
        return true;
    }

    /**
     * Builds the error from least to most specific. First the status (default -1) and the message
     * are set; then data's error_msg replaces the message, and error_code, or failing that code,
     * replaces the status. For example, status 1 with message "fail" and data {error_code: 5}
     * gives code 5, message "fail" and errorMessage "".
     */
    private void handleError(String msg, JSONObject obj, JSONObject data) {
        response.code = obj.optInt("status", -1);
        response.message = msg;
        if (data != null) {
            response.errorMessage = data.optString("error_msg", "");
            response.message = data.optString("error_msg", response.message);
            if (data.has("error_code")) {
                response.code = data.optInt("error_code", response.code);
            } else if (data.has("code")) {
                response.code = data.optInt("code", response.code);
            }
        }
        onFailed(obj, data);
    }

    @Override
    public void onComplete() {
        loadAndDeliver();
    }

    /**
     * onResult runs on the current thread before the result is posted, so the subclass sees the
     * response before the handler does.
     */
    private void loadAndDeliver() {
        R response = this.fetch();
        if (response != null) {
            onResult(response);
            postResult(response);
        }
    }

    /**
     * The handler field is read when the Runnable runs on the main thread, not when it is posted,
     * so a detach or cancel in between stops delivery. Exceptions from the handler are logged and
     * not passed to the main looper.
     */
    private void postResult(final R response) {
        Handler h = new Handler(Looper.getMainLooper());
        h.post(new Runnable() {
            @Override
            public void run() {
                if (handler != null) {
                    try {
                        handler.dispatch(response);
                    } catch (Throwable t) {
                        t.printStackTrace();
                        Logger.i("BaseGameApi", "onPostData " + t.getMessage());
                    }
                }
            }
        });
    }

    public void detach() {
        handler = null;
    }

    public final void submit() {
        cancelable = starter.start(this);
    }

    /**
     * Any Throwable from the request, including JSON errors and exceptions from parseData, is
     * turned into a code by NetworkUtils.getErrorCode. When isKnownError accepts that code, the
     * message becomes defaultErrorMessage. success is written into the response last, so it is
     * false on every failure path.
     */
    public R fetch() {
        success = false;
        response = createResponse();
        try {
            success = doHttpRequest();
        } catch (Throwable throwable) {
            throwable.printStackTrace();
            int code = NetworkUtils.getErrorCode(context.get(), throwable);
            response.code = code;
            response.errorMessage = throwable.getMessage();
            if (NetworkUtils.isKnownError(code)) {
                response.message = defaultErrorMessage();
            }
        }
        response.success = success;
        return response;
    }

    /**
     * Subclasses override this to give a message for recognised network errors; the base returns
     * an empty string.
     */
    protected String defaultErrorMessage() {
        return "";
    }

    protected abstract R createResponse();

    protected abstract void parseData(JSONObject result, JSONObject data) throws Exception;

    /**
     * Normalises the data field: an object is returned as is, an array is wrapped as {"data":
     * [...]}, and anything else (missing, string, number or JSON null) yields null.
     */
    private JSONObject extractData(JSONObject obj) {
        JSONObject data = null;
        if (obj != null && obj.has("data")) {
            try {
                Object object = obj.opt("data");
                if (object == null) {
                    return null;
                }
                if (object instanceof JSONObject) {
                    data = (JSONObject) object;
                } else if (object instanceof JSONArray) {
                    JSONArray array = (JSONArray) object;
                    data = new JSONObject();
                    data.put("data", array);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return data;
    }

    /**
     * detach runs first so no result is delivered even if the task has already run; the scheduled
     * task is cancelled only if submit was called.
     */
    @Override
    public void cancel() {
        detach();
        if (this.cancelable != null) {
            cancelable.cancel();
        }
    }


    public abstract void onResult(R response);

    protected abstract void onFailed(JSONObject result, JSONObject data);


    /**
     * Adapter that lets an ApiTask run the request: its run just calls the callback's onComplete.
     */
    private static class HandlerTask extends ApiTask implements Cancelable {
        private Callback callback;

        @Override
        public void run() {
            this.callback.onComplete();
        }

        private HandlerTask(Callback callback) {
            this.callback = callback;
        }
    }

}
