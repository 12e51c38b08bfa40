/*
 * Searches twice for a local renderer. The first search finds it with search type 2 and link type
 * 2, carrying the renderer's friendly name and UDN. The second search uses a new listener and must
 * report the renderer again, to that listener only.
 */
package com.lanvenex.projection.dlna;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.lanvenex.projection.api.entity.DlnaDeviceInfo;
import com.lanvenex.projection.common.entity.DeviceWrapper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.MediaRenderer;

/** A DLNA search through ProjectionHelper lists the renderer through the scan listener. */
@RunWith(RobolectricTestRunner.class)
public class DlnaSearchTest {

    @Test
    public void searchListsRendererAndSearchAgainTellsTheCurrentListener() throws Exception {
        MediaRenderer renderer = MediaRenderer.start();
        DlnaSteps.start();
        DlnaSteps.Recorder first = new DlnaSteps.Recorder();
        DeviceWrapper device = DlnaSteps.search(renderer, first);
        assertEquals(renderer.friendlyName, device.getName());
        assertEquals(2, device.getSearchType());
        assertEquals(2, device.getLinkType());
        assertEquals(renderer.udn, ((DlnaDeviceInfo) device.getDevice()).getDevice().getUDN());

        // A new search drops the known devices and finds them again, telling the listener set now.
        DlnaSteps.Recorder second = new DlnaSteps.Recorder();
        // Returns once second.found holds the renderer; the updated lists are read as they stand
        // then.
        DlnaSteps.search(renderer, second);
        assertNotNull(DlnaSteps.own(second.updated, renderer));
        // The first listener, replaced by the second, is told nothing about the renderer.
        assertNull(DlnaSteps.own(first.updated, renderer));
    }
}
