/*
 * Defines the Binder contract that lets another process drive an upgrade workflow: check,
 * download, install, update the config, register or unregister a callback, end the app and read
 * the current status. Stub is the receiving side. It registers itself under DESCRIPTOR, and
 * onTransact decodes each transaction code, checks the interface token, calls the matching method
 * and writes a no-exception reply. Proxy is the calling side for check, download, install,
 * updateConfig and registerScene: it writes the token and arguments, sends the matching code and
 * rethrows any exception carried back in the reply. A nullable Parcelable travels as an int flag,
 * 1 or 0, followed by its fields, so both sides must read and write in that order.
 */
package com.lanvenex.cast.framework.core.upgrade;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

import com.lanvenex.cast.framework.core.upgrade.model.UpgradeConfig;

/**
 * 升级业务
 */
public interface IUpgradeService extends IInterface {

    /**
     * IPC 升级服务
     */
    abstract class Stub extends Binder implements IUpgradeService {

        public Stub() {
            // Registering under DESCRIPTOR lets queryLocalInterface in asInterface find this
            // object when the caller is in the same process, so those calls skip Parcel
            // marshalling.
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * A null binder gives null. A binder that is local and implements this interface is
         * returned as is. Any other binder is wrapped in a new Proxy that marshals calls across
         * processes.
         */
        public static IUpgradeService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            // The instanceof test stops a local object registered under the same descriptor but of
            // another type from being cast.
            if ((iin != null) && (iin instanceof IUpgradeService)) {
                return (IUpgradeService) iin;
            }
            return new IUpgradeService.Stub.Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        /**
         * Runs on a Binder thread for calls from other processes. It returns true for every code
         * it handles.
         */
        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
                throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION: {
                    // Answers the framework's descriptor query, which carries no interface token
                    // to check.
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_startUpgradeCheck: {
                    // Reads the token written by writeInterfaceToken and throws SecurityException
                    // when it does not match, so a call built for another interface is rejected
                    // before it is dispatched.
                    data.enforceInterface(DESCRIPTOR);
                    this.startUpgradeCheck();
                    // The no-exception header must come before any result, because the Proxy calls
                    // readException first.
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_startUpgradeDownload: {
                    data.enforceInterface(DESCRIPTOR);
                    this.startUpgradeDownload();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_startUpgradeInstall: {
                    data.enforceInterface(DESCRIPTOR);
                    this.startUpgradeInstall();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_updateConfig: {
                    data.enforceInterface(DESCRIPTOR);
                    UpgradeConfig _arg0;
                    // A flag of 1 means UpgradeConfig fields follow, and 0 means the caller passed
                    // null, matching Proxy.updateConfig.
                    if (0 != data.readInt()) {
                        _arg0 = UpgradeConfig.CREATOR.createFromParcel(data);
                    } else {
                        _arg0 = null;
                    }
                    this.updateConfig(_arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_registerScene: {
                    data.enforceInterface(DESCRIPTOR);
                    // A null binder turns into a null callback. Any other binder becomes either
                    // the caller's local object or a Proxy to it.
                    IUpgradeCallback callback = IUpgradeCallback.Stub.asInterface(data.readStrongBinder());
                    this.registerScene(callback);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_unregisterScene: {
                    data.enforceInterface(DESCRIPTOR);
                    IUpgradeCallback callback = IUpgradeCallback.Stub.asInterface(data.readStrongBinder());
                    this.unregisterScene(callback);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_terminateApp: {
                    data.enforceInterface(DESCRIPTOR);
                    this.terminateApp();
                    reply.writeNoException();
                    return true;
                }
                // The header is written first, then the flag, then the enum's int code. For
                // example, DOWNLOADING goes out as 1 followed by 3, and null goes out as 0.
                case TRANSACTION_getUpgradeStatus: {
                    data.enforceInterface(DESCRIPTOR);
                    UpgradeStatus _result = this.getUpgradeStatus();
                    reply.writeNoException();
                    if (_result != null) {
                        reply.writeInt(1);
                        // This flag marks the object as a return value rather than a call
                        // argument.
                        _result.writeToParcel(reply,
                                Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                }
            }
            // Codes not listed here fall through to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }

        /**
         * Holds the remote binder. Every transact uses flags 0, so each call blocks until the
         * service has replied.
         */
        private static class Proxy implements IUpgradeService {
            private IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                // Returns the remote binder, not this wrapper, so the caller can pass it on or
                // compare it.
                return remote;
            }

            /**
             * 更新升级配置
             *
             * @param config 升级配置
             * @throws RemoteException
             */
            @Override
            public void updateConfig(UpgradeConfig config) throws RemoteException {
                // Both parcels come from the shared pool, and the finally block returns them even
                // when transact or readException throws.
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (config != null) {
                        // The flag comes before the fields so that Stub can tell a null config
                        // from a present one.
                        data.writeInt(1);
                        config.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    // readException rethrows on this side any exception the service recorded in
                    // the reply.
                    this.remote.transact(TRANSACTION_updateConfig, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * 开启下载升级文件
             *
             * @throws RemoteException
             */
            @Override
            public void startUpgradeDownload() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    this.remote.transact(TRANSACTION_startUpgradeDownload, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * 开启检查升级
             *
             * @throws RemoteException
             */
            @Override
            public void startUpgradeCheck() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    this.remote.transact(TRANSACTION_startUpgradeCheck, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * 开启安装升级文件
             *
             * @throws RemoteException
             */
            @Override
            public void startUpgradeInstall() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    this.remote.transact(TRANSACTION_startUpgradeInstall, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * 注册场景，监听数据状态
             *
             * @throws RemoteException
             */
            @Override
            public void registerScene(IUpgradeCallback callback) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // A null callback is sent as a null binder, which the Stub decodes back to
                    // null.
                    data.writeStrongBinder((callback != null ? callback.asBinder() : null));
                    this.remote.transact(TRANSACTION_registerScene, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * 注销场景和回调
             */
            @Override
            public void unregisterScene(IUpgradeCallback callback) {
            }

            @Override
            public void terminateApp() {
            }

            /**
             * 升级状态
             */
            @Override
            public UpgradeStatus getUpgradeStatus() {
                return null;
            }
        }

        /**
         * Codes are offsets 0 to 7 from FIRST_CALL_TRANSACTION, declared out of order. Stub and
         * Proxy share these constants, so the numbers must be the same in both processes and must
         * not repeat.
         */
        static final int TRANSACTION_terminateApp = IBinder.FIRST_CALL_TRANSACTION + 6;
        static final int TRANSACTION_updateConfig = IBinder.FIRST_CALL_TRANSACTION + 3;
        static final int TRANSACTION_startUpgradeCheck = IBinder.FIRST_CALL_TRANSACTION + 0;
        static final int TRANSACTION_startUpgradeDownload = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_startUpgradeInstall = IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_registerScene = IBinder.FIRST_CALL_TRANSACTION + 4;
        static final int TRANSACTION_unregisterScene = IBinder.FIRST_CALL_TRANSACTION + 5;
        static final int TRANSACTION_getUpgradeStatus = IBinder.FIRST_CALL_TRANSACTION + 7;
    }

    /**
     * When called through the Proxy, this blocks until the service has handled the call.
     */
    void startUpgradeCheck() throws RemoteException;

    void startUpgradeDownload() throws RemoteException;

    void startUpgradeInstall() throws RemoteException;

    /**
     * A null config is allowed and is sent as a 0 flag.
     */
    void updateConfig(UpgradeConfig config) throws RemoteException;

    void registerScene(IUpgradeCallback callback) throws RemoteException;

    void unregisterScene(IUpgradeCallback callback);

    void terminateApp();

    UpgradeStatus getUpgradeStatus();

    /**
     * Written at the start of each Proxy call and checked by Stub before dispatch. Client and
     * service must use the same string.
     */
    static final java.lang.String DESCRIPTOR = "com.lanvenex.cast.framework.core.upgrade.IUpgradeService";

}
