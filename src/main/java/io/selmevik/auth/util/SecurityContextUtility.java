package io.selmevik.auth.util;

import io.selmevik.auth.token.UserToken;
import io.selmevik.auth.token.profiles.ProfileLink;

import jakarta.ws.rs.ForbiddenException;

import java.util.Set;

import lombok.AccessLevel;
import lombok.NoArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.security.core.Authentication;
import org.springframework.security.core.context.SecurityContextHolder;

/**
 * Utility class to get user information from the Spring security context.
 */
@Slf4j
@NoArgsConstructor(access = AccessLevel.PRIVATE)
public final class SecurityContextUtility {

    /**
     * All accessors below share this message, including when authentication is set but is not a
     * UserToken.
     */
    private static final String AUTH_NOT_SET_ERR_MESSAGE =
            "Security context authentication not set.";

    /**
     * Get the authenticated user's user ID from the Spring Security context.
     * @return The user ID as a string.
     * @throws ForbiddenException if the security context authentication isn't set.
     */
    public static String getAuthenticatedUserId() {
        // With the default holder strategy the context is thread-bound. Code on another thread,
        // such as async tasks or executors, sees no authentication here and gets a
        // ForbiddenException.
        Authentication authentication = SecurityContextHolder.getContext().getAuthentication();

        // Any authentication that is not a UserToken, such as an anonymous one, counts as
        // unauthenticated. Each accessor below repeats this check, so a change here must be
        // mirrored in all of them.
        if (authentication != null && authentication instanceof final UserToken userToken) {
            return userToken.getApplicationUserId();
        } else {
            log.error(AUTH_NOT_SET_ERR_MESSAGE);
            // This is the JAX-RS 403 exception, so the caller gets Forbidden rather than
            // Unauthorized.
            throw new ForbiddenException();
        }
    }

    /**
     * Get the authenticated user's email from the Spring Security context.
     * @return The email as a string.
     * @throws ForbiddenException if the security context authentication isn't set.
     */
    public static String getAuthenticatedUserEmail() {
        Authentication authentication = SecurityContextHolder.getContext().getAuthentication();

        if (authentication != null && authentication instanceof final UserToken userToken) {
            return userToken.getEmail();
        } else {
            log.error(AUTH_NOT_SET_ERR_MESSAGE);
            throw new ForbiddenException();
        }
    }

    /**
     * Get the authenticated user's name from the Spring Security context.
     * @return The user name as a string.
     * @throws ForbiddenException if the security context authentication isn't set.
     */
    public static String getAuthenticatedUserName() {
        Authentication authentication = SecurityContextHolder.getContext().getAuthentication();

        if (authentication != null && authentication instanceof final UserToken userToken) {
            return userToken.getUserName();
        } else {
            log.error(AUTH_NOT_SET_ERR_MESSAGE);
            throw new ForbiddenException();
        }
    }

    /**
     * Get the authenticated user's profile links from the Spring Security context.
     * @return The user profile links as a set of profile links.
     * @throws ForbiddenException if the security context authentication isn't set.
     */
    public static Set<ProfileLink> getAuthenticatedUserProfileLinks() {
        Authentication authentication = SecurityContextHolder.getContext().getAuthentication();

        if (authentication != null && authentication instanceof final UserToken userToken) {
            return userToken.getProfiles();
        } else {
            log.error(AUTH_NOT_SET_ERR_MESSAGE);
            throw new ForbiddenException();
        }
    }

    /**
     * Get the authenticated user's main profile ID from the Spring Security context.
     * @return The main profile ID as a string.
     * @throws ForbiddenException if the security context authentication isn't set.
     */
    public static String getMainProfileId() {
        Authentication authentication = SecurityContextHolder.getContext().getAuthentication();

        if (authentication != null && authentication instanceof final UserToken userToken) {
            return userToken.getMainProfileId();
        } else {
            log.error(AUTH_NOT_SET_ERR_MESSAGE);
            throw new ForbiddenException();
        }
    }
}
