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
import java.util.HashSet;
import java.util.Set;

public class DatabaseReference {
    private static final Set<ValueEventListener> listeners = new HashSet<>();
    private final File file;

    DatabaseReference(File file) {
        this.file = file;
    }

    /**
     * As Firebase does, delivers the tree to the listener on the main thread, after this call
     * returns, unless it was removed by then; a file that can't be read or parsed goes to
     * onCancelled.
     */
    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        listeners.add(listener);
        new Handler(Looper.getMainLooper()).post(() -> {
            if (!listeners.remove(listener)) {
                return;
            }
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

    public void removeEventListener(ValueEventListener listener) {
        listeners.remove(listener);
    }
}
