/*
 * Checks under Robolectric the two text reports of DeviceInfo: the OS report must carry its Build,
 * Build.VERSION and Build.Partition sections and the running SDK level, and the CPU report must
 * render cpuinfo fields as key = value lines.
 */
package com.brarotra;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DeviceInfoTest {

    @Test
    public void osReportHasItsSectionsAndTheRunningSdk() {
        String info = DeviceInfo.GetAndroidOSInfo();
        assertTrue(info, info.contains("\nBuild:\n"));
        assertTrue(info, info.contains("\nBuild.VERSION:\n"));
        assertTrue(info, info.contains("\nBuild.Partition:\n"));
        // The expected level assumes these tests run at API level 35.
        assertTrue(info, info.contains("\nVERSION.SDK_INT = 35\n"));
    }

    @Test
    public void cpuReportTurnsCpuinfoIntoKeyValueLines() {
        String info = DeviceInfo.GetAndroidCPUInfo();
        assertTrue(info, info.startsWith("\n"));
        assertTrue(info, info.contains("\nprocessor = 0\n"));
    }
}
