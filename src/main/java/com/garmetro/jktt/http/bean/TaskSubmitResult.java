/*
 * Holds one String, Scheme, stored and returned unchanged by its accessors.
 */
package com.garmetro.jktt.http.bean;

public class TaskSubmitResult {

    private String Scheme;

    public String getScheme() {
        return Scheme;
    }

    public void setScheme(String Scheme) {
        this.Scheme = Scheme;
    }
}
