package com.garmetro.jktt.http.bean;

public class TaskSubmitResult {

    /**
     * The capitalised field name is kept as it stands; the accessors are getScheme and setScheme.
     */
    private String Scheme;

    public String getScheme() {
        return Scheme;
    }

    public void setScheme(String Scheme) {
        this.Scheme = Scheme;
    }
}
