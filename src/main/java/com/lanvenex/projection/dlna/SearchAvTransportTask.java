/*
 * Pool task that searches only for devices offering the AVTransport service.
 */
package com.lanvenex.projection.dlna;

class SearchAvTransportTask implements Runnable {
    final DlnaDeviceManager owner;

    SearchAvTransportTask(DlnaDeviceManager owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.mediaController.search("urn:schemas-upnp-org:service:AVTransport:1");
    }
}
