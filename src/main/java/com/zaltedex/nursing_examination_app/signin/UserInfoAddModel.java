package com.zaltedex.nursing_examination_app.signin;

/**
 * A user as the server registered it; id is the server's user id.
 */
public class UserInfoAddModel {
    private String id;

    public String getId() {
        return id;
    }
}
