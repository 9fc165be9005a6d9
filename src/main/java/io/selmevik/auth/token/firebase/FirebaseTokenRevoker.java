package io.selmevik.auth.token.firebase;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseAuthException;

/**
 * Revokes Firebase tokens.
 */
public final class FirebaseTokenRevoker {

    private FirebaseTokenRevoker() { }

    /**
     * Revokes the refresh tokens of a Firebase user.
     * @param tokenOwnerUid Firebase user ID whose refresh tokens are revoked
     * @throws FirebaseAuthException if some error occurs with the Firebase SDK
     */
    public static void revoke(final String tokenOwnerUid) throws FirebaseAuthException {
        // Revocation covers every refresh token of that user. ID tokens issued before it then fail
        // verification that checks revocation.
        FirebaseAuth.getInstance().revokeRefreshTokens(tokenOwnerUid);
    }

    /**
     * Revokes the refresh tokens of a tenant-scoped Firebase user.
     * @param tokenOwnerUid Firebase user ID whose refresh tokens are revoked
     * @param tenantId tenant ID associated with user /token
     * @throws FirebaseAuthException if some error occurs with the Firebase SDK
     */
    public static void revoke(final String tokenOwnerUid, final String tenantId) throws FirebaseAuthException {
        // The UID must belong to this tenant.
        FirebaseAuth.getInstance()
                .getTenantManager()
                .getAuthForTenant(tenantId)
                .revokeRefreshTokens(tokenOwnerUid);
    }
}
