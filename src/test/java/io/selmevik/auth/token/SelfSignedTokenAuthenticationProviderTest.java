package io.selmevik.auth.token;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.auth0.jwt.JWT;
import com.auth0.jwt.JWTCreator;

import io.selmevik.auth.TestKeys;
import io.selmevik.auth.util.RsaKeyUtility;
import io.selmevik.auth.util.SecurityContextUtility;

import java.security.KeyPair;
import java.security.interfaces.RSAPublicKey;
import java.time.Instant;
import java.util.Date;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.springframework.security.authentication.BadCredentialsException;
import org.springframework.security.authentication.ProviderManager;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.GrantedAuthority;
import org.springframework.security.core.context.SecurityContextHolder;

class SelfSignedTokenAuthenticationProviderTest {

    private static final String ISSUER = "https://issuer.test";
    private static final KeyPair KEYS = TestKeys.generate();

    private final RSAPublicKey publicKey = (RSAPublicKey) KEYS.getPublic();

    private static JWTCreator.Builder token(String issuer, String... roles) {
        JWTCreator.Builder token = JWT.create().withIssuer(issuer).withSubject("user-1");
        return roles.length == 0 ? token : token.withArrayClaim("roles", roles);
    }

    private static List<String> authorities(Authentication user) {
        return user.getAuthorities().stream().map(GrantedAuthority::getAuthority).toList();
    }

    @AfterEach
    void clearContext() {
        SecurityContextHolder.clearContext();
    }

    @Test
    void signsInThroughTheProviderManager() throws Exception {
        RSAPublicKey key = RsaKeyUtility.getPublicKeyFromString(TestKeys.pem(KEYS.getPublic()));
        ProviderManager manager =
                new ProviderManager(new SelfSignedTokenAuthenticationProvider(ISSUER, key, "wm"));
        String token = TestKeys.sign(KEYS, token(ISSUER, "wm:admin", "other:read", "wmx:write"));

        Authentication user = manager.authenticate(new TokenAuthorizationRequest(token));
        SecurityContextHolder.getContext().setAuthentication(user);

        assertEquals("user-1", user.getPrincipal());
        assertEquals(token, user.getCredentials());
        assertEquals(List.of("admin"), authorities(user));
        assertTrue(((UserToken) user).hasRole("wm:admin"));
        assertFalse(((UserToken) user).hasRole("admin"));
        assertTrue(SecurityContextUtility.getAuthenticatedUserProfileLinks().isEmpty());
    }

    @Test
    void keepsAllRolesWithoutANamespaceAndNoneWithoutARolesClaim() {
        var provider = new SelfSignedTokenAuthenticationProvider(ISSUER, publicKey);

        assertEquals(List.of("wm:admin", "read"), authorities(provider.authenticate(
                new TokenAuthorizationRequest(TestKeys.sign(KEYS, token(ISSUER, "wm:admin", "read"))))));
        assertEquals(List.of(), authorities(provider.authenticate(
                new TokenAuthorizationRequest(TestKeys.sign(KEYS, token(ISSUER))))));
    }

    @Test
    void leavesATokenOfAnotherIssuerToTheNextProvider() {
        var provider = new SelfSignedTokenAuthenticationProvider(ISSUER, publicKey, "wm");

        assertNull(provider.authenticate(new TokenAuthorizationRequest(
                TestKeys.sign(KEYS, token("https://other.test", "wm:admin")))));
    }

    @Test
    void rejectsABadSignatureOrAnExpiredToken() {
        var provider = new SelfSignedTokenAuthenticationProvider(ISSUER, publicKey, "wm");
        String otherKey = TestKeys.sign(TestKeys.generate(), token(ISSUER, "wm:admin"));
        String expired = TestKeys.sign(KEYS,
                token(ISSUER, "wm:admin").withExpiresAt(Date.from(Instant.now().minusSeconds(60))));

        for (String token : List.of(otherKey, expired)) {
            assertThrows(BadCredentialsException.class,
                    () -> provider.authenticate(new TokenAuthorizationRequest(token)));
        }
    }
}
