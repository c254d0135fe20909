/*
 * Helpers for tests of the OpenPGP provider path, with only static entry points. install uses
 * Robolectric's shadows to register the service class as a service of a fixed package, with an
 * intent filter on the IOpenPgpService2 descriptor, and makes bindService with that action and
 * package return the binder of a set-up service instance. decryptAndVerify uses Bouncy Castle to
 * open armored output with a recipient's secret key and to check the one-pass signature inside it.
 */
package com.example.openpgp;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ServiceInfo;
import android.os.IBinder;

import com.mail.core.io.IOUtils;

import org.bouncycastle.openpgp.PGPCompressedData;
import org.bouncycastle.openpgp.PGPEncryptedDataList;
import org.bouncycastle.openpgp.PGPLiteralData;
import org.bouncycastle.openpgp.PGPOnePassSignature;
import org.bouncycastle.openpgp.PGPOnePassSignatureList;
import org.bouncycastle.openpgp.PGPPublicKeyEncryptedData;
import org.bouncycastle.openpgp.PGPSecretKey;
import org.bouncycastle.openpgp.PGPSecretKeyRing;
import org.bouncycastle.openpgp.PGPSignatureList;
import org.bouncycastle.openpgp.PGPUtil;
import org.bouncycastle.openpgp.bc.BcPGPObjectFactory;
import org.bouncycastle.openpgp.operator.bc.BcPGPContentVerifierBuilderProvider;
import org.bouncycastle.openpgp.operator.bc.BcPublicKeyDataDecryptorFactory;
import org.openintents.openpgp.IOpenPgpService2;
import org.robolectric.Robolectric;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

/**
 * Plays the host's part for the OpenPGP provider: installs the stand-in provider service
 * (StandInOpenPgpService) under Robolectric as the service of an app package, so the provider
 * list finds it and binding to it reaches it; and reads a message as the recipient's OpenPGP app.
 */
public final class OpenPgpProviderHost {

    /**
     * Used both for the component and for the package of the bind intent; the two must match for
     * the bind mapping to apply.
     */
    public static final String PACKAGE = "com.example.openpgp";

    private OpenPgpProviderHost() {
    }

    public static void install(Application application) {
        ComponentName component = new ComponentName(PACKAGE, StandInOpenPgpService.class.getName());
        ServiceInfo info = shadowOf(application.getPackageManager()).addServiceIfNotPresent(component);
        // The label stands in for an app name for anything that reads this service from the
        // package manager.
        info.nonLocalizedLabel = "OpenPGP example provider";
        shadowOf(application.getPackageManager()).addIntentFilterForService(component,
                new IntentFilter(IOpenPgpService2.DESCRIPTOR));
        // The service is created and bound once here, so every later bind gets this same binder.
        IBinder binder = Robolectric.setupService(StandInOpenPgpService.class).onBind(null);
        // Maps an intent with the descriptor action and this package to the component and binder;
        // a bind intent lacking either will not match this entry.
        shadowOf(application).setComponentNameAndServiceForBindServiceForIntent(
                new Intent(IOpenPgpService2.DESCRIPTOR).setPackage(PACKAGE), component, binder);
    }

    /**
     * What the recipient's OpenPGP app does with a signed and encrypted message: decrypts it with
     * the recipient's secret key and checks the signature inside with the signer's public key.
     */
    public static String decryptAndVerify(String armored, PGPSecretKeyRing recipient, PGPSecretKeyRing signer)
            throws Exception {
        // getDecoderStream removes ASCII armor, so the factory sees the binary packets.
        BcPGPObjectFactory factory = new BcPGPObjectFactory(PGPUtil.getDecoderStream(
                new ByteArrayInputStream(armored.getBytes(StandardCharsets.UTF_8))));
        // The first packet must be the encrypted-data list; anything else fails the cast.
        PGPEncryptedDataList list = (PGPEncryptedDataList) factory.nextObject();
        for (Object o : list) {
            PGPPublicKeyEncryptedData data = (PGPPublicKeyEncryptedData) o;
            // Only a session-key packet for a key the recipient ring holds can be opened; the
            // others are skipped.
            PGPSecretKey key = recipient.getSecretKey(data.getKeyID());
            if (key == null) {
                continue;
            }
            BcPGPObjectFactory inner = new BcPGPObjectFactory(
                    data.getDataStream(new BcPublicKeyDataDecryptorFactory(key.extractPrivateKey(null))));
            PGPOnePassSignature onePass = null;
            byte[] text = null;
            for (Object p = inner.nextObject(); p != null; p = inner.nextObject()) {
                if (p instanceof PGPCompressedData) {
                    // Compressed data replaces the factory with one over the decompressed stream,
                    // and the loop goes on reading packets from there.
                    inner = new BcPGPObjectFactory(((PGPCompressedData) p).getDataStream());
                } else if (p instanceof PGPOnePassSignatureList) {
                    onePass = ((PGPOnePassSignatureList) p).get(0);
                    // Set up with the signer ring's primary public key before any data arrives; a
                    // signed message puts the one-pass packet before the literal data, and the
                    // update below relies on that order.
                    onePass.init(new BcPGPContentVerifierBuilderProvider(), signer.getPublicKey());
                } else if (p instanceof PGPLiteralData) {
                    text = IOUtils.toByteArray(((PGPLiteralData) p).getInputStream());
                    // The literal bytes are fed to the verifier, which the trailing signature is
                    // then checked against.
                    onePass.update(text);
                } else if (p instanceof PGPSignatureList) {
                    assertTrue(onePass.verify(((PGPSignatureList) p).get(0)));
                }
            }
            // Checks the integrity check of the decrypted packet after all its data has been read.
            assertTrue(data.verify());
            return new String(text, StandardCharsets.UTF_8);
        }
        // Reached when no encrypted-data packet is addressed to a key in the recipient ring.
        return null;
    }
}
