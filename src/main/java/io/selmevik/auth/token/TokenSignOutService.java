/*
 * Signs out the current user by taking the Authentication from Spring Security's context and, if
 * it is a UserToken, passing it to the first handler whose canHandle accepts it. Handler order is
 * the constructor argument order, so an earlier handler wins when several accept the same token.
 */
package io.selmevik.auth.token;

import java.util.Arrays;
import java.util.List;

import org.springframework.security.authentication.BadCredentialsException;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.AuthenticationException;
import org.springframework.security.core.context.SecurityContextHolder;

/** Handles user sign out. */
public class TokenSignOutService {

    private final List<TokenSignOutHandler> handlers;

    /**
     * Constructor.
     *
     * @param handlers handlers of all the authentication providers
     */
    public TokenSignOutService(final TokenSignOutHandler... handlers) {
        // Arrays.asList keeps the varargs order; with no handlers, every signOut call throws
        // BadCredentialsException.
        this.handlers = Arrays.asList(handlers);
    }

    /** Sign out the current user. */
    public void signOut() throws AuthenticationException {
        Authentication authentication = SecurityContextHolder.getContext().getAuthentication();
        if (authentication instanceof UserToken credentials) {
            TokenSignOutHandler handler = handlers.stream()
                    .filter(candidate -> candidate.canHandle(credentials))
                    .findFirst()
                    .orElseThrow(() -> new BadCredentialsException(
                            "Provided credentials cannot be handled by TokenSignOutService"));
            handler.signOut(credentials);
        } else {
            // A missing authentication or any non-UserToken type ends up here.
            throw new BadCredentialsException(
                    "User not authenticated with a token that can be handled by TokenSignOutService.");
        }
    }
}
