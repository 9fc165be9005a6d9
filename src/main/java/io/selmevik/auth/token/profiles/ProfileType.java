package io.selmevik.auth.token.profiles;

/**
 * Type of a profile. Its name is the form kept in a ProfileLink.
 */
public enum ProfileType {
    INDIVIDUAL,
    EMPLOYER;

    /**
     * Reads a type as the user management service gives it.
     *
     * @param value the type's name
     * @return the profile type
     * @throws IllegalArgumentException for an unknown type
     */
    public static ProfileType fromValue(final String value) {
        return valueOf(value);
    }
}
