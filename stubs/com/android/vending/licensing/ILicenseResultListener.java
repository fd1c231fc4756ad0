// Stand-in for the licensing service's result callback interface, which is not available here.
package com.android.vending.licensing;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface ILicenseResultListener extends IInterface {

    void verifyLicense(int responseCode, String signedData, String signature) throws RemoteException;

    /**
     * Unlike the AIDL-generated Stub, no descriptor is attached here.
     */
    abstract class Stub extends Binder implements ILicenseResultListener {

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
