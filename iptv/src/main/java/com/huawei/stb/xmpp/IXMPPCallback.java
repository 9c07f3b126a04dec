/*
 * Defines a callback interface that one process implements and another calls across Binder to
 * report XMPP connection status and arriving messages, each call returning a string. A caller gets
 * an IXMPPCallback from asInterface: the Stub itself when the binder is local, otherwise a Proxy
 * that writes the arguments into a Parcel and calls transact. On the receiving side onTransact
 * reads the same strings in the same order, calls the Stub's abstract method and writes the result
 * back. Both sides must agree on the descriptor, the transaction codes and the string order.
 */
package com.huawei.stb.xmpp;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IXMPPCallback extends IInterface {

    String xmppConnectionStatus(String status, String accountId) throws RemoteException;

    String xmppMessageArrived(String accountId, String jidFrom, String jidTo, String subject, String message) throws RemoteException;

    abstract class Stub extends Binder implements IXMPPCallback {
        private static final String DESCRIPTOR = "com.huawei.stb.xmpp.IXMPPCallback";
        /**
         * Both transact and the cases in onTransact use these codes; the other process must use
         * the same numbers, or calls reach the wrong method.
         */
        static final int TRANSACTION_xmppConnectionStatus = 1;
        static final int TRANSACTION_xmppMessageArrived = 2;

        /**
         * Client side: each method writes its arguments in its own parameter order, and onTransact
         * hands them to the implementation in that same positional order.
         */
        private static class Proxy implements IXMPPCallback {
            private IBinder mRemote;

            Proxy(IBinder iBinder) {
                this.mRemote = iBinder;
            }

            public IBinder asBinder() {
                return this.mRemote;
            }

            public String getInterfaceDescriptor() {
                return Stub.DESCRIPTOR;
            }

            public String xmppConnectionStatus(String status, String accoundId) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    data.writeString(status);
                    data.writeString(accoundId);
                    // Flag 0 makes this a blocking two-way call, and readException rethrows any
                    // exception the other side reported before the result string is read.
                    this.mRemote.transact(Stub.TRANSACTION_xmppConnectionStatus, data, reply, 0);
                    reply.readException();
                    return reply.readString();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public String xmppMessageArrived(String jidFrom, String jidTo, String subject, String message, String accoundId) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    data.writeString(jidFrom);
                    data.writeString(jidTo);
                    data.writeString(subject);
                    data.writeString(message);
                    data.writeString(accoundId);
                    this.mRemote.transact(Stub.TRANSACTION_xmppMessageArrived, data, reply, 0);
                    reply.readException();
                    return reply.readString();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }

        public Stub() {
            // Registering this object under DESCRIPTOR lets queryLocalInterface find it, so
            // callers in the same process skip parceling entirely.
            attachInterface(this, DESCRIPTOR);
        }

        public static IXMPPCallback asInterface(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            }
            IInterface queryLocalInterface = iBinder.queryLocalInterface(DESCRIPTOR);
            // A local object of the right type is returned directly; anything else, including a
            // remote binder, is wrapped in a new Proxy.
            return (queryLocalInterface == null || !(queryLocalInterface instanceof IXMPPCallback)) ? new Proxy(iBinder) : (IXMPPCallback) queryLocalInterface;
        }

        public IBinder asBinder() {
            return this;
        }

        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            String result;
            switch (code) {
                case TRANSACTION_xmppConnectionStatus:
                    // enforceInterface checks the token written by writeInterfaceToken and throws
                    // if the parcel names a different interface.
                    data.enforceInterface(DESCRIPTOR);
                    result = xmppConnectionStatus(data.readString(), data.readString());
                    break;
                case TRANSACTION_xmppMessageArrived:
                    data.enforceInterface(DESCRIPTOR);
                    result = xmppMessageArrived(data.readString(), data.readString(), data.readString(), data.readString(), data.readString());
                    break;
                case INTERFACE_TRANSACTION:
                    // Descriptor queries are answered with the name alone, without the exception
                    // header that the other cases write.
                    reply.writeString(DESCRIPTOR);
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
            // The exception header must come before the result so that the Proxy's readException
            // and then readString line up.
            reply.writeNoException();
            reply.writeString(result);
            return true;
        }
    }
}
