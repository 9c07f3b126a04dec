/*
 * Defines a Binder IPC contract between an app and a multiscreen service, with a Stub base class
 * for the service side and a Proxy for the calling side. Each Proxy method writes the interface
 * token and its arguments into a Parcel, then makes a blocking transact with the method's
 * transaction code. Stub.onTransact checks the token, reads the arguments back in the same order,
 * calls the implementation and writes a no-exception marker followed by any result. The two
 * out-array calls send only the array length; the service fills a fresh array of that size, and
 * the Proxy copies the reply back into the caller's array. Any change to argument order or to a
 * code must be made on both sides together.
 */
package com.huawei.iptv.remote.framework;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Every method can throw RemoteException because, through a Proxy, the call crosses a process
 * boundary and the remote side may die or fail.
 */
public abstract interface IVihomeMultiscreen extends IInterface
{
  public abstract void associateWithSystemMessage(String appName, int messageType)
    throws RemoteException;

  public abstract void associateWithTerminalMessage(String appName, String messageType)
    throws RemoteException;

  public abstract void disassociateWithSystemMessage(String appName, int messageType)
    throws RemoteException;

  public abstract void disassociateWithTerminalMessage(String appName, String messageType)
    throws RemoteException;

  /**
   * The buffer is an out parameter: only its length crosses to the service, and on return the
   * Proxy copies the service's filled bytes into this same array; the int return value comes back
   * separately.
   */
  public abstract int getBinaryInfoFromTerminal(String appName, String key, byte[] buffer)
    throws RemoteException;

  public abstract String getInfoFromTerminal(String appName, String key, String param)
    throws RemoteException;

  /**
   * The addresses array is an out parameter: a caller passing new String[2] sends the count 2, the
   * service fills a two-slot array, and those entries are copied back into the caller's array.
   */
  public abstract int getTerminalIP(String[] addresses)
    throws RemoteException;

  public abstract String getTerminalInfo(String appName, String key)
    throws RemoteException;

  /**
   * The listener crosses as a Binder object, so the service can call back into the registering
   * process through it.
   */
  public abstract void register(String appName, VihomeMultiscreenListener listener)
    throws RemoteException;

  /**
   * The whole data array is sent; offset and length travel as two separate ints and are not
   * applied by the Proxy, so the receiving implementation decides what range to use.
   */
  public abstract int sendBinaryInfoToApp(String appName, String key, byte[] data, int offset, int length)
    throws RemoteException;

  public abstract int sendInfoToTerminal(String appName, String key, String value, String extra)
    throws RemoteException;

  public abstract void unregister(String appName)
    throws RemoteException;

