package io.selmevik.auth.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import jakarta.ws.rs.ForbiddenException;

import java.util.List;
import java.util.function.Supplier;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.springframework.security.authentication.TestingAuthenticationToken;
import org.springframework.security.core.context.SecurityContextHolder;

class SecurityContextUtilityTest {

    @AfterEach
    void clearContext() {
        SecurityContextHolder.clearContext();
    }

    @Test
    void forbidsEveryReadWithoutAUserToken() {
        List<Supplier<Object>> reads = List.of(
                SecurityContextUtility::getAuthenticatedUserId,
                SecurityContextUtility::getAuthenticatedUserEmail,
                SecurityContextUtility::getAuthenticatedUserName,
                SecurityContextUtility::getAuthenticatedUserProfileLinks,
                SecurityContextUtility::getMainProfileId);

        for (Supplier<Object> read : reads) {
            assertEquals(403, assertThrows(ForbiddenException.class, read::get)
                    .getResponse().getStatus());
            SecurityContextHolder.getContext()
                    .setAuthentication(new TestingAuthenticationToken("user", "secret"));
            assertThrows(ForbiddenException.class, read::get);
            SecurityContextHolder.clearContext();
        }
    }
}
