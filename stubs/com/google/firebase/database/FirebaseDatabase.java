// Stand-in for the Firebase Realtime Database SDK and its server, which no registry here serves: the
// database is a JSON export of the tree, read from the file that the system property
// "database.json" names (stubs/database.json by default).
package com.google.firebase.database;

import java.io.File;

public class FirebaseDatabase {

    public static FirebaseDatabase getInstance() {
        return new FirebaseDatabase();
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(new File(System.getProperty("database.json", "stubs/database.json")));
    }
}
