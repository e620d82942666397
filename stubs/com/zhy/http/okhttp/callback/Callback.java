// Stand-in for okhttputils' Callback (library not served by any registry):
// turns an okhttp3 response into a result and receives it or the error.
package com.zhy.http.okhttp.callback;

import okhttp3.Call;
import okhttp3.Response;

public abstract class Callback<T> {

    /** Runs on the HTTP thread for a 2xx response; what it returns goes to onResponse. */
    public abstract T parseNetworkResponse(Response response) throws Exception;

    public abstract void onError(Call call, Exception e);

    public abstract void onResponse(T response);
}
