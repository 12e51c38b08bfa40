/*
 * Pool task that searches only for devices of the MediaRenderer device type.
 */
package com.lanvenex.projection.dlna;

class SearchRendererTask implements Runnable {
    final DlnaDeviceManager owner;

    SearchRendererTask(DlnaDeviceManager owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.mediaController.search("urn:schemas-upnp-org:device:MediaRenderer:1");
    }
}
