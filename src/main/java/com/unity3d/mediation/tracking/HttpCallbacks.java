/*
 * Nested callback receiving either an exception or an OkHttp response.
 */
package com.unity3d.mediation.tracking;

import okhttp3.Response;

public interface HttpCallbacks {
    interface Callback {
        void onError(Exception exception);

        void onResponse(Response response);
    }
}
