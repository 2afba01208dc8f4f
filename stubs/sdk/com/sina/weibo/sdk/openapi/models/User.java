/*
 * Stand-in for the old Sina Weibo SDK's User model, which no registry serves: a Weibo user parsed
 * from users/show JSON.
 */
package com.sina.weibo.sdk.openapi.models;

import org.json.JSONException;
import org.json.JSONObject;

public class User {

    /**
     * Only screen_name; the SDK's model has more fields, such as id.
     */
    public String screen_name;

    /** JSON 无法解析时为 null */
    public static User parse(String json) {
        try {
            User user = new User();
            user.screen_name = new JSONObject(json).optString("screen_name", "");
            return user;
        } catch (JSONException e) {
            return null;
        }
    }
}
