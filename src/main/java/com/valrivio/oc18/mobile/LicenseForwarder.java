package com.valrivio.oc18.mobile;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.android.vending.licensing.ILicenseResultListener;
import com.android.vending.licensing.ILicensingService;
import com.android.vending.licensing.LicenseCheckerCallback;

import java.security.SecureRandom;

/**
 * Forwards licensing service results to Unity without verifying them; Unity receives the raw
 * response code, signed data and signature.
 */
public class LicenseForwarder extends Plugin implements ServiceConnection, LicenseCheckerCallback {

    private static final String TAG = "LicenseForwarder";
    private static final String KEY_FACTORY_ALGORITHM = "RSA";
    /**
     * A check with no response within 20 seconds reports "error;timeout".
     */
    private static final int TIMEOUT_MS = 20000;

    private static final SecureRandom RANDOM = new SecureRandom();

    private ILicensingService mService;
    private int mNonce = 0;
    private Context mContext = null;
    private String mPackageName = "";
    private String mVersionCode = "";

    private Handler mHandler;

    public LicenseForwarder() {

        // Results and timeouts run on this background thread, not the UI thread.
        HandlerThread thread = new HandlerThread("background thread");
        thread.start();
        mHandler = new Handler(thread.getLooper());
    }

    @Override
    public String GetUnityObjectName() {
        return "LicensePluginManager";
    }

    public void Init(String packageName) {

        mContext = AndroidPlugin.CurrentActivity.getApplicationContext();
        mPackageName = packageName;
        // The real package name replaces the argument, so the check always targets this app.
        mPackageName = mContext.getPackageName();

        mVersionCode = getVersionCode(mContext, mPackageName);

        // The version code is empty if the package could not be found.
        UnitySendMessage("init;" + mVersionCode);
    }

    /**
     * The nonce comes from Unity; a non-numeric string throws NumberFormatException.
     */
    public synchronized void CheckLicense(final String nonceString) {

        mNonce = Integer.parseInt(nonceString);

        // The first check binds and runs from onServiceConnected; later checks reuse the bound
        // service.
        if(mService == null) {
            logInfo(TAG, "Binding to licensing service.");
            try {
                boolean bindResult = mContext.bindService(
                        new Intent(ILicensingService.class.getName()).setPackage("com.android.vending"),
                        this, // ServiceConnection.
                        Context.BIND_AUTO_CREATE);

                if (!bindResult) {
                    Log.e(TAG, "Could not bind to service.");
                    handleServiceInternalError();
                }
            } catch (SecurityException e) {
            }
        }
        else {
            runChecks();
        }
    }

    /**
     * Sends the license check request to the bound licensing service.
     */
    private void runChecks() {
        try {
            logInfo(TAG, "Calling checkLicense ");
            // Each call creates a new listener, which starts its own timeout.
            mService.checkLicense(mNonce, mPackageName, new ResultListener());
        }

        // If the service has died don't try to do anything else
        catch (RemoteException e) {
            Log.w(TAG, "RemoteException in checkLicense call.", e);
            handleServiceInternalError();
        }
    }

    private synchronized void finishCheck() {
        cleanupService();
    }

    // Result methods
    @Override
    public void applicationError(LicenseCheckerCallback.ApplicationErrorCode errorCode) {
    }

    @Override
    public void licenseUpdate(boolean updateAvailable) {
    }

    /**
     * Called when the licensing service has been bound.
     * This method is part of the {@link ServiceConnection} interface.
     */
    @Override
    public synchronized void onServiceConnected(ComponentName name, IBinder service) {
        mService = ILicensingService.Stub.asInterface(service);
        runChecks();
    }

    /**
     * Called when the connection to the licensing service is lost.
     * This method is part of the {@link ServiceConnection} interface.
     */
    @Override
    public synchronized void onServiceDisconnected(ComponentName name) {
        logWarning(TAG, "Service unexpectedly disconnected.");
        // The next CheckLicense will bind again.
        mService = null;
    }

    private synchronized void handleServiceInternalError() {

        cleanupService();
        UnitySendMessage("error;internal");
    }

    private synchronized void handleTimeoutError() {
        UnitySendMessage("error;timeout");
    }

    /**
     * Callers hold the monitor; unbinding happens only while a service is held.
     */
    private void cleanupService() {
        if (mService != null) {
            try {
                mContext.unbindService(this);
            } catch (IllegalArgumentException e) {
                logError(TAG, "Unable to unbind from licensing service (already unbound)");
            }
            mService = null;
        }
    }

    /**
     * Unbinds from the licensing service and stops the background handler thread.
     */
    public synchronized void onDestroy() {
        // Make sure the service is unbound; cleanupService handles an already unbound service.
        cleanupService();
        // The call to quit() will cause the message loop to terminate.
        mHandler.getLooper().quit();
    }

    private int generateNonce() {

        return RANDOM.nextInt();
    }

    private static String getVersionCode(final Context context, String packageName) {
        try {
            return String.valueOf(context.getPackageManager().getPackageInfo(packageName, 0).versionCode);
        } catch (PackageManager.NameNotFoundException e) {
            logError(TAG, "Package not found. could not get version code.");
        }
        return "";
    }

    /**
     * Receives the licensing service's result and forwards it to Unity on the handler thread.
     */
    private class ResultListener extends ILicenseResultListener.Stub {

        private Runnable mOnTimeout = new Runnable() {
            public void run() {
                logInfo(TAG, "Check timed out.");
                handleTimeoutError();
            }
        };

        public ResultListener() {
            startTimeout();
        }


        // Runs in IPC thread pool. Post the result to the handler thread.
        @Override
        public void verifyLicense(final int responseCode, final String signedData, final String signature) {
            mHandler.post(new Runnable() {
                public void run() {
                    // Clear the timeout first so it doesn't fire after the response.
                    clearTimeout();
                    // Fields are joined with ';', so signedData containing ';' splits into extra
                    // fields on the Unity side.
                    UnitySendMessage("data;" + responseCode + ";" + signedData + ";" + signature);
                }
            });
        }

        private void startTimeout() {
            logInfo(TAG, "Start monitoring timeout.");
            mHandler.postDelayed(mOnTimeout, TIMEOUT_MS);
        }

        private void clearTimeout() {
            logInfo(TAG, "Clearing timeout.");
            mHandler.removeCallbacks(mOnTimeout);
        }
    }



}
