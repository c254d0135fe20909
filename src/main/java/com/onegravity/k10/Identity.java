package com.onegravity.k10;

import com.k10.mail.message.EmailAddress;
import com.k10.mail.message.Message;

import java.io.Serializable;

/**
 * A sender identity of an account: the name and address a message is sent from, an optional
 * reply-to address, and the signature (HTML) with the choice whether it is used. The identities
 * are stored with their account (see Account2).
 */
public class Identity implements Serializable {

    private static final long serialVersionUID = 4352169862372954513L;

    private String description;
    private String name;
    private String email;
    private String replyTo;
    private String signature;
    private boolean signatureUsed = true;

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    /**
     * Null when replies go to the sender address.
     */
    public String getReplyTo() {
        return replyTo;
    }

    public void setReplyTo(String replyTo) {
        this.replyTo = replyTo;
    }

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public boolean isSignatureEnabled() {
        return signatureUsed;
    }

    public void setSignatureUsed(boolean signatureUsed) {
        this.signatureUsed = signatureUsed;
    }

    /**
     * @return the identity of the account the message was sent to (its To or Cc), else the
     * account's first identity
     */
    public static Identity getIdentity(Account2 account, Message message) {
        for (Message.RecipientType type : new Message.RecipientType[] {Message.RecipientType.TO, Message.RecipientType.CC}) {
            Identity identity = findIdentity(account, message.getRecipients(type));
            if (identity != null) {
                return identity;
            }
        }
        return account.getIdentity(0);
    }

    /**
     * @return the identity of the account that has one of the addresses, null if none has
     */
    public static Identity findIdentity(Account2 account, EmailAddress[] addresses) {
        for (int i = 0; addresses != null && i < addresses.length; i++) {
            for (Identity identity : account.getIdentities()) {
                if (addresses[i].getAddress() != null && addresses[i].getAddress().equalsIgnoreCase(identity.getEmail())) {
                    return identity;
                }
            }
        }
        return null;
    }
}
