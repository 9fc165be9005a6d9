package io.selmevik.auth.token;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.springframework.security.core.authority.SimpleGrantedAuthority;

/**
 * Utility class to map a user's roles to a list of granted authorities that can be used within
 * spring.
 */
public final class UserRoleMapper {

    private UserRoleMapper() {}

    /**
     * Maps a list of strings representing the user's roles to a list of GrantedAuthority.
     *
     * @param allRoles  A list of all the roles a user has access to.
     * @param namespace The namespace or service name to filter by from all roles.
     * @return A list of SimpleGrantedAuthority roles with the namespace prefix removed and
     *     filtered.
     */
    public static List<SimpleGrantedAuthority> getGrantedAuthoritiesFromRoles(
            final List<String> allRoles, final String namespace) {
        // Every role is kept unchanged here, prefixed ones included. allRoles must not be null.
        if (namespace == null) {
            // don't filter and remove prefix
            return allRoles.stream().map(SimpleGrantedAuthority::new).toList();
        }
        List<SimpleGrantedAuthority> roles = new ArrayList<>();
        // The colon is required. With namespace "wm", "wm:admin" becomes "admin", while
        // "other:admin" and "wmx:admin" are dropped.
        String expectedRolePrefix = namespace + ":";
        for (String role : allRoles) {
            if (role.startsWith(expectedRolePrefix)) {
                String roleWithoutNamespace = role.substring(expectedRolePrefix.length());
                roles.add(new SimpleGrantedAuthority(roleWithoutNamespace));
            }
        }
        // Both branches return unmodifiable lists.
        return Collections.unmodifiableList(roles);
    }
}
