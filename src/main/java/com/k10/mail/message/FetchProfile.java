package com.k10.mail.message;

import java.util.ArrayList;

/**
 * The items to fetch for a list of messages.
 */
public final class FetchProfile extends ArrayList<FetchProfile.Item>
{
    private static final long serialVersionUID = -5520076119120964166L;

    /**
     * A profile is an ArrayList of these items, so order is kept and duplicates are allowed.
     */
    public enum Item
    {
        FLAGS, ENVELOPE, STRUCTURE, BODY_SANE, BODY
    }
}
