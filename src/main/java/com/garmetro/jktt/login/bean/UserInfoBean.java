/*
 * Reply from login or account checks: a result, an error code ecode, a resume message and the user
 * data. setData lets the user part be replaced, and toString serializes the whole object with
 * JsonUtils.
 */
package com.garmetro.jktt.login.bean;

import com.garmetro.jktt.bean.UserInfo;
import com.garmetro.mylibrary.util.JsonUtils;

/**
 * 登录、账号校验返回数据
 */
public class UserInfoBean {

    private String result;
    private int ecode;
    private String resume;
    private UserInfo data;

    public String getResult() {
        return result;
    }

    public int getEcode() {
        return ecode;
    }

    public String getResume() {
        return resume;
    }

    public UserInfo getData() {
        return data;
    }

    public void setData(UserInfo data) {
        this.data = data;
    }

    /**
     * JSON 形式，缓存后可再解析回来
     */
    @Override
    public String toString() {
        return JsonUtils.toJson(this);
    }
}
