// Stand-in for the licensing library's checker callback, which is not available here: only the
// members that LicenseForwarder names.
package com.android.vending.licensing;

public interface LicenseCheckerCallback {

    /**
     * Unlike the library's enum, this one has no constants.
     */
    enum ApplicationErrorCode {
    }

    void applicationError(ApplicationErrorCode errorCode);

    void licenseUpdate(boolean updateAvailable);
}
