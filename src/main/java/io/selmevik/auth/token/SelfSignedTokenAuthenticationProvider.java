package io.selmevik.auth.token;

import com.auth0.jwt.JWT;
import com.auth0.jwt.JWTVerifier;
import com.auth0.jwt.algorithms.Algorithm;
import com.auth0.jwt.exceptions.JWTVerificationException;
import com.auth0.jwt.interfaces.Claim;
import com.auth0.jwt.interfaces.DecodedJWT;

import java.security.interfaces.RSAPublicKey;
import java.util.Collections;

import org.springframework.security.authentication.AuthenticationProvider;
import org.springframework.security.authentication.BadCredentialsException;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.AuthenticationException;

/**
 * Self Signed JWT authentication provider. Expects a token signed with the private key matching
 * the configured public key and issued by the configured issuer. The token carries a subject and a
 * list of role assignments (roles).
 */
public class SelfSignedTokenAuthenticationProvider implements AuthenticationProvider {

    public static final String CLAIM_ROLES = "roles";

    private final JWTVerifier verifier;

    private final String namespace;

    private final String issuer;

    /**
     * Constructor.
     *
     * @param issuer given a token must have this issuer to be validated
     * @param key    public key for signature
     */
    public SelfSignedTokenAuthenticationProvider(final String issuer, final RSAPublicKey key) {
        // With no namespace, roles pass through unfiltered and keep any prefix.
        this(issuer, key, null);
    }

    /**
     * Constructor.
     *
     * @param issuer    given a token must have this issuer to be validated
     * @param key       public key for signature
     * @param namespace The namespace or service name to filter by from all roles.
     */
    public SelfSignedTokenAuthenticationProvider(final String issuer, final RSAPublicKey key,
                                                 final String namespace) {
        this.issuer = issuer;
        // A null private key makes this a verify-only algorithm. Tokens whose signed iss claim
        // differs from issuer fail verification.
        this.verifier = JWT.require(Algorithm.RSA256(key, null)).withIssuer(issuer).build();
        this.namespace = namespace;
    }

    @Override
    public Authentication authenticate(final Authentication authentication)
            throws AuthenticationException {
        // Returning null for another issuer's token lets Spring's provider chain try the next
        // provider instead of rejecting the request.
        if (isExpectedToken(authentication)) {
            String tokenString = ((TokenAuthorizationRequest) authentication).getJwt().getToken();
            DecodedJWT decodedJwt = verify(tokenString);
            // A null roles claim gives an empty role list, so the mapper never receives null from
            // here.
            Claim rolesClaim = decodedJwt.getClaim(CLAIM_ROLES);
            // Only subject and roles come from the token; profiles start empty and the principal
            // falls back to providerUserId.
            return UserToken.builder().providerUserId(decodedJwt.getSubject()).tokenString(tokenString)
                    .roles(rolesClaim.isNull()
                            ? Collections.emptyList()
                            : rolesClaim.asList(String.class))
                    .profiles(Collections.emptySet())
                    .namespace(namespace)
                    .build();
        }
        return null;
    }

    /**
     * Any library failure, such as a bad signature, wrong issuer or expiry, surfaces as Spring's
     * BadCredentialsException.
     */
    private DecodedJWT verify(final String jwt) throws BadCredentialsException {
        try {
            return verifier.verify(jwt);
        } catch (JWTVerificationException ex) {
            throw new BadCredentialsException("Provided token cannot be verified.", ex);
        }
    }

    /**
     * This is a routing check on the request's stated issuer; trust still comes from verify().
     */
    private boolean isExpectedToken(final Authentication authentication) {
        return authentication instanceof TokenAuthorizationRequest
                && ((TokenAuthorizationRequest) authentication).getIssuer().equals(issuer);
    }

    @Override
    public boolean supports(final Class<?> authentication) {
        return authentication.isAssignableFrom(TokenAuthorizationRequest.class);
    }
}
