/*
 * Authenticates bearer JWTs issued by Firebase for one Google Cloud project within Spring Security
 * and turns their claims into a UserToken. authenticate first filters by request type and issuer.
 * It then picks a tenant from the request's own JWT, has FirebaseTokenVerifier verify the token
 * with revocation checking, and copies the claims into the built token. Profiles come from the
 * token claim when present, otherwise from the UserProfileService keyed by the application user
 * id. The constructor initializes the shared Firebase app that the static verifier calls rely on.
 */
package io.selmevik.auth.token.firebase;

import com.google.firebase.auth.FirebaseAuthException;
import com.google.firebase.auth.FirebaseToken;

import io.selmevik.auth.token.TokenAuthorizationRequest;
import io.selmevik.auth.token.UserToken;
import io.selmevik.auth.token.profiles.ProfileLink;
import io.selmevik.auth.token.profiles.UserProfileService;
import io.selmevik.auth.util.TokenUtils;

import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import lombok.Getter;
import lombok.extern.slf4j.Slf4j;

import org.springframework.security.authentication.AuthenticationProvider;
import org.springframework.security.authentication.AuthenticationServiceException;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.AuthenticationException;

/**
 * Implements authentication using Firebase authentication SDK.
 */
@Slf4j
public class FirebaseAuthenticationProvider implements AuthenticationProvider {
    /**
     * Claim names read from the verified token: roles and profiles are read as lists, and the
     * other claims are cast to String.
     */
    public static final String CLAIM_CLIENT_IP = "client_ip";
    public static final String CLAIM_ROLES = "roles";
    public static final String CLAIM_USER_ID = "application_user_id";
    public static final String CLAIM_USER_TYPE = "user_type";
    public static final String CLAIM_EMAIL = "email";
    public static final String CLAIM_USER_NAME = "name";
    public static final String CLAIM_USER_PROFILES = "profiles";
    public static final String CLAIM_USER_MAIN_PROFILE = "profile_id";

    /**
     * Expected issuer value, built from the project ID; requests carrying any other issuer are
     * left to other providers.
     */
    @Getter
    private final String firebaseIssuer;

    /**
     * Null when built with the two-argument constructor, and copied unchanged onto each UserToken
     * this provider returns.
     */
    private final String namespace;
    private final UserProfileService userProfileService;

    /**
     * Create a new FirebaseAuthenticationProvider without a namespace.
     * @param gcpProjectId GCP project ID associated with Firebase project
     * @param userProfileService user profile service
     */
    public FirebaseAuthenticationProvider(String gcpProjectId, UserProfileService userProfileService) {
        this(gcpProjectId, null, userProfileService);
    }

    /**
     * Create a new FirebaseAuthenticationProvider.
     * @param gcpProjectId GCP project ID associated with Firebase project
     * @param namespace domain namespace for this service
     * @param userProfileService user profile service
     */
    public FirebaseAuthenticationProvider(
            String gcpProjectId, String namespace, UserProfileService userProfileService) {
        firebaseIssuer = "https://securetoken.google.com/" + gcpProjectId;
        this.namespace = namespace;
        this.userProfileService = userProfileService;

        // Creates the default Firebase app if none exists yet, so FirebaseAuth.getInstance in the
        // verifier has an app to use.
        FirebaseInitializer.initialize(gcpProjectId);
    }

