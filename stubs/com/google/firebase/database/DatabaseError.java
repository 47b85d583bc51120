// Small working replacement of the Firebase Realtime Database: a refused read. The in-memory tree
// has no rules and refuses nothing, so none is ever made.
package com.google.firebase.database;

public class DatabaseError {

    private DatabaseError() {
    }

    public RuntimeException toException() {
        return new RuntimeException("database error");
    }
}
