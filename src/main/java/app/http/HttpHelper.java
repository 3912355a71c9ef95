/*
 * Sends GET and POST requests through AsyncHttpClient and reports each outcome to a
 * ResponseCallback as a status code plus a text. Each request method builds the full URL from a
 * configured base (the base URL for GET, the API URL for POST), then the path, then ".json". It
 * logs that URL with its query string, optionally shows a modal spinner, and fires the request
 * with a 10-second timeout. The two methods read different reply fields: GET checks "code" and
 * "msg", while POST checks "STATUS" and "RESULT". Every transport failure goes through onTimeout,
 * which yields status 3.
 */
package app.http;

import android.app.ProgressDialog;
import android.content.Context;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

import app.config.AppConfig;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.Iterator;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpHelper {

    // status: 1 success, 2 failure, 3 timeout or network error
    public interface ResponseCallback {
        void onResult(int status, String result);
    }

    /**
     * Logs request outcomes by forwarding unchanged to logError.
     */
    public static void logFailure(String tag, String title, String message) {
        logError(tag, title, message);
    }

    public static String getBaseUrl() {
        return AppConfig.getInstance().baseUrl;
    }

    public static String getApiUrl() {
        return AppConfig.getInstance().apiUrl;
    }


    /**
     * The callback must not be null, since every success and failure path calls it. params may be
     * null, in which case no query parameters are sent.
     */
    public static void requestGet(Context context, final String tag, String url, Map<String, String> params, String loadingMessage, final ResponseCallback callback) {

        // A path such as "user/list" gets ".json" appended after the configured base URL.
        url = getBaseUrl() + url + ".json";
        RequestParams requestParams = new RequestParams();
        Iterator iterator;
        Map.Entry entry;
        String query;
        String key;
        String value;
        if (params != null) {
            // An empty map is logged as the bare URL, because substring(1) on an empty query would
            // throw.
            if (params.size() == 0) {
                logError(tag, "请求地址", url);
            } else {
                iterator = params.entrySet().iterator();

                // Each pass adds a pair to the request and then appends "&key=value" to the logged
                // text. For example, {a=1, b=2} yields "&a=1&b=2", and substring(1) drops the
                // leading "&" to log "a=1&b=2". Pair order follows the map's iteration order.
                for (query = ""; iterator.hasNext(); query = query + "&" + key + "=" + value) {
                    entry = (Map.Entry) iterator.next();
                    key = (String) entry.getKey();
                    value = (String) entry.getValue();
                    requestParams.add(key, value);
                }

                logError(tag, "请求地址", url + "?" + query.substring(1, query.length()));
            }
        } else {
            logError(tag, "请求地址", url);
        }

        final ProgressDialog progressDialog = new ProgressDialog(context);
        // The spinner is shown only when a message is given. It cannot be cancelled by the back
        // key or outside taps, so it stays until the response handler dismisses it.
        if (loadingMessage != null) {
            Window window = progressDialog.getWindow();
            WindowManager.LayoutParams lp = window.getAttributes();
            //设置透明度为0.7
            lp.alpha = 0.7f;
            //设置黑暗度为0.8
            lp.dimAmount = 0.8f;
            window.setAttributes(lp);

            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setMessage(loadingMessage);
            progressDialog.show();
        }

        AsyncHttpClient client = new AsyncHttpClient();
        // 10000 ms, so a request with no answer within 10 seconds ends in onFailure.
        client.setTimeout(10000);
        client.get(url, requestParams, new JsonHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject response) {
                // Every failure overload, whatever the body type, is routed to onTimeout and
                // reported as status 3.
                this.onTimeout(progressDialog, tag, callback, statusCode);

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray response) {
                this.onTimeout(progressDialog, tag, callback, statusCode);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                progressDialog.dismiss();

                String code;
                String message;
                try {
                    // Concatenating with "" turns a numeric or string field into text before it is
                    // parsed. A missing field throws JSONException and is reported as status 2
                    // with the whole body.
                    code = "" + response.get("code");
                    message = "" + response.get("msg");
                } catch (JSONException e) {
                    logFailure(tag, "请求异常", "数据解析错误");
                    callback.onResult(2, response.toString());
                    return;
                }

                // Both 0 and 200 count as success: {"code":200,"msg":"ok"} gives status 1 with the
                // full JSON text, while code 500 gives status 2 with only the msg value.
                if (Integer.parseInt(code) != 0 && Integer.parseInt(code) != 200) {
                    logFailure(tag, "请求失败", message);
                    callback.onResult(2, message);
                } else {
                    logFailure(tag, "请求成功", response.toString());
                    callback.onResult(1, response.toString());
                }
            }


            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                this.onTimeout(progressDialog, tag, callback, statusCode);
            }

            // Calls dismiss whether or not the spinner was shown, builds a message carrying the
            // tag and the HTTP status code, logs it and reports status 3.
            public void onTimeout(ProgressDialog dialog, String requestTag, HttpHelper.ResponseCallback resultCallback, int statusCode) {
                dialog.dismiss();
                String message = requestTag + ":网络连接超时\t状态码:" + statusCode;
                HttpHelper.logFailure(requestTag, "请求超时", message);
                resultCallback.onResult(3, message);
            }
        });
    }

    /**
     * Mirrors requestGet, except that the URL starts from the API URL, the request is a POST with
     * the parameters in its body, and the reply is judged by its STATUS and RESULT fields.
     */
    public static void requestPost(Context context, final String tag, String url, Map<String, String> params, String loadingMessage, final HttpHelper.ResponseCallback callback) {
        url = getApiUrl() + url + ".json";
        RequestParams requestParams = new RequestParams();
        Iterator iterator;
        Map.Entry entry;
        String query;
        String key;
        String value;
        if (params != null) {
            if (params.size() == 0) {
                logError(tag, "请求地址", url);
            } else {
                iterator = params.entrySet().iterator();

                for (query = ""; iterator.hasNext(); query = query + "&" + key + "=" + value) {
                    entry = (Map.Entry) iterator.next();
                    key = (String) entry.getKey();
                    value = (String) entry.getValue();
                    requestParams.add(key, value);
                }

                // The query text here is only logged; the parameters themselves travel in the POST
                // body.
                logError(tag, "请求地址", url + "?" + query.substring(1, query.length()));
            }
        } else {
            logError(tag, "请求地址", url);
        }

        final ProgressDialog progressDialog = new ProgressDialog(context);
        if (loadingMessage != null) {
            Window window = progressDialog.getWindow();
            WindowManager.LayoutParams lp = window.getAttributes();
            //设置透明度为0.7
            lp.alpha = 0.7f;
            //设置黑暗度为0.8
            lp.dimAmount = 0.8f;
            window.setAttributes(lp);

            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setMessage(loadingMessage);
            progressDialog.show();
        }

        AsyncHttpClient client = new AsyncHttpClient();
        client.setTimeout(10000);
        client.post(url, requestParams, new JsonHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject response) {
                this.onTimeout(progressDialog, tag, callback, statusCode);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray response) {
                this.onTimeout(progressDialog, tag, callback, statusCode);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                progressDialog.dismiss();

                String result;
                String status;
                try {
                    result = "" + response.get("RESULT");
                    status = "" + response.get("STATUS");
                } catch (JSONException e) {
                    logFailure(tag, "请求异常", "数据解析错误");
                    // Unlike requestGet, a parse error passes a fixed message to the callback
                    // instead of the raw response.
                    callback.onResult(2, "数据解析错误");
                    return;
                }

                // Only STATUS 1 counts as success. For example, {"STATUS":1,"RESULT":"done"} gives
                // status 1 with "done", and any other STATUS gives status 2 with the RESULT text.
                if (Integer.parseInt(status) == 1) {
                    logFailure(tag, "请求成功", result);
                    callback.onResult(1, result);
                } else {
                    logFailure(tag, "请求失败", result);
                    callback.onResult(2, result);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                this.onTimeout(progressDialog, tag, callback, statusCode);
            }

            public void onTimeout(ProgressDialog dialog, String requestTag, HttpHelper.ResponseCallback resultCallback, int statusCode) {
                dialog.dismiss();
                String message = requestTag + ":网络连接超时\t状态码:" + statusCode;
                HttpHelper.logFailure(requestTag, "请求超时", message);
                resultCallback.onResult(3, message);
            }
        });
    }


    /**
     * Writes at error level under a tag made of the bracketed tag followed by the title, so tag
     * "user" with title "X" logs under "[user]X".
     */
    public static void logError(String tag, String title, String message) {
        Log.e("[" + tag + "]" + title, message);
    }
}
