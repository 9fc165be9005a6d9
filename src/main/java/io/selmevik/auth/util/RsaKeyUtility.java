package io.selmevik.auth.util;

import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;

import lombok.AccessLevel;
import lombok.NoArgsConstructor;

import org.bouncycastle.asn1.pkcs.PrivateKeyInfo;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;
import org.bouncycastle.openssl.PEMKeyPair;
import org.bouncycastle.openssl.PEMParser;
import org.bouncycastle.openssl.jcajce.JcaPEMKeyConverter;

/**
 * Utility class for reading RSA key PEM strings.
 */
@NoArgsConstructor(access = AccessLevel.PRIVATE)
public class RsaKeyUtility {

    /**
     * Parses (PKCS #1/#8) RSA key PEM strings.
     *
     * @param key PEM-encoded RSA private key
     * @return a RSA private key
     * @throws IOException Invalid or malformed RSA key string
     */
    public static RSAPrivateKey getPrivateKeyFromString(String key) throws IOException {
        try (Reader keyReader = new StringReader(key);
             PEMParser pemParser = new PEMParser(keyReader)) {

            final JcaPEMKeyConverter converter = new JcaPEMKeyConverter();
            // Only the first PEM block is read. PKCS #1 input ("RSA PRIVATE KEY") parses to a
            // PEMKeyPair, while PKCS #8 input ("PRIVATE KEY") parses straight to key info, hence
            // the branch below.
            final Object keyObject = pemParser.readObject();
            PrivateKeyInfo privateKeyInfo =
                    (keyObject instanceof PEMKeyPair pemKeyPair)
                            ? pemKeyPair.getPrivateKeyInfo()
                            : PrivateKeyInfo.getInstance(keyObject);

            // A valid non-RSA key fails this cast with ClassCastException, not the IOException the
            // signature declares.
            return (RSAPrivateKey) converter.getPrivateKey(privateKeyInfo);
        }
    }

    /**
     * Parses RSA public key PEM string.
     *
     * @param key PEM-encoded RSA public key
     * @return a RSA public key
     * @throws IOException Invalid or malformed RSA key string
     */
    public static RSAPublicKey getPublicKeyFromString(String key) throws IOException {
        try (Reader keyReader = new StringReader(key);
             PEMParser pemParser = new PEMParser(keyReader)) {
            final JcaPEMKeyConverter converter = new JcaPEMKeyConverter();
            SubjectPublicKeyInfo publicKeyInfo =
                    SubjectPublicKeyInfo.getInstance(pemParser.readObject());

            // A valid non-RSA public key fails this cast with ClassCastException, not IOException.
            return (RSAPublicKey) converter.getPublicKey(publicKeyInfo);
        }
    }
}