    @Override
    public Authentication authenticate(Authentication authentication) throws AuthenticationException {
        // Any other Authentication type gets null, which under Spring Security's provider contract
        // means this provider does not handle it.
        if (authentication instanceof TokenAuthorizationRequest tokenAuthorizationRequest) {

            // The issuer check is an exact string match; on a mismatch, null lets another provider
            // try the token.
            if (!tokenAuthorizationRequest.getIssuer().equals(firebaseIssuer)) {
                return null;
            }

            // The same raw string is both verified and stored on the resulting UserToken.
            String tokenString = tokenAuthorizationRequest.getJwt().getToken();
            try {
                // The tenant is read from the request's JWT before verification because it decides
                // which tenant-scoped Firebase auth instance performs the check.
                Optional<String> tenantId = getTenantId(tokenAuthorizationRequest);
                // Both paths verify the token and, through the true flag, reject tokens whose
                // refresh tokens were revoked, as FirebaseTokenRevoker does on sign-out.
                FirebaseToken decodedToken = tenantId.isPresent()
                        ? FirebaseTokenVerifier.getDecodedTokenForTenant(tokenString, tenantId.get())
                        : FirebaseTokenVerifier.getDecodedToken(tokenString);

                // The Firebase uid becomes the provider user id, kept separate from the
                // application user id claim.
                String providerId = decodedToken.getUid();
                String userId = (String) decodedToken.getClaims().get(CLAIM_USER_ID);
                String clientIp = (String) decodedToken.getClaims().get(CLAIM_CLIENT_IP);
                String userType = (String) decodedToken.getClaims().get(CLAIM_USER_TYPE);

                String email = (String) decodedToken.getClaims().get(CLAIM_EMAIL);
                String userName = (String) decodedToken.getClaims().get(CLAIM_USER_NAME);
                // An empty list is returned when the roles claim is missing or is not a list.
                List<String> roles = getRolesFromToken(decodedToken);
                Set<ProfileLink> profiles = getProfiles(decodedToken);
                String mainProfileId = (String) decodedToken.getClaims().get(CLAIM_USER_MAIN_PROFILE);
                return UserToken.builder()
                        .providerUserId(providerId)
                        .applicationUserId(userId)
                        .tokenString(tokenString)
                        .clientIp(clientIp)
                        .userType(userType)
                        .roles(roles.isEmpty() ? Collections.emptyList() : roles)
                        .namespace(namespace)
                        .email(email)
                        .userName(userName)
                        .profiles(profiles)
                        .profile(mainProfileId)
                        .build();
            } catch (FirebaseAuthException | IllegalArgumentException e) {
                // Firebase verification errors and SDK argument errors are both wrapped in
                // AuthenticationServiceException with the cause attached.
                throw new AuthenticationServiceException("Error verifying firebase issued token", e);
            }
        } else {
            return null;
        }
    }

    @Override
    public boolean supports(Class<?> authentication) {
        return authentication.isAssignableFrom(TokenAuthorizationRequest.class);
    }

    /**
     * Returns the tenant entry of the firebase claim as a string, or empty when either the claim
     * or its tenant entry is absent.
     */
    private Optional<String> getTenantId(TokenAuthorizationRequest request) {
        return Optional.ofNullable(request.getJwt().getClaim("firebase").asMap())
                .map(firebase -> firebase.get("tenant"))
                .map(Object::toString);
    }

    private List<String> getRolesFromToken(FirebaseToken decodedToken) {
        Object rolesClaim = decodedToken.getClaims().get(CLAIM_ROLES);
        // Each element is converted with toString, so a non-string entry such as a number still
        // becomes a role name.
        if (rolesClaim instanceof List<?>) {
            return ((List<Object>) rolesClaim).stream().map(Object::toString).toList();
        }
        return Collections.emptyList();
    }

    /**
     * Never returns null: lookup failures and unrecognized claim shapes both yield an empty set,
     * so a profile problem does not fail authentication.
     */
    private Set<ProfileLink> getProfiles(FirebaseToken decodedToken) {
        Object profilesClaim = decodedToken.getClaims().get(CLAIM_USER_PROFILES);
        String userId = (String) decodedToken.getClaims().get(CLAIM_USER_ID);

        try {
            // without a profiles claim, look the user's profiles up in the profile service
            if (profilesClaim == null) {
                // If the user id claim is missing or is not a UUID, UUID.fromString throws, and
                // the catch below turns that into an empty set.
                return userProfileService.getProfileLinksForUser(UUID.fromString(userId));
            }

            if (profilesClaim instanceof List<?>) {
                // TokenUtils converts the list entries; any exception it throws is also logged and
                // swallowed.
                return TokenUtils.getProfilesFromToken((List) profilesClaim);
            }
        } catch (Exception e) {
            log.error("Error getting profiles for user: {}", userId, e);
            return Collections.emptySet();
        }

        // Reached only when the claim is present but not a list, for example a string or a map.
        log.warn("Invalid profiles claim format for user: {}", userId);
        return Collections.emptySet();
    }
}
