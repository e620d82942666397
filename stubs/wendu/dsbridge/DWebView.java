// Stand-in for the DSBridge library's DWebView (not served by any registry): a WebView whose
// page calls registered Java objects through "_dsbridge", and which calls page JS functions.
package wendu.dsbridge;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class DWebView extends WebView {
    private static final String TAG = "DWebView";
    private final Map<String, Object> objects = new HashMap<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public DWebView(Context context) {
        super(context);
        init();
    }

    public DWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        getSettings().setJavaScriptEnabled(true);
        addJavascriptInterface(this, "_dsbridge");
    }

    /** Registers object under namespace (null means the default namespace ""). */
    public void addJavascriptObject(Object object, String namespace) {
        synchronized (objects) {
            objects.put(namespace == null ? "" : namespace, object);
        }
    }

    /**
     * Runs method.apply(null, [args as JSON]) in the page on the UI thread; a non-null handler
     * gets the JS result as the JSON text evaluateJavascript reports (e.g. "\"ok\"", "null").
     */
    public void callHandler(String method, Object[] args, final OnReturnValue handler) {
        JSONArray list = new JSONArray();
        if (args != null) {
            for (Object arg : args) {
                list.put(toJsonValue(arg));
            }
        }
        // This calls a global page function of that name at once. DSBridge instead calls handlers
        // the page registered through dsBridge.register, and it queues calls made before the page
        // is ready.
        evaluate(method + ".apply(null," + list + ")", handler == null ? null : new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String value) {
                handler.onValue(value);
            }
        });
    }

    /**
     * The page's entry: _dsbridge.call(methodName, argStr). methodName is "namespace.method" or
     * "method". argStr is {"data":{...},"_dscbstub":"cbName"}: both keys optional (data defaults
     * to {}), and argStr may be null or "". Calls the object's public @JavascriptInterface
     * method of that name with (), (data) or (data, handler); the handler answers later by
     * running window["cbName"](value as JSON) in the page. Returns {"code":0,"data":<return
     * value>}, or {"code":-1,"data":"<error>"} for a missing method or anything thrown.
     */
    @JavascriptInterface
    public String call(String methodName, String argStr) {
        try {
            int dot = methodName.lastIndexOf('.');
            String namespace = dot < 0 ? "" : methodName.substring(0, dot);
            String name = methodName.substring(dot + 1);
            Object target;
            synchronized (objects) {
                target = objects.get(namespace);
            }
            Method method = target == null ? null : findMethod(target, name);
            if (method == null) {
                throw new NoSuchMethodException("no @JavascriptInterface method " + methodName);
            }
            JSONObject args = argStr == null || argStr.isEmpty() ? new JSONObject() : new JSONObject(argStr);
            JSONObject data = args.isNull("data") ? new JSONObject() : args.getJSONObject("data");
            String callback = args.isNull("_dscbstub") ? null : args.getString("_dscbstub");
            method.setAccessible(true);
            Object ret;
            int count = method.getParameterTypes().length;
            if (count == 0) {
                ret = method.invoke(target);
            } else if (count == 1) {
                ret = method.invoke(target, data);
            } else {
                ret = method.invoke(target, data, new ReplyHandler(callback));
            }
            return reply(0, ret);
        } catch (Exception e) {
            Throwable cause = e instanceof InvocationTargetException ? e.getCause() : e;
            Log.w(TAG, "call " + methodName + " failed", cause);
            return reply(-1, cause.toString());
        }
    }

    private static Method findMethod(Object target, String name) {
        for (Method m : target.getClass().getMethods()) {
            Class<?>[] types = m.getParameterTypes();
            if (!m.getName().equals(name) || !m.isAnnotationPresent(JavascriptInterface.class)) {
                continue;
            }
            if (types.length == 0
                    || (types.length <= 2 && types[0].isAssignableFrom(JSONObject.class)
                    && (types.length == 1 || types[1].isAssignableFrom(CompletionHandler.class)))) {
                return m;
            }
        }
        return null;
    }

    private static String reply(int code, Object data) {
        return "{\"code\":" + code + ",\"data\":" + literal(data) + "}";
    }

    /** JSONObject/JSONArray/String/number/boolean/NULL as org.json holds them; others as text. */
    private static Object toJsonValue(Object value) {
        Object wrapped = JSONObject.wrap(value);
        return wrapped != null ? wrapped : String.valueOf(value);
    }

    /** The value as JSON text, e.g. "\"ok\"", 1, true, null, {"a":1}. */
    private static String literal(Object value) {
        Object json = toJsonValue(value);
        return json instanceof String ? JSONObject.quote((String) json) : String.valueOf(json);
    }

    private void evaluate(final String script, final ValueCallback<String> callback) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            evaluateJavascript(script, callback);
            return;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                evaluateJavascript(script, callback);
            }
        });
    }

    /** Answers one async call; after complete(...) further answers are dropped. */
    private class ReplyHandler implements CompletionHandler<Object> {
        private final String callback;
        private boolean done;

        ReplyHandler(String callback) {
            this.callback = callback;
        }

        @Override
        public void complete(Object retValue) {
            send(literal(retValue), true);
        }

        @Override
        public void complete() {
            send("", true);
        }

        @Override
        public void setProgressData(Object value) {
            send(literal(value), false);
        }

        private synchronized void send(String jsArg, boolean last) {
            if (done || callback == null) {
                Log.w(TAG, "answer dropped: " + (done ? "call already completed" : "no _dscbstub"));
                return;
            }
            done = last;
            // Unlike DSBridge, this does not delete the page's callback function from window after
            // the final answer.
            evaluate("window[" + JSONObject.quote(callback) + "](" + jsArg + ")", null);
        }
    }
}
