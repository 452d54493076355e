// Stand-in for Firebase com.google.firebase.messaging.FirebaseMessaging: plays the registration service, issuing one token per install, kept in the app's files.
package com.google.firebase.messaging;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.UUID;

public class FirebaseMessaging {
    private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();

    private FirebaseMessaging() {
    }

    public static FirebaseMessaging getInstance() {
        return INSTANCE;
    }

    /** The token of this install: made on the first call, then read back from filesDir/fcm_token. */
    public synchronized Task<String> getToken() {
        try {
            File file = new File(FirebaseApp.getInstance().getApplicationContext().getFilesDir(), "fcm_token");
            if (!file.exists()) Files.write(file.toPath(), UUID.randomUUID().toString().getBytes(StandardCharsets.UTF_8));
            return Tasks.forResult(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
        } catch (IOException | IllegalStateException e) {
            return Tasks.forException(e);
        }
    }
}
