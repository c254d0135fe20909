/*
 * Lets a host activity hand its current message reference to fragments.
 */
package com.onegravity.k10.coreui.regular;

import com.onegravity.k10.activity.ReadOnlyMessageReference;

public interface ActivityProvider {
    ReadOnlyMessageReference getHostActivity();
}
