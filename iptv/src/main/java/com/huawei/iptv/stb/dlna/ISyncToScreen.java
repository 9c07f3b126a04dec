/*
 * Marshals sixteen player-control calls across processes over Binder: play mode, volume, mute,
 * position, uri, play state and a free-form string command. Stub runs in the serving process and
 * turns each incoming transaction code back into a method call on its implementation. Proxy runs
 * in the client and turns each method call into a Parcel sent through transact, then reads the
 * reply. Both sides must agree on the descriptor, the code for each call, and the order of every
 * argument and result, because Parcels are read positionally. asInterface chooses between the
 * local Stub and a new Proxy.
 */
package com.huawei.iptv.stb.dlna;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * DMR bridge between the DLNA renderer app and the player, served by SyncToScreenService.
 */
public interface ISyncToScreen extends IInterface
{
    /**
     * Six ints travel in this declared order; Stub and Proxy both depend on it, so reordering
     * parameters here without changing both sides shifts every value.
     */
    public abstract int dmrPlayerModeChanged(int playerID, int mode, int argc, int len, int startTrafficPoint, int endTrafficPoint) throws RemoteException;

    public abstract int dmrPlayerVolumeChanged(int playerID, int volume, int mute) throws RemoteException;

    /**
     * Returns an int status read back with readInt, unlike the String-returning calls below.
     */
    public abstract int dmrPlayerMuted(int playerID) throws RemoteException;

    /**
     * Takes nothing and returns nothing, so its reply carries only the exception header.
     */
    public abstract void bindDLNA() throws RemoteException;

    public abstract String dmrGetPosition(int playerID) throws RemoteException;

    /**
     * Unlike the other dmr calls it takes no playerID, only the mute flag.
     */
    public abstract String dmrSetMute(int isMute) throws RemoteException;

    public abstract String dmrSetVolume(int playerID, int volume) throws RemoteException;

    public abstract String dmrPlayerControl(int playerID, int mode, int playByTime, int speed) throws RemoteException;

    public abstract String createDmrPlayer(int playerID, String url) throws RemoteException;

    /**
     * Takes one string command and returns a string; the Stub passes both through without
     * inspecting them.
     */
    public abstract String execute(String jsonCmd) throws RemoteException;

    public abstract String getPlayState() throws RemoteException;

    /**
     * Position travels as an int here, whereas dmrGetPosition returns it as a String.
     */
    public abstract int getPostion() throws RemoteException;

    public abstract String getUri() throws RemoteException;

    public abstract void setPlayState(String state) throws RemoteException;

    public abstract void setPostion(int position) throws RemoteException;

    public abstract void setUri(String uri) throws RemoteException;

    /**
     * Server side: the implementing service extends this class and supplies the sixteen methods,
     * while onTransact does the unmarshalling.
     */
    public static abstract class Stub extends Binder implements ISyncToScreen
    {
        /**
         * Interface token written first by every Proxy call and checked by every Stub case; both
         * processes must use the identical string.
         */
        private static final String DESCRIPTOR = "com.huawei.iptv.stb.dlna.ISyncToScreen";

        /**
         * Codes run from 1 to 16 in declaration order, and both sides switch on these values, so
         * renumbering one breaks any client built against the old numbering.
         */
        static final int TRANSACTION_dmrPlayerModeChanged = 1;

        static final int TRANSACTION_dmrPlayerVolumeChanged = 2;

        static final int TRANSACTION_dmrPlayerMuted = 3;

        static final int TRANSACTION_bindDLNA = 4;

        static final int TRANSACTION_dmrGetPosition = 5;

        static final int TRANSACTION_dmrSetMute = 6;

        static final int TRANSACTION_dmrSetVolume = 7;

        static final int TRANSACTION_dmrPlayerControl = 8;

        static final int TRANSACTION_createDmrPlayer = 9;

        static final int TRANSACTION_execute = 10;

        static final int TRANSACTION_getPlayState = 11;

        static final int TRANSACTION_getPostion = 12;

        static final int TRANSACTION_getUri = 13;

        static final int TRANSACTION_setPlayState = 14;

        static final int TRANSACTION_setPostion = 15;

