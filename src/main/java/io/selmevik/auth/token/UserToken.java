package io.selmevik.auth.token;

import io.selmevik.auth.token.profiles.ProfileLink;

import java.io.Serial;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import lombok.AccessLevel;
import lombok.Builder;
import lombok.EqualsAndHashCode;
import lombok.Getter;

import org.springframework.security.authentication.AbstractAuthenticationToken;

/**
 * User info carrier for authentication source adaptation. The fields of this class are the
 * "standard" attributes that we should represent for each authenticated user.
 */
@Getter
@EqualsAndHashCode(callSuper = true)
public class UserToken extends AbstractAuthenticationToken {

    @Serial private static final long serialVersionUID = -5085678667477670071L;

    private final String applicationUserId;

    private final String providerUserId;

    /** The token string that was used to authenticate. */
    @Getter(AccessLevel.NONE)
    private final String tokenString;

    private final String clientIp;

    private final String userType;

    private final List<String> allRoles;

    private final String namespace;

    private final String email;

    private final String userName;

    private Set<ProfileLink> profiles;

    private String mainProfileId;

    @Builder
    private UserToken(final String providerUserId, final String applicationUserId,
                      final String tokenString, final String clientIp,
                      final String userType, final List<String> roles,
                      final String namespace, final String email,
                      final String userName, final Set<ProfileLink> profiles,
                      final String profile) {
        // Authorities are derived once, here. roles must not be null because the mapper iterates
        // it.
        super(UserRoleMapper.getGrantedAuthoritiesFromRoles(roles, namespace));
        this.providerUserId = providerUserId;
        this.applicationUserId = applicationUserId;
        this.tokenString = tokenString;
        this.clientIp = clientIp;
        this.userType = userType;
        // Holds the raw roles with prefixes still on, while the authorities hold the stripped
        // names.
        this.allRoles = roles;
        this.namespace = namespace;
        this.email = email;
        this.userName = userName;
        this.profiles = profiles;
        this.mainProfileId = profile;
        // Every built token is marked authenticated, so build one only after the credentials are
        // verified.
        setAuthenticated(true);
    }

    @Override
    public Object getCredentials() {
        // The raw token is reachable only here, since no Lombok getter is generated for it.
        return tokenString;
    }

    @Override
    public Object getPrincipal() {
        // Prefers the application id. A token built with only providerUserId, such as a
        // self-signed one, falls back to that.
        return Objects.nonNull(applicationUserId) ? applicationUserId : providerUserId;
    }

    /**
     * Check if a user has a specific role which possibly has the namespace prefix.
     *
     * @param role A role with or without a namespace prefix, depending if one was passed in during
     *             creation of token.
     * @return a boolean if the user has the provided role.
     */
    public boolean hasRole(final String role) {
        // Checks the raw roles, so when a namespace was set the caller must pass "ns:role", not
        // the stripped authority name.
        return allRoles.contains(role);
    }
}
