package io.selmevik.auth.token.profiles;

import java.io.Serial;
import java.io.Serializable;
import java.util.UUID;

import lombok.Builder;
import lombok.Data;

/**
 * Link to a profile, with its access level and profile type.
 */
@Data
@Builder
public class ProfileLink implements Serializable {

    /**
     * This is fixed so serialized instances stay readable after compatible field changes.
     */
    @Serial
    private static final long serialVersionUID = -4892129404927184350L;

    UUID profileId;
    String accessLevel;
    String profileType;
}
