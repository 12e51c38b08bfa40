/*
 * Binder interface for upgrade progress callbacks that can cross process boundaries. Stub is the
 * receiving side: it unpacks each incoming transaction by its code from Code and calls the
 * matching method on the implementation. Proxy is the sending side: each call packs its arguments
 * into a Parcel and sends it to the remote binder, waiting for the reply. asInterface chooses
 * between the two. Both sides must agree on DESCRIPTOR, the codes, and the order in which
 * arguments are written and read.
 */
package com.lanvenex.cast.framework.core.upgrade;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.lanvenex.cast.framework.core.upgrade.model.UpgradeItem;

/**
 * Every method but onComplete declares RemoteException, so a proxy call can surface a failed
 * transaction or an exception rethrown from the other side.
 */
public interface IUpgradeCallback extends IInterface {
    void onStart() throws RemoteException;
    void onCheckResult(UpgradeItem item) throws RemoteException;
    void onUpgradeFound(UpgradeItem item) throws RemoteException;
    void onDownloaded(UpgradeItem item, String filePath, boolean isPatch, boolean isForceUpgrade) throws RemoteException;
    void onProgress(float progress) throws RemoteException;
    void onWarning(int errcode, String message) throws RemoteException;
    void onError(int errcode, String message) throws RemoteException;
    void onFailure(int errcode, String message) throws RemoteException;
    void onCancel() throws RemoteException;
    void onComplete();

    /**
     * Extend Stub to implement the callbacks in the receiving process; the Stub object itself is
     * the Binder handed to the other side.
     */
    abstract class Stub extends Binder implements IUpgradeCallback {

        /**
         * Registers this object under DESCRIPTOR, so queryLocalInterface on it returns the object
         * itself instead of null.
         */
        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IUpgradeCallback asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }

            // When the binder lives in this process, this finds the Stub registered in its
            // constructor, and calls go straight to it with no parceling. Otherwise the binder is
            // wrapped in a Proxy.
            IInterface in = obj.queryLocalInterface(DESCRIPTOR);
            if (in != null && (in instanceof IUpgradeCallback)) {
                return (IUpgradeCallback)in;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        /**
         * Dispatches one incoming call. Each branch reads the arguments in exactly the order the
         * matching Proxy method wrote them, calls the implementation, then writes the no-exception
         * marker that the Proxy's readException expects.
         */
        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flag) throws RemoteException {
            switch (code) {
                // Answers the Binder descriptor query with this interface's name.
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case Code.ON_START: {
                    // Throws a SecurityException when the token the caller wrote with
                    // writeInterfaceToken does not match DESCRIPTOR.
                    data.enforceInterface(DESCRIPTOR);
                    onStart();

                    reply.writeNoException();
                    return true;
                }
                case Code.ON_CHECK_RESULT: {
                    data.enforceInterface(DESCRIPTOR);

                    // A leading int marks whether an UpgradeItem follows: 0 means null with
                    // nothing more written, and any other value means the item's data follows.
                    UpgradeItem item = (data.readInt() != 0) ? UpgradeItem.CREATOR.createFromParcel(data) : null;
                    onCheckResult(item);

                    reply.writeNoException();
                    return true;
                }
                case Code.ON_UPGRADE_FOUND: {
                    data.enforceInterface(DESCRIPTOR);

                    UpgradeItem item = (data.readInt() != 0) ? UpgradeItem.CREATOR.createFromParcel(data) : null;
                    onUpgradeFound(item);

                    reply.writeNoException();
                    return true;
                }
                case Code.ON_DOWNLOADED: {
                    data.enforceInterface(DESCRIPTOR);

                    UpgradeItem item = (data.readInt() != 0) ? UpgradeItem.CREATOR.createFromParcel(data) : null;
                    String filePath = data.readString();
                    // Booleans travel as ints, 1 for true and 0 for false; any non-zero value
                    // reads back as true.
                    boolean isPatch = (data.readInt() != 0) ? true : false;
                    boolean isForce = (data.readInt() != 0) ? true : false;

                    onDownloaded(item, filePath, isPatch, isForce);

                    reply.writeNoException();
                    return true;
                }
                case Code.ON_PROGRESS: {
                    data.enforceInterface(DESCRIPTOR);

                    float progress = data.readFloat();
                    onProgress(progress);

                    reply.writeNoException();
                    return true;
                }
                case Code.ON_WARNING: {
                    data.enforceInterface(DESCRIPTOR);

                    // Error code first, then message; ON_WARNING, ON_ERROR and ON_FAILURE all use
                    // this layout.
                    int errcode = data.readInt();
                    String message = data.readString();
                    onWarning(errcode, message);

                    reply.writeNoException();
                    return true;
                }
                case Code.ON_ERROR: {
                    data.enforceInterface(DESCRIPTOR);

                    int errcode = data.readInt();
                    String message = data.readString();
                    onError(errcode, message);

                    reply.writeNoException();
                    return true;
                }
                case Code.ON_FAILURE: {
                    data.enforceInterface(DESCRIPTOR);

                    int errcode = data.readInt();
                    String message = data.readString();
                    onFailure(errcode, message);

                    reply.writeNoException();
                    return true;
                }
                case Code.ON_CANCEL: {
                    data.enforceInterface(DESCRIPTOR);

                    onCancel();

                    reply.writeNoException();
                    return true;
                }
                case Code.ON_COMPLETE: {
                    data.enforceInterface(DESCRIPTOR);

                    onComplete();

                    reply.writeNoException();
                    return true;
                }
            }

            // Codes not handled above, including unknown ones, fall through to Binder's default
            // handling.
            return super.onTransact(code, data, reply, flag);
        }

