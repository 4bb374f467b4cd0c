/*
 * Defines the binder callback that reports scan progress and completion. onScanResult carries a
 * channel-list string together with a tuner type and three progress ints, and onScanFinish carries
 * a closing message. The receiving side subclasses Stub, whose onTransact reads arguments in the
 * order Proxy writes them. The sending side gets a Proxy from Stub.asInterface when the binder
 * lives in another process. setDefaultImpl installs a one-time fallback that proxies use when a
 * transact call goes unhandled.
 */
package com.elrebex.airialtv_atsc.livechannel;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ISurfaceScanCallback extends IInterface {
    void onScanResult(String channelList, int tunerType, int totalCount, int currentCount, int step) throws RemoteException;
    void onScanFinish(String msg) throws RemoteException;

    abstract class Stub extends Binder implements ISurfaceScanCallback {
        private static final String DESCRIPTOR = "com.elrebex.airialtv_atsc.livechannel.ISurfaceScanCallback";
        /**
         * Both ends must agree on these two codes, which are offsets 0 and 1 from
         * FIRST_CALL_TRANSACTION.
         */
        static final int TRANSACTION_onScanResult = IBinder.FIRST_CALL_TRANSACTION + 0;
        static final int TRANSACTION_onScanFinish = IBinder.FIRST_CALL_TRANSACTION + 1;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns null for a null binder, the local object when it lives in this process, and
         * otherwise a new Proxy.
         */
        public static ISurfaceScanCallback asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin != null && iin instanceof ISurfaceScanCallback) {
                return (ISurfaceScanCallback) iin;
            }
            return new Proxy(obj);
        }

        public static ISurfaceScanCallback getDefaultImpl() {
            return Proxy.sDefaultImpl;
        }

        /**
         * Can succeed once per process: any later call throws IllegalStateException, even with the
         * same object, while a null argument stores nothing and returns false.
         */
        public static boolean setDefaultImpl(ISurfaceScanCallback impl) {
            if (Proxy.sDefaultImpl != null) {
                throw new IllegalStateException("setDefaultImpl() called twice");
            }
            if (impl != null) {
                Proxy.sDefaultImpl = impl;
                return true;
            }
            return false;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            String descriptor = DESCRIPTOR;
            switch (code) {
                case INTERFACE_TRANSACTION:
                    reply.writeString(descriptor);
                    return true;
                case TRANSACTION_onScanResult:
                    data.enforceInterface(descriptor);
                    // Read order is channel list string, then tuner type, total count, current
                    // count, step, matching Proxy.onScanResult. Changing one side without the
                    // other misassigns the values.
                    this.onScanResult(data.readString(), data.readInt(), data.readInt(), data.readInt(), data.readInt());
                    reply.writeNoException();
                    return true;
                case TRANSACTION_onScanFinish:
                    // The token is checked before the message string is read, because the token
                    // comes first in the parcel.
                    data.enforceInterface(descriptor);
                    this.onScanFinish(data.readString());
                    reply.writeNoException();
                    return true;
                default:
                    // Unmatched codes fall through to Binder.onTransact.
                    return super.onTransact(code, data, reply, flags);
            }
        }

        /**
         * A receiver returns itself, so registering it through a setter that calls
         * writeStrongBinder sends this very object across.
         */
        @Override
        public IBinder asBinder() {
            return this;
        }

        private static class Proxy implements ISurfaceScanCallback {
            private IBinder mRemote;
            /**
             * Static and shared by every Proxy; it is set only through setDefaultImpl.
             */
            public static ISurfaceScanCallback sDefaultImpl;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public void onScanResult(String channelList, int tunerType, int totalCount, int currentCount, int step) throws RemoteException {
                // The parcels are recycled in finally on every path, including the early return to
                // the fallback.
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(channelList);
                    data.writeInt(tunerType);
                    data.writeInt(totalCount);
                    data.writeInt(currentCount);
                    data.writeInt(step);
                    // Two-way call with flags 0; a false result means the remote side did not
                    // handle the code.
                    boolean _status = mRemote.transact(TRANSACTION_onScanResult, data, reply, 0);
                    if (!_status && getDefaultImpl() != null) {
                        getDefaultImpl().onScanResult(channelList, tunerType, totalCount, currentCount, step);
                        return;
                    }
                    // Rethrows any exception that the receiver's onTransact reported.
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onScanFinish(String msg) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(msg);
                    // When transact returns false and a fallback exists, the message goes to the
                    // fallback instead.
                    boolean _status = mRemote.transact(TRANSACTION_onScanFinish, data, reply, 0);
                    if (!_status && getDefaultImpl() != null) {
                        getDefaultImpl().onScanFinish(msg);
                        return;
                    }
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }

    /**
     * Ignores both events and returns a null binder.
     */
    class Default implements ISurfaceScanCallback {
        @Override
        public void onScanResult(String channelList, int tunerType, int totalCount, int currentCount, int step) throws RemoteException {}

        @Override
        public void onScanFinish(String msg) throws RemoteException {}

        @Override
        public IBinder asBinder() {
            return null;
        }
    }
}
