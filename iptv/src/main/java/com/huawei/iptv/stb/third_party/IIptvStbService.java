/*
 * Defines a Binder interface that lets a client send a key code to the IPTV app and read the IPTV
 * user account. Stub unpacks each incoming call in onTransact and invokes the abstract methods.
 * Proxy packs the arguments into a Parcel, sends it with the matching transaction code, then reads
 * back any exception and the result. The descriptor, the two codes and the field order in each
 * Parcel must stay the same on both sides.
 */
package com.huawei.iptv.stb.third_party;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * IPTV_StbService 提供给客户端本地使用的接口,(本地AIDL服务接口)。
 * 
 */
public interface IIptvStbService extends IInterface
{
    /**
     * 发送按键给IPTV
     * 
     * @param type
     *            按键动作类型，KeyEvent.ACTION_DOWN=0 时生效
     * @param keyCode
     *            按键键码参考KeyEvent.KEYCODE_XXX
     */
    public abstract void sendKeyToIPTV(int type, int keyCode) throws RemoteException;

    /**
     * 获取IPTV账号
     * 
     * @return 返回IPTV用户账号信息，IPTV未就绪时返回null。
     * @throws RemoteException
     */
    public abstract String getUserAccountFromIPTV() throws RemoteException;

    static abstract class Stub extends Binder implements IIptvStbService
    {
        private static final String DESCRIPTOR = "com.huawei.iptv.stb.third_party.IIptvStbService";

        /**
         * onTransact switches on these codes, and Proxy sends the same constants, so changing one
         * side alone breaks dispatch.
         */
        static final int TRANSACTION_sendKeyToIPTV = 1;

        static final int TRANSACTION_getUserAccountFromIPTV = 2;

        public Stub()
        {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Gives back the Stub itself for an in-process binder so calls skip marshalling, a Proxy
         * for a remote binder, and null for null.
         */
        public static IIptvStbService asInterface(IBinder obj)
        {
            if (obj == null)
                return null;
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin != null && iin instanceof IIptvStbService)
                return (IIptvStbService) iin;
            return new Proxy(obj);
        }

        public IBinder asBinder()
        {
            return this;
        }

        public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
            throws RemoteException
        {

            switch (code)
            {
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;

                case TRANSACTION_sendKeyToIPTV:
                    data.enforceInterface(DESCRIPTOR);
                    // Reads type and then keyCode, the order in which Proxy.sendKeyToIPTV writes
                    // them.
                    int type = data.readInt();
                    int keyCode = data.readInt();
                    this.sendKeyToIPTV(type, keyCode);
                    reply.writeNoException();
                    return true;

                case TRANSACTION_getUserAccountFromIPTV:
                    data.enforceInterface(DESCRIPTOR);
                    String result = this.getUserAccountFromIPTV();
                    // The no-exception marker must come before the string, because the proxy calls
                    // readException before readString.
                    reply.writeNoException();
                    reply.writeString(result);
                    return true;

                default:
                    return super.onTransact(code, data, reply, flags);
            }

        }

        private static class Proxy implements IIptvStbService
        {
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

            public void sendKeyToIPTV(int type, int keyCode) throws RemoteException
            {
                // Both parcels are pooled and are recycled in finally, even when the transaction
                // fails.
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try
                {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(type);
                    _data.writeInt(keyCode);
                    // Flags 0 makes the call block until the service replies.
                    mRemote.transact(Stub.TRANSACTION_sendKeyToIPTV, _data, _reply, 0);
                    _reply.readException();
                }
                finally
                {
                    _reply.recycle();
                    _data.recycle();
                }

            }

            public String getUserAccountFromIPTV() throws RemoteException
            {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try
                {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_getUserAccountFromIPTV, _data, _reply, 0);
                    _reply.readException();
                    // Returns whatever string the service wrote, which is null when the
                    // implementation returned null.
                    return _reply.readString();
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