        /**
         * Sending side, created by asInterface for a binder from another process; it holds only
         * the remote binder.
         */
        private static class Proxy implements IUpgradeCallback {
            private IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public void onStart() throws RemoteException {
                // Parcels come from the framework pool and go back to it in the finally block,
                // even when transact or readException throws.
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    // Must be written first, because the Stub's enforceInterface reads this token
                    // before any argument.
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Flags of 0 make this a two-way call that waits for the remote method to
                    // return and fill reply.
                    remote.transact(Code.ON_START, data, reply, 0);
                    // Rethrows an exception the other side wrote into reply; after
                    // writeNoException it returns normally.
                    reply.readException();

                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onCheckResult(UpgradeItem item) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Uses the same null marker the Stub reads: 1 followed by the item, or 0
                    // alone.
                    if (item != null) {
                        data.writeInt(1);
                        item.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }

                    remote.transact(Code.ON_CHECK_RESULT, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onUpgradeFound(UpgradeItem item) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (item != null) {
                        data.writeInt(1);
                        item.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }

                    remote.transact(Code.ON_UPGRADE_FOUND, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onDownloaded(UpgradeItem item, String filePath, boolean isPatch, boolean isForceUpgrade)
                    throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (item != null) {
                        data.writeInt(1);
                        item.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }

                    // Written after the item in the order filePath, isPatch, isForceUpgrade, which
                    // is the order ON_DOWNLOADED reads them.
                    data.writeString(filePath);
                    data.writeInt(isPatch ? 1 : 0);
                    data.writeInt(isForceUpgrade ? 1 : 0);
                    remote.transact(Code.ON_DOWNLOADED, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onProgress(float progress) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Sent as a raw float; neither side checks its range.
                    data.writeFloat(progress);
                    remote.transact(Code.ON_PROGRESS, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onWarning(int errcode, String message) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(errcode);
                    data.writeString(message);

                    remote.transact(Code.ON_WARNING, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onError(int errcode, String message) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(errcode);
                    data.writeString(message);

                    remote.transact(Code.ON_ERROR, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onFailure(int errcode, String message) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(errcode);
                    data.writeString(message);

                    remote.transact(Code.ON_FAILURE, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onCancel() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(Code.ON_CANCEL, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onComplete() {

            }

            @Override
            public IBinder asBinder() {
                // Returns the remote binder, so passing this proxy onward passes the underlying
                // connection rather than the wrapper.
                return remote;
            }
        }
    }

    /**
     * Interface fields are implicitly public static final. The descriptor is the fully qualified
     * class name, so renaming or moving the interface changes the token both processes must share.
     */
    String DESCRIPTOR = IUpgradeCallback.class.getName();
    int FIRST_CALL_TRANSACTION = IBinder.FIRST_CALL_TRANSACTION;

    /**
     * Transaction codes are offsets 0 to 9 from FIRST_CALL_TRANSACTION, each used once but not in
     * declaration order; for example, ON_CHECK_RESULT is FIRST_CALL_TRANSACTION + 3. A peer built
     * with different offsets would dispatch calls to the wrong method.
     */
    class Code {
        public static final int ON_START        = FIRST_CALL_TRANSACTION + 0;
        public static final int ON_CHECK_RESULT = FIRST_CALL_TRANSACTION + 3;
        public static final int ON_UPGRADE_FOUND = FIRST_CALL_TRANSACTION + 8;
        public static final int ON_DOWNLOADED   = FIRST_CALL_TRANSACTION + 6;
        public static final int ON_PROGRESS     = FIRST_CALL_TRANSACTION + 5;
        public static final int ON_WARNING      = FIRST_CALL_TRANSACTION + 1;
        public static final int ON_ERROR        = FIRST_CALL_TRANSACTION + 2;
        public static final int ON_FAILURE      = FIRST_CALL_TRANSACTION + 7;
        public static final int ON_CANCEL       = FIRST_CALL_TRANSACTION + 4;
        public static final int ON_COMPLETE     = FIRST_CALL_TRANSACTION + 9;
    }
}
