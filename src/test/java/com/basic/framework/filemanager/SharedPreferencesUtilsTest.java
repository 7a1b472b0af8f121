/*
 * Round-trips each supported value type through the default SharedPreferences helpers, once with
 * the commit variants and once with the apply variants, and reads each back through the same
 * check; a third test passes a null Context. The helpers keep the preferences and the editor in
 * static fields, so each test clears both first.
 */
package com.basic.framework.filemanager;

import android.content.Context;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.Set;

import static com.basic.framework.filemanager.SharedPreferencesUtils.*;
import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class SharedPreferencesUtilsTest {
    Context c;
    Set<String> set = Collections.singleton("v");

    @Before
    public void setUp() {
        c = RuntimeEnvironment.getApplication();
        // Clearing both statics makes the helpers fetch preferences again from this test's
        // application instead of reusing one from an earlier test.
        default_sp = null;
        defalut_editor = null;
    }

    @Test
    public void commitRoundTrips() {
        // The && chain stops at the first false, so the assertion fails as soon as any single
        // commit reports failure.
        assertTrue(putKeyValueCommit(c, "s", "v") && putKeyValueCommit(c, "b", true) && putKeyValueCommit(c, "f", 1.5f)
                && putKeyValueCommit(c, "i", 2) && putKeyValueCommit(c, "l", 3L) && putKeyValueCommit(c, "set", set));
        check();
    }

    @Test
    public void applyRoundTrips() {
        putKeyValueApply(c, "s", "v");
        putKeyValueApply(c, "b", true);
        putKeyValueApply(c, "f", 1.5f);
        putKeyValueApply(c, "i", 2);
        putKeyValueApply(c, "l", 3L);
        putKeyValueApply(c, "set", set);
        check();
    }

    void check() {
        assertEquals("v", getValueFromDefaultSP(c, "s", "d"));
        assertTrue(getValueFromDefaultSP(c, "b", false));
        assertEquals(1.5f, getValueFromDefaultSP(c, "f", 0f), 0);
        assertEquals(2, getValueFromDefaultSP(c, "i", 0));
        assertEquals(3L, getValueFromDefaultSP(c, "l", 0L));
        // The cast picks the Set<String> overload; a bare null would be ambiguous between the
        // overloads.
        assertEquals(set, getValueFromDefaultSP(c, "set", (Set<String>) null));
    }

    @Test
    public void nullContextGivesDefault() {
        // With a null Context the commit reports false, the apply writes nothing and the read
        // returns the given default; the final read through a real Context proves the apply wrote
        // nothing, because "i" still comes back as the default 7.
        assertFalse(putKeyValueCommit(null, "s", "v"));
        putKeyValueApply(null, "i", 2);
        assertEquals("d", getValueFromDefaultSP(null, "s", "d"));
        assertEquals(7, getValueFromDefaultSP(c, "i", 7));
    }
}
