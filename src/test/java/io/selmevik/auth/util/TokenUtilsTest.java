package io.selmevik.auth.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import io.selmevik.auth.token.profiles.ProfileLink;

import java.nio.ByteBuffer;
import java.util.Base64;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import org.junit.jupiter.api.Test;

class TokenUtilsTest {

    private static final UUID INDIVIDUAL = UUID.randomUUID();
    private static final UUID EMPLOYER = UUID.randomUUID();

    static String base64(UUID id, boolean padded) {
        byte[] bytes = ByteBuffer.allocate(16)
                .putLong(id.getMostSignificantBits())
                .putLong(id.getLeastSignificantBits())
                .array();
        Base64.Encoder encoder = padded ? Base64.getEncoder() : Base64.getEncoder().withoutPadding();
        return encoder.encodeToString(bytes);
    }

    @Test
    void parsesProfileClaimsAndSkipsBadOnes() {
        String in = base64(INDIVIDUAL, false);
        Set<ProfileLink> profiles = TokenUtils.getProfilesFromToken(List.of(
                "IN:" + in + ":ADMIN",
                "EM:" + base64(EMPLOYER, false) + ":ADMIN",
                "XX:" + in + ":ADMIN",
                "in:" + in + ":ADMIN",
                "IN:" + in + ":OWNER",
                "IN:" + in + ":ADMIN:extra",
                "IN:not-base64:ADMIN",
                "IN:" + in));

        assertEquals(Set.of(
                ProfileLink.builder().profileId(INDIVIDUAL).accessLevel("ADMIN")
                        .profileType("INDIVIDUAL").build(),
                ProfileLink.builder().profileId(EMPLOYER).accessLevel("ADMIN")
                        .profileType("EMPLOYER").build()), profiles);
    }

    @Test
    void readsUnpaddedAndPaddedBase64Uuids() {
        assertEquals(INDIVIDUAL, TokenUtils.fromBase64String(base64(INDIVIDUAL, false)));
        assertEquals(INDIVIDUAL, TokenUtils.fromBase64String(base64(INDIVIDUAL, true)));
    }
}