  /**
   * A service extends this class and implements the interface methods; incoming Binder calls
   * arrive in onTransact and are dispatched to them by transaction code.
   */
  public static abstract class Stub extends Binder
    implements IVihomeMultiscreen
  {
    private static final String DESCRIPTOR = "com.huawei.iptv.remote.framework.IVihomeMultiscreen";
    /**
     * Transaction codes 1 to 12 are shared by Stub and Proxy, so a call is routed to the right
     * method only while both sides use these same values.
     */
    static final int TRANSACTION_associateWithSystemMessage = 5;
    static final int TRANSACTION_associateWithTerminalMessage = 7;
    static final int TRANSACTION_disassociateWithSystemMessage = 6;
    static final int TRANSACTION_disassociateWithTerminalMessage = 8;
    static final int TRANSACTION_getBinaryInfoFromTerminal = 10;
    static final int TRANSACTION_getInfoFromTerminal = 9;
    static final int TRANSACTION_getTerminalIP = 1;
    static final int TRANSACTION_getTerminalInfo = 2;
    static final int TRANSACTION_register = 3;
    static final int TRANSACTION_sendBinaryInfoToApp = 12;
    static final int TRANSACTION_sendInfoToTerminal = 11;
    static final int TRANSACTION_unregister = 4;

    public Stub()
    {
      // Registering this object under the descriptor lets queryLocalInterface in asInterface find
      // it when the caller is in the same process.
      attachInterface(this, "com.huawei.iptv.remote.framework.IVihomeMultiscreen");
    }

    public static IVihomeMultiscreen asInterface(IBinder binder)
    {
      // A null binder gives a null interface instead of a Proxy around nothing.
      if (binder == null)
        return null;
      // In the same process the service object itself is returned and called directly with no
      // Parcel marshalling; otherwise calls go through a Proxy that transacts with the remote
      // binder.
      IInterface localInterface = binder.queryLocalInterface("com.huawei.iptv.remote.framework.IVihomeMultiscreen");
      if ((localInterface != null) && ((localInterface instanceof IVihomeMultiscreen)))
        return (IVihomeMultiscreen)localInterface;
      return new Proxy(binder);
    }

    public IBinder asBinder()
    {
      return this;
    }

    /**
     * Each case reads its arguments in exactly the order the matching Proxy method writes them,
     * and writes writeNoException before any result so that the Proxy's readException and result
     * reads line up; codes this class does not know go to Binder's default handling.
     */
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
      throws RemoteException
    {
      switch (code)
      {
      default:
        return super.onTransact(code, data, reply, flags);
      // interface transaction: reply with the descriptor
      case INTERFACE_TRANSACTION:
        reply.writeString("com.huawei.iptv.remote.framework.IVihomeMultiscreen");
        return true;
      case TRANSACTION_getTerminalIP:
        // enforceInterface checks the token that writeInterfaceToken placed at the start of the
        // Parcel and throws SecurityException when it does not match this interface.
        data.enforceInterface("com.huawei.iptv.remote.framework.IVihomeMultiscreen");
        // The Proxy sends -1 for a null array or else the array length, so a count of 3 creates
        // three empty slots for the implementation to fill, while -1 passes null on.
        int addressCount = data.readInt();
        String[] addresses = null;
        if (addressCount >= 0)
          addresses = new String[addressCount];
        int ipResult = getTerminalIP(addresses);
        reply.writeNoException();
        // The int result goes first and the array second, the order in which the Proxy reads them
        // back.
        reply.writeInt(ipResult);
        reply.writeStringArray(addresses);
        return true;
      case TRANSACTION_getTerminalInfo:
        data.enforceInterface("com.huawei.iptv.remote.framework.IVihomeMultiscreen");
        String terminalInfo = getTerminalInfo(data.readString(), data.readString());
        reply.writeNoException();
        reply.writeString(terminalInfo);
        return true;
      case TRANSACTION_register:
        data.enforceInterface("com.huawei.iptv.remote.framework.IVihomeMultiscreen");
        String registerName = data.readString();
        // The listener arrives as a raw binder and is turned back into the listener interface
        // before being handed to register.
        VihomeMultiscreenListener listener = VihomeMultiscreenListener.Stub.asInterface(data.readStrongBinder());
        register(registerName, listener);
        reply.writeNoException();
        return true;
      case TRANSACTION_unregister:
        data.enforceInterface("com.huawei.iptv.remote.framework.IVihomeMultiscreen");
        String unregisterName = data.readString();
        unregister(unregisterName);
        reply.writeNoException();
        return true;
      case TRANSACTION_associateWithSystemMessage:
        data.enforceInterface("com.huawei.iptv.remote.framework.IVihomeMultiscreen");
        String associateName = data.readString();
        int associateType = data.readInt();
        associateWithSystemMessage(associateName, associateType);
        reply.writeNoException();
        return true;
      case TRANSACTION_disassociateWithSystemMessage:
        data.enforceInterface("com.huawei.iptv.remote.framework.IVihomeMultiscreen");
        String disassociateName = data.readString();
        int disassociateType = data.readInt();
        disassociateWithSystemMessage(disassociateName, disassociateType);
        reply.writeNoException();
        return true;
      case TRANSACTION_associateWithTerminalMessage:
        data.enforceInterface("com.huawei.iptv.remote.framework.IVihomeMultiscreen");
        String terminalAppName = data.readString();
        String terminalMessage = data.readString();
        associateWithTerminalMessage(terminalAppName, terminalMessage);
        reply.writeNoException();
        return true;
      case TRANSACTION_disassociateWithTerminalMessage:
        data.enforceInterface("com.huawei.iptv.remote.framework.IVihomeMultiscreen");
        disassociateWithTerminalMessage(data.readString(), data.readString());
        reply.writeNoException();
        return true;
      case TRANSACTION_getInfoFromTerminal:
        data.enforceInterface("com.huawei.iptv.remote.framework.IVihomeMultiscreen");
        String infoAppName = data.readString();
        String infoKey = data.readString();
        String infoParam = data.readString();
        String info = getInfoFromTerminal(infoAppName, infoKey, infoParam);
        reply.writeNoException();
        reply.writeString(info);
        return true;
      case TRANSACTION_getBinaryInfoFromTerminal:
        data.enforceInterface("com.huawei.iptv.remote.framework.IVihomeMultiscreen");
        String binaryAppName = data.readString();
        String binaryKey = data.readString();
        // This uses the same out-array protocol as case TRANSACTION_getTerminalIP: -1 stands for a null buffer, and the
        // filled array follows the int result in the reply.
        int bufferLength = data.readInt();
        byte[] buffer = null;
        if (bufferLength >= 0)
          buffer = new byte[bufferLength];
        int binaryResult = getBinaryInfoFromTerminal(binaryAppName, binaryKey, buffer);
        reply.writeNoException();
        reply.writeInt(binaryResult);
        reply.writeByteArray(buffer);
        return true;
      case TRANSACTION_sendInfoToTerminal:
        data.enforceInterface("com.huawei.iptv.remote.framework.IVihomeMultiscreen");
        String sendAppName = data.readString();
        String sendKey = data.readString();
        String sendValue = data.readString();
        String sendExtra = data.readString();
        int sendResult = sendInfoToTerminal(sendAppName, sendKey, sendValue, sendExtra);
        reply.writeNoException();
        reply.writeInt(sendResult);
        return true;
      // Code 12 leaves the switch without a return and is handled by the statements that follow
      // it.
      case TRANSACTION_sendBinaryInfoToApp:
      }
      data.enforceInterface("com.huawei.iptv.remote.framework.IVihomeMultiscreen");
      String targetAppName = data.readString();
      String targetKey = data.readString();
      // createByteArray reads the length-prefixed array as written by writeByteArray in the Proxy,
      // giving a new array holding the full contents.
      byte[] binaryData = data.createByteArray();
      int offset = data.readInt();
      int length = data.readInt();
      // offset and length are passed on exactly as received; nothing here checks them against the
      // array's size.
      int binarySendResult = sendBinaryInfoToApp(targetAppName, targetKey, binaryData, offset, length);
      reply.writeNoException();
      reply.writeInt(binarySendResult);
      return true;
    }

    /**
     * Runs on the calling side and wraps the remote binder; each method obtains a data and a reply
     * Parcel, makes a synchronous transact and recycles both Parcels in a finally block.
     */
    private static class Proxy
      implements IVihomeMultiscreen
    {
      private IBinder mRemote;

      Proxy(IBinder remote)
      {
        this.mRemote = remote;
      }

      public IBinder asBinder()
      {
        // Returning the remote binder means that passing this Proxy through another Binder call
        // hands on the original service object rather than the Proxy.
        return this.mRemote;
      }

      public void associateWithSystemMessage(String appName, int messageType)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.huawei.iptv.remote.framework.IVihomeMultiscreen");
          data.writeString(appName);
          data.writeInt(messageType);
          // Flag 0 makes the call block until the service writes its reply, so the reply Parcel
          // can be read right after transact returns.
          this.mRemote.transact(Stub.TRANSACTION_associateWithSystemMessage, data, reply, 0);
          // readException rethrows here any exception that the service side reported in place of
          // the no-exception marker.
          reply.readException();
          return;
        }
        finally
        {
          // Recycling in finally returns both Parcels to the pool even when transact or
          // readException throws.
          reply.recycle();
          data.recycle();
        }
      }

