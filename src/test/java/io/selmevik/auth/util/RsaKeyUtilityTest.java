package io.selmevik.auth.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import io.selmevik.auth.TestKeys;

import java.security.KeyPair;

import org.bouncycastle.openssl.jcajce.JcaPKCS8Generator;
import org.junit.jupiter.api.Test;

class RsaKeyUtilityTest {

    private static final KeyPair KEYS = TestKeys.generate();

    @Test
    void readsPkcs1AndPkcs8PrivateKeysAndThePublicKey() throws Exception {
        String pkcs1 = TestKeys.pem(KEYS.getPrivate());
        String pkcs8 = TestKeys.pem(new JcaPKCS8Generator(KEYS.getPrivate(), null));

        assertEquals(true, pkcs1.startsWith("-----BEGIN RSA PRIVATE KEY-----"));
        assertEquals(true, pkcs8.startsWith("-----BEGIN PRIVATE KEY-----"));
        assertEquals(KEYS.getPrivate(), RsaKeyUtility.getPrivateKeyFromString(pkcs1));
        assertEquals(KEYS.getPrivate(), RsaKeyUtility.getPrivateKeyFromString(pkcs8));
        assertEquals(KEYS.getPublic(),
                RsaKeyUtility.getPublicKeyFromString(TestKeys.pem(KEYS.getPublic())));
    }
}
