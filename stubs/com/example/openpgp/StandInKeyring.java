/*
 * Stand-in for the key store of an OpenPGP provider app (a host program not rebuilt here): the
 * key rings the stand-in provider service (StandInOpenPgpService) works with, kept in memory and
 * made with BouncyCastle for the example.
 */
package com.example.openpgp;

import org.bouncycastle.bcpg.HashAlgorithmTags;
import org.bouncycastle.bcpg.SymmetricKeyAlgorithmTags;
import org.bouncycastle.bcpg.sig.KeyFlags;
import org.bouncycastle.crypto.generators.RSAKeyPairGenerator;
import org.bouncycastle.crypto.params.RSAKeyGenerationParameters;
import org.bouncycastle.openpgp.PGPException;
import org.bouncycastle.openpgp.PGPKeyPair;
import org.bouncycastle.openpgp.PGPKeyRingGenerator;
import org.bouncycastle.openpgp.PGPPublicKey;
import org.bouncycastle.openpgp.PGPPublicKeyRing;
import org.bouncycastle.openpgp.PGPSecretKey;
import org.bouncycastle.openpgp.PGPSecretKeyRing;
import org.bouncycastle.openpgp.PGPSignature;
import org.bouncycastle.openpgp.PGPSignatureSubpacketGenerator;
import org.bouncycastle.openpgp.operator.bc.BcPGPContentSignerBuilder;
import org.bouncycastle.openpgp.operator.bc.BcPGPDigestCalculatorProvider;
import org.bouncycastle.openpgp.operator.bc.BcPGPKeyPair;

import java.math.BigInteger;
import java.security.SecureRandom;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

public final class StandInKeyring {

    private static final List<PGPPublicKeyRing> PUBLIC_RINGS = new CopyOnWriteArrayList<>();
    private static final List<PGPSecretKeyRing> SECRET_RINGS = new CopyOnWriteArrayList<>();

    private StandInKeyring() {
    }

    /**
     * Makes a key (RSA signing master key, RSA encryption subkey, no passphrase) for this user id
     * ("Name <address>") and keeps its secret and public rings; a user id that has a key already
     * keeps it.
     */
    public static PGPSecretKeyRing generate(String userId) throws PGPException {
        for (PGPSecretKeyRing ring : SECRET_RINGS) {
            for (Iterator<String> ids = ring.getPublicKey().getUserIDs(); ids.hasNext(); ) {
                if (ids.next().equals(userId)) {
                    return ring;
                }
            }
        }
        RSAKeyPairGenerator generator = new RSAKeyPairGenerator();
        generator.init(new RSAKeyGenerationParameters(BigInteger.valueOf(0x10001), new SecureRandom(), 2048, 80));
        Date now = new Date();
        PGPKeyPair signPair = new BcPGPKeyPair(PGPPublicKey.RSA_GENERAL, generator.generateKeyPair(), now);
        PGPKeyPair encryptPair = new BcPGPKeyPair(PGPPublicKey.RSA_GENERAL, generator.generateKeyPair(), now);

        PGPSignatureSubpacketGenerator signFlags = new PGPSignatureSubpacketGenerator();
        signFlags.setKeyFlags(false, KeyFlags.SIGN_DATA | KeyFlags.CERTIFY_OTHER);
        signFlags.setPreferredHashAlgorithms(false, new int[]{HashAlgorithmTags.SHA256});
        signFlags.setPreferredSymmetricAlgorithms(false, new int[]{SymmetricKeyAlgorithmTags.AES_256});
        PGPSignatureSubpacketGenerator encryptFlags = new PGPSignatureSubpacketGenerator();
        encryptFlags.setKeyFlags(false, KeyFlags.ENCRYPT_COMMS | KeyFlags.ENCRYPT_STORAGE);

        PGPKeyRingGenerator ringGenerator = new PGPKeyRingGenerator(PGPSignature.POSITIVE_CERTIFICATION, signPair,
                userId, new BcPGPDigestCalculatorProvider().get(HashAlgorithmTags.SHA1), signFlags.generate(), null,
                new BcPGPContentSignerBuilder(PGPPublicKey.RSA_GENERAL, HashAlgorithmTags.SHA256), null);
        ringGenerator.addSubKey(encryptPair, encryptFlags.generate(), null);

        PGPSecretKeyRing secretRing = ringGenerator.generateSecretKeyRing();
        SECRET_RINGS.add(secretRing);
        PUBLIC_RINGS.add(ringGenerator.generatePublicKeyRing());
        return secretRing;
    }

    /**
     * Keeps the public key of someone else (a recipient).
     */
    public static void addPublicKeyRing(PGPPublicKeyRing ring) {
        PUBLIC_RINGS.add(ring);
    }

    /**
     * Forgets every key.
     */
    public static void clear() {
        PUBLIC_RINGS.clear();
        SECRET_RINGS.clear();
    }

    /**
     * @return the public ring with a user id of this address (or "Name <address>"), null if none
     */
    static PGPPublicKeyRing findPublicRing(String userIdOrAddress) {
        String address = addressOf(userIdOrAddress);
        for (PGPPublicKeyRing ring : PUBLIC_RINGS) {
            if (hasAddress(ring.getPublicKey().getUserIDs(), address)) {
                return ring;
            }
        }
        return null;
    }

    static PGPPublicKeyRing findPublicRing(long keyId) {
        for (PGPPublicKeyRing ring : PUBLIC_RINGS) {
            if (ring.getPublicKey(keyId) != null) {
                return ring;
            }
        }
        return null;
    }

    /**
     * @return the signing (master) secret key with a user id of this address, null if none
     */
    static PGPSecretKey findSigningKey(String userIdOrAddress) {
        String address = addressOf(userIdOrAddress);
        for (PGPSecretKeyRing ring : SECRET_RINGS) {
            if (hasAddress(ring.getPublicKey().getUserIDs(), address)) {
                return ring.getSecretKey();
            }
        }
        return null;
    }

    static PGPSecretKey findSecretKey(long keyId) {
        for (PGPSecretKeyRing ring : SECRET_RINGS) {
            PGPSecretKey key = ring.getSecretKey(keyId);
            if (key != null) {
                return key;
            }
        }
        return null;
    }

    /**
     * @return the encryption key of the ring (a subkey, else the master key if it can encrypt)
     */
    static PGPPublicKey encryptionKey(PGPPublicKeyRing ring) {
        PGPPublicKey found = null;
        for (Iterator<PGPPublicKey> keys = ring.getPublicKeys(); keys.hasNext(); ) {
            PGPPublicKey key = keys.next();
            if (key.isEncryptionKey() && (found == null || !key.isMasterKey())) {
                found = key;
            }
        }
        return found;
    }

    /**
     * "Name <a@b.c>" gives "a@b.c"; a plain address stays as it is (lower case).
     */
    static String addressOf(String userId) {
        String address = userId.trim();
        int start = address.lastIndexOf('<');
        int end = address.lastIndexOf('>');
        if (start >= 0 && end > start) {
            address = address.substring(start + 1, end);
        }
        return address.trim().toLowerCase(Locale.US);
    }

    private static boolean hasAddress(Iterator<String> userIds, String address) {
        while (userIds.hasNext()) {
            if (addressOf(userIds.next()).equals(address)) {
                return true;
            }
        }
        return false;
    }
}
