// Stand-in for the licensing service, which is not available here. It has no key and always
// refuses: every check is answered with response code 1 (not licensed), signed data made of that
// code, the nonce and the package name it was given, and an empty signature.
package com.android.vending.licensing;

import android.os.RemoteException;

public class RefusingLicensingService extends ILicensingService.Stub {

    public static final int NOT_LICENSED = 1;

    @Override
    public void checkLicense(long nonce, String packageName, ILicenseResultListener listener)
            throws RemoteException {
        listener.verifyLicense(NOT_LICENSED, NOT_LICENSED + "|" + nonce + "|" + packageName, "");
    }
}
