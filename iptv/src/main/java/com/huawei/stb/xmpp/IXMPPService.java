package com.huawei.stb.xmpp;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Each method is a synchronous binder call returning a string; a null IBinder given to asInterface
 * yields null.
 */
public interface IXMPPService extends IInterface {

    String checkConnection(String jid) throws RemoteException;

    String deInitialXMPPConnection(String jid) throws RemoteException;

    String initialXMPPConnection(String jid, String password, String server, String port, String resource) throws RemoteException;

    String registerXMPPCallback(String jid, IXMPPCallback callback) throws RemoteException;

    String sendXMPPMessage(String jidFrom, String jidTo, String message) throws RemoteException;

    String unregisterXMPPCallback(String jid, IXMPPCallback callback) throws RemoteException;

    abstract class Stub extends Binder implements IXMPPService {
        private static final String DESCRIPTOR = "com.huawei.stb.xmpp.IXMPPService";
        /**
         * Each code must match its literal in the Proxy's transact call and its case in
         * onTransact; renumbering one side alone sends calls to the wrong method.
         */
        static final int TRANSACTION_checkConnection = 3;
        static final int TRANSACTION_deInitialXMPPConnection = 2;
        static final int TRANSACTION_initialXMPPConnection = 1;
        static final int TRANSACTION_registerXMPPCallback = 5;
        static final int TRANSACTION_sendXMPPMessage = 4;
        static final int TRANSACTION_unregisterXMPPCallback = 6;

        private static class Proxy implements IXMPPService {
            private IBinder mRemote;

            Proxy(IBinder iBinder) {
                this.mRemote = iBinder;
            }

            public IBinder asBinder() {
                return this.mRemote;
            }

            public String checkConnection(String jid) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    data.writeString(jid);
                    this.mRemote.transact(3, data, reply, 0);
                    // Rethrows an exception written by the receiving side; it must run before
                    // readString, matching the writeNoException-then-result order.
                    reply.readException();
                    String readString = reply.readString();
                    return readString;
                } finally {
                    // Both pooled parcels are returned in finally, also when transact throws
                    // RemoteException.
                    reply.recycle();
                    data.recycle();
                }
            }

            public String deInitialXMPPConnection(String jid) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    data.writeString(jid);
                    this.mRemote.transact(2, data, reply, 0);
                    reply.readException();
                    String readString = reply.readString();
                    return readString;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public String getInterfaceDescriptor() {
                return Stub.DESCRIPTOR;
            }

            /**
             * Five strings are written in this order; onTransact reads them back positionally into
             * the same parameter slots.
             */
            public String initialXMPPConnection(String jid, String password, String server, String port, String resource) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    data.writeString(jid);
                    data.writeString(password);
                    data.writeString(server);
                    data.writeString(port);
                    data.writeString(resource);
                    // Flag 0 is a two-way call, so this blocks until the service writes its reply.
                    this.mRemote.transact(1, data, reply, 0);
                    reply.readException();
                    String readString = reply.readString();
                    return readString;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public String registerXMPPCallback(String packageName, IXMPPCallback callback) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    data.writeString(packageName);
                    // A null callback travels as a null binder; on the receiving side asInterface
                    // turns it back into null.
                    data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    this.mRemote.transact(5, data, reply, 0);
                    reply.readException();
                    String readString = reply.readString();
                    return readString;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public String sendXMPPMessage(String jidFrom, String jidTo, String message) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    data.writeString(jidFrom);
                    data.writeString(jidTo);
                    data.writeString(message);
                    this.mRemote.transact(4, data, reply, 0);
                    reply.readException();
                    String readString = reply.readString();
                    return readString;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public String unregisterXMPPCallback(String packageName, IXMPPCallback callback) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    data.writeString(packageName);
                    data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    this.mRemote.transact(6, data, reply, 0);
                    reply.readException();
                    String readString = reply.readString();
                    return readString;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }

        public Stub() {
            // Lets queryLocalInterface return this object, so same-process callers of asInterface
            // get the Stub itself.
            attachInterface(this, DESCRIPTOR);
        }

        public static IXMPPService asInterface(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            }
            IInterface queryLocalInterface = iBinder.queryLocalInterface(DESCRIPTOR);
            // Returns the local Stub when it implements IXMPPService; any other case gets a Proxy
            // that parcels every call.
            return (queryLocalInterface == null || !(queryLocalInterface instanceof IXMPPService)) ? new Proxy(iBinder) : (IXMPPService) queryLocalInterface;
        }

        public IBinder asBinder() {
            return this;
        }

        public boolean onTransact(int code, Parcel parcel, Parcel parcel2, int flags) throws RemoteException {
            String result;
            switch (code) {
                case 1:
                    // Throws SecurityException when the caller's interface token differs from
                    // DESCRIPTOR, before any argument is read.
                    parcel.enforceInterface(DESCRIPTOR);
                    result = initialXMPPConnection(parcel.readString(), parcel.readString(), parcel.readString(), parcel.readString(), parcel.readString());
                    break;
                case 2:
                    parcel.enforceInterface(DESCRIPTOR);
                    result = deInitialXMPPConnection(parcel.readString());
                    break;
                case 3:
                    parcel.enforceInterface(DESCRIPTOR);
                    result = checkConnection(parcel.readString());
                    break;
                case 4:
                    parcel.enforceInterface(DESCRIPTOR);
                    result = sendXMPPMessage(parcel.readString(), parcel.readString(), parcel.readString());
                    break;
                case 5:
                    parcel.enforceInterface(DESCRIPTOR);
                    // readStrongBinder may yield null or a binder from another process;
                    // asInterface wraps it in a Proxy or returns the local callback.
                    result = registerXMPPCallback(parcel.readString(), com.huawei.stb.xmpp.IXMPPCallback.Stub.asInterface(parcel.readStrongBinder()));
                    break;
                case 6:
                    parcel.enforceInterface(DESCRIPTOR);
                    result = unregisterXMPPCallback(parcel.readString(), com.huawei.stb.xmpp.IXMPPCallback.Stub.asInterface(parcel.readStrongBinder()));
                    break;
                // IBinder.INTERFACE_TRANSACTION
                case 1598968902:
                    parcel2.writeString(DESCRIPTOR);
                    return true;
                default:
                    // Unknown codes go to Binder, which returns false for them.
                    return super.onTransact(code, parcel, parcel2, flags);
            }
            // Written before the result so the caller's readException finds the no-exception
            // marker first.
            parcel2.writeNoException();
            parcel2.writeString(result);
            return true;
        }
    }
}
