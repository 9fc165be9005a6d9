package io.selmevik.auth.token.profiles.rest;

import java.util.UUID;

import lombok.Data;

/**
 * Data object for one profile of a user, as the user management service returns it.
 */
@Data
public class ProfileLinkDTO {

    private UUID id;

    private String accessLevel;

    private String type;
}
