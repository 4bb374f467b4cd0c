/*
 * Carries playback events over Binder: ready, end, playback errors, DRM errors and progress, the
 * last three with a message. The receiving side subclasses Stub, whose onTransact checks the
 * interface token, reads any string argument and calls the matching method. The sending side calls
 * through Stub.asInterface, which returns the local object in the same process or otherwise a
 * Proxy that parcels each call and blocks in transact until the receiver returns. Each call has a
 * fixed layout: the interface token, then at most one string.
 */
package com.elrebex.airialtv_atsc.livechannel;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ISurfacePlayStateCallback extends IInterface {
    void onPlaybackReady() throws RemoteException;
    void onPlaybackError(String message) throws RemoteException;
    void onPlaybackEnd() throws RemoteException;
    void onDrmError(String message) throws RemoteException;
    void onProcessing(String message) throws RemoteException;

    abstract class Stub extends Binder implements ISurfacePlayStateCallback {
        /**
         * Each Proxy call starts with this token, and enforceInterface rejects a parcel whose
         * token differs, so both processes need this exact string.
         */
        private static final String DESCRIPTOR = "com.elrebex.airialtv_atsc.livechannel.ISurfacePlayStateCallback";
        /**
         * Codes follow method order from FIRST_CALL_TRANSACTION, from onPlaybackReady +0 up to
         * onProcessing +4. Reordering or inserting a method shifts the codes after it, so both
         * processes must share the same list.
         */
        static final int TRANSACTION_onPlaybackReady = IBinder.FIRST_CALL_TRANSACTION + 0;
        static final int TRANSACTION_onPlaybackError = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_onPlaybackEnd = IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_onDrmError = IBinder.FIRST_CALL_TRANSACTION + 3;
        static final int TRANSACTION_onProcessing = IBinder.FIRST_CALL_TRANSACTION + 4;

        /**
         * attachInterface ties this object to the descriptor, so asInterface in the same process
         * returns it directly.
         */
        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * A null binder yields null. A binder whose local interface matches is cast and returned,
         * so its calls run as plain method calls on the caller's thread. Any other binder is
         * wrapped in a new Proxy.
         */
        public static ISurfacePlayStateCallback asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin != null && iin instanceof ISurfacePlayStateCallback) {
                return (ISurfacePlayStateCallback) iin;
            }
            return new Proxy(obj);
        }

        public static ISurfacePlayStateCallback getDefaultImpl() {
            return Proxy.sDefaultImpl;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            String descriptor = DESCRIPTOR;
            switch (code) {
                case INTERFACE_TRANSACTION:
                    // Reply to INTERFACE_TRANSACTION, which asks for this object's descriptor.
                    reply.writeString(descriptor);
                    return true;
                case TRANSACTION_onPlaybackReady:
                    data.enforceInterface(descriptor);
                    this.onPlaybackReady();
                    // Marks the reply as successful for the waiting Proxy.
                    reply.writeNoException();
                    return true;
                case TRANSACTION_onPlaybackError:
                    data.enforceInterface(descriptor);
                    this.onPlaybackError(data.readString());
                    reply.writeNoException();
                    return true;
                case TRANSACTION_onPlaybackEnd:
                    data.enforceInterface(descriptor);
                    this.onPlaybackEnd();
                    reply.writeNoException();
                    return true;
                case TRANSACTION_onDrmError:
                    data.enforceInterface(descriptor);
                    // The DRM error message is read right after the token, matching the single
                    // writeString in Proxy.onDrmError; a null message stays null.
                    this.onDrmError(data.readString());
                    reply.writeNoException();
                    return true;
                case TRANSACTION_onProcessing:
                    data.enforceInterface(descriptor);
                    this.onProcessing(data.readString());
                    reply.writeNoException();
                    return true;
                default:
                    // Binder.onTransact handles the framework's own codes and returns false for
                    // anything else.
                    return super.onTransact(code, data, reply, flags);
            }
        }

        @Override
        public IBinder asBinder() {
            // The stub is its own binder, so passing it to another process hands over this object.
            return this;
        }

        private static class Proxy implements ISurfacePlayStateCallback {
            private IBinder mRemote;
            /**
             * All proxies of this interface share this fallback. When it is null, the fallback is
             * skipped and readException runs instead.
             */
            public static ISurfacePlayStateCallback sDefaultImpl;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public void onPlaybackReady() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Synchronous call (flags 0): the thread waits until the receiver's
                    // onPlaybackReady returns. A false result with a default implementation set
                    // sends the event there instead.
                    boolean _status = mRemote.transact(TRANSACTION_onPlaybackReady, data, reply, 0);
                    if (!_status && getDefaultImpl() != null) {
                        getDefaultImpl().onPlaybackReady();
                        return;
                    }
                    // Throws here if the receiving side recorded an exception in the reply; after
                    // writeNoException it returns quietly.
                    reply.readException();
                } finally {
                    // Recycled in finally, so the pooled parcels go back even on a RemoteException
                    // or the early return to the default implementation.
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onPlaybackError(String message) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // The message follows the token, the order in which Stub.onTransact reads
                    // them.
                    data.writeString(message);
                    boolean _status = mRemote.transact(TRANSACTION_onPlaybackError, data, reply, 0);
                    if (!_status && getDefaultImpl() != null) {
                        getDefaultImpl().onPlaybackError(message);
                        return;
                    }
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onPlaybackEnd() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // onPlaybackEnd carries no argument, so the parcel holds only the interface
                    // token.
                    boolean _status = mRemote.transact(TRANSACTION_onPlaybackEnd, data, reply, 0);
                    if (!_status && getDefaultImpl() != null) {
                        getDefaultImpl().onPlaybackEnd();
                        return;
                    }
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onDrmError(String message) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(message);
                    boolean _status = mRemote.transact(TRANSACTION_onDrmError, data, reply, 0);
                    if (!_status && getDefaultImpl() != null) {
                        getDefaultImpl().onDrmError(message);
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
     * Ignores every event; asBinder returns null because no binder backs this object.
     */
    class Default implements ISurfacePlayStateCallback {
        @Override
        public void onPlaybackReady() throws RemoteException {}

        @Override
        public void onPlaybackError(String message) throws RemoteException {}

        @Override
        public void onPlaybackEnd() throws RemoteException {}

        @Override
        public void onDrmError(String message) throws RemoteException {}

        @Override
        public void onProcessing(String message) throws RemoteException {}

        @Override
        public IBinder asBinder() {
            return null;
        }
    }
}
