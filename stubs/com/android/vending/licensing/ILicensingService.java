// Stand-in for the licensing service's binder interface, which is not available here. Only the
// in-process form is written: asInterface hands back the service that the binder holds.
package com.android.vending.licensing;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface ILicensingService extends IInterface {

    void checkLicense(long nonce, String packageName, ILicenseResultListener listener)
            throws RemoteException;

    abstract class Stub extends Binder implements ILicensingService {

        private static final String DESCRIPTOR = ILicensingService.class.getName();

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static ILicensingService asInterface(IBinder binder) {
            // A null binder throws here, whereas generated code returns null.
            return (ILicensingService) binder.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
