/*
 * Replaces the signature result of the OpenPGP API library (org.openintents.openpgp), which no
 * registry serves. Only what the app calls.
 */
package org.openintents.openpgp;

import java.util.List;

public class OpenPgpSignatureResult {

    private final List<String> userIds;

    public OpenPgpSignatureResult(List<String> userIds) {
        this.userIds = userIds;
    }

    /**
     * @return the user ids of the signing key, the primary one first
     */
    public List<String> getUserIds() {
        return userIds;
    }
}
