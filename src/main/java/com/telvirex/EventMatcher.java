/*
 * Contract for one bundle-stored condition: whether it is set, and whether an event satisfies it.
 */
package com.telvirex;

import android.os.Bundle;

import com.onegravity.k10.Account2;
import com.mail.core.local.EventContext;

public interface EventMatcher {
  boolean match(Bundle source, Account2 account, EventContext eventContext);
  boolean isEmpty(Bundle source, Account2 account);
}
