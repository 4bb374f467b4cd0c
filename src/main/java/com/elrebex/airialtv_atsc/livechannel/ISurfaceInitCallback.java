/*
 * Defines a Binder callback through which surface set-up reports readiness, failure with a
 * message, or progress with a message across processes. A receiver extends Stub, whose onTransact
 * unpacks each incoming call and runs the matching method. A sender gets an ISurfaceInitCallback
 * from Stub.asInterface: the local object when it lives in the same process, otherwise a Proxy
 * that packs each call into a Parcel and sends it through the remote IBinder. Both sides must
 * share the descriptor and the transaction codes, and must write and read arguments in the same
 * order.
 */
package com.elrebex.airialtv_atsc.livechannel;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ISurfaceInitCallback extends IInterface {
    void onReady() throws RemoteException;
    void onFail(String message) throws RemoteException;
    void onProcessing(String message) throws RemoteException;

    abstract class Stub extends Binder implements ISurfaceInitCallback {
        /**
         * Every Proxy call writes this interface token first, and enforceInterface checks it on
         * receipt, so a different string on either side makes the call fail.
         */
        private static final String DESCRIPTOR = "com.elrebex.airialtv_atsc.livechannel.ISurfaceInitCallback";
        /**
         * Codes count up from FIRST_CALL_TRANSACTION in method order (onReady +0, onFail +1,
         * onProcessing +2), so sender and receiver must use the same numbering.
         */
        static final int TRANSACTION_onReady = IBinder.FIRST_CALL_TRANSACTION + 0;
        static final int TRANSACTION_onFail = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_onProcessing = IBinder.FIRST_CALL_TRANSACTION + 2;

        /**
         * Registering this object under the descriptor lets queryLocalInterface find it, so
         * callers in the same process skip parceling.
         */
        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns null for a null binder and the object itself when it is local; any other binder
         * gets a new Proxy on every call.
         */
        public static ISurfaceInitCallback asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin != null && iin instanceof ISurfaceInitCallback) {
                return (ISurfaceInitCallback) iin;
            }
            return new Proxy(obj);
        }

        public static ISurfaceInitCallback getDefaultImpl() {
            return Proxy.sDefaultImpl;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            String descriptor = DESCRIPTOR;
            switch (code) {
                case INTERFACE_TRANSACTION:
                    reply.writeString(descriptor);
                    return true;
                case TRANSACTION_onReady:
                    data.enforceInterface(descriptor);
                    this.onReady();
                    reply.writeNoException();
                    return true;
                case TRANSACTION_onFail:
                    data.enforceInterface(descriptor);
                    // The string is read from the position where Proxy.onFail wrote it, right
                    // after the token; a null message arrives as null.
                    this.onFail(data.readString());
                    reply.writeNoException();
                    return true;
                case TRANSACTION_onProcessing:
                    data.enforceInterface(descriptor);
                    this.onProcessing(data.readString());
                    reply.writeNoException();
                    return true;
                default:
                    // Binder handles its own system codes here and returns false for any other
                    // unknown code.
                    return super.onTransact(code, data, reply, flags);
            }
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        private static class Proxy implements ISurfaceInitCallback {
            private IBinder mRemote;
            public static ISurfaceInitCallback sDefaultImpl;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public void onReady() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Flags 0 make this a blocking two-way call. A false result means the code
                    // went unhandled, and the call is then passed to the default implementation if
                    // one is set.
                    boolean _status = mRemote.transact(TRANSACTION_onReady, data, reply, 0);
                    if (!_status && getDefaultImpl() != null) {
                        getDefaultImpl().onReady();
                        return;
                    }
                    // Rethrows, in this process, an exception the receiver recorded in the reply.
                    reply.readException();
                } finally {
                    // Both parcels go back to the pool on every path, including the early return
                    // to the default implementation.
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onFail(String message) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(message);
                    boolean _status = mRemote.transact(TRANSACTION_onFail, data, reply, 0);
                    if (!_status && getDefaultImpl() != null) {
                        getDefaultImpl().onFail(message);
                        return;
                    }
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onProcessing(String message) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(message);
                    boolean _status = mRemote.transact(TRANSACTION_onProcessing, data, reply, 0);
                    if (!_status && getDefaultImpl() != null) {
                        getDefaultImpl().onProcessing(message);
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
     * These methods do nothing, and asBinder returns null because no binder backs this object.
     */
    class Default implements ISurfaceInitCallback {
        @Override
        public void onReady() throws RemoteException {}

        @Override
        public void onFail(String message) throws RemoteException {}

        @Override
        public void onProcessing(String message) throws RemoteException {}

        @Override
        public IBinder asBinder() {
            return null;
        }
    }
}
