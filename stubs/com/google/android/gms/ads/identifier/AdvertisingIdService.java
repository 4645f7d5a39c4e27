/*
 * Stand-in for Google Play services' advertising-ID service (a device service, not rebuilt here):
 * a Binder that answers transaction 1 of IAdvertisingIdService with the ID that its maker gives it.
 * The example and the tests hand it to Robolectric's bindService.
 */
package com.google.android.gms.ads.identifier;

import android.os.Binder;
import android.os.Parcel;
import android.os.RemoteException;

public class AdvertisingIdService extends Binder {

    private final String advertisingId;

    public AdvertisingIdService(String advertisingId) {
        this.advertisingId = advertisingId;
    }

    @Override
    protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        // Unlike the real service, this gives no limit-ad-tracking answer (transaction 2).
        if (code != 1) {
            return super.onTransact(code, data, reply, flags);
        }
        data.enforceInterface("com.google.android.gms.ads.identifier.internal.IAdvertisingIdService");
        reply.writeNoException();
        reply.writeString(advertisingId);
        return true;
    }
}
