package com.ellerel.upiqrcodegenerator;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps the logged-in user in SharedPreferences, one entry per profile field. A user is logged in
 * while an id is stored.
 */
public class SharedPrefManager {
    private static final String SHARED_PREF_NAME = "upiqrcodegenerator";
    private static final String KEY_ID = "id";

    private final SharedPreferences prefs;

    private SharedPrefManager(Context context) {
        prefs = context.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
    }

    public static SharedPrefManager getInstance(Context context) {
        return new SharedPrefManager(context);
    }

    /** Stores the user who has just logged in. */
    public void userLogin(User user) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(KEY_ID, user.getId());
        for (String field : User.FIELDS) {
            editor.putString(field, user.get(field));
        }
        editor.apply();
    }

    public boolean isLoggedIn() {
        return prefs.contains(KEY_ID);
    }

    public User getUser() {
        Map<String, String> fields = new HashMap<>();
        for (String field : User.FIELDS) {
            fields.put(field, prefs.getString(field, ""));
        }
        return new User(prefs.getInt(KEY_ID, 0), fields);
    }

    public void logout() {
        prefs.edit().clear().apply();
    }
}
