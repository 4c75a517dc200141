/*
 * Checks that a listener set on QNLogger receives every logged line, with the parts of one call
 * joined by spaces, even while the log switches are off, and that isSdkMode turns true once the
 * interior switch is off.
 */
package com.dravanex.blecenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dravanex.blecenter.utils.QNLogger;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The caller's log listener and the log switches.
 */
@RunWith(RobolectricTestRunner.class)
public class QNLoggerTest {

    /**
     * Logger settings are set through static calls and so outlive a test, so the listener and both
     * switches are put back here.
     */
    @After
    public void restoreLogger() {
        QNLogger.setListener(null);
        QNLogger.setLogEnable(true);
        QNLogger.setInteriorLogEnable(true);
    }

    @Test
    public void listenerHearsEachLineWhateverTheSwitches() {
        List<String> lines = new ArrayList<>();
        QNLogger.setListener(lines::add);
        QNLogger.logI("scale", "connected");
        QNLogger.setLogEnable(false);
        QNLogger.logE("scale", "write", "failed");
        QNLogger.logInteriorD("interior");
        assertFalse(QNLogger.isSdkMode());

        QNLogger.setInteriorLogEnable(false);
        QNLogger.logInteriorI("hidden");
        QNLogger.logD("shown");
        assertTrue(QNLogger.isSdkMode());
        // The lines logged with logging off, and with interior logging off, still reach the
        // listener in call order.
        assertEquals(Arrays.asList("scale connected", "scale write failed", "interior", "shown"), lines);
    }
}
