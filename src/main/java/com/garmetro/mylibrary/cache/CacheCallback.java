/*
 * Callback through which NetCache delivers each request's result.
 */
package com.garmetro.mylibrary.cache;

public interface CacheCallback {
    void onResult(Object data);
}
