/*
 * Declares a Binder interface whose two calls return nothing, plus its Stub. The Stub checks the
 * descriptor token on each incoming Parcel, reads a callback binder and the arguments in a fixed
 * order, and calls the subclass's method. Because neither method returns a value, each reply
 * carries only the no-exception marker.
 */
package android.support.customtabs;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IPostMessageService extends IInterface {

    void notifyMessageChannelReady(ICustomTabsCallback session, Bundle extras) throws RemoteException;

    void postMessage(ICustomTabsCallback session, String message, Bundle extras) throws RemoteException;

    public static abstract class Stub extends Binder implements IPostMessageService {

        public Stub() {
            attachInterface(this, "android.support.customtabs.IPostMessageService");
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case 2: {
                    data.enforceInterface("android.support.customtabs.IPostMessageService");
                    // Reads the callback binder, then an int flag, then the Bundle only when the
                    // flag is nonzero.
                    notifyMessageChannelReady(ICustomTabsCallback.Stub.asInterface(data.readStrongBinder()),
                            data.readInt() != 0 ? Bundle.CREATOR.createFromParcel(data) : null);
                    reply.writeNoException();
                    return true;
                }
                case 3: {
                    data.enforceInterface("android.support.customtabs.IPostMessageService");
                    // The message string sits between the callback binder and the Bundle's flag,
                    // so a sender must write them in that order.
                    postMessage(ICustomTabsCallback.Stub.asInterface(data.readStrongBinder()), data.readString(),
                            data.readInt() != 0 ? Bundle.CREATOR.createFromParcel(data) : null);
                    reply.writeNoException();
                    return true;
                }
                // Case order in the switch has no effect; this code answers a descriptor query.
                case INTERFACE_TRANSACTION: {
                    reply.writeString("android.support.customtabs.IPostMessageService");
                    return true;
                }
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }
    }
}
