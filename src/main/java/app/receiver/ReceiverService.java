package app.receiver;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder interface with a single call, transaction code 1. The descriptor string must be identical
 * on both sides of the binder.
 */
public interface ReceiverService extends IInterface {
    int process(Bundle bundle) throws RemoteException;

    public static abstract class Stub extends Binder implements ReceiverService {
        public Stub() {
            attachInterface(this, "com.facebook.ppml.receiver.IReceiverService");
        }

        public static ReceiverService asInterface(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            }
            // A binder in the same process returns its local object, so calls skip parceling
            // entirely.
            IInterface queryLocalInterface = iBinder.queryLocalInterface("com.facebook.ppml.receiver.IReceiverService");
            return (queryLocalInterface == null || !(queryLocalInterface instanceof ReceiverService)) ? new Proxy2(iBinder) : (ReceiverService) queryLocalInterface;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        // Receiving side of transaction 1: reads what Proxy2.process writes and answers in kind.
        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code != 1) {
                return super.onTransact(code, data, reply, flags);
            }
            data.enforceInterface("com.facebook.ppml.receiver.IReceiverService");
            int result = process(data.readInt() != 0 ? Bundle.CREATOR.createFromParcel(data) : null);
            reply.writeNoException();
            reply.writeInt(result);
            return true;
        }

        public static boolean setDefaultImpl(ReceiverService impl) {
            if (impl == null) {
                return false;
            }
            Proxy2.sDefaultImpl = impl;
            return true;
        }

        public static ReceiverService getDefaultImpl() {
            return Proxy2.sDefaultImpl;
        }

        private static class Proxy2 implements ReceiverService {
            public static ReceiverService sDefaultImpl;
            private IBinder mRemote;

            Proxy2(IBinder iBinder) {
                this.mRemote = iBinder;
            }

            @Override
            public IBinder asBinder() {
                return this.mRemote;
            }

            @Override
            public int process(Bundle bundle) throws RemoteException {
                Parcel obtain = Parcel.obtain();
                Parcel obtain2 = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken("com.facebook.ppml.receiver.IReceiverService");
                    // A leading 1 or 0 tells the receiver whether a Bundle follows, so a null
                    // bundle still yields a well-formed parcel.
                    if (bundle != null) {
                        obtain.writeInt(1);
                        bundle.writeToParcel(obtain, 0);
                    } else {
                        obtain.writeInt(0);
                    }
                    // transact returns false when the remote does not handle the code. Only then
                    // does a registered default implementation take the call.
                    if (!this.mRemote.transact(1, obtain, obtain2, 0) && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().process(bundle);
                    }
                    // Rethrows any exception the remote wrote, before the int result is read.
                    obtain2.readException();
                    return obtain2.readInt();
                } finally {
                    // Both parcels come from a pool and are returned even when transact throws.
                    obtain2.recycle();
                    obtain.recycle();
                }
            }
        }
    }
}
