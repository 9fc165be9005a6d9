/*
 * Fetches a user's profile links from a REST user service and turns them into ProfileLink objects.
 * One GET asks for the user with profiles included and is read as a UserDTO. Each profile entry's
 * id is copied, and its access level and type are passed through the enum fromValue lookups and
 * stored as strings. A failed exchange or an unusable response gives an empty set instead of an
 * exception.
 */
package io.selmevik.auth.token.profiles.rest;

import io.selmevik.auth.token.profiles.ProfileAccessLevel;
import io.selmevik.auth.token.profiles.ProfileLink;
import io.selmevik.auth.token.profiles.ProfileType;
import io.selmevik.auth.token.profiles.UserProfileService;

import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.web.client.RestTemplate;

/**
 * Implements user profile service that fetches profile data from a REST API.
 */
@Slf4j
@RequiredArgsConstructor
public class RestUserFetchingStrategy implements UserProfileService {

    private final RestTemplate httpClient;
    /**
     * Put straight in front of "/api/v1/users/", so a trailing slash here would give a double
     * slash in the path.
     */
    private final String baseUrl;

    @Override
    public Set<ProfileLink> getProfileLinksForUser(UUID userId) {
        String url = String.format("%s/api/v1/users/%s?includeProfiles=true", baseUrl, userId);

        HttpHeaders headers = new HttpHeaders();
        headers.setContentType(MediaType.APPLICATION_JSON);
        // The entity carries only headers and no body, since the request is a GET.
        HttpEntity<String> payload = new HttpEntity<>(headers);

        ResponseEntity<UserDTO> response = null;

        try {
            response = httpClient.exchange(url, HttpMethod.GET, payload, UserDTO.class);
        } catch (Exception e) {
            log.error(
                    "Failed to get user from user management service for user ID: {}",
                    userId,
                    e);
            // Catching Exception covers connection errors and, with RestTemplate's default error
            // handler, 4xx and 5xx responses, so callers get an empty set.
            return Set.of();
        }

        UserDTO body = response.getBody();

        // A response failing any of these three checks falls through to the empty set below.
        if (response.getStatusCode().is2xxSuccessful()
                && body != null
                && body.getProfiles() != null) {
            return body.getProfiles().stream()
                    .map(
                            profileLinkDTO ->
                                    ProfileLink.builder()
                                            .profileId(profileLinkDTO.getId())
                                            .accessLevel(
                                                    ProfileAccessLevel.fromValue(
                                                            profileLinkDTO.getAccessLevel())
                                                            .toString())
                                            .profileType(
                                                    ProfileType.fromValue(
                                                            profileLinkDTO.getType())
                                                            .toString())
                                            .build())
                    .collect(Collectors.toSet());
        }

        return Set.of();
    }
}
