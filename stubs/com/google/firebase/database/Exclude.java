// Small working replacement of the Firebase Realtime Database: marks a getter that is not stored.
// The in-memory tree stores public fields only, never getters, so it needs nothing more.
package com.google.firebase.database;

public @interface Exclude {
}
