/*
 * Replaces the picked contact (obfuscated name "a") of the maker's contact picker library
 * com.onegravity.contactpicker, which no registry serves. Only the members the app calls.
 */
package com.onegravity.contactpicker.contact;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A picked contact with its e-mail addresses by type (ContactsContract's e-mail types).
 */
public class a implements Serializable {

    private static final long serialVersionUID = 1L;

    private final Map<Integer, String> emails = new LinkedHashMap<Integer, String>();

    public void put(int type, String email) {
        if (!emails.containsKey(type)) {
            emails.put(type, email);
        }
    }

    /**
     * The e-mail address of the given type, else the contact's first address; null without any.
     */
    public String a(int type) {
        String email = emails.get(type);
        return email != null || emails.isEmpty() ? email : emails.values().iterator().next();
    }
}
