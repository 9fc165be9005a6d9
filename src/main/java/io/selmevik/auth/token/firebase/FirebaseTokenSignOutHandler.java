/*
 * Signs a user out of Firebase by revoking all refresh tokens of the token's provider user id,
 * scoped to the tenant named in the token when there is one. canHandle and getTenantId decode the
 * stored token string without verifying it and read only the issuer and the firebase claim.
 */
package io.selmevik.auth.token.firebase;

import com.auth0.jwt.JWT;
import com.auth0.jwt.interfaces.DecodedJWT;
import com.google.firebase.auth.FirebaseAuthException;

import io.selmevik.auth.token.TokenSignOutHandler;
import io.selmevik.auth.token.UserToken;

import java.util.Optional;

import lombok.Getter;

import org.springframework.security.authentication.AuthenticationServiceException;
import org.springframework.security.core.AuthenticationException;

/**
 * Implements a sign-out handler for Firebase tokens.
 */
public class FirebaseTokenSignOutHandler implements TokenSignOutHandler {
    @Getter
    private final String firebaseIssuer;

    /**
     * Instantiate a new Firebase token sign-out handler.
     * @param gcpProjectId the GCP project ID associated with project used to mint Firebase IDP tokens
     */
    public FirebaseTokenSignOutHandler(String gcpProjectId) {
        // Must equal the issuer that FirebaseAuthenticationProvider builds for the same project,
        // since canHandle compares it with the token's iss claim.
        this.firebaseIssuer =
                "https://securetoken.google.com/"
                        + gcpProjectId;
        FirebaseInitializer.initialize(gcpProjectId);
    }

    @Override
    public boolean canHandle(UserToken token) {
        String tokenString = (String) token.getCredentials();
        // JWT.decode throws a JWTDecodeException on a malformed string instead of returning false.
        DecodedJWT jwt = JWT.decode(tokenString);
        return firebaseIssuer.equals(jwt.getIssuer());
    }

    @Override
    public void signOut(UserToken token) throws AuthenticationException {
        try {
            Optional<String> tenantId = getTenantId((String) token.getCredentials());
            if (tenantId.isPresent()) {
                FirebaseTokenRevoker.revoke(token.getProviderUserId(), tenantId.get());
            } else {
                FirebaseTokenRevoker.revoke(token.getProviderUserId());
            }
        } catch (FirebaseAuthException e) {
            // Firebase failures surface as AuthenticationServiceException with the original cause
            // kept.
            throw new AuthenticationServiceException("Error attempting to revoke token.", e);
        }
    }

    private Optional<String> getTenantId(String token) {
        DecodedJWT jwt = JWT.decode(token);
        return Optional.ofNullable(jwt.getClaim("firebase").asMap())
                .map(firebase -> firebase.get("tenant"))
                .map(Object::toString);
    }
}
