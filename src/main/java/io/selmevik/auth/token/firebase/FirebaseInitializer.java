/*
 * Ensures the process-wide default Firebase app exists, built from Google application default
 * credentials and the given project ID. Both the authentication provider and the sign-out handler
 * call it from their constructors.
 */
package io.selmevik.auth.token.firebase;

import com.google.auth.oauth2.GoogleCredentials;
import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseOptions;

import io.selmevik.auth.exception.DsgovRuntimeException;

import java.io.IOException;

import lombok.AccessLevel;
import lombok.NoArgsConstructor;

@NoArgsConstructor(access = AccessLevel.PRIVATE)
final class FirebaseInitializer {

    static void initialize(String gcpProjectId) {
        try {
            FirebaseOptions options =
                    FirebaseOptions.builder()
                            .setCredentials(GoogleCredentials.getApplicationDefault())
                            .setProjectId(gcpProjectId)
                            .build();
            // Only the first call creates the app; later calls, even with another project ID,
            // leave the existing app unchanged.
            if (FirebaseApp.getApps().isEmpty()) {
                FirebaseApp.initializeApp(options);
            }
        } catch (IOException e) {
            throw new DsgovRuntimeException(e);
        }
    }
}
