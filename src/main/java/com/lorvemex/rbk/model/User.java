/*
 * A user record that Firebase can map, with extra stored keys ignored on read.
 */
package com.lorvemex.rbk.model;

import com.google.firebase.database.IgnoreExtraProperties;

@IgnoreExtraProperties
public class User {

    public String username;
    public String email;

    public User() {
    }

    public User(String username, String email) {
        this.username = username;
        this.email = email;
    }

}
