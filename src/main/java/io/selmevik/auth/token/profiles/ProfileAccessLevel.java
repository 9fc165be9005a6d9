package io.selmevik.auth.token.profiles;

/**
 * Access level of a user to a profile. Its name is the form kept in a ProfileLink.
 */
public enum ProfileAccessLevel {
    ADMIN;

    /**
     * Reads an access level as the user management service gives it.
     *
     * @param value the access level's name
     * @return the access level
     * @throws IllegalArgumentException for an unknown access level
     */
    public static ProfileAccessLevel fromValue(final String value) {
        return valueOf(value);
    }
}
