/*
 * Pins two StringUtils helpers: formatDuration's split of milliseconds and replaceAll's group
 * references and unchanged return.
 */
package com.k10.contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StringUtilsTest {

    @Test
    public void formatDurationSplitsMinutesSecondsAndMillis() {
        // 125250 ms is 120000 (2 min) plus 5000 (5 sec) plus 250 ms.
        assertEquals("2 min 5 sec 250 ms", StringUtils.formatDuration(125250));
    }

    @Test
    public void replaceAllUsesGroupsAndLeavesUnmatchedInputAlone() {
        assertEquals("Re: [x] Hello", StringUtils.replaceAll("Re: Hello", "^(Re: )", "$1[x] "));
        String input = "no match here";
        // With no match, the very same input instance must come back, not an equal copy.
        assertSame(input, StringUtils.replaceAll(input, "\\d+", "#"));
    }
}
