package io.selmevik.auth.token.profiles;

import java.util.Set;
import java.util.UUID;

/**
 * Service to look up user profiles.
 */
public interface UserProfileService {

    /**
     * Fetch the profile links of a user.
     *
     * @param userId user id
     * @return set of profile links
     */
    Set<ProfileLink> getProfileLinksForUser(UUID userId);
}
