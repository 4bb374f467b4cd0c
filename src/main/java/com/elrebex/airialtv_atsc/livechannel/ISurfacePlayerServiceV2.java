/*
 * Defines the binder contract through which a client drives a surface-based tuner player in
 * another process: configuring a service to play, handing over a rendering Surface, querying a
 * frequency, reading state and version strings, and registering play-state, scan and init
 * callbacks. A caller turns an IBinder into this interface with Stub.asInterface, which yields the
 * local object in-process or a Proxy otherwise. Proxy writes the interface token and arguments
 * into a Parcel and makes a two-way transact call. The service's Stub subclass receives it in
 * onTransact, checks the token, reads the arguments in the same order, runs its implementation and
 * writes an exception status followed by any result. Default answers every call with nothing,
 * false or null.
 */
package com.elrebex.airialtv_atsc.livechannel;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;
import android.view.Surface;

// V2-Interface for Surface-based player
public interface ISurfacePlayerServiceV2 extends IInterface {
    /**
     * On the wire this is two ints followed by a string, in declared order; an exception raised by
     * the service reaches the caller through the Proxy's readException.
     */
    void configure(int frequency, int serviceId, String showName) throws RemoteException;
    void setPlayStateCallback(ISurfacePlayStateCallback callback) throws RemoteException;
    boolean isSurfaceReady() throws RemoteException;
    String getState() throws RemoteException;
    
    /**
     * Provide surface for video rendering.
     * @param surface target surface, may be null
     */
    void setSurface(Surface surface) throws RemoteException;
    
    /**
     * The three ints travel in declared order and the string result comes back after the exception
     * status; Default returns null here.
     */
    String query(int freq, int bandwidth, int modulation) throws RemoteException;
    void setScanCallback(ISurfaceScanCallback callback) throws RemoteException;
    void setInitCallback(ISurfaceInitCallback callback) throws RemoteException;
    String getVersion() throws RemoteException;

    /**
     * Service-side base class: a concrete subclass supplies the nine methods and asBinder, since
     * Stub itself does not implement asBinder.
     */
    abstract class Stub extends Binder implements ISurfacePlayerServiceV2 {
        /**
         * Written first into every request by writeInterfaceToken and checked by enforceInterface,
         * so client and service must carry the identical string.
         */
        private static final String DESCRIPTOR = "com.elrebex.airialtv_atsc.livechannel.ISurfacePlayerServiceV2";
        /**
         * Codes are offsets from FIRST_CALL_TRANSACTION and are not in declaration order:
         * setInitCallback is offset 0 and getState is offset 8, so the nine codes cover 0 through
         * 8. Each must stay unique and match on both sides, or a call is dispatched to the wrong
         * method.
         */
        static final int TRANSACTION_configure = IBinder.FIRST_CALL_TRANSACTION + 6;
        static final int TRANSACTION_setPlayStateCallback = IBinder.FIRST_CALL_TRANSACTION + 7;
        static final int TRANSACTION_isSurfaceReady = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_setSurface = IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_query = IBinder.FIRST_CALL_TRANSACTION + 3;
        static final int TRANSACTION_setScanCallback = IBinder.FIRST_CALL_TRANSACTION + 4;
        static final int TRANSACTION_getVersion = IBinder.FIRST_CALL_TRANSACTION + 5;
        static final int TRANSACTION_getState = IBinder.FIRST_CALL_TRANSACTION + 8;
        static final int TRANSACTION_setInitCallback = IBinder.FIRST_CALL_TRANSACTION + 0;

        public Stub() {
            // Registers this object under DESCRIPTOR so that queryLocalInterface in asInterface
            // finds it when caller and service share a process.
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * A null binder gives null. A binder for an object in this process gives that object
         * directly, so calls skip parceling. Any other binder is wrapped in a new Proxy on each
         * call.
         */
        public static ISurfacePlayerServiceV2 asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin != null && iin instanceof ISurfacePlayerServiceV2) {
                return (ISurfacePlayerServiceV2) iin;
            }
            return new Proxy(obj);
        }

