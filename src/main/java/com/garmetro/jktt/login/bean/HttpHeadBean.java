/*
 * Plain mutable holder for four string values, _token, _app, _timestamp and _secKey, each with its
 * own getter and setter. Nothing here checks, formats or combines the values, so a field stays
 * null until it is set.
 */
package com.garmetro.jktt.login.bean;

public class HttpHeadBean {

    private String _token;
    private String _app;
    private String _timestamp;
    private String _secKey;

    public String get_token() {
        return _token;
    }

    public void set_token(String _token) {
        this._token = _token;
    }

    public String get_app() {
        return _app;
    }

    public void set_app(String _app) {
        this._app = _app;
    }

    public String get_timestamp() {
        return _timestamp;
    }

    public void set_timestamp(String _timestamp) {
        this._timestamp = _timestamp;
    }

    public String get_secKey() {
        return _secKey;
    }

    public void set_secKey(String _secKey) {
        this._secKey = _secKey;
    }
}
