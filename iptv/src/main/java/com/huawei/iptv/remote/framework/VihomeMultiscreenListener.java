/*
 * Defines a Binder IPC contract for exchanging string and binary messages with a multiscreen peer
 * and for delivering system notifications. Stub is extended on the receiving side: its onTransact
 * unpacks each incoming Parcel and dispatches to the abstract methods. Proxy runs on the calling
 * side: each method writes the interface token and the arguments into a Parcel, calls transact,
 * then reads back any exception and the result. asInterface chooses between the local object and a
 * Proxy. Both processes must agree on the descriptor, the transaction codes, and the order in
 * which every argument is written and read.
 */
package com.huawei.iptv.remote.framework;

import android.os.IBinder;

/**
 * Every method can throw RemoteException when the transaction to the other process fails,
 * including when that process has died.
 */
public interface VihomeMultiscreenListener extends android.os.IInterface {

    /** Local-side IPC implementation stub class. */
    public static abstract class Stub extends android.os.Binder implements com.huawei.iptv.remote.framework.VihomeMultiscreenListener {

        /**
         * Written at the start of every Proxy request, checked by enforceInterface, and used as
         * the key for queryLocalInterface, so both processes must use the identical string.
         */
        private static final java.lang.String DESCRIPTOR = "com.huawei.iptv.remote.framework.VihomeMultiscreenListener";

