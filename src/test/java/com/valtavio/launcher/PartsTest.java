/*
 * Small checks of helper classes. ResourceHelper returns the app's own color and drawable, each
 * module factory hands back the same source object SourceModule exposes, and Checks.checkNotNull
 * passes a non-null value through but throws NullPointerException carrying the given message.
 */
package com.valtavio.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import android.content.Context;

import compat.ResourceHelper;
import injection.Checks;
import modules.CoreModuleFactory;
import modules.DeviceModuleFactory;
import modules.SourceModule;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PartsTest {
    @Test
    public void resourceHelperReadsTheAppsResources() {
        Context context = Host.context();
        // The state list's default color has to equal the plain color read from the context.
        assertEquals(context.getColor(R.color.gautred),
                ResourceHelper.getColorStateList(context, R.color.gautred).getDefaultColor());
        assertNotNull(ResourceHelper.getDrawable(context, R.drawable.arrowup));
    }

    @Test
    public void moduleFactoriesGiveTheirSources() {
        // assertSame checks identity, so each factory must return the shared source rather than a
        // copy.
        assertSame(SourceModule.coreSource(), CoreModuleFactory.create().get());
        assertSame(SourceModule.deviceSource(), DeviceModuleFactory.create().get());
    }

    @Test
    public void checkNotNullThrowsWithTheMessage() {
        // The message is ignored when the value is not null.
        assertEquals("x", Checks.checkNotNull("x", "unused"));
        try {
            Checks.checkNotNull(null, "Cannot return null");
            fail();
        } catch (NullPointerException e) {
            assertEquals("Cannot return null", e.getMessage());
        }
    }
}
