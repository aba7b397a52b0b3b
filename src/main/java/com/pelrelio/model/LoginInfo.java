package com.pelrelio.model;

/**
 * The account LoginPrefs saves after a login, read back for remembered auto-login; type 0 is a
 * plain account/password login. Stored as Gson JSON, so the field names are the saved keys.
 */
public class LoginInfo {

    /**
     * Gson uses these names as the saved keys. Renaming a field leaves logins saved earlier
     * unreadable under the new name.
     */
    public int type;
    public String username;
    public String password;

    public LoginInfo(int type, String username, String password) {
        this.type = type;
        this.username = username;
        this.password = password;
    }
}