        /** Construct the stub and attach it to the interface. */
        public Stub() {
            // Registering under DESCRIPTOR lets queryLocalInterface return this object, so callers
            // in the same process get the implementation itself from asInterface rather than a
            // Proxy.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into an com.huawei.iptv.remote.framework.VihomeMultiscreenListener interface, generating a proxy if needed.
         */
        public static com.huawei.iptv.remote.framework.VihomeMultiscreenListener asInterface(android.os.IBinder obj) {
            // A null binder gives a null result, so callers must check before use.
            if ((obj == null)) {
                return null;
            }
            // Non-null only when the binder lives in this process and was attached with the same
            // descriptor; calls then go straight to the implementation with no parceling.
            android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof com.huawei.iptv.remote.framework.VihomeMultiscreenListener))) {
                return ((com.huawei.iptv.remote.framework.VihomeMultiscreenListener) iin);
            }
            // The binder belongs to another process, so every call is marshalled through Proxy.
            return new Proxy(obj);
        }

        @Override
        public android.os.IBinder asBinder() {
            return this;
        }

        /**
         * Returning true marks the code as handled. Each case checks the token, reads arguments in
         * exactly the order the matching Proxy method wrote them, calls the implementation, then
         * writes writeNoException before any result, because Proxy calls readException before
         * reading the result.
         */
        @Override
        public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags)
                throws android.os.RemoteException {
            switch (code) {
            // Framework query for the descriptor; the data parcel is not read, so no token check
            // is made.
            case INTERFACE_TRANSACTION: {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            case TRANSACTION_getInfoFromApp: {
                // Throws SecurityException when the request carries a different token, rejecting
                // parcels built for another interface.
                data.enforceInterface(DESCRIPTOR);
                java.lang.String _arg0;
                _arg0 = data.readString();
                java.lang.String _arg1;
                _arg1 = data.readString();
                java.lang.String _result = this.getInfoFromApp(_arg0, _arg1);
                reply.writeNoException();
                reply.writeString(_result);
                return true;
            }
            case TRANSACTION_getBinaryInfoFromApp: {
                data.enforceInterface(DESCRIPTOR);
                java.lang.String _arg0;
                _arg0 = data.readString();
                byte[] _arg1;
                // Only the buffer length travels inward, never its contents, and -1 stands for
                // null: a Proxy call with a 4-byte array arrives as 4, and the implementation
                // receives a new zero-filled byte[4] to fill.
                int arg = data.readInt();
                if (arg < 0) {
                    _arg1 = null;
                } else {
                    _arg1 = new byte[arg];
                }
                int _result = this.getBinaryInfoFromApp(_arg0, _arg1);
                reply.writeNoException();
                reply.writeInt(_result);
                // The filled buffer goes back after the int result, and Proxy reads them in that
                // order; a null buffer is written as length -1.
                reply.writeByteArray(_arg1);
                return true;
            }
            case TRANSACTION_sendInfoToApp: {
                data.enforceInterface(DESCRIPTOR);
                java.lang.String _arg0;
                // The three strings arrive in the order info_type, type, info_data.
                _arg0 = data.readString();
                java.lang.String _arg1;
                _arg1 = data.readString();
                java.lang.String _arg2;
                _arg2 = data.readString();
                int _result = this.sendInfoToApp(_arg0, _arg1, _arg2);
                reply.writeNoException();
                reply.writeInt(_result);
                return true;
            }
            case TRANSACTION_sendBinaryInfoToApp: {
                data.enforceInterface(DESCRIPTOR);
                java.lang.String _arg0;
                _arg0 = data.readString();
                byte[] _arg1;
                // createByteArray mirrors writeByteArray: length -1 gives null, otherwise a new
                // array holding the sent bytes; unlike getBinaryInfoFromApp, nothing is written
                // back.
                _arg1 = data.createByteArray();
                int _arg2;
                _arg2 = data.readInt();
                int _result = this.sendBinaryInfoToApp(_arg0, _arg1, _arg2);
                reply.writeNoException();
                reply.writeInt(_result);
                return true;
            }
            case TRANSACTION_systemMessageNotify: {
                data.enforceInterface(DESCRIPTOR);
                int _arg0;
                _arg0 = data.readInt();
                java.lang.String _arg1;
                _arg1 = data.readString();
                this.systemMessageNotify(_arg0, _arg1);
                // There is no result, but writeNoException is still required because the Proxy
                // side is synchronous and calls readException on the reply.
                reply.writeNoException();
                return true;
            }
            }
            // Codes not listed here fall to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }

        /**
         * Client side used when the binder lives in another process; its only state is the remote
         * binder, set once at construction.
         */
        private static class Proxy implements com.huawei.iptv.remote.framework.VihomeMultiscreenListener {

            private android.os.IBinder mRemote;

            Proxy(android.os.IBinder remote) {
                mRemote = remote;
            }

            @Override
            public android.os.IBinder asBinder() {
                return mRemote;
            }

            public java.lang.String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            /**
             * receive string info from multi screen, description:<BR>
             *
             * @param info_type String
             * @param info_data String
             * @return String
             */
            @Override
            public java.lang.String getInfoFromApp(java.lang.String info_type, java.lang.String info_data)
                    throws android.os.RemoteException {
                // Both parcels come from a shared pool and are returned in finally even when
                // transact or readException throws, so neither may be used after this method
                // returns.
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                java.lang.String _result;
                try {
                    // Token first, then arguments in the order the Stub case reads them; swapping
                    // the two writeString calls would silently swap info_type and info_data on the
                    // receiving side.
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(info_type);
                    _data.writeString(info_data);
                    // Flag 0 makes the call synchronous: this thread blocks until the receiving
                    // onTransact returns.
                    mRemote.transact(Stub.TRANSACTION_getInfoFromApp, _data, _reply, 0);
                    // Rethrows an exception reported by the receiving side; it must come before
                    // reading the result, which follows the exception header in the reply.
                    _reply.readException();
                    _result = _reply.readString();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            /**
             * receive binary info from multi screen, description:<BR>
             *
             * @param info_type String
             * @param data byte[]
             * @return int
             */
            @Override
            public int getBinaryInfoFromApp(java.lang.String info_type, byte[] data) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                int _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(info_type);
                    // Sends only the length of data, or -1 for null; the receiving side fills a
                    // fresh array of that size.
                    if ((data == null)) {
                        _data.writeInt(-1);
                    } else {
                        _data.writeInt(data.length);
                    }
                    mRemote.transact(Stub.TRANSACTION_getBinaryInfoFromApp, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readInt();
                    // The int result precedes the bytes, matching the Stub's write order;
                    // readByteArray copies into the caller's array in place and throws if the
                    // returned length differs from data.length.
                    _reply.readByteArray(data);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            /**
             * system information notity, description:<BR>
             *
             * @param info_type int
             * @param info_data String
             * @return void
             */
            @Override
            public void systemMessageNotify(int info_type, java.lang.String info_data) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(info_type);
                    _data.writeString(info_data);
                    // Waits for the reply despite the void return, so exceptions raised remotely
                    // still reach this caller through readException.
                    mRemote.transact(Stub.TRANSACTION_systemMessageNotify, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * send string info to multi screen, description:<BR>
             *
             * @param info_type String
             * @param type String
             * @param info_data String
             * @return int
             */
            @Override
            public int sendInfoToApp(java.lang.String info_type, java.lang.String type, java.lang.String info_data)
                    throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                int _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Strings go in the order info_type, type, info_data, matching the three
                    // readString calls in the Stub case.
                    _data.writeString(info_type);
                    _data.writeString(type);
                    _data.writeString(info_data);
                    mRemote.transact(Stub.TRANSACTION_sendInfoToApp, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            /**
             * send binary info to multi screen, description:<BR>
             *
             * @param info_type String
             * @param info_data byte[]
             * @param type int
             * @return int
             */
            @Override
            public int sendBinaryInfoToApp(java.lang.String info_type, byte[] info_data, int type)
                    throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                int _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(info_type);
                    // Sends the whole array, or -1 for null; the array is input only, so changes
                    // made remotely do not come back to the caller.
                    _data.writeByteArray(info_data);
                    _data.writeInt(type);
                    mRemote.transact(Stub.TRANSACTION_sendBinaryInfoToApp, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

        }

        /**
         * Codes are assigned by position from FIRST_CALL_TRANSACTION and must match between the
         * two processes; renumbering or inserting a method misroutes calls from a peer built with
         * different numbering.
         */
        static final int TRANSACTION_getInfoFromApp = (IBinder.FIRST_CALL_TRANSACTION + 0);
        static final int TRANSACTION_getBinaryInfoFromApp = (IBinder.FIRST_CALL_TRANSACTION + 1);
        static final int TRANSACTION_sendInfoToApp = (IBinder.FIRST_CALL_TRANSACTION + 2);
        static final int TRANSACTION_sendBinaryInfoToApp = (IBinder.FIRST_CALL_TRANSACTION + 3);
        static final int TRANSACTION_systemMessageNotify = (IBinder.FIRST_CALL_TRANSACTION + 4);
    }

    /**
     * receive string info from multi screen, description:<BR>
     *
     * @param info_type String
     * @param info_data String
     * @return String
     */
    public java.lang.String getInfoFromApp(java.lang.String info_type, java.lang.String info_data) throws android.os.RemoteException;

    /**
     * receive binary info from multi screen, description:<BR>
     *
     * @param info_type String
     * @param data byte[]
     * @return int
     */
    public int getBinaryInfoFromApp(java.lang.String info_type, byte data[]) throws android.os.RemoteException;

    /**
     * send string info to multi screen, description:<BR>
     *
     * @param info_type String
     * @param type String
     * @param info_data String
     * @return int
     */
    public int sendInfoToApp(java.lang.String info_type, java.lang.String type, java.lang.String info_data)
            throws android.os.RemoteException;

    /**
     * send binary info to multi screen, description:<BR>
     *
     * @param info_type String
     * @param info_data byte[]
     * @param type int
     * @return int
     */
    public int sendBinaryInfoToApp(java.lang.String info_type, byte info_data[], int type) throws android.os.RemoteException;

    /**
     * system information notity, description:<BR>
     *
     * @param info_type int
     * @param info_data String
     * @return void
     */
    public void systemMessageNotify(int info_type, java.lang.String info_data) throws android.os.RemoteException;

}
