/*
 * Stand-in for the Bmob SDK's BmobUser, which no registry here serves: users are rows of the
 * in-memory users table; no mail is sent. The current user is the one who logged in last.
 */
package cn.bmob.v3;

import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.SaveListener;
import cn.bmob.v3.listener.UpdateListener;

import com.google.gson.JsonObject;

public class BmobUser extends BmobObject {
    private static String currentUserId;

    private String username;
    private String password;
    private String email;

    private static JsonObject findUser(String column, String value) {
        for (JsonObject row : rows("_User").values()) {
            if (GSON.toJsonTree(value).equals(row.get(column))) {
                return row;
            }
        }
        return null;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    @SuppressWarnings("unchecked")
    public <T> void signUp(SaveListener<T> listener) {
        // Each listener here is called before the method returns, whereas the Bmob SDK reports the
        // outcome asynchronously, after a network round trip.
        if (findUser("username", username) != null) {
            listener.done(null, new BmobException("Username " + username + " is already taken"));
            return;
        }
        save(new SaveListener<String>() {
            @Override
            public void done(String objectId, BmobException e) {
                listener.done((T) BmobUser.this, e);
            }
        });
    }

    @SuppressWarnings("unchecked")
    public <T> void login(SaveListener<T> listener) {
        JsonObject row = findUser("username", username);
        if (row == null || !GSON.toJsonTree(password).equals(row.get("password"))) {
            listener.done(null, new BmobException("Wrong username or password"));
            return;
        }
        currentUserId = row.get("objectId").getAsString();
        listener.done((T) GSON.fromJson(row, getClass()), null);
    }

    public static BmobUser getCurrentUser() {
        return getCurrentUser(BmobUser.class);
    }

    public static <T> T getCurrentUser(Class<T> type) {
        JsonObject row = currentUserId == null ? null : rows("_User").get(currentUserId);
        return row == null ? null : GSON.fromJson(row, type);
    }

    public static void resetPasswordByEmail(String email, UpdateListener listener) {
        listener.done(findUser("email", email) != null ? null : new BmobException("No user has the email " + email));
    }
}
