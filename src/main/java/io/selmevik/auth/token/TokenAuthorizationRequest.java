package io.selmevik.auth.token;

import com.auth0.jwt.JWT;
import com.auth0.jwt.interfaces.DecodedJWT;

import lombok.Getter;

import org.springframework.security.authentication.AbstractAuthenticationToken;

/**
 * Authentication request that a service builds from a request's bearer token. The token is only
 * decoded here; the providers verify it and answer with a UserToken.
 */
@Getter
public class TokenAuthorizationRequest extends AbstractAuthenticationToken {

    /** The decoded token; its signature and claims are not verified yet. */
    private final transient DecodedJWT jwt;

    /**
     * Constructor.
     *
     * @param token the bearer token string
     * @throws com.auth0.jwt.exceptions.JWTDecodeException if the string is not a JWT
     */
    public TokenAuthorizationRequest(final String token) {
        super(null);
        this.jwt = JWT.decode(token);
    }

    /** The issuer the token states, which routes it to a provider. */
    public String getIssuer() {
        return jwt.getIssuer();
    }

    @Override
    public Object getCredentials() {
        return jwt.getToken();
    }

    @Override
    public Object getPrincipal() {
        return jwt.getSubject();
    }
}
