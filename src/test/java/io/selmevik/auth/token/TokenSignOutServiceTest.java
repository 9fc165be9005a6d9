package io.selmevik.auth.token;

import static org.junit.jupiter.api.Assertions.assertThrows;

import com.auth0.jwt.JWT;
import com.auth0.jwt.algorithms.Algorithm;

import io.selmevik.auth.token.firebase.FirebaseAuthenticationProvider;
import io.selmevik.auth.token.firebase.FirebaseEmulator;
import io.selmevik.auth.token.firebase.FirebaseTokenSignOutHandler;

import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.springframework.security.authentication.AuthenticationServiceException;
import org.springframework.security.authentication.BadCredentialsException;
import org.springframework.security.core.context.SecurityContextHolder;

class TokenSignOutServiceTest {

    private final FirebaseAuthenticationProvider provider =
            new FirebaseAuthenticationProvider(FirebaseEmulator.PROJECT, userId -> Set.of());
    private final TokenSignOutService service =
            new TokenSignOutService(new FirebaseTokenSignOutHandler(FirebaseEmulator.PROJECT));

    @AfterEach
    void clearContext() {
        SecurityContextHolder.clearContext();
    }

    @Test
    void signsOutAProjectUserAndATenantUser() throws InterruptedException {
        List<String> tokens = List.of(FirebaseEmulator.idToken(null, "Ann", Map.of()),
                FirebaseEmulator.idToken(FirebaseEmulator.createTenant(), "Bob", Map.of()));
        // Revocation is kept in whole seconds: a token of the same second would still pass.
        Thread.sleep(1100);

        for (String token : tokens) {
            SecurityContextHolder.getContext()
                    .setAuthentication(provider.authenticate(new TokenAuthorizationRequest(token)));
            service.signOut();
            assertThrows(AuthenticationServiceException.class,
                    () -> provider.authenticate(new TokenAuthorizationRequest(token)));
        }
    }

    @Test
    void refusesWithoutATokenAuthenticationOrAHandlerForIt() {
        assertThrows(BadCredentialsException.class, service::signOut);

        SecurityContextHolder.getContext().setAuthentication(UserToken.builder().roles(List.of())
                .tokenString(JWT.create().withIssuer("https://issuer.test").sign(Algorithm.none()))
                .build());
        assertThrows(BadCredentialsException.class, service::signOut);
    }
}
