// Stand-in for the Firebase Realtime Database SDK and its server: a reference to the root of the
// JSON export that FirebaseDatabase names.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONTokener;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class DatabaseReference {
    private final File file;

    DatabaseReference(File file) {
        this.file = file;
    }

    /**
     * As Firebase does, delivers the tree to the listener on the main thread, after this call
     * returns; a file that can't be read or parsed goes to onCancelled.
     */
    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            Object tree;
            try {
                tree = new JSONTokener(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8)).nextValue();
            } catch (IOException | JSONException e) {
                listener.onCancelled(new DatabaseError(file + ": " + e.getMessage()));
                return;
            }
            listener.onDataChange(new DataSnapshot(DataSnapshot.fromJson(tree)));
        });
        return listener;
    }
}
