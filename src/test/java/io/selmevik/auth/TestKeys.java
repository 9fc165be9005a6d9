package io.selmevik.auth;

import com.auth0.jwt.JWTCreator;
import com.auth0.jwt.algorithms.Algorithm;

import java.io.IOException;
import java.io.StringWriter;
import java.io.UncheckedIOException;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;

import org.bouncycastle.openssl.jcajce.JcaPEMWriter;

/** RSA key pairs, PEM text and signed tokens made by the tests themselves. */
public final class TestKeys {

    private TestKeys() {}

    public static KeyPair generate() {
        try {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(2048);
            return generator.generateKeyPair();
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /** PEM text of a key: PKCS #1 for a private key, or of a PKCS #8 generator's output. */
    public static String pem(Object object) {
        StringWriter text = new StringWriter();
        try (JcaPEMWriter writer = new JcaPEMWriter(text)) {
            writer.writeObject(object);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return text.toString();
    }

    public static String sign(KeyPair keys, JWTCreator.Builder token) {
        return token.sign(Algorithm.RSA256(
                (RSAPublicKey) keys.getPublic(), (RSAPrivateKey) keys.getPrivate()));
    }
}