        /**
         * Returns the fallback kept in Proxy.sDefaultImpl, which is null until assigned. Proxies
         * use it only when transact reports the code as unhandled.
         */
        public static ISurfacePlayerServiceV2 getDefaultImpl() {
            return Proxy.sDefaultImpl;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            String descriptor = DESCRIPTOR;
            switch (code) {
                // Answers a descriptor query without enforceInterface, because such a request
                // carries no interface token.
                case INTERFACE_TRANSACTION:
                    reply.writeString(descriptor);
                    return true;
                case TRANSACTION_configure:
                    // The token sits at the front of the parcel, so it must be checked before any
                    // argument is read.
                    data.enforceInterface(descriptor);
                    // Java evaluates arguments left to right, so the reads run frequency, service id,
                    // then the show name. That matches the order Proxy.configure writes them, and
                    // swapping the two readInt calls would silently swap frequency and service id.
                    this.configure(data.readInt(), data.readInt(), data.readString());
                    reply.writeNoException();
                    return true;
                case TRANSACTION_setPlayStateCallback:
                    data.enforceInterface(descriptor);
                    // The callback arrives as the binder written by writeStrongBinder and is
                    // turned back into the callback type by that type's Stub.asInterface.
                    this.setPlayStateCallback(ISurfacePlayStateCallback.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                case TRANSACTION_isSurfaceReady:
                    data.enforceInterface(descriptor);
                    boolean _result = this.isSurfaceReady();
                    reply.writeNoException();
                    // The boolean is sent as 1 or 0, and Proxy.isSurfaceReady turns any non-zero
                    // value back into true.
                    reply.writeInt(_result ? 1 : 0);
                    return true;
                case TRANSACTION_setSurface:
                    data.enforceInterface(descriptor);
                    Surface _arg0;
                    // A leading int marks presence: 0 means the caller passed null and no Surface
                    // data follows; any other value means a Surface was written right after it.
                    if (data.readInt() != 0) {
                        _arg0 = Surface.CREATOR.createFromParcel(data);
                    } else {
                        _arg0 = null;
                    }
                    this.setSurface(_arg0);
                    reply.writeNoException();
                    return true;
                case TRANSACTION_query:
                    data.enforceInterface(descriptor);
                    // Reads frequency, bandwidth and modulation in the order Proxy.query writes
                    // them.
                    String _result2 = this.query(data.readInt(), data.readInt(), data.readInt());
                    reply.writeNoException();
                    // The result string follows the exception status, which is the order the Proxy
                    // reads them in.
                    reply.writeString(_result2);
                    return true;
                case TRANSACTION_setScanCallback:
                    data.enforceInterface(descriptor);
                    this.setScanCallback(ISurfaceScanCallback.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                case TRANSACTION_getVersion:
                    data.enforceInterface(descriptor);
                    String _result3 = this.getVersion();
                    reply.writeNoException();
                    reply.writeString(_result3);
                    return true;
                case TRANSACTION_getState:
                    data.enforceInterface(descriptor);
                    String _result4 = this.getState();
                    reply.writeNoException();
                    reply.writeString(_result4);
                    return true;
                case TRANSACTION_setInitCallback:
                    data.enforceInterface(descriptor);
                    this.setInitCallback(ISurfaceInitCallback.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                default:
                    // Codes not matched above go to Binder.onTransact.
                    return super.onTransact(code, data, reply, flags);
            }
        }

        /**
         * Client-side implementation that turns each method call into one transact on the remote
         * binder.
         */
        private static class Proxy implements ISurfacePlayerServiceV2 {
            private IBinder mRemote;
            /**
             * Public and static, so a single fallback is shared by every Proxy instance.
             */
            public static ISurfacePlayerServiceV2 sDefaultImpl;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public final void configure(int frequency, int serviceId, String showName) throws RemoteException {
                // Both parcels come from the Parcel pool and are recycled in finally, which also
                // runs when the fallback path returns early.
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(frequency);
                    data.writeInt(serviceId);
                    data.writeString(showName);
                    // Flags 0 makes a two-way call, so the reply parcel holds the service's
                    // exception status when transact returns.
                    boolean _status = mRemote.transact(TRANSACTION_configure, data, reply, 0);
                    // transact returns false when the remote side did not handle the code; the
                    // call then goes to the fallback if one is set.
                    if (!_status && getDefaultImpl() != null) {
                        getDefaultImpl().configure(frequency, serviceId, showName);
                        return;
                    }
                    // Rethrows an exception that the service reported in the reply.
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public final void setPlayStateCallback(ISurfacePlayStateCallback callback) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // A null callback is sent as a null binder.
                    data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    boolean _status = mRemote.transact(TRANSACTION_setPlayStateCallback, data, reply, 0);
                    if (!_status && getDefaultImpl() != null) {
                        getDefaultImpl().setPlayStateCallback(callback);
                        return;
                    }
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public final boolean isSurfaceReady() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                boolean _result;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // The same fallback rule applies: the fallback result is used only when
                    // transact returns false and a fallback is set.
                    if (!mRemote.transact(TRANSACTION_isSurfaceReady, data, reply, 0) && getDefaultImpl() != null) {
                        return getDefaultImpl().isSurfaceReady();
                    }
                    reply.readException();
                    // Decodes the 1/0 int that onTransact writes for the boolean.
                    _result = reply.readInt() != 0;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                // The result is returned after finally has recycled the parcels, so it is copied
                // out of the reply beforehand.
                return _result;
            }

            @Override
            public final void setSurface(Surface surface) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Writes the presence flag that onTransact checks before it reads a Surface; 1
                    // for a surface and 0 for null.
                    if (surface != null) {
                        data.writeInt(1);
                        // The Surface is flattened with flags 0 immediately after its flag, where
                        // Surface.CREATOR on the service side expects it.
                        surface.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    boolean _status = mRemote.transact(TRANSACTION_setSurface, data, reply, 0);
                    if (!_status && getDefaultImpl() != null) {
                        getDefaultImpl().setSurface(surface);
                        return;
                    }
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public final String query(int freq, int bandwidth, int modulation) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                String _result;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(freq);
                    data.writeInt(bandwidth);
                    data.writeInt(modulation);
                    // Arguments are written frequency, bandwidth, modulation, matching the read
                    // order in onTransact.
                    if (!mRemote.transact(TRANSACTION_query, data, reply, 0) && getDefaultImpl() != null) {
                        return getDefaultImpl().query(freq, bandwidth, modulation);
                    }
                    reply.readException();
                    // The reply may carry a null string, which is returned unchanged.
                    _result = reply.readString();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return _result;
            }

            @Override
            public final void setScanCallback(ISurfaceScanCallback callback) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    boolean _status = mRemote.transact(TRANSACTION_setScanCallback, data, reply, 0);
                    if (!_status && getDefaultImpl() != null) {
                        getDefaultImpl().setScanCallback(callback);
                        return;
                    }
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public final String getVersion() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                String _result;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (!mRemote.transact(TRANSACTION_getVersion, data, reply, 0) && getDefaultImpl() != null) {
                        return getDefaultImpl().getVersion();
                    }
                    reply.readException();
                    _result = reply.readString();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return _result;
            }

            @Override
            public final String getState() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                String _result;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (!mRemote.transact(TRANSACTION_getState, data, reply, 0) && getDefaultImpl() != null) {
                        return getDefaultImpl().getState();
                    }
                    reply.readException();
                    _result = reply.readString();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return _result;
            }

            @Override
            public final void setInitCallback(ISurfaceInitCallback callback) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    boolean _status = mRemote.transact(TRANSACTION_setInitCallback, data, reply, 0);
                    if (!_status && getDefaultImpl() != null) {
                        getDefaultImpl().setInitCallback(callback);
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
     * No-op implementation: void methods do nothing, isSurfaceReady is false, string getters and
     * query return null, and asBinder is null. Every method is final, so a subclass keeps these
     * results.
     */
    class Default implements ISurfacePlayerServiceV2 {
        @Override public final void configure(int frequency, int serviceId, String showName) throws RemoteException {}
        @Override public final void setPlayStateCallback(ISurfacePlayStateCallback callback) throws RemoteException {}
        @Override public final boolean isSurfaceReady() throws RemoteException { return false; }
        @Override public final void setSurface(Surface surface) throws RemoteException {}
        @Override public final String query(int freq, int bandwidth, int modulation) throws RemoteException { return null; }
        @Override public final void setScanCallback(ISurfaceScanCallback callback) throws RemoteException {}
        @Override public final void setInitCallback(ISurfaceInitCallback callback) throws RemoteException {}
        @Override public final String getVersion() throws RemoteException { return null; }
        @Override public final String getState() throws RemoteException { return null; }
        @Override public IBinder asBinder() { return null; }
    }
}
