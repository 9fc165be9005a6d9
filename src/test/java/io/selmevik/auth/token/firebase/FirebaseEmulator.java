package io.selmevik.auth.token.firebase;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Users, claims, tenants and ID tokens made through the REST calls of the Firebase Auth Emulator
 * that stubs/run starts.
 */
public final class FirebaseEmulator {

    public static final String PROJECT = System.getenv("GCLOUD_PROJECT");

    private static final String BASE_URL = "http://" + System.getenv("FIREBASE_AUTH_EMULATOR_HOST")
            + "/identitytoolkit.googleapis.com";
    private static final ObjectMapper JSON = new ObjectMapper();
    private static final HttpClient HTTP = HttpClient.newHttpClient();

    private FirebaseEmulator() {}

    private static String json(Object value) {
        try {
            return JSON.writeValueAsString(value);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static JsonNode post(String path, Map<String, Object> body) {
        try {
            HttpRequest request = HttpRequest.newBuilder(URI.create(BASE_URL + path))
                    .header("Authorization", "Bearer owner")
                    .header("Content-Type", "application/json")
                    .POST(HttpRequest.BodyPublishers.ofString(json(body)))
                    .build();
            HttpResponse<String> response = HTTP.send(request, HttpResponse.BodyHandlers.ofString());
            if (response.statusCode() != 200) {
                throw new IllegalStateException(path + ": " + response.body());
            }
            return JSON.readTree(response.body());
        } catch (IOException | InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }

    public static String createTenant() {
        return post("/v2/projects/" + PROJECT + "/tenants",
                Map.of("displayName", "t1", "allowPasswordSignup", true)).get("tenantId").asText();
    }

    /**
     * Signs a new user up (in the tenant, when one is given), names it, sets its custom claims and
     * signs it in again, so that the ID token carries them.
     */
    public static String idToken(String tenantId, String name, Map<String, Object> claims) {
        Map<String, Object> account = new HashMap<>(Map.of(
                "email", UUID.randomUUID() + "@users.test", "password", "secret-1",
                "returnSecureToken", true));
        if (tenantId != null) {
            account.put("tenantId", tenantId);
        }
        String localId = post("/v1/accounts:signUp?key=any", account).get("localId").asText();
        Map<String, Object> update = new HashMap<>(
                Map.of("localId", localId, "displayName", name, "customAttributes", json(claims)));
        if (tenantId != null) {
            update.put("tenantId", tenantId);
        }
        post("/v1/projects/" + PROJECT + "/accounts:update", update);
        return post("/v1/accounts:signInWithPassword?key=any", account).get("idToken").asText();
    }
}
