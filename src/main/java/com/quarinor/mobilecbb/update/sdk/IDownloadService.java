/*
 * A Binder interface that lets another process ask whether a download is running for a given app
 * key. Stub is the service side: it checks the interface token, reads the key, calls isDownloading
 * and writes back 1 or 0. Proxy is the client side: it writes the token and key, makes transaction
 * 1 and turns the reply int back into a boolean. asInterface returns the local object when caller
 * and service share a process, and a Proxy otherwise.
 */
package com.quarinor.mobilecbb.update.sdk;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IDownloadService extends IInterface {
    boolean isDownloading(String appKey) throws RemoteException;

    abstract class Stub extends Binder implements IDownloadService {
        private static final String DESCRIPTOR = "com.quarinor.mobilecbb.update.sdk.IDownloadService";
        /**
         * Stub and Proxy both use this transaction code, so the two sides must agree on it.
         */
        static final int TRANSACTION_isDownloading = 1;

        public Stub() {
            // Registering the descriptor lets queryLocalInterface return this object to callers in
            // the same process.
            attachInterface(this, DESCRIPTOR);
        }

        public static IDownloadService asInterface(IBinder obj) {
            if (obj == null)
                return null;
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            // A caller in the same process gets the Stub itself, so its calls skip parcelling
            // entirely.
            if ((iin != null) && ((iin instanceof IDownloadService)))
                return (IDownloadService) iin;
            return new Proxy(obj);
        }

        public IBinder asBinder() {
            return this;
        }

        public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
                throws RemoteException {
            switch (code) {
                default:
                    return super.onTransact(code, data, reply, flags);

                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                // This case is empty and leaves the switch, so execution goes on to the
                // unmarshalling code below.
                case TRANSACTION_isDownloading:
            }
            // A parcel whose interface token differs from DESCRIPTOR is rejected here.
            data.enforceInterface(DESCRIPTOR);
            boolean result = isDownloading(data.readString());
            // The no-exception header must come before the result, because the proxy calls
            // readException before readInt.
            reply.writeNoException();
            reply.writeInt(result ? 1 : 0);
            return true;
        }

        private static class Proxy implements IDownloadService {
            private IBinder mRemote;

            Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            public IBinder asBinder() {
                return this.mRemote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            public boolean isDownloading(String appKey) throws RemoteException {
                // Any nonzero reply int counts as true; only 0 gives false.
                boolean result = true;
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();


                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(appKey);
                    this.mRemote.transact(TRANSACTION_isDownloading, data, reply, 0);
                    // An exception that the service side wrote into the reply is rethrown here.
                    reply.readException();
                    if (reply.readInt() == 0) {
                        result = false;
                    }
                } finally {
                    // Both parcels are recycled even when transact or readException throws.
                    reply.recycle();
                    data.recycle();
                }
                return result;
            }
        }
    }
}
