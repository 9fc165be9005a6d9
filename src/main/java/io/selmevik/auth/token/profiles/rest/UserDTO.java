package io.selmevik.auth.token.profiles.rest;

import java.util.List;

import lombok.Data;

/**
 * Data object for user mapped to the data structure returned by fetching a user via GET.
 */
@Data
public class UserDTO {

    /**
     * This is null when the response omits profiles, which the fetching strategy checks before
     * streaming.
     */
    private List<ProfileLinkDTO> profiles;
}
