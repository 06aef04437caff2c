/*
 * The two request methods the cache tells apart: GET and POST.
 */
package com.garmetro.mylibrary.cache;

/**
 * 缓存请求方式
 */
public enum YBNetCacheMethod {
    YBNetCacheMethodGet,
    YBNetCacheMethodPost
}
