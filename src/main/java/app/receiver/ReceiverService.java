/*
 * Binder interface with a single call, process, which sends an optional Bundle across processes
 * and returns an int. Stub is the receiving side: subclasses implement process, and onTransact
 * unpacks incoming calls. Proxy is the calling side and writes the matching layout: the interface
 * token, a presence flag and the Bundle, then it reads back an exception header and the int.
 * asInterface picks the direct object in the same process, or a Proxy around a remote binder.
 */
package app.receiver;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ReceiverService extends IInterface {
    int process(Bundle bundle) throws RemoteException;

    public static abstract class Stub extends Binder implements ReceiverService {
        public Stub() {
            // Registers the descriptor so that queryLocalInterface in this process returns this
            // object; both sides must use the same string.
            attachInterface(this, "com.facebook.ppml.receiver.IReceiverService");
        }

        public static ReceiverService asInterface(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            }
            IInterface queryLocalInterface = iBinder.queryLocalInterface("com.facebook.ppml.receiver.IReceiverService");
            // A local match is used directly and skips parceling; a null lookup or an object of
            // another type is wrapped in a Proxy.
            return (queryLocalInterface == null || !(queryLocalInterface instanceof ReceiverService)) ? new Proxy(iBinder) : (ReceiverService) queryLocalInterface;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        // Receiving side of FIRST_CALL_TRANSACTION: reads what Proxy.process writes and answers in kind.
        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code != IBinder.FIRST_CALL_TRANSACTION) {
                return super.onTransact(code, data, reply, flags);
            }
            data.enforceInterface("com.facebook.ppml.receiver.IReceiverService");
            // Flag 0 means the caller sent no Bundle, so process receives null.
            int result = process(data.readInt() != 0 ? Bundle.CREATOR.createFromParcel(data) : null);
            reply.writeNoException();
            reply.writeInt(result);
            return true;
        }

        /**
         * Sets the static fallback that Proxy uses when a transaction is not handled; null is
         * rejected and the method returns false.
         */
        public static boolean setDefaultImpl(ReceiverService impl) {
            if (impl == null) {
                return false;
            }
            Proxy.sDefaultImpl = impl;
            return true;
        }

        public static ReceiverService getDefaultImpl() {
            return Proxy.sDefaultImpl;
        }

        private static class Proxy implements ReceiverService {
            public static ReceiverService sDefaultImpl;
            private IBinder mRemote;

            Proxy(IBinder iBinder) {
                this.mRemote = iBinder;
            }

            @Override
            public IBinder asBinder() {
                return this.mRemote;
            }

            @Override
            public int process(Bundle bundle) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.facebook.ppml.receiver.IReceiverService");
                    if (bundle != null) {
                        data.writeInt(1);
                        bundle.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    // transact returns false when the remote did not handle the code; in that case
                    // a registered default implementation answers instead.
                    if (!this.mRemote.transact(IBinder.FIRST_CALL_TRANSACTION, data, reply, 0) && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().process(bundle);
                    }
                    // readException throws if the reply carries an exception; otherwise the int
                    // result follows.
                    reply.readException();
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
