package io.selmevik.auth.util;

import io.selmevik.auth.token.profiles.ProfileAccessLevel;
import io.selmevik.auth.token.profiles.ProfileLink;
import io.selmevik.auth.token.profiles.ProfileType;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.util.Base64;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import lombok.extern.slf4j.Slf4j;

/**
 * Utility class with methods to parse various ID and Access Token claim strings into objects.
 */
@Slf4j
public final class TokenUtils {

    /**
     * Helper method to convert profile strings in a JWT to a profile object.
     *
     * @param profilesClaim list of profiles returned in the JWT.
     * @return Set of profile objects.
     */
    public static Set<ProfileLink> getProfilesFromToken(final List<String> profilesClaim) {
        Set<ProfileLink> profiles = new HashSet<>();

        // profilesClaim must not be null. The result is a set, so identical claims collapse.
        for (String claim : profilesClaim) {
            // The limit of 3 keeps any further colons in the access level. For example,
            // "IN:x:ADMIN:y" gives "ADMIN:y", which valueOf rejects, so the claim is logged and
            // skipped.
            String[] parts = claim.split(":", 3); // Split into 3 parts
            if (parts.length == 3) {
                // Unknown type codes, invalid base64 and unknown access levels all throw
                // IllegalArgumentException, and an ID of fewer than 16 bytes throws
                // BufferUnderflowException. Catching them skips only the bad claim and keeps the
                // rest.
                try {
                    profiles.add(
                            ProfileLink.builder()
                                    .profileType(getProfileType(parts[0]).toString()) // Type
                                    .profileId(fromBase64String(parts[1])) // UUID
                                    .accessLevel(
                                            ProfileAccessLevel.valueOf(parts[2])
                                                    .toString()) // Access Level
                                    .build());
                } catch (IllegalArgumentException | BufferUnderflowException e) {
                    log.warn("Invalid profile data in claim: " + claim, e);
                }
            } else {
                log.warn("Invalid profiles claim format: " + claim);
            }
        }

        return profiles;
    }

    /**
     * Convert a base64 string to a UUID.
     *
     * @param base64Uuid the base64 string
     * @return the UUID
     */
    public static UUID fromBase64String(String base64Uuid) {
        // Handle potential padding
        String paddedBase64Uuid = base64Uuid;
        // An unpadded 16-byte UUID is 22 characters long. 22 % 4 = 2, so two "=" are added to make
        // 24. A length already divisible by 4 gives 4, which adds nothing.
        int paddingLength = 4 - base64Uuid.length() % 4;
        if (paddingLength < 4) {
            paddedBase64Uuid = paddedBase64Uuid + "=".repeat(paddingLength);
        }

        // This is the standard alphabet, not the URL-safe one, so "-" or "_" throw
        // IllegalArgumentException.
        byte[] bytes = Base64.getDecoder().decode(paddedBase64Uuid);
        ByteBuffer byteBuffer = ByteBuffer.wrap(bytes);
        // This reads the first 16 bytes as two big-endian longs. Any extra bytes are ignored.
        long mostSigBits = byteBuffer.getLong();
        long leastSigBits = byteBuffer.getLong();
        return new UUID(mostSigBits, leastSigBits);
    }

    private static ProfileType getProfileType(String type) {
        // The codes are case-sensitive, and anything other than these two is rejected.
        if ("IN".equals(type)) {
            return ProfileType.INDIVIDUAL;
        } else if ("EM".equals(type)) {
            return ProfileType.EMPLOYER;
        } else {
            throw new IllegalArgumentException("Unknown profile type: " + type);
        }
    }
}
