// Small working replacement of the Firebase Realtime Database: marks a model class whose reads may
// meet keys it has no field for. DataSnapshot.getValue(Class) skips such keys for any class.
package com.google.firebase.database;

public @interface IgnoreExtraProperties {
}
