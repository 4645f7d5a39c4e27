/*
 * Reads the device's advertising ID by binding to a Play services component and issuing one raw
 * binder transaction. The asynchronous bind becomes a blocking call: the connection callback
 * stores the binder and releases a latch the caller waits on. The call then sends an interface
 * token, rethrows any remote exception and reads a string reply, which AdInfo carries.
 */
package com.GALRIRO.VisualTAPSDK;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import java.io.IOException;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

class AdvertisingIdClient {

    static final class AdInfo {
        private final String advertisingId;

        AdInfo(String advertisingId) {
            this.advertisingId = advertisingId;
        }

        public String getId() {
            return advertisingId;
        }
    }

    // asks Google Play services for the advertising ID; it waits for the service, so not on the main thread
    static AdInfo getAdvertisingIdInfo(Context context) throws IOException, InterruptedException, RemoteException {
        // A one-slot array lets the anonymous callback write the binder. The latch's countDown and
        // await make that write visible to the waiting thread.
        final IBinder[] service = new IBinder[1];
        final CountDownLatch connected = new CountDownLatch(1);
        ServiceConnection connection = new ServiceConnection() {
            public void onServiceConnected(ComponentName name, IBinder binder) {
                service[0] = binder;
                connected.countDown();
            }

            // Disconnects are ignored, since the binder is used only within this one call.
            public void onServiceDisconnected(ComponentName name) {
            }
        };

        Intent intent = new Intent("com.google.android.gms.ads.identifier.service.START");
        intent.setPackage("com.google.android.gms");
        // A false result means nothing was bound, so it throws before the try and never unbinds a
        // connection that was not made.
        if (!context.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
            throw new IOException("Google Play services can't be bound");
        }
        try {
            // The timeout result is ignored, so a service that never connects shows up as the null
            // check below.
            connected.await(10, TimeUnit.SECONDS);
            if (service[0] == null) {
                throw new IOException("Google Play services handed over no advertising ID service");
            }
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            try {
                data.writeInterfaceToken("com.google.android.gms.ads.identifier.internal.IAdvertisingIdService");
                service[0].transact(1, data, reply, 0);
                // Rethrows an exception written by the remote side before the reply string is
                // read.
                reply.readException();
                return new AdInfo(reply.readString());
            } finally {
                reply.recycle();
                data.recycle();
            }
        } finally {
            // Unbinds on every exit path, after success, timeout or a failed transaction.
            context.unbindService(connection);
        }
    }
}