      public void associateWithTerminalMessage(String appName, String messageType)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.huawei.iptv.remote.framework.IVihomeMultiscreen");
          data.writeString(appName);
          data.writeString(messageType);
          this.mRemote.transact(Stub.TRANSACTION_associateWithTerminalMessage, data, reply, 0);
          reply.readException();
          return;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      public void disassociateWithSystemMessage(String appName, int messageType)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.huawei.iptv.remote.framework.IVihomeMultiscreen");
          data.writeString(appName);
          data.writeInt(messageType);
          this.mRemote.transact(Stub.TRANSACTION_disassociateWithSystemMessage, data, reply, 0);
          reply.readException();
          return;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      public void disassociateWithTerminalMessage(String appName, String messageType)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.huawei.iptv.remote.framework.IVihomeMultiscreen");
          data.writeString(appName);
          data.writeString(messageType);
          this.mRemote.transact(Stub.TRANSACTION_disassociateWithTerminalMessage, data, reply, 0);
          reply.readException();
          return;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      public int getBinaryInfoFromTerminal(String appName, String key, byte[] buffer)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.huawei.iptv.remote.framework.IVihomeMultiscreen");
          data.writeString(appName);
          data.writeString(key);
          // A null buffer is sent as -1 so the Stub passes null to the implementation and does not
          // allocate an array.
          if (buffer == null)
            data.writeInt(-1);
          else
            data.writeInt(buffer.length);
          this.mRemote.transact(Stub.TRANSACTION_getBinaryInfoFromTerminal, data, reply, 0);
          reply.readException();
          int result = reply.readInt();
          // readByteArray copies the reply bytes into the caller's own buffer in place, which is
          // how the out parameter gets its data; it must come after readInt to match the Stub's
          // write order.
          reply.readByteArray(buffer);
          return result;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      public String getInfoFromTerminal(String appName, String key, String param)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.huawei.iptv.remote.framework.IVihomeMultiscreen");
          data.writeString(appName);
          data.writeString(key);
          data.writeString(param);
          this.mRemote.transact(Stub.TRANSACTION_getInfoFromTerminal, data, reply, 0);
          reply.readException();
          String result = reply.readString();
          return result;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      public String getInterfaceDescriptor()
      {
        return "com.huawei.iptv.remote.framework.IVihomeMultiscreen";
      }

