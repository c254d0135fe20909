/*
 * Stand-in for the service of an OpenPGP provider app (a host program not rebuilt here): binds
 * under the OpenPGP API's action and does the real work with BouncyCastle's OpenPGP on the keys
 * of StandInKeyring. Passphrases and user interaction are left out: the keys have none.
 * Operations: GET_KEY_IDS, CLEARTEXT_SIGN, ENCRYPT, SIGN_AND_ENCRYPT, DECRYPT_VERIFY.
 */
package com.example.openpgp;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.mail.core.io.IOUtils;

import org.bouncycastle.bcpg.ArmoredOutputStream;
import org.bouncycastle.bcpg.BCPGOutputStream;
import org.bouncycastle.bcpg.CompressionAlgorithmTags;
import org.bouncycastle.bcpg.HashAlgorithmTags;
import org.bouncycastle.bcpg.SymmetricKeyAlgorithmTags;
import org.bouncycastle.openpgp.PGPCompressedData;
import org.bouncycastle.openpgp.PGPCompressedDataGenerator;
import org.bouncycastle.openpgp.PGPEncryptedData;
import org.bouncycastle.openpgp.PGPEncryptedDataGenerator;
import org.bouncycastle.openpgp.PGPEncryptedDataList;
import org.bouncycastle.openpgp.PGPException;
import org.bouncycastle.openpgp.PGPLiteralData;
import org.bouncycastle.openpgp.PGPLiteralDataGenerator;
import org.bouncycastle.openpgp.PGPPublicKey;
import org.bouncycastle.openpgp.PGPPublicKeyEncryptedData;
import org.bouncycastle.openpgp.PGPPublicKeyRing;
import org.bouncycastle.openpgp.PGPSecretKey;
import org.bouncycastle.openpgp.PGPSignature;
import org.bouncycastle.openpgp.PGPSignatureGenerator;
import org.bouncycastle.openpgp.PGPUtil;
import org.bouncycastle.openpgp.bc.BcPGPObjectFactory;
import org.bouncycastle.openpgp.operator.bc.BcPGPContentSignerBuilder;
import org.bouncycastle.openpgp.operator.bc.BcPGPDataEncryptorBuilder;
import org.bouncycastle.openpgp.operator.bc.BcPublicKeyDataDecryptorFactory;
import org.bouncycastle.openpgp.operator.bc.BcPublicKeyKeyEncryptionMethodGenerator;
import org.openintents.openpgp.IOpenPgpService2;
import org.openintents.openpgp.OpenPgpError;
import org.openintents.openpgp.util.OpenPgpApi;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Handles a subset of OpenPGP API calls in-process: execute reads the request intent's action,
 * dispatches to a private method that works on the StandInKeyring rings and the given streams, and
 * returns a result intent. Failures from I/O or BouncyCastle become a generic error result, and
 * there is no user-interaction result.
 */
public class StandInOpenPgpService extends Service {

