/*
 * Declares a Binder interface for a remote service, plus its Stub, the receiving side that turns
 * each incoming Parcel into a call on one of the interface methods. A caller writes the interface
 * descriptor and then the arguments in a fixed order. onTransact checks the descriptor, reads the
 * arguments back in that same order and calls the method a subclass implements. It then writes a
 * no-exception marker followed by the result into the reply. Nullable Uri and Bundle arguments
 * travel behind an int flag, where nonzero means an object follows, so writer and reader must
 * agree on every flag position.
 */
package android.support.customtabs;

import android.net.Uri;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.List;

/**
 * Each method below is reached through one transaction code in Stub.onTransact: 2 warmup, 3
 * newSession, 4 requestPostMessageChannel, 5 extraCommand, 6 keepAlive, 7 validateUri, 8
 * validateRelationship, 9 mayLaunchUrl.
 */
public interface ICustomTabsService extends IInterface {
    Bundle extraCommand(String s, Bundle b);

    boolean keepAlive(ICustomTabsCallback cb, Bundle b);

    boolean mayLaunchUrl(ICustomTabsCallback cb, int i, Uri uri, Bundle b);

    boolean newSession(ICustomTabsCallback cb);

    boolean requestPostMessageChannel(ICustomTabsCallback cb, Uri uri, Bundle b, List<Bundle> list);

    int validateRelationship(ICustomTabsCallback cb, String s, Bundle b);

    boolean validateUri(ICustomTabsCallback cb, Uri uri);

    boolean warmup(long j);

    /**
     * Subclasses supply the eight interface methods; the Stub itself only unmarshals arguments and
     * formats replies.
     */
    public static abstract class Stub extends Binder implements ICustomTabsService {

        public Stub() {
            // Registering the descriptor lets a caller in the same process get this object back
            // from queryLocalInterface and call it directly instead of through a Parcel.
            attachInterface(this, "android.support.customtabs.ICustomTabsService");
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        // Unmarshals each incoming transaction and dispatches it to the matching service method.
        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION: {
                    // Answers a descriptor query with the same string the constructor registered.
                    reply.writeString("android.support.customtabs.ICustomTabsService");
                    return true;
                }
                case 2: {
                    // enforceInterface rejects a Parcel whose leading token is not this
                    // descriptor, before any argument is read.
                    data.enforceInterface("android.support.customtabs.ICustomTabsService");
                    boolean result = warmup(data.readLong());
                    reply.writeNoException();
                    // Booleans go back as 1 or 0 after the no-exception marker, so the caller must
                    // read the marker first.
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                case 3: {
                    data.enforceInterface("android.support.customtabs.ICustomTabsService");
                    boolean result = newSession(ICustomTabsCallback.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                case 4: {
                    data.enforceInterface("android.support.customtabs.ICustomTabsService");
                    // Arguments are read in declaration order: callback binder, flagged Uri,
                    // flagged Bundle, then a typed list of Bundles. For example, a 0 flag before
                    // the Uri yields null, and the next int read is the Bundle's flag.
                    boolean result = requestPostMessageChannel(
                            ICustomTabsCallback.Stub.asInterface(data.readStrongBinder()),
                            data.readInt() != 0 ? Uri.CREATOR.createFromParcel(data) : null,
                            data.readInt() != 0 ? Bundle.CREATOR.createFromParcel(data) : null,
                            data.createTypedArrayList(Bundle.CREATOR));
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                case 5: {
                    data.enforceInterface("android.support.customtabs.ICustomTabsService");
                    Bundle result = extraCommand(data.readString(),
                            data.readInt() != 0 ? Bundle.CREATOR.createFromParcel(data) : null);
                    reply.writeNoException();
                    // A null Bundle is sent as a lone 0; otherwise a 1 precedes the Bundle, which
                    // is written with the return-value flag.
                    if (result != null) {
                        reply.writeInt(1);
                        result.writeToParcel(reply, 1);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                }
                case 6: {
                    data.enforceInterface("android.support.customtabs.ICustomTabsService");
                    boolean result = keepAlive(ICustomTabsCallback.Stub.asInterface(data.readStrongBinder()),
                            data.readInt() != 0 ? Bundle.CREATOR.createFromParcel(data) : null);
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                case 7: {
                    data.enforceInterface("android.support.customtabs.ICustomTabsService");
                    boolean result = validateUri(ICustomTabsCallback.Stub.asInterface(data.readStrongBinder()),
                            data.readInt() != 0 ? Uri.CREATOR.createFromParcel(data) : null);
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                case 8: {
                    data.enforceInterface("android.support.customtabs.ICustomTabsService");
                    int result = validateRelationship(ICustomTabsCallback.Stub.asInterface(data.readStrongBinder()),
                            data.readString(),
                            data.readInt() != 0 ? Bundle.CREATOR.createFromParcel(data) : null);
                    reply.writeNoException();
                    // The int is written as returned, with no 1/0 mapping.
                    reply.writeInt(result);
                    return true;
                }
                case 9: {
                    data.enforceInterface("android.support.customtabs.ICustomTabsService");
                    boolean result = mayLaunchUrl(ICustomTabsCallback.Stub.asInterface(data.readStrongBinder()),
                            data.readInt(),
                            data.readInt() != 0 ? Uri.CREATOR.createFromParcel(data) : null,
                            data.readInt() != 0 ? Bundle.CREATOR.createFromParcel(data) : null);
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                default:
                    // Codes not listed above, including 1, fall through to Binder's own handling.
                    return super.onTransact(code, data, reply, flags);
            }
        }
    }
}
