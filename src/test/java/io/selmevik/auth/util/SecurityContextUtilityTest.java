package io.selmevik.auth.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import io.selmevik.auth.token.UserToken;
import io.selmevik.auth.token.profiles.ProfileLink;

import jakarta.ws.rs.ForbiddenException;

import java.util.List;
import java.util.Set;
import java.util.UUID;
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
    void readsTheSignedInUser() {
        Set<ProfileLink> profiles = Set.of(ProfileLink.builder().profileId(UUID.randomUUID())
                .accessLevel("ADMIN").profileType("EMPLOYER").build());
        SecurityContextHolder.getContext().setAuthentication(UserToken.builder()
                .providerUserId("provider-1").applicationUserId("app-1").roles(List.of())
                .email("a@b.test").userName("Ann").profiles(profiles).profile("main-1").build());

        assertEquals("app-1", SecurityContextUtility.getAuthenticatedUserId());
        assertEquals("a@b.test", SecurityContextUtility.getAuthenticatedUserEmail());
        assertEquals("Ann", SecurityContextUtility.getAuthenticatedUserName());
        assertEquals(profiles, SecurityContextUtility.getAuthenticatedUserProfileLinks());
        assertEquals("main-1", SecurityContextUtility.getMainProfileId());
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