    private final ProviderBinder binder = new ProviderBinder();

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    private final class ProviderBinder extends Binder implements IOpenPgpService2 {

        ProviderBinder() {
            attachInterface(this, DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public Intent execute(Intent data, InputStream input, OutputStream output) {
            try {
                String action = String.valueOf(data.getAction());
                switch (action) {
                    case OpenPgpApi.ACTION_GET_KEY_IDS:
                        return getKeyIds(data.getStringArrayExtra(OpenPgpApi.EXTRA_USER_IDS));
                    case OpenPgpApi.ACTION_CLEARTEXT_SIGN:
                        return clearTextSign(data, input, output);
                    case OpenPgpApi.ACTION_ENCRYPT:
                        return encrypt(data, input, output, false);
                    case OpenPgpApi.ACTION_SIGN_AND_ENCRYPT:
                        return encrypt(data, input, output, true);
                    case OpenPgpApi.ACTION_DECRYPT_VERIFY:
                        return decrypt(input, output);
                    default:
                        return error("unknown action " + action);
                }
            } catch (IOException | PGPException e) {
                return error(e.getMessage());
            }
        }
    }

    private static Intent success() {
        return new Intent().putExtra(OpenPgpApi.RESULT_CODE, OpenPgpApi.RESULT_CODE_SUCCESS);
    }

    private static Intent error(String message) {
        return new Intent().putExtra(OpenPgpApi.RESULT_CODE, OpenPgpApi.RESULT_CODE_ERROR)
                .putExtra(OpenPgpApi.RESULT_ERROR, new OpenPgpError(OpenPgpError.GENERIC_ERROR, message));
    }

    /**
     * The master key ids of the user ids that have a public key; the others are left out.
     */
    private static Intent getKeyIds(String[] userIds) {
        List<Long> found = new ArrayList<>();
        for (String userId : userIds == null ? new String[0] : userIds) {
            PGPPublicKeyRing ring = StandInKeyring.findPublicRing(userId);
            if (ring != null) {
                found.add(ring.getPublicKey().getKeyID());
            }
        }
        long[] keyIds = new long[found.size()];
        for (int i = 0; i < keyIds.length; i++) {
            keyIds[i] = found.get(i);
        }
        return success().putExtra(OpenPgpApi.RESULT_KEY_IDS, keyIds);
    }

    private static PGPSignatureGenerator signatureGenerator(Intent data, int signatureType) throws PGPException {
        String accountName = data.getStringExtra(OpenPgpApi.EXTRA_ACCOUNT_NAME);
        PGPSecretKey key = accountName == null ? null : StandInKeyring.findSigningKey(accountName);
        if (key == null) {
            throw new PGPException("no secret key for " + accountName);
        }
        PGPSignatureGenerator generator = new PGPSignatureGenerator(
                new BcPGPContentSignerBuilder(key.getPublicKey().getAlgorithm(), HashAlgorithmTags.SHA256),
                key.getPublicKey());
        generator.init(signatureType, key.extractPrivateKey(null));
        return generator;
    }

    /**
     * Writes the text with a clear-text signature (canonical text: lines end in CRLF, trailing
     * blanks don't count).
     */
    private static Intent clearTextSign(Intent data, InputStream input, OutputStream output)
            throws IOException, PGPException {
        PGPSignatureGenerator generator = signatureGenerator(data, PGPSignature.CANONICAL_TEXT_DOCUMENT);
        String[] lines = readAll(input).split("\r?\n", -1);

        ArmoredOutputStream armor = new ArmoredOutputStream(output);
        armor.beginClearText(HashAlgorithmTags.SHA256);
        for (int i = 0; i < lines.length; i++) {
            String line = lines[i];
            if (i > 0) {
                generator.update(new byte[]{'\r', '\n'});
            }
            generator.update(stripTrailingBlanks(line).getBytes(StandardCharsets.UTF_8));
            armor.write((line + "\n").getBytes(StandardCharsets.UTF_8));
        }
        armor.endClearText();
        generator.generate().encode(new BCPGOutputStream(armor));
        armor.close();
        return success();
    }

    /**
     * Encrypts to the keys of key_ids (or of user_ids), and to the sender's own key so the sent
     * copy stays readable; signs inside when asked.
     */
    private static Intent encrypt(Intent data, InputStream input, OutputStream output, boolean sign)
            throws IOException, PGPException {
        List<PGPPublicKey> keys = new ArrayList<>();
        long[] keyIds = data.getLongArrayExtra(OpenPgpApi.EXTRA_KEY_IDS);
        if (keyIds != null) {
            for (long keyId : keyIds) {
                PGPPublicKeyRing ring = StandInKeyring.findPublicRing(keyId);
                if (ring != null) {
                    keys.add(StandInKeyring.encryptionKey(ring));
                }
            }
        } else if (data.getStringArrayExtra(OpenPgpApi.EXTRA_USER_IDS) != null) {
            for (String userId : data.getStringArrayExtra(OpenPgpApi.EXTRA_USER_IDS)) {
                PGPPublicKeyRing ring = StandInKeyring.findPublicRing(userId);
                if (ring != null) {
                    keys.add(StandInKeyring.encryptionKey(ring));
                }
            }
        }
        if (keys.isEmpty()) {
            return error("no public key of the recipients");
        }
        String accountName = data.getStringExtra(OpenPgpApi.EXTRA_ACCOUNT_NAME);
        PGPPublicKeyRing own = accountName == null ? null : StandInKeyring.findPublicRing(accountName);
        if (own != null) {
            keys.add(StandInKeyring.encryptionKey(own));
        }
        PGPSignatureGenerator signer = sign ? signatureGenerator(data, PGPSignature.BINARY_DOCUMENT) : null;
        byte[] plain = readAll(input).getBytes(StandardCharsets.UTF_8);

        OutputStream target = data.getBooleanExtra(OpenPgpApi.EXTRA_REQUEST_ASCII_ARMOR, false)
                ? new ArmoredOutputStream(output) : output;
        PGPEncryptedDataGenerator encryptor = new PGPEncryptedDataGenerator(
                new BcPGPDataEncryptorBuilder(SymmetricKeyAlgorithmTags.AES_256)
                        .setWithIntegrityPacket(true).setSecureRandom(new SecureRandom()));
        for (PGPPublicKey key : keys) {
            encryptor.addMethod(new BcPublicKeyKeyEncryptionMethodGenerator(key));
        }
        OutputStream encrypted = encryptor.open(target, new byte[1 << 12]);
        PGPCompressedDataGenerator compressor = new PGPCompressedDataGenerator(CompressionAlgorithmTags.ZIP);
        OutputStream compressed = compressor.open(encrypted);
        if (signer != null) {
            signer.generateOnePassVersion(false).encode(compressed);
        }
        PGPLiteralDataGenerator literal = new PGPLiteralDataGenerator();
        OutputStream literalOut = literal.open(compressed, PGPLiteralData.UTF8, "", plain.length, new Date());
        literalOut.write(plain);
        literal.close();
        if (signer != null) {
            signer.update(plain);
            signer.generate().encode(compressed);
        }
        compressor.close();
        encryptor.close();
        if (target != output) {
            target.close();
        }
        return success();
    }

    /**
     * Decrypts (armored or binary) input with a secret key of the keyring and writes the
     * literal data; signature packets inside are skipped.
     */
    private static Intent decrypt(InputStream input, OutputStream output) throws IOException, PGPException {
        BcPGPObjectFactory factory = new BcPGPObjectFactory(PGPUtil.getDecoderStream(input));
        Object object = factory.nextObject();
        if (!(object instanceof PGPEncryptedDataList)) {
            object = factory.nextObject();
        }
        if (!(object instanceof PGPEncryptedDataList)) {
            return error("not an encrypted message");
        }
        for (PGPEncryptedData encrypted : (PGPEncryptedDataList) object) {
            if (!(encrypted instanceof PGPPublicKeyEncryptedData)) {
                continue;
            }
            PGPPublicKeyEncryptedData data = (PGPPublicKeyEncryptedData) encrypted;
            PGPSecretKey key = StandInKeyring.findSecretKey(data.getKeyID());
            if (key == null) {
                continue;
            }
            InputStream clear = data.getDataStream(new BcPublicKeyDataDecryptorFactory(key.extractPrivateKey(null)));
            BcPGPObjectFactory inner = new BcPGPObjectFactory(clear);
            for (Object packet = inner.nextObject(); packet != null; packet = inner.nextObject()) {
                if (packet instanceof PGPCompressedData) {
                    inner = new BcPGPObjectFactory(((PGPCompressedData) packet).getDataStream());
                } else if (packet instanceof PGPLiteralData) {
                    IOUtils.copy(((PGPLiteralData) packet).getInputStream(), output);
                }
            }
            if (data.isIntegrityProtected() && !data.verify()) {
                return error("the message was modified");
            }
            return success();
        }
        return error("no secret key for this message");
    }

    private static String readAll(InputStream input) throws IOException {
        return new String(input == null ? new byte[0] : IOUtils.toByteArray(input), StandardCharsets.UTF_8);
    }

    private static String stripTrailingBlanks(String line) {
        int end = line.length();
        while (end > 0 && (line.charAt(end - 1) == ' ' || line.charAt(end - 1) == '\t')) {
            end--;
        }
        return line.substring(0, end);
    }
}
