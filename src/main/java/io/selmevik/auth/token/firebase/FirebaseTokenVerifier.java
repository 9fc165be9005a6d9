package io.selmevik.auth.token.firebase;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseAuthException;
import com.google.firebase.auth.FirebaseToken;

/**
 * Verifies Firebase tokens.
 */
public final class FirebaseTokenVerifier {

    private FirebaseTokenVerifier() {
    }

    /**
     * Gets a decoded JWT token from a Firebase string.
     * @param tokenString token to decode
     * @return a decoded Firebase token object
     * @throws FirebaseAuthException if some error occurs with the Firebase SDK
     */
    public static FirebaseToken getDecodedToken(final String tokenString) throws FirebaseAuthException {
        // Passing true also checks revocation, which needs a call to Firebase. A revoked token
        // throws FirebaseAuthException.
        return FirebaseAuth.getInstance().verifyIdToken(tokenString, true);
    }

    /**
     * Gets a decoded JWT from a Firebase tenant.
     * @param tokenString token to decode
     * @param tenantId tenant ID associated with user / token
     * @return a decoded Firebase token object
     * @throws FirebaseAuthException if some error occurs with the Firebase SDK
     */
    public static FirebaseToken getDecodedTokenForTenant(final String tokenString, final String tenantId)
            throws FirebaseAuthException {
        // The tenant-scoped instance rejects tokens minted for a different tenant, on top of the
        // revocation check.
        return FirebaseAuth.getInstance()
                .getTenantManager()
                .getAuthForTenant(tenantId)
                .verifyIdToken(tokenString, true);
    }
}
