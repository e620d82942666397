/*
 * Result callback for a request: the reply object, or the error.
 */
package com.example.littleGame.utils;

public interface HttpResponseCall {
    void onResponse(Object o);

    void onError(Exception e);
}