        static final int TRANSACTION_setUri = 16;
        public Stub()
        {
            // Registers this object under DESCRIPTOR so that queryLocalInterface in asInterface
            // can hand back this very object when called within the same process.
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns null for a null binder, the local Stub when the binder lives in this process,
         * and otherwise a new Proxy that marshals every call.
         */
        public static ISyncToScreen asInterface(IBinder obj)
        {
            if (obj == null)
                return null;
            // Yields the attached Stub only in the same process; across processes it returns null
            // and the raw binder is wrapped in a Proxy.
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin != null && iin instanceof ISyncToScreen)
                return (ISyncToScreen) iin;
            return new Proxy(obj);
        }

        /**
         * The Stub is its own binder, so local and remote callers end up addressing the same
         * object.
         */
        public IBinder asBinder()
        {
            return this;
        }

        /**
         * Each case checks the token, reads arguments in the order the Proxy wrote them, calls the
         * implementation, then writes the no-exception header before any result.
         */
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException
        {
            switch (code)
            {
                // Answers a descriptor query with DESCRIPTOR and reads no arguments.
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;

                case TRANSACTION_dmrPlayerModeChanged:
                {
                    // enforceInterface throws SecurityException if the token at the front of the
                    // Parcel differs from DESCRIPTOR, so a call meant for another interface is
                    // rejected before any argument is read.
                    data.enforceInterface(DESCRIPTOR);
                    // Reads follow the Proxy's write order of playerID, mode, argc, len,
                    // startTrafficPoint, endTrafficPoint; swapping two reads would silently swap
                    // the values.
                    int playerID = data.readInt();
                    int mode = data.readInt();
                    int argc = data.readInt();
                    int len = data.readInt();
                    int startTrafficPoint = data.readInt();
                    int endTrafficPoint = data.readInt();
                    int result = this.dmrPlayerModeChanged(playerID, mode, argc, len, startTrafficPoint, endTrafficPoint);
                    // The Proxy calls readException before readInt, so the header must be written
                    // before the result.
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }

                case TRANSACTION_dmrPlayerVolumeChanged:
                {
                    data.enforceInterface(DESCRIPTOR);
                    int playerID = data.readInt();
                    int volume = data.readInt();
                    int mute = data.readInt();
                    int result = this.dmrPlayerVolumeChanged(playerID, volume, mute);
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }

                case TRANSACTION_dmrPlayerMuted:
                {
                    data.enforceInterface(DESCRIPTOR);
                    int playerID = data.readInt();
                    int result = this.dmrPlayerMuted(playerID);
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }

                // No arguments and a void result, so only the header goes into the reply.
                case TRANSACTION_bindDLNA:
                {
                    data.enforceInterface(DESCRIPTOR);
                    this.bindDLNA();
                    reply.writeNoException();
                    return true;
                }

                // A String result goes out with writeString, which also carries null; the Proxy
                // reads it back with readString.
                case TRANSACTION_dmrGetPosition:
                {
                    data.enforceInterface(DESCRIPTOR);
                    int playerID = data.readInt();
                    String result = this.dmrGetPosition(playerID);
                    reply.writeNoException();
                    reply.writeString(result);
                    return true;
                }

                // Reads a single int with no playerID before it, matching the Proxy's single
                // write.
                case TRANSACTION_dmrSetMute:
                {
                    data.enforceInterface(DESCRIPTOR);
                    int isMute = data.readInt();
                    String result = this.dmrSetMute(isMute);
                    reply.writeNoException();
                    reply.writeString(result);
                    return true;
                }

                // playerID is read before volume, the same order dmrSetVolume writes them.
                case TRANSACTION_dmrSetVolume:
                {
                    data.enforceInterface(DESCRIPTOR);
                    int playerID = data.readInt();
                    int volume = data.readInt();
                    String result = this.dmrSetVolume(playerID, volume);
                    reply.writeNoException();
                    reply.writeString(result);
                    return true;
                }

                // Four ints in the order playerID, mode, playByTime, speed, mirroring the Proxy's
                // writes.
                case TRANSACTION_dmrPlayerControl:
                {
                    data.enforceInterface(DESCRIPTOR);
                    int playerID = data.readInt();
                    int mode = data.readInt();
                    int playByTime = data.readInt();
                    int speed = data.readInt();
                    String result = this.dmrPlayerControl(playerID, mode, playByTime, speed);
                    reply.writeNoException();
                    reply.writeString(result);
                    return true;
                }

                // The int comes before the String because the Proxy writes playerID before url and
                // Parcel reads are positional.
                case TRANSACTION_createDmrPlayer:
                {
                    data.enforceInterface(DESCRIPTOR);
                    int playerID = data.readInt();
                    String url = data.readString();
                    String result = this.createDmrPlayer(playerID, url);
                    reply.writeNoException();
                    reply.writeString(result);
                    return true;
                }

                // The command string reaches the implementation as read, and the Stub does no
                // parsing of it.
                case TRANSACTION_execute:
                {
                    data.enforceInterface(DESCRIPTOR);
                    String jsonCmd = data.readString();
                    String result = this.execute(jsonCmd);
                    reply.writeNoException();
                    reply.writeString(result);
                    return true;
                }

                case TRANSACTION_getPlayState:
                {
                    data.enforceInterface(DESCRIPTOR);
                    String result = this.getPlayState();
                    reply.writeNoException();
                    reply.writeString(result);
                    return true;
                }

                // The only getter here with an int result; play state and uri travel as strings.
                case TRANSACTION_getPostion:
                {
                    data.enforceInterface(DESCRIPTOR);
                    int result = this.getPostion();
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }

                case TRANSACTION_getUri:
                {
                    data.enforceInterface(DESCRIPTOR);
                    String result = this.getUri();
                    reply.writeNoException();
                    reply.writeString(result);
                    return true;
                }

                // For a void setter one value is read, the implementation is called, and the reply
                // holds only the header.
                case TRANSACTION_setPlayState:
                {
                    data.enforceInterface(DESCRIPTOR);
                    String state = data.readString();
                    this.setPlayState(state);
                    reply.writeNoException();
                    return true;
                }

                case TRANSACTION_setPostion:
                {
                    data.enforceInterface(DESCRIPTOR);
                    int position = data.readInt();
                    this.setPostion(position);
                    reply.writeNoException();
                    return true;
                }

                case TRANSACTION_setUri:
                {
                    data.enforceInterface(DESCRIPTOR);
                    String uri = data.readString();
                    this.setUri(uri);
                    reply.writeNoException();
                    return true;
                }

                // Unknown codes go to Binder.onTransact, which handles framework codes and returns
                // false for anything else.
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        /**
         * Client side, used when the service is in another process: each method fills a pooled
         * Parcel, sends it synchronously, and unmarshals the reply.
         */
        private static class Proxy implements ISyncToScreen
        {
            /**
             * Binder handle to the remote Stub; every method call goes through its transact.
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

            /**
             * Returns the same token each method writes first, letting callers check which
             * interface this proxy speaks.
             */
            public String getInterfaceDescriptor()
            {
                return DESCRIPTOR;
            }

            public int dmrPlayerModeChanged(int playerID, int mode, int argc, int len, int startTrafficPoint, int endTrafficPoint) throws RemoteException
            {
                // Parcels come from a shared pool through obtain and must go back with recycle,
                // which the finally block does even if transact or readException throws.
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                int _result;

                try
                {
                    // The token goes first so the Stub's enforceInterface can verify it before
                    // reading arguments.
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(playerID);
                    _data.writeInt(mode);
                    _data.writeInt(argc);
                    _data.writeInt(len);
                    _data.writeInt(startTrafficPoint);
                    _data.writeInt(endTrafficPoint);
                    // Flags 0 makes this a two-way call, so this thread blocks until the remote
                    // onTransact has filled _reply.
                    mRemote.transact(Stub.TRANSACTION_dmrPlayerModeChanged, _data, _reply, 0);
                    // Rethrows an exception the remote side wrote into the reply, so _result is
                    // read only after a normal return.
                    _reply.readException();
                    _result = _reply.readInt();
                }
                finally
                {
                    // Neither Parcel may be used after recycle, which is why _result is copied out
                    // inside the try.
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            /**
             * Three ints in the order playerID, volume, mute, matching the Stub's reads.
             */
            public int dmrPlayerVolumeChanged(int playerID, int volume, int mute) throws RemoteException
            {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                int _result;

                try
                {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(playerID);
                    _data.writeInt(volume);
                    _data.writeInt(mute);
                    mRemote.transact(Stub.TRANSACTION_dmrPlayerVolumeChanged, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readInt();
                }
                finally
                {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            /**
             * Sends only playerID and reads back an int status.
             */
            public int dmrPlayerMuted(int playerID) throws RemoteException
            {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                int _result;

                try
                {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(playerID);
                    mRemote.transact(Stub.TRANSACTION_dmrPlayerMuted, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readInt();
                }
                finally
                {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            /**
             * Sends only the token, yet readException is still called so a remote failure reaches
             * the caller.
             */
            public void bindDLNA() throws RemoteException
            {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try
                {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_bindDLNA, _data, _reply, 0);
                    _reply.readException();
                }
                finally
                {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Returns whatever String the Stub wrote, which may be null.
             */
            public String dmrGetPosition(int playerID) throws RemoteException
            {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                String _result;

                try
                {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(playerID);
                    mRemote.transact(Stub.TRANSACTION_dmrGetPosition, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readString();
                }
                finally
                {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            /**
             * A single int follows the token, with no playerID.
             */
            public String dmrSetMute(int isMute) throws RemoteException
            {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                String _result;

                try
                {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(isMute);
                    mRemote.transact(Stub.TRANSACTION_dmrSetMute, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readString();
                }
                finally
                {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            /**
             * Writes playerID before volume; swapping them would make the Stub read the volume as
             * the player id.
             */
            public String dmrSetVolume(int playerID, int volume) throws RemoteException
            {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                String _result;

                try
                {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(playerID);
                    _data.writeInt(volume);
                    mRemote.transact(Stub.TRANSACTION_dmrSetVolume, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readString();
                }
                finally
                {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            /**
             * Four ints in the order the Stub reads them: playerID, mode, playByTime, speed.
             */
            public String dmrPlayerControl(int playerID, int mode, int playByTime, int speed) throws RemoteException
            {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                String _result;

                try
                {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(playerID);
                    _data.writeInt(mode);
                    _data.writeInt(playByTime);
                    _data.writeInt(speed);
                    mRemote.transact(Stub.TRANSACTION_dmrPlayerControl, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readString();
                }
                finally
                {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            /**
             * The url is written after the int; a null url arrives at the Stub as null.
             */
            public String createDmrPlayer(int playerID, String url) throws RemoteException
            {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                String _result;

                try
                {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(playerID);
                    _data.writeString(url);
                    mRemote.transact(Stub.TRANSACTION_createDmrPlayer, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readString();
                }
                finally
                {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            /**
             * The command string is sent as given, and the reply string is returned as read.
             */
            public String execute(String jsonCmd) throws RemoteException
            {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                String _result;

                try
                {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(jsonCmd);
                    mRemote.transact(Stub.TRANSACTION_execute, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readString();
                }
                finally
                {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            /**
             * No arguments: only the token is sent and one String is read back.
             */
            public String getPlayState() throws RemoteException
            {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                String _result;

                try
                {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_getPlayState, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readString();
                }
                finally
                {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            /**
             * Reads back an int; if the remote side threw, readException throws first and no int
             * is read.
             */
            public int getPostion() throws RemoteException
            {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                int _result;

                try
                {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_getPostion, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readInt();
                }
                finally
                {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            /**
             * No arguments, and a String result that may be null.
             */
            public String getUri() throws RemoteException
            {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                String _result;

                try
                {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_getUri, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readString();
                }
                finally
                {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            /**
             * Void setter; readException is still called so a remote failure surfaces here rather
             * than being lost.
             */
            public void setPlayState(String state) throws RemoteException
            {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try
                {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(state);
                    mRemote.transact(Stub.TRANSACTION_setPlayState, _data, _reply, 0);
                    _reply.readException();
                }
                finally
                {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Sends the position as a single int, with no reply value beyond the header.
             */
            public void setPostion(int position) throws RemoteException
            {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try
                {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(position);
                    mRemote.transact(Stub.TRANSACTION_setPostion, _data, _reply, 0);
                    _reply.readException();
                }
                finally
                {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Uses the last code, 16; a new call would need its own code on both Stub and Proxy.
             */
            public void setUri(String uri) throws RemoteException
            {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try
                {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(uri);
                    mRemote.transact(Stub.TRANSACTION_setUri, _data, _reply, 0);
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
