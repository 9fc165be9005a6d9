package io.selmevik.auth.token.firebase;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.auth0.jwt.JWT;

import io.selmevik.auth.TestKeys;
import io.selmevik.auth.token.SelfSignedTokenAuthenticationProvider;
import io.selmevik.auth.token.TokenAuthorizationRequest;
import io.selmevik.auth.token.UserToken;
import io.selmevik.auth.token.profiles.ProfileLink;
import io.selmevik.auth.token.profiles.rest.RestUserFetchingStrategy;
import io.selmevik.auth.util.SecurityContextUtility;

import java.security.interfaces.RSAPublicKey;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.springframework.security.authentication.ProviderManager;
import org.springframework.security.core.GrantedAuthority;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.web.client.RestTemplate;

class FirebaseAuthenticationProviderTest {

    /** A user in stubs/users.json, the data of the user service stand-in. */
    private static final String KNOWN_USER = "5b6f7c9e-2a41-4d0b-9c3e-1f8a2b7d4e60";
    private static final UUID PROFILE = UUID.fromString("3f2504e0-4f89-41d3-9a0c-0305e82c3301");

    private final FirebaseAuthenticationProvider provider = new FirebaseAuthenticationProvider(
            FirebaseEmulator.PROJECT, "wm",
            new RestUserFetchingStrategy(new RestTemplate(), System.getenv("USER_SERVICE_URL")));

    private static ProfileLink link(UUID id, String type) {
        return ProfileLink.builder().profileId(id).accessLevel("ADMIN").profileType(type).build();
    }

    private UserToken authenticate(String token) {
        return (UserToken) provider.authenticate(new TokenAuthorizationRequest(token));
    }

    private static List<String> authorities(UserToken user) {
        return user.getAuthorities().stream().map(GrantedAuthority::getAuthority).toList();
    }

    @AfterEach
    void clearContext() {
        SecurityContextHolder.clearContext();
    }

    @Test
    void signsInThroughTheProviderManagerAndReadsTheUserFromTheContext() {
        String token = FirebaseEmulator.idToken(null, "Ann", Map.of(
                "application_user_id", "app-1", "client_ip", "127.0.0.1", "user_type", "citizen",
                "roles", List.of("wm:admin", "other:read"),
                "profiles", List.of("EM:PyUE4E+JQdOaDAMF6CwzAQ:ADMIN"),
                "profile_id", PROFILE.toString()));
        ProviderManager manager = new ProviderManager(new SelfSignedTokenAuthenticationProvider(
                "https://issuer.test", (RSAPublicKey) TestKeys.generate().getPublic()), provider);

        UserToken user = (UserToken) manager.authenticate(new TokenAuthorizationRequest(token));
        SecurityContextHolder.getContext().setAuthentication(user);

        assertEquals(JWT.decode(token).getSubject(), user.getProviderUserId());
        assertEquals("127.0.0.1", user.getClientIp());
        assertEquals("citizen", user.getUserType());
        assertEquals(List.of("admin"), authorities(user));
        assertEquals("app-1", SecurityContextUtility.getAuthenticatedUserId());
        assertEquals(JWT.decode(token).getClaim("email").asString(),
                SecurityContextUtility.getAuthenticatedUserEmail());
        assertEquals("Ann", SecurityContextUtility.getAuthenticatedUserName());
        assertEquals(Set.of(link(PROFILE, "EMPLOYER")),
                SecurityContextUtility.getAuthenticatedUserProfileLinks());
        assertEquals(PROFILE.toString(), SecurityContextUtility.getMainProfileId());
    }

    @Test
    void fillsProfilesFromTheUserServiceWhenTheTokenHasNone() {
        UserToken known = authenticate(FirebaseEmulator.idToken(null, "Ann",
                Map.of("application_user_id", KNOWN_USER)));
        UserToken unknown = authenticate(FirebaseEmulator.idToken(null, "Bob",
                Map.of("application_user_id", UUID.randomUUID().toString())));

        assertEquals(Set.of(
                link(UUID.fromString("0e1d2c3b-4a59-4687-9a1b-2c3d4e5f6a7b"), "INDIVIDUAL"),
                link(UUID.fromString("9f8e7d6c-5b4a-4392-8a17-0f1e2d3c4b5a"), "EMPLOYER")),
                known.getProfiles());
        assertEquals(Set.of(), unknown.getProfiles());
    }

    @Test
    void verifiesATenantUsersTokenThroughItsTenant() {
        String token = FirebaseEmulator.idToken(FirebaseEmulator.createTenant(), "Ann",
                Map.of("roles", List.of("wm:read")));

        UserToken user = authenticate(token);

        assertEquals(JWT.decode(token).getSubject(), user.getProviderUserId());
        assertEquals(List.of("read"), authorities(user));
    }

    @Test
    void leavesATokenOfAnotherIssuerToTheNextProvider() {
        assertNull(provider.authenticate(new TokenAuthorizationRequest(TestKeys.sign(
                TestKeys.generate(), JWT.create().withIssuer("https://issuer.test")))));
    }
}
