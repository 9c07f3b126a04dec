/*
 * Declares the service interface through which a client sets up and tears down an XMPP connection
 * for a jid, checks it, sends messages, and registers or unregisters an IXMPPCallback for incoming
 * events; every method returns a string. asInterface hands back the Stub itself when the service
 * is in the same process, or a Proxy that marshals each call into a Parcel. onTransact on the
 * service side unmarshals by transaction code, calls the abstract method, and writes a
 * no-exception header followed by the string result. Callback arguments travel as binders, so the
 * service gets an object it can call back into the client process with.
 */
package com.huawei.stb.xmpp;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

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
         * The Proxy's transact calls and onTransact's cases both use these codes; the other
         * process must use the same numbers, or calls reach the wrong method.
         */
        static final int TRANSACTION_checkConnection = 3;
        static final int TRANSACTION_deInitialXMPPConnection = 2;
        static final int TRANSACTION_initialXMPPConnection = 1;
        static final int TRANSACTION_registerXMPPCallback = 5;
        static final int TRANSACTION_sendXMPPMessage = 4;
        static final int TRANSACTION_unregisterXMPPCallback = 6;

        /**
         * One instance wraps one remote binder and keeps no other state; every method obtains
         * fresh parcels for each call.
         */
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
                    // Flag 0 blocks until the service replies, and readException rethrows a remote
                    // failure before the string result is read.
                    this.mRemote.transact(Stub.TRANSACTION_checkConnection, data, reply, 0);
                    reply.readException();
                    return reply.readString();
                } finally {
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
                    this.mRemote.transact(Stub.TRANSACTION_deInitialXMPPConnection, data, reply, 0);
                    reply.readException();
                    return reply.readString();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public String getInterfaceDescriptor() {
                return Stub.DESCRIPTOR;
            }

            /**
             * The five strings, the password included, are written in this order and onTransact
             * reads them back in the same order, so reordering either side shifts every value into
             * the wrong parameter.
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
                    this.mRemote.transact(Stub.TRANSACTION_initialXMPPConnection, data, reply, 0);
                    reply.readException();
                    return reply.readString();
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
                    // A null callback is sent as a null binder, and on the service side
                    // IXMPPCallback.Stub.asInterface turns that back into null, so the
                    // implementation receives null.
                    data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    this.mRemote.transact(Stub.TRANSACTION_registerXMPPCallback, data, reply, 0);
                    reply.readException();
                    return reply.readString();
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
                    this.mRemote.transact(Stub.TRANSACTION_sendXMPPMessage, data, reply, 0);
                    reply.readException();
                    return reply.readString();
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
                    // On the service side asInterface builds a new Proxy for each remote call, so
                    // the callback object passed to unregister is a different object from the one
                    // passed to register; their asBinder values are what refer to the client's
                    // callback.
                    data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    this.mRemote.transact(Stub.TRANSACTION_unregisterXMPPCallback, data, reply, 0);
                    reply.readException();
                    return reply.readString();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }

        public Stub() {
            // Attaching under DESCRIPTOR is what lets asInterface return this Stub directly to
            // callers in the same process.
            attachInterface(this, DESCRIPTOR);
        }

        public static IXMPPService asInterface(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            }
            IInterface queryLocalInterface = iBinder.queryLocalInterface(DESCRIPTOR);
            // The instanceof check covers a local object registered under this name that does not
            // implement IXMPPService; in that case, or when the binder is remote, a Proxy is used.
            return (queryLocalInterface == null || !(queryLocalInterface instanceof IXMPPService)) ? new Proxy(iBinder) : (IXMPPService) queryLocalInterface;
        }

        public IBinder asBinder() {
            return this;
        }

        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            String result;
            switch (code) {
                case TRANSACTION_initialXMPPConnection:
                    // Each case checks the interface token first, so a parcel built for a
                    // different descriptor throws instead of being read as these arguments.
                    data.enforceInterface(DESCRIPTOR);
                    result = initialXMPPConnection(data.readString(), data.readString(), data.readString(), data.readString(), data.readString());
                    break;
                case TRANSACTION_deInitialXMPPConnection:
                    data.enforceInterface(DESCRIPTOR);
                    result = deInitialXMPPConnection(data.readString());
                    break;
                case TRANSACTION_checkConnection:
                    data.enforceInterface(DESCRIPTOR);
                    result = checkConnection(data.readString());
                    break;
                case TRANSACTION_sendXMPPMessage:
                    data.enforceInterface(DESCRIPTOR);
                    result = sendXMPPMessage(data.readString(), data.readString(), data.readString());
                    break;
                case TRANSACTION_registerXMPPCallback:
                    data.enforceInterface(DESCRIPTOR);
                    // The binder read here becomes an IXMPPCallback: the client's own Stub if it
                    // lives in this process, a Proxy otherwise, or null if the client sent none.
                    result = registerXMPPCallback(data.readString(), com.huawei.stb.xmpp.IXMPPCallback.Stub.asInterface(data.readStrongBinder()));
                    break;
                case TRANSACTION_unregisterXMPPCallback:
                    data.enforceInterface(DESCRIPTOR);
                    result = unregisterXMPPCallback(data.readString(), com.huawei.stb.xmpp.IXMPPCallback.Stub.asInterface(data.readStrongBinder()));
                    break;
                case INTERFACE_TRANSACTION:
                    // As with the other interface, a descriptor query gets only the name, with no
                    // exception header.
                    reply.writeString(DESCRIPTOR);
                    return true;
                default:
                    // Codes outside one to six go to Binder's own handling.
                    return super.onTransact(code, data, reply, flags);
            }
            // The header precedes the string so the Proxy's readException and readString calls
            // line up.
            reply.writeNoException();
            reply.writeString(result);
            return true;
        }
    }
}
