/*
 * Per-provider sign-out strategy: canHandle decides whether signOut should process the given
 * UserToken.
 */
package io.selmevik.auth.token;

import org.springframework.security.core.AuthenticationException;

public interface TokenSignOutHandler {
    boolean canHandle(UserToken credentials);

    void signOut(UserToken credentials) throws AuthenticationException;
}
