/*
 * Tests the ReceiverService binder interface. A local Receiver stub counts bundle entries. A plain
 * Binder wraps it to stand for a remote process, which forces calls through the proxy and the
 * parcel. A second test shows that a binder that does not answer the call falls back to the static
 * default implementation.
 */
package app.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ReceiverServiceTest {

    /** Counts the entries of the bundles it receives. */
    static class Receiver extends ReceiverService.Stub {
        @Override
        public int process(Bundle bundle) {
            // Null maps to -1, so a null passed through the proxy can be told apart from an empty
            // bundle.
            return bundle == null ? -1 : bundle.size();
        }
    }

    /** The receiver as another process sees it: a binder that only passes transactions on. */
    static IBinder remote(Receiver receiver) {
        return new Binder() {
            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
                // Passing transactions to the stub's transact makes the stub read the parcel the
                // proxy wrote, so marshalling in both directions is exercised.
                return receiver.transact(code, data, reply, flags);
            }
        };
    }

    @Test
    public void processCrossesTheBinderAndALocalStubIsUsedDirectly() throws RemoteException {
        Receiver receiver = new Receiver();
        // Given the stub itself, asInterface returns it unchanged and no proxy is made.
        assertSame(receiver, ReceiverService.Stub.asInterface(receiver));

        ReceiverService proxy = ReceiverService.Stub.asInterface(remote(receiver));
        Bundle bundle = new Bundle();
        bundle.putString("event", "purchase");
        bundle.putInt("value", 3);
        // The bundle's two entries survive the trip through the parcel, so the count is 2.
        assertEquals(2, proxy.process(bundle));
        assertEquals(-1, proxy.process(null));
    }

    @Test
    public void aRemoteThatDoesNotHandleTheCallFallsToTheDefaultImplementation() throws RemoteException {
        Receiver fallback = new Receiver();
        // The default implementation is held statically on Stub, so it stays set for any later
        // test in the same process.
        ReceiverService.Stub.setDefaultImpl(fallback);
        assertSame(fallback, ReceiverService.Stub.getDefaultImpl());

        // A bare Binder does not handle the call, so the proxy falls back to the default
        // implementation, which counts one entry.
        ReceiverService proxy = ReceiverService.Stub.asInterface(new Binder());
        Bundle bundle = new Bundle();
        bundle.putString("event", "purchase");
        assertEquals(1, proxy.process(bundle));
    }
}