      public int getTerminalIP(String[] addresses)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.huawei.iptv.remote.framework.IVihomeMultiscreen");
          // As for the byte buffer, -1 marks a null array and any other value is the slot count
          // for the Stub to allocate.
          if (addresses == null)
            data.writeInt(-1);
          else
            data.writeInt(addresses.length);
          this.mRemote.transact(Stub.TRANSACTION_getTerminalIP, data, reply, 0);
          reply.readException();
          int result = reply.readInt();
          // readStringArray fills the caller's array in place, so the strings the service set
          // become visible to the caller after return.
          reply.readStringArray(addresses);
          return result;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      public String getTerminalInfo(String appName, String key)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.huawei.iptv.remote.framework.IVihomeMultiscreen");
          data.writeString(appName);
          data.writeString(key);
          this.mRemote.transact(Stub.TRANSACTION_getTerminalInfo, data, reply, 0);
          reply.readException();
          String result = reply.readString();
          return result;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      public void register(String appName, VihomeMultiscreenListener listener)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.huawei.iptv.remote.framework.IVihomeMultiscreen");
          data.writeString(appName);
          // A null listener is written as a null binder rather than failing on asBinder.
          data.writeStrongBinder(listener != null ? listener.asBinder() : null);
          this.mRemote.transact(Stub.TRANSACTION_register, data, reply, 0);
          reply.readException();
          return;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      public int sendBinaryInfoToApp(String appName, String key, byte[] binaryData, int offset, int length)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.huawei.iptv.remote.framework.IVihomeMultiscreen");
          data.writeString(appName);
          data.writeString(key);
          // The whole array is written regardless of offset and length, so a large array crosses
          // in full even when only a small range is meant.
          data.writeByteArray(binaryData);
          data.writeInt(offset);
          data.writeInt(length);
          this.mRemote.transact(Stub.TRANSACTION_sendBinaryInfoToApp, data, reply, 0);
          reply.readException();
          int result = reply.readInt();
          return result;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      public int sendInfoToTerminal(String appName, String key, String value, String extra)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.huawei.iptv.remote.framework.IVihomeMultiscreen");
          data.writeString(appName);
          data.writeString(key);
          data.writeString(value);
          data.writeString(extra);
          this.mRemote.transact(Stub.TRANSACTION_sendInfoToTerminal, data, reply, 0);
          reply.readException();
          int result = reply.readInt();
          return result;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      public void unregister(String appName)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.huawei.iptv.remote.framework.IVihomeMultiscreen");
          data.writeString(appName);
          this.mRemote.transact(Stub.TRANSACTION_unregister, data, reply, 0);
          reply.readException();
          return;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }
    }
  }
}
