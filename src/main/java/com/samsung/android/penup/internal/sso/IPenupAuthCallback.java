/*
 * Binder interface with two one-way calls used to report an authentication outcome across
 * processes: onCompleted carries a redirect URL, and onCanceled carries nothing. Stub is the
 * receiving side; it checks the interface token, unpacks each incoming transaction and dispatches
 * it to the implementer's method. Proxy is the sending side; it writes the token and arguments
 * into a Parcel and transacts without waiting for a reply. Both sides rely on the same descriptor
 * and transaction codes, so changing either on one side breaks routing.
 */
package com.samsung.android.penup.internal.sso;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IPenupAuthCallback extends IInterface {
    abstract class Stub extends Binder implements IPenupAuthCallback {

        private static final String DESCRIPTOR = "com.samsung.android.penup.internal.sso.IPenupAuthCallback";

        /**
         * Codes are numbered from FIRST_CALL_TRANSACTION in method order and are shared by Stub
         * and Proxy.
         */
        static final int TRANSACTION_onCompleted = IBinder.FIRST_CALL_TRANSACTION;

        static final int TRANSACTION_onCanceled = IBinder.FIRST_CALL_TRANSACTION + 1;

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns the local object when the binder lives in this process, so no parcelling
         * happens. Otherwise it wraps the remote binder in a Proxy, and null input gives null.
         */
        public static IPenupAuthCallback asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = (IInterface) obj.queryLocalInterface(DESCRIPTOR);
            if (iin != null && iin instanceof IPenupAuthCallback) {
                return ((IPenupAuthCallback) iin);
            }
            return new IPenupAuthCallback.Stub.Proxy(obj);
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                // Answers the framework's descriptor query for this binder.
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_onCompleted: {
                    // Checks the token written by writeInterfaceToken; a mismatch throws
                    // SecurityException before the method runs.
                    data.enforceInterface(DESCRIPTOR);
                    String _arg0 = data.readString();
                    this.onCompleted(_arg0);
                    return true;
                }
                case TRANSACTION_onCanceled: {
                    data.enforceInterface(DESCRIPTOR);
                    this.onCanceled();
                    return true;
                }
            }
            // Unknown codes fall through to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        private static class Proxy implements IPenupAuthCallback {
            private IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public void onCompleted(String redirect_url) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(redirect_url);
                    // FLAG_ONEWAY returns at once without waiting for the receiver, so no reply
                    // Parcel is used and exceptions on the receiving side are not reported back.
                    mRemote.transact(Stub.TRANSACTION_onCompleted, _data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            @Override
            public void onCanceled() throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_onCanceled, _data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }
        }

    }

    void onCompleted(String redirect_url) throws RemoteException;

    void onCanceled() throws RemoteException;

}
