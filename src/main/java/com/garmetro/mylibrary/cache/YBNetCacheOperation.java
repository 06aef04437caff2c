package com.garmetro.mylibrary.cache;

/**
 * 缓存操作类型
 */
public enum YBNetCacheOperation {
    /** 缓存有效时读缓存，否则请求网络 */
    YBNetCacheFetchData,
    /** 只读本地缓存文本 */
    YBNetCacheReadLocalData,
    /** 返回缓存文件 */
    YBNetCacheFilePath,
    /** 返回缓存文件修改时间 */
    YBNetCacheFileModTime,
    /** 忽略缓存，请求网络 */
    YBNetCacheIgnoreLocalData,
    /** 忽略缓存，请求网络并保存 */
    YBNetCacheIgnoreLocalDataAndSave
}
