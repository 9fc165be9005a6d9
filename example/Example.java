// Example: the part of a service that uses the library, kept out of the library's jar. It
// authenticates the bearer token given on its command line, prints the signed-in user and, with
// --sign-out, signs that user out. Settings, from the environment: EXAMPLE_ISSUER and
// EXAMPLE_PUBLIC_KEY (a PEM file) for self-signed tokens; GCLOUD_PROJECT and EXAMPLE_NAMESPACE for
// Firebase tokens; USER_SERVICE_URL for the user management service. The README shows how to run it.

import io.selmevik.auth.token.SelfSignedTokenAuthenticationProvider;
import io.selmevik.auth.token.TokenAuthorizationRequest;
import io.selmevik.auth.token.TokenSignOutService;
import io.selmevik.auth.token.firebase.FirebaseAuthenticationProvider;
import io.selmevik.auth.token.firebase.FirebaseTokenSignOutHandler;
import io.selmevik.auth.token.profiles.rest.RestUserFetchingStrategy;
import io.selmevik.auth.util.RsaKeyUtility;
import io.selmevik.auth.util.SecurityContextUtility;

import java.nio.file.Files;
import java.nio.file.Path;

import org.springframework.security.authentication.ProviderManager;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.web.client.RestTemplate;

public class Example {

    public static void main(String[] args) throws Exception {
        if (args.length == 0 || args[0].isBlank()) {
            System.err.println("usage: Example TOKEN [--sign-out]");
            System.exit(2);
        }
        String project = System.getenv("GCLOUD_PROJECT");
        ProviderManager providers = new ProviderManager(
                new SelfSignedTokenAuthenticationProvider(System.getenv("EXAMPLE_ISSUER"),
                        RsaKeyUtility.getPublicKeyFromString(
                                Files.readString(Path.of(System.getenv("EXAMPLE_PUBLIC_KEY"))))),
                new FirebaseAuthenticationProvider(project, System.getenv("EXAMPLE_NAMESPACE"),
                        new RestUserFetchingStrategy(
                                new RestTemplate(), System.getenv("USER_SERVICE_URL"))));
        try {
            SecurityContextHolder.getContext().setAuthentication(
                    providers.authenticate(new TokenAuthorizationRequest(args[0])));
        } catch (RuntimeException e) {
            System.err.println("Token rejected: " + e.getMessage());
            System.exit(1);
        }

        Authentication user = SecurityContextHolder.getContext().getAuthentication();
        System.out.println("subject:         " + user.getName());
        System.out.println("authorities:     " + user.getAuthorities());
        System.out.println("user id:         " + SecurityContextUtility.getAuthenticatedUserId());
        System.out.println("email:           " + SecurityContextUtility.getAuthenticatedUserEmail());
        System.out.println("name:            " + SecurityContextUtility.getAuthenticatedUserName());
        System.out.println("profile links:   "
                + SecurityContextUtility.getAuthenticatedUserProfileLinks());
        System.out.println("main profile id: " + SecurityContextUtility.getMainProfileId());

        if (args.length > 1 && args[1].equals("--sign-out")) {
            new TokenSignOutService(new FirebaseTokenSignOutHandler(project)).signOut();
            System.out.println("signed out");
        }
    }
}
