/*
 * Pool task for one general search on the shared media controller.
 */
package com.lanvenex.projection.dlna;

class SearchAllTask implements Runnable {
    final DlnaDeviceManager owner;

    SearchAllTask(DlnaDeviceManager owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.mediaController.search();
    }
}
