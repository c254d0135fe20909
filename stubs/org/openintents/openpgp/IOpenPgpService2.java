/*
 * Replaces the provider service interface of the OpenPGP API library (org.openintents.openpgp),
 * which no registry serves. A provider service returns a binder that carries this interface as
 * its local interface (Binder.attachInterface), so OpenPgpApi calls it in-process with the
 * caller's streams.
 */
package org.openintents.openpgp;

import android.content.Intent;
import android.os.IInterface;

import java.io.InputStream;
import java.io.OutputStream;

public interface IOpenPgpService2 extends IInterface {

    /** The binding action, also the descriptor of the binder. */
    String DESCRIPTOR = "org.openintents.openpgp.IOpenPgpService2";

    /**
     * Runs the operation named by data's action on input, writing the output.
     *
     * @return the result: OpenPgpApi.RESULT_CODE and the result extras
     */
    Intent execute(Intent data, InputStream input, OutputStream output);
}
