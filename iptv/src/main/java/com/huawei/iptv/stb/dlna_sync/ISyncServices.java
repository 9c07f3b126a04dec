/*
 * Defines a Binder interface through which a client passes a module ID and MAC ID to a sync
 * service, and adds or removes ISyncToScreen callbacks for a module. Stub is the service side: its
 * onTransact reads each call's arguments from the incoming Parcel and dispatches them to the
 * abstract methods. Proxy is the client side: each method writes an interface token and the
 * arguments into a Parcel, sends it with a transaction code, and rethrows any exception the
 * service wrote back. Both sides must agree on the descriptor, the three codes and the order of
 * the fields in each Parcel.
 */
package com.huawei.iptv.stb.dlna_sync;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.huawei.iptv.stb.dlna.ISyncToScreen;

public interface ISyncServices extends IInterface
{
    public abstract void init(String moduleID, String macID) throws RemoteException;
    
    public abstract void registerCallback(String moduleID, ISyncToScreen cb) throws RemoteException;

    public abstract void unregisterCallback(String moduleID, ISyncToScreen cb) throws RemoteException;

    public static abstract class Stub extends Binder implements ISyncServices
    {
        /**
         * Proxy writes this as the interface token, and enforceInterface in onTransact checks it,
         * so a call carrying a different token is rejected before any argument is read.
         */
        private static final String DESCRIPTOR = "com.huawei.iptv.stb.dlna_sync.ISyncServices";

        /**
         * onTransact uses these codes to pick the method, and Proxy sends the same constants, so
         * renumbering only one side sends calls to the wrong method.
         */
        static final int TRANSACTION_init = 1;

        static final int TRANSACTION_registerCallback = 2;

        static final int TRANSACTION_unregisterCallback = 3;

        /**
         * Registering this object under DESCRIPTOR lets queryLocalInterface in asInterface return
         * it directly to callers in the same process.
         */
        public Stub()
        {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns null for a null binder, the local Stub itself when the binder lives in this
         * process, and otherwise a Proxy that marshals each call over the binder.
         */
        public static ISyncServices asInterface(IBinder obj)
        {
            if (obj == null)
                return null;
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin != null && iin instanceof ISyncServices)
                return (ISyncServices) iin;
            return new Proxy(obj);
        }

        public IBinder asBinder()
        {
			return this;
        }

        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException
        {
            
            switch (code)
            {
                // Answers the standard descriptor query without checking an interface token.
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;

                case TRANSACTION_init:
                    data.enforceInterface(DESCRIPTOR);
                    // Arguments are read in the order Proxy.init wrote them: moduleID, then macID.
                    String moduleID = data.readString();
                    String macID = data.readString();
                    this.init(moduleID, macID);
                    // Writing no exception lets the proxy's readException return normally.
                    reply.writeNoException();
                    return true;

                case TRANSACTION_registerCallback:
                    data.enforceInterface(DESCRIPTOR);
                    moduleID = data.readString();
                    // When the proxy sends a null binder for a null callback, asInterface turns it
                    // back into null, so the implementation can receive a null cb.
                    ISyncToScreen cb = ISyncToScreen.Stub.asInterface(data.readStrongBinder());
                    this.registerCallback(moduleID, cb);
                    reply.writeNoException();
                    return true;

                case TRANSACTION_unregisterCallback:
                    data.enforceInterface(DESCRIPTOR);
                    moduleID = data.readString();
                    cb = ISyncToScreen.Stub.asInterface(data.readStrongBinder());
                    this.unregisterCallback(moduleID, cb);
                    reply.writeNoException();
                    return true;

                default:
                    // Codes this interface does not define are passed to Binder's own handling.
                    return super.onTransact(code, data, reply, flags);
            }			
        }

        private static class Proxy implements ISyncServices
        {
            /**
             * Binder of the remote service; every call goes through it, and asBinder returns it.
             */
            private IBinder mRemote;

            Proxy(IBinder remote)
            {
                mRemote = remote;
            }

            public IBinder asBinder()
            {
                return mRemote;
            }

            public String getInterfaceDescriptor()
            {
                return DESCRIPTOR;
            }

            public void init(String moduleID, String macID) throws RemoteException
            {
                // Both parcels come from the shared pool and are recycled in finally, so they go
                // back even when transact or readException throws.
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try
                {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(moduleID);
                    _data.writeString(macID);
                    // Flags 0 makes this a blocking call that waits for the service's reply.
                    mRemote.transact(Stub.TRANSACTION_init, _data, _reply, 0);
                    // Rethrows an exception that the service recorded in the reply, matching
                    // writeNoException on the stub side.
                    _reply.readException();
                }
                finally
                {
                    _reply.recycle();
                    _data.recycle();
                }

            }
			
            public void registerCallback(String moduleID, ISyncToScreen cb) throws RemoteException
            {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                
                try
                {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(moduleID);
                    // A null callback is sent as a null binder instead of causing a
                    // NullPointerException.
                    _data.writeStrongBinder((cb != null) ? cb.asBinder() : null);
                    mRemote.transact(Stub.TRANSACTION_registerCallback, _data, _reply, 0);
                    _reply.readException();
                }
                finally
                {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public void unregisterCallback(String moduleID, ISyncToScreen cb) throws RemoteException
            {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try
                {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(moduleID);
                    _data.writeStrongBinder((cb != null) ? cb.asBinder() : null);
                    mRemote.transact(Stub.TRANSACTION_unregisterCallback, _data, _reply, 0);
                    _reply.readException();
                }
                finally
                {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }
}
