/*
 * Binder interface for asking another process to obtain an access token and report the result
 * through an IPenupAuthCallback. A client registers a callback and calls requestAccessToken with a
 * client id, a redirect URL and a scope string. complete passes a redirect URL, cancel takes no
 * arguments, and unregisterCallback removes a callback. Unlike the callback interface, every call
 * here is synchronous: the Proxy waits for a reply Parcel and rethrows any exception the service
 * wrote. For the two callback methods, the Proxy also reads back a boolean sent as an int. Stub
 * reads arguments in the order the Proxy writes them, so the two halves must change together.
 */
package com.samsung.android.penup.internal.sso;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IPenupAuthenticator extends IInterface {
    abstract class Stub extends Binder implements IPenupAuthenticator {

        private static final String DESCRIPTOR = "com.samsung.android.penup.internal.sso.IPenupAuthenticator";

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns the local object when caller and service share a process. Otherwise it wraps the
         * binder in a Proxy, and null input gives null.
         */
        public static IPenupAuthenticator asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = (IInterface) obj.queryLocalInterface(DESCRIPTOR);
            if (iin != null && iin instanceof IPenupAuthenticator) {
                return ((IPenupAuthenticator) iin);
            }
            return new Stub.Proxy(obj);
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                // Strings are read in the order the Proxy writes them: client id, redirect URL,
                // scope list. Reordering either side would hand values to the wrong parameters.
                case TRANSACTION_requestAccessToken: {
                    data.enforceInterface(DESCRIPTOR);
                    String _arg0 = data.readString();
                    String _arg1 = data.readString();
                    String _arg2 = data.readString();
                    this.requestAccessToken(_arg0, _arg1, _arg2);
                    // writeNoException marks success, so the Proxy's readException returns
                    // normally.
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_complete: {
                    data.enforceInterface(DESCRIPTOR);
                    String _arg0 = data.readString();
                    this.complete(_arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_cancel: {
                    data.enforceInterface(DESCRIPTOR);
                    this.cancel();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_registerCallback: {
                    data.enforceInterface(DESCRIPTOR);
                    IPenupAuthCallback _arg0;
                    // The callback arrives as a raw binder and is wrapped through
                    // IPenupAuthCallback.Stub.asInterface, giving the local object or a Proxy. A
                    // null binder yields null.
                    _arg0 = IPenupAuthCallback.Stub.asInterface(data.readStrongBinder());
                    boolean _result = this.registerCallback(_arg0);
                    reply.writeNoException();
                    // Booleans travel as an int, 1 for true and 0 for false, matched by the 0 !=
                    // readInt test in the Proxy.
                    reply.writeInt(((_result) ? 1 : 0));
                    return true;
                }
                case TRANSACTION_unregisterCallback: {
                    data.enforceInterface(DESCRIPTOR);
                    IPenupAuthCallback _arg0;
                    _arg0 = IPenupAuthCallback.Stub.asInterface(data.readStrongBinder());
                    boolean _result = this.unregisterCallback(_arg0);
                    reply.writeNoException();
                    reply.writeInt(((_result) ? 1 : 0));
                    return true;
                }
            }
            return super.onTransact(code, data, reply, flags);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        /**
         * Codes follow FIRST_CALL_TRANSACTION in declaration order, and both Stub and Proxy route
         * by these same constants.
         */
        static final int TRANSACTION_requestAccessToken = IBinder.FIRST_CALL_TRANSACTION;

        static final int TRANSACTION_complete = IBinder.FIRST_CALL_TRANSACTION + 1;

        static final int TRANSACTION_cancel = IBinder.FIRST_CALL_TRANSACTION + 2;

        static final int TRANSACTION_registerCallback = IBinder.FIRST_CALL_TRANSACTION + 3;

        static final int TRANSACTION_unregisterCallback = IBinder.FIRST_CALL_TRANSACTION + 4;

        private static class Proxy implements IPenupAuthenticator {
            private IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public void requestAccessToken(String client_id, String redirect_url, String scope_list) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(client_id);
                    _data.writeString(redirect_url);
                    _data.writeString(scope_list);
                    // Flag 0 makes this a blocking two-way call; the calling thread waits until
                    // the service's onTransact returns.
                    mRemote.transact(Stub.TRANSACTION_requestAccessToken, _data, _reply, 0);
                    // Rethrows an exception that the service wrote into the reply in place of
                    // writeNoException.
                    _reply.readException();
                } finally {
                    // Both parcels are recycled in finally, so they go back to the pool even when
                    // transact or readException throws.
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void complete(String redirect_url) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(redirect_url);
                    mRemote.transact(Stub.TRANSACTION_complete, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void cancel() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_cancel, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public boolean registerCallback(IPenupAuthCallback auth_callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                boolean _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // A null callback is sent as a null binder; otherwise its binder is sent,
                    // which lets the service call back into this process.
                    _data.writeStrongBinder((((auth_callback != null)) ? (auth_callback.asBinder()) : (null)));
                    mRemote.transact(Stub.TRANSACTION_registerCallback, _data, _reply, 0);
                    _reply.readException();
                    // The result is read inside the try, before finally recycles the reply Parcel.
                    _result = (0 != _reply.readInt());
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public boolean unregisterCallback(IPenupAuthCallback auth_callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                boolean _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeStrongBinder((((auth_callback != null)) ? (auth_callback.asBinder()) : (null)));
                    mRemote.transact(Stub.TRANSACTION_unregisterCallback, _data, _reply, 0);
                    _reply.readException();
                    _result = (0 != _reply.readInt());
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }
        }

    }

    void requestAccessToken(String client_id, String redirect_url, String scope_list) throws RemoteException;

    void complete(String redirect_url) throws RemoteException;

    void cancel() throws RemoteException;

    boolean registerCallback(IPenupAuthCallback auth_callback) throws RemoteException;

    boolean unregisterCallback(IPenupAuthCallback auth_callback) throws RemoteException;

}
