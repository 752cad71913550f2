/*
 * Single-method callback, so callers must check the runtime type of the result before using it.
 */
package com.welvolia.inhouseads;

/**
 * Receives the result of a backend request, a download or a config load: a String, a Boolean or a
 * JSONObject, or null on failure.
 */
public interface AmaActionCallback {
    void onSuccess(Object obj);
}
