package com.amazon.dcp.ota;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.util.Log;

import com.amazon.dcp.framework.Checks;
import com.amazon.dcp.framework.ServiceBinder;
import com.amazon.dcp.framework.ThreadHelpers;
import com.amazon.dcp.ota.OTASideloadException.ErrorType;
import com.amazon.dcp.provider.PendingUpdatesContract;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Provides control of the Over-the-Air (OTA) process of checking, downloading and staging updates.
 * Active updates can be monitored via a listener or queried with {@link #getActiveUpdates()}.
 * <p/><h1>Important:</h1>
 * It is important to call {@link #close()} on instances of this class once you are finished with
 * them so that the Android Service connection is maintained as briefly as possible.
 * <p/><h1>Blocking Calls</h1>
 * Methods in this class call out to a service running outside our process. The calls to such a
 * service could take an arbitrary amount of time, and can thus be blocking. Most of these methods
 * refuse to run on the main thread of your application.
 */
public class OTAController {

    private static final String TAG = OTAController.class.getName();

    /**
     * How long to wait, in seconds, for the OTA service to bind.
     */
    private static final int DEFAULT_BIND_TIMEOUT_SECONDS = 30;

    /**
     * A small exception to carry the stack trace of where we opened the service so that we can
     * inform developers of potential resource leaks.
     */
    private static class ServiceNotClosedException extends Exception {
        private static final long serialVersionUID = 1L;
        public ServiceNotClosedException() {
            super("Application did not close service connection that was opened here");
        }
    }

    private final Map<UpdateStatusListener, UpdateStatusContentObserver> mRegisteredUpdateStatusListeners = new ConcurrentHashMap<UpdateStatusListener, UpdateStatusContentObserver>();
    private final Map<SideloadListener, SideloadCallback> mRegisteredSideloadListeners = new ConcurrentHashMap<>();

    private final Handler mHandler = new Handler(Looper.getMainLooper());

    private ContentResolver mResolver;

    private ExecutorService mThreadQueue = Executors.newSingleThreadExecutor();

    private ServiceBinder mBinder;
    private Context mContext;

    private IOTAControlService mService;
    private ServiceNotClosedException mOpenedTrace;

    /**
     * The default constructor.
     *
     * @param context The context used to reach the OTA service.
     */
    public OTAController(final Context context) {
        mContext = context;
        mResolver = mContext.getContentResolver();
        mBinder = new ServiceBinder(mContext, new Intent("com.amazon.dcp.ota.action.CONTROLLER"),
                Context.BIND_AUTO_CREATE);
    }

    /**
     * Good citizens call close(), but it is sometimes an easy oversight. If close() was not
     * called, log a warning with the location where the service was opened and close it here.
     */
    @Override
    protected void finalize() {
        try {
            super.finalize();
            if(mOpenedTrace != null) {
                Log.w(TAG, "Releasing service connection in finalizer. Please ensure that you "
                        + "explicitly call close() on your OTAController", mOpenedTrace);
                close();
            }
        } catch(final Throwable t) {
            Log.e(TAG, "Finalizer threw", t);
        }
    }

    /**
     * Perform an update check through the OTA service.
     *
     * @param reason the reason for this update check. May not be <tt>null</tt>.
     * @param updateTypes The types of updates to check. If none are passed, App and OS are used.
     *
     * @return A list of update manifests returned by the service for this check.
     *
     * @throws OTAUnavailableException if the OTA service is not currently available or connected.
     * @throws IllegalArgumentException if <tt>reason</tt> is <tt>null</tt> or <tt>Unknown</tt>,
     * or if an update type is <tt>null</tt> or <tt>Unknown</tt>
     *
     * @see #getActiveUpdates()
     */
    public List<UpdateManifest> checkForUpdates(final UpdateCheckReason reason,
                                                final UpdateType ...updateTypes)
                                                        throws OTAUnavailableException {
        Checks.checkNotNull(reason, IllegalArgumentException.class,
                            "Null reason is not permitted");
        Checks.checkNotEquals(UpdateCheckReason.Unknown, reason, IllegalArgumentException.class,
                            "Invalid Reason: %s", reason);

        List<UpdateType> updateList = new ArrayList<UpdateType>(Arrays.asList(updateTypes));
        if(updateList.isEmpty()) {
            updateList.add(UpdateType.App);
            updateList.add(UpdateType.OS);
        }

        for (UpdateType updateType: updateList) {

            Checks.checkNotNull(updateType, IllegalArgumentException.class,
                                "Null Update Type is not permitted");
            Checks.checkNotEquals(UpdateType.Unknown, updateType, IllegalArgumentException.class,
                                    "Invalid Update Type: %s", updateType);
        }

        ensureNotRunningOnMainThread();
        ensureServiceConnected();

        try {
            return mService.checkForUpdates(reason, updateList);
        } catch(final RemoteException e) {
            throw new OTAUnavailableException(e);
        }
    }

    /**
     * @return the last time that a check for updates was performed, or <tt>null</tt> if the
     * service reports no such time. Invoking this method can generate IPC calls synchronously,
     * meaning it can block arbitrarily. Therefore, do not invoke this method on the main thread.
     *
     * @throws OTAUnavailableException when the service is unavailable
     */
    public Date getLastCheckDate() throws OTAUnavailableException {
        ensureNotRunningOnMainThread();
        ensureServiceConnected();

        try {
            final long lastCheckTime =  mService.getLastCheckTimeInMillis();
            return (lastCheckTime <= 0) ? null : new Date(lastCheckTime);
        } catch(final RemoteException e) {
            throw new OTAUnavailableException(e);
        }
    }

    /**
     * @return the last time that an OS update was installed or <tt>null</tt> if the service
     * reports no such time. Invoking this method can generate IPC calls synchronously, meaning it
     * can block arbitrarily. Therefore, do not invoke this method on the main thread.
     *
     * @throws OTAUnavailableException when the service is unavailable
     */
    public Date getLastOSInstallationDate() throws OTAUnavailableException {
        ensureNotRunningOnMainThread();
        ensureServiceConnected();

        try {
            final long time = mService.getLastOSInstallationTime();
            return (time <= 0) ? null : new Date(time);
        } catch(final RemoteException e) {
            throw new OTAUnavailableException(e);
        }
    }

    /**
     * @return the last time that the given app was installed or <tt>null</tt> if the service
     * reports no such time. Invoking this method can generate IPC calls synchronously, meaning it
     * can block arbitrarily. Therefore, do not invoke this method on the main thread.
     *
     * @param packageName The package name of an App for which the last installation time is
     * required.
     * @throws OTAUnavailableException when the service is unavailable
     */
    Date getLastInstallationDate(final String packageName)
            throws OTAUnavailableException {
        ensureNotRunningOnMainThread();
        ensureServiceConnected();

        try {
            final long time = mService.getLastInstallationTime(packageName);
            return (time <= 0) ? null : new Date(time);
        } catch(final RemoteException e) {
            throw new OTAUnavailableException(e);
        }
    }

    /**
     * Queries the OTA service for the currently active update manifests. This method will block
     * for as long as it takes to perform an IPC call and may not be called on the main thread.
     *
     * @return the current set of active updates.
     *
     * @throws OTAUnavailableException when the service is unavailable
     */
    public List<UpdateManifest> getActiveUpdates() throws OTAUnavailableException {
        ensureNotRunningOnMainThread();
        ensureServiceConnected();

        try {
            return mService.getActiveUpdates();
        } catch(final RemoteException e) {
            throw new OTAUnavailableException(e);
        }
    }

    /**
     * Get the next scheduled time when an update check is to be performed. Invoking this
     * method can generate IPC calls synchronously, meaning it can block arbitrarily. Therefore, do
     * not invoke this method on the main thread.
     *
     * @return The time in milliseconds since the epoch when a check is due to be performed.
     * @throws OTAUnavailableException when the service is unavailable
     */
    public long getNextCheckTimeInMillis() throws OTAUnavailableException {
        ensureNotRunningOnMainThread();
        ensureServiceConnected();

        try {
            return mService.getNextCheckTimeInMillis();
        } catch(final RemoteException e) {
            throw new OTAUnavailableException(e);
        }
    }

    /**
     * Wraps the given updates in a new manifest and hands it to the service via
     * {@link #processManifest(UpdateManifest)}.
     *
     * @param updates The updates you wish to process.
     * @return the manifest returned by the service.
     *
     * @throws OTAUnavailableException when the service is unavailable
     */
    UpdateManifest processUpdates(final Update ...updates) throws OTAUnavailableException {

        UpdateManifest manifest = new UpdateManifest();
        manifest.addUpdates(updates);
        return processManifest(manifest);
    }

    /**
     * Hands an already-constructed manifest to the service for processing.
     *
     * @param manifest The manifest you wish to process.
     *
     * @return the manifest returned by the service.
     *
     * @throws OTAUnavailableException when the service is unavailable
     */
    UpdateManifest processManifest(final UpdateManifest manifest)
            throws OTAUnavailableException {
        ensureNotRunningOnMainThread();
        ensureServiceConnected();

        try {
            return mService.processManifest(manifest);

        } catch(final RemoteException e) {
            throw new OTAUnavailableException(e);
        }
    }

    /**
     * Register a status listener with this controller for a particular {@link UpdateManifest}. Use
     * this to be notified when the state of the associated update changes.
     *
     * @param manifest A manifest that has been persisted to the database.
     * @param listener Your listener implementation that will receive callbacks from the
     * controller.
     *
     * @throws IllegalArgumentException if manifest is null
     * @throws IllegalArgumentException if listener is null
     * @throws IllegalArgumentException if manifest is not persisted (in the database)
     * @throws IllegalStateException if this controller has already been closed
     * @throws IllegalStateException if the listener is already registered
     * @throws SecurityException if caller does not have permission to query pending updates
     */
    public void registerUpdateStatusListener(final UpdateManifest manifest,
            final UpdateStatusListener listener) {
        ensureHasPermission("com.amazon.dcp.ota.permission.QUERY_PENDING_UPDATES");
        ensureNotRunningOnMainThread();
        ensureNotClosed();
        Checks.checkNotNull(manifest, IllegalArgumentException.class,
                            "A null manifest is not permitted");
        Checks.checkTrue(manifest.isPersisted(), IllegalArgumentException.class,
               "Manifest must be persisted to the database before registering a status listener");
        Checks.checkNotNull(listener, IllegalArgumentException.class,
                            "A null listener is not permitted");
        Checks.checkFalse(mRegisteredUpdateStatusListeners.containsKey(listener),
               IllegalStateException.class,
               "Attempted to register the same listener to more than one manifest");
        mRegisteredUpdateStatusListeners.put(listener,
                new UpdateStatusContentObserver(manifest, listener));
    }

    /**
     * Remove your status listener from this controller.
     *
     * @param listener The listener you wish to remove
     */
    public void unregisterStatusListener(final UpdateStatusListener listener) {
        ensureNotClosed();
        final UpdateStatusContentObserver observer = mRegisteredUpdateStatusListeners.get(listener);
        Checks.checkNotNull(observer, IllegalStateException.class,
                           "Attempted to unregister a listener that was never registered");
        observer.shutdown();
        mRegisteredUpdateStatusListeners.remove(listener);
    }

    /**
     * Query the system to see if there are any reasons not to install the given
     * {@link UpdateManifest}.
     *
     * @param manifest The manifest you would like to know about.
     * @return the reasons why not to install the given manifest.
     *
     * @throws IllegalArgumentException if manifest is null
     * @throws OTAUnavailableException if the service became unavailable
     */
    public List<OTAInstallWaitReason> getReasonsNotToInstallUpdates(final UpdateManifest manifest)
            throws OTAUnavailableException {
        ensureServiceConnected();
        Checks.checkNotNull(manifest, IllegalArgumentException.class,
                           "A null manifest is not permitted");
        try {
            return mService.getReasonsNotToInstallUpdates(manifest);
        } catch(final RemoteException e) {
            throw new OTAUnavailableException(e);
        }
    }

    /**
     * Ask the service to start installing the given manifest.
     *
     * @param manifest the manifest you would like to install
     *
     * @throws IllegalArgumentException if manifest is null
     * @throws OTAUnavailableException if the service became unavailable
     */
    public void startInstallUpdates(final UpdateManifest manifest)
            throws OTAUnavailableException {
        ensureServiceConnected();
        Checks.checkNotNull(manifest, IllegalArgumentException.class,
                "A null manifest is not permitted");
        try {
            mService.startInstallUpdates(manifest);
        } catch(final RemoteException e) {
            throw new OTAUnavailableException(e);
        }
    }

    /**
     * Cancel the provided updates.
     *
     * @param manifest The manifest containing the updates you which to cancel
     * @return <tt>true</tt> if the service reports that the updates were cancelled. The state of
     * the updates can be checked later through {@link #getActiveUpdates()}.
     *
     * @throws OTAUnavailableException when the service is unavailable
     */
    public boolean cancelUpdates(final UpdateManifest manifest) throws OTAUnavailableException {
        ensureNotRunningOnMainThread();
        ensureServiceConnected();

        try {
            return mService.cancelUpdates(manifest);
        } catch(final RemoteException e) {
            throw new OTAUnavailableException(e);
        }
    }

    /**
     * Registers a sideload listener with the OTA service.
     *
     * @param listener The listener implementation
     * @throws IllegalArgumentException if listener is null
     * @throws OTAUnavailableException when the service is unavailable
     */
    public void registerSideloadListener(final SideloadListener listener)
            throws OTAUnavailableException {
        ensureServiceConnected();
        Checks.checkNotNull(listener, IllegalArgumentException.class,
                           "listener may not be null");
        try {
            final SideloadCallback callback = new SideloadCallback(listener);
            mService.registerSideloadCallback(callback);
            mRegisteredSideloadListeners.put(listener, callback);
        } catch(final RemoteException e) {
            throw new OTAUnavailableException(e);
        }
    }

    /**
     * Stops forwarding sideload events to the given listener.
     *
     * @param listener The listener to remove.
     * @throws IllegalStateException if this controller has already been closed, or the listener
     * was never registered.
     * @throws OTAUnavailableException when the service is unavailable
     */
    public void unregisterSideloadListener(final SideloadListener listener)
            throws OTAUnavailableException {
        ensureNotClosed();
        final SideloadCallback callback = mRegisteredSideloadListeners.get(listener);
        Checks.checkNotNull(callback, IllegalStateException.class,
                            "Attempted to unregister a listener that was never registered");
        callback.shutdown();
        mRegisteredSideloadListeners.remove(listener);
    }

    /**
     * Asks the service to validate that the given sideload can be installed.
     *
     * @param sideload A sideload instance, as provided by a SideloadListener implementation
     *
     * @throws OTASideloadExceptionNotEnoughDiskSpace if there is not enough disk space on the
     * device to install this sideload.
     * @throws OTASideloadExceptionLowBatt if the device battery is too low to install the
     * sideload.
     * @throws OTASideloadExceptionUnrecoverable if some other error occurs validating the
     * sideload.
     * @throws IllegalArgumentException if the provided sideload is null
     * @throws OTAUnavailableException when the service is unavailable
     */
    public void ensureSideloadCanBeInstalled(final Sideload sideload)
            throws OTAUnavailableException, OTASideloadException {
        ensureNotRunningOnMainThread();
        ensureServiceConnected();

        Checks.checkNotNull(sideload, IllegalArgumentException.class,
                           "sideload may not be null");
        try {
            throwExceptionOnError(ErrorType.fromValue(mService.ensureSideloadCanBeInstalled(sideload)));
        } catch(final RemoteException e) {
            throw new OTAUnavailableException(e);
        }
    }

    /**
     * Asks the service to install the given sideload.
     *
     * @param sideload A sideload instance, as provided by a SideloadListener implementation
     *
     * @throws OTASideloadExceptionNotEnoughDiskSpace if there is not enough disk space on the
     * device to install this sideload.
     * @throws OTASideloadExceptionLowBatt if the device battery is too low to install the
     * sideload.
     * @throws OTASideloadExceptionUnrecoverable if some other error occurs installing the
     * sideload.
     * @throws IllegalArgumentException if the provided sideload is null
     * @throws OTAUnavailableException when the service is unavailable
     */
    public void installSideload(final Sideload sideload)
            throws OTAUnavailableException, OTASideloadException {
        ensureNotRunningOnMainThread();
        ensureServiceConnected();

        Checks.checkNotNull(sideload, IllegalArgumentException.class,
                            "sideload may not be null");
        try {
            throwExceptionOnError(ErrorType.fromValue(mService.installSideload(sideload)));
        } catch(final RemoteException e) {
            throw new OTAUnavailableException(e);
        }
    }

    /**
     * Unpack the given {@link ErrorType} into a corresponding exception and throw it if necessary.
     *
     * @param errorType the error type to inspect.
     * @throws OTASideloadException if the error type is not {@link ErrorType#None}
     */
    private void throwExceptionOnError(final ErrorType errorType)
            throws OTASideloadException {

        switch(errorType) {
            case LowBatt: throw new OTASideloadExceptionLowBatt();
            case NotEnoughDiskSpace:
                throw new OTASideloadExceptionNotEnoughDiskSpace();
            case FileNotFound:
            case InvalidFile:
            case InvalidSignature:
            case Downgrade:
            case Unknown:
                throw new OTASideloadExceptionUnrecoverable(errorType);
            case None:
                return;
            default:
                throw new IllegalStateException(String.format("Invalid Error Type: %s", errorType));
        }
    }

    /**
     * Close down any resources allocated by your controller. This method MUST be called on all
     * controllers before the application exits. Failure to do so can be a severe resource leak.
     */
    public void close() {
        if(!isClosed()) {
            mThreadQueue.shutdownNow();
            for(final Map.Entry<UpdateStatusListener, UpdateStatusContentObserver> entry :
                mRegisteredUpdateStatusListeners.entrySet()) {
                entry.getValue().shutdown();
            }
            mRegisteredUpdateStatusListeners.clear();
            for(final SideloadCallback callback : mRegisteredSideloadListeners.values()) {
                callback.shutdown();
            }
            mRegisteredSideloadListeners.clear();
            mBinder.unbind();
            mOpenedTrace = null;
        }
    }

    /** @return <tt>true</tt> if this controller has already been closed. */
    public boolean isClosed() {
        return mThreadQueue.isShutdown();
    }

    /**
     * Get the service if the caller is allowed.
     *
     * @throws OTAUnavailableException if the service didn't bind
     */
    private void ensureServiceConnected() throws OTAUnavailableException {
        ensureHasPermission("com.amazon.dcp.ota.permission.CONTROLLER");
        ensureNotClosed();

        if(mOpenedTrace == null) {

            try {
                mService =
                        IOTAControlService.Stub.asInterface((IBinder) mBinder.bind(DEFAULT_BIND_TIMEOUT_SECONDS,
                                TimeUnit.SECONDS));

                Checks.checkNotNull(mService, OTAUnavailableException.class,
                               "Failed to bind to the OTA service");
                mOpenedTrace = new ServiceNotClosedException();

            } catch(final InterruptedException e) {
                throw new OTAUnavailableException(e);
            } catch(final TimeoutException e) {
                throw new OTAUnavailableException(e);
            }
        }
    }

    /**
     * Ensure that the caller has a particular permission.
     * @param permName String that contains the name of the permission you are interested in.
     * @throws SecurityException if the permission is not granted.
     */
    private void ensureHasPermission(final String permName) {
        Checks.checkEquals(PackageManager.PERMISSION_GRANTED, checkPermission(permName),
                SecurityException.class, "Missing required permission: " + permName);

    }

    /**
     * Call checkPermission on the package manager for this context's package.
     * @param permName String that contains the name of the permission you are interested in.
     * @return the permission evaluation result
     */
    private int checkPermission(final String permName) {
        return mContext.getPackageManager().checkPermission(permName, mContext.getPackageName());
    }

    /**
     * Convenience method to ensure that we aren't accidentally running our potentially lengthy
     * blocking calls on the main thread.
     */
    private void ensureNotRunningOnMainThread() {
        Checks.checkFalse(ThreadHelpers.isRunningOnMainThread(), IllegalStateException.class,
                            "Cannot call this method on the main thread.");
    }

    /**
     * Check to make sure that we haven't already been closed.
     */
    private void ensureNotClosed() {
        Checks.checkFalse(isClosed(), IllegalStateException.class,
                             "Cannot reuse this object once it's been closed");
    }

    /**
     * Watches the updates of one manifest and reports overall state and download progress changes
     * to the listener on the main thread. Repeated reports of an unchanged status are suppressed.
     * Listening stops once the manifest reaches a terminal state or {@link #shutdown()} is called.
     */
    private class UpdateStatusContentObserver extends ContentObserver {

        private final Object[] mLocker = new Object[0];
        private final UpdateManifest mManifest;
        private final Cursor mUpdateCursor;
        private final UpdateStatusListener mListener;
        private float mLastReportedDownloadProgress = -1f;
        private UpdateState mLastReportedManifestState = UpdateState.Unknown;

        public UpdateStatusContentObserver(final UpdateManifest manifest,
                final UpdateStatusListener listener) {
            super(mHandler);
            mManifest = manifest;
            mListener = listener;
            mUpdateCursor = mResolver.query(PendingUpdatesContract.Updates.CONTENT_URI,
                new String[]{
                    "DownloadProgress",
                    "State",
                    "FailureReason"},
                "ManifestID = ?",
                new String[] { String.valueOf(manifest.getId())},
                null);
            mUpdateCursor.registerContentObserver(this);

            /*
             * Check for a pre-existing state of the updates. This makes the client's job easier
             * since they can unconditionally register their listeners on new manifests.
             */
            onChange(true);
        }

        @Override
        public void onChange(final boolean selfChange) {
            try {
                mThreadQueue.execute(new Runnable() {
                    @Override
                    public void run() {
                        onChangeImpl();
                    }
                });
            } catch(RejectedExecutionException e) {
                shutdown();
                if(!mThreadQueue.isShutdown()) {
                    throw e;
                }
            }
        }

        @edu.umd.cs.findbugs.annotations.SuppressWarnings("FE_FLOATING_POINT_EQUALITY")
        private void onChangeImpl() {

            final UpdateState manifestState;


            float totalProgress = 0;
            int updateCount = 0;
            OTAFailure failureReason = OTAFailure.None;

            final Set<UpdateState> foundStates = new HashSet<UpdateState>();

            /*
             * Collect the states of all updates into a set so an overall state can be computed.
             */
            synchronized(mLocker) {

                /*
                 * A change may still be processed after shutdown, so do not touch a closed cursor.
                 */
                if(mUpdateCursor.isClosed()) {
                    return;
                }
                // Refresh the cursor with the current contents of the updates table.
                mUpdateCursor.requery();

                for (mUpdateCursor.moveToFirst(); ! mUpdateCursor.isAfterLast(); mUpdateCursor.moveToNext()) {

                    foundStates.add(UpdateState.fromValue(getInt("State")));
                    final OTAFailure foundFailure = OTAFailure.fromValue(getInt("FailureReason"));
                    if(foundFailure != OTAFailure.None) {
                        failureReason = foundFailure;
                    }
                    totalProgress += getFloat("DownloadProgress");
                }
                updateCount = mUpdateCursor.getCount();
            }

            manifestState = UpdateState.fromCollection(foundStates);
            final OTAFailure failureToReport = failureReason;
            final float downloadProgress = (updateCount > 0) ? totalProgress / updateCount : 0;

            /*
             * Only notify the listener when the progress or the overall state has changed.
             */
            if(downloadProgress != mLastReportedDownloadProgress
                                    || manifestState != mLastReportedManifestState) {

                mHandler.post(new Runnable() {

                    @Override
                    public void run() {
                        mListener.onStatusUpdate(new UpdateStatusListener.Status(
                                mManifest, manifestState, failureToReport, downloadProgress));
                    }
                });
                mLastReportedDownloadProgress = downloadProgress;
                mLastReportedManifestState = manifestState;
            }

            /*
             * Stop listening once the manifest has reached a terminal state.
             */
            if(UpdateState.Failed == manifestState || UpdateState.Deduped == manifestState
                || UpdateState.Complete == manifestState) {
                shutdown();
            }
        }

        /**
         * Necessary to break circular references between observer and cursor.
         */
        public void shutdown() {
            synchronized(mLocker) {
                if(! mUpdateCursor.isClosed()) {
                    mUpdateCursor.unregisterContentObserver(this);
                    mUpdateCursor.close();
                }
            }
        }

        private int getInt(final String columnName) {
            return mUpdateCursor.getInt(mUpdateCursor.getColumnIndex(columnName));
        }

        private float getFloat(final String columnName) {
            return mUpdateCursor.getFloat(mUpdateCursor.getColumnIndex(columnName));
        }
    }

    /** Forwards callback events from the service to the SideloadListener. */
    private class SideloadCallback extends ISideloadCallback.Stub {

        private final AtomicBoolean mIsActive = new AtomicBoolean(true);
        private final SideloadListener mListener;

        public SideloadCallback(final SideloadListener listener) {
            mListener = listener;
        }

        private void shutdown() {
            mIsActive.set(false);
        }

        @Override
        public void onSideloadFound(final Sideload sideload) throws RemoteException {
            if(mIsActive.get()) {
                mListener.onSideloadFound(sideload);
            }
        }

        @Override
        public void onSideloadLost() throws RemoteException {
            if(mIsActive.get()) {
                mListener.onSideloadLost();
            }
        }
    }

    /**
     * This is handed back through callbacks to convey the status of a manifest.
     */
    public interface UpdateStatusListener {

        /**
         * Notify information about the state changes which might be of interest. You should avoid
         * blocking in this method since it is run on the main thread.
         *
         * @param status The information object with information about the update set.
         */
        public void onStatusUpdate(Status status);

        /**
         * Containing class to make it easy to pass information about an update set to a listener.
         */
        public static final class Status {

            private final UpdateManifest mManifest;
            private final UpdateState mState;
            private final OTAFailure mFailure;
            private final float mDownloadProgress;

            /**
             * @param manifest The manifest associated with the current state
             * @param state The overall state of the updates in the manifest.
             * @param failure The OTAFailure error code associated with the current state.
             * @param downloadProgress the average download progress of the updates in the
             * manifest.
             */
            private Status(final UpdateManifest manifest, final UpdateState state,
                          final OTAFailure failure, final float downloadProgress) {
                super();
                mManifest = manifest;
                mState = state;
                mFailure = failure;
                mDownloadProgress = downloadProgress;
            }

            /**
              @return the manifest associated with this status message.
              */
            public UpdateManifest getManifest() {
                return mManifest;
            }

            /**
             * @return the UpdateState aggregated across the set of updates within the manifest.
             */
            public UpdateState getState() {
                return mState;
            }

            /**
             * @return the average of the download progress values of the updates in the
             * manifest.
             */
            public float getDownloadProgress() {
                return mDownloadProgress;
            }

            /**
             * @return the {@link OTAFailure} reported by the updates in the manifest, or
             * {@link OTAFailure#None} if none reported a failure.
             */
            public OTAFailure getFailure() {
                return mFailure;
            }
        }
    }

    /**
     * Implementation of callback to notify the caller of sideload events.
     */
    public interface SideloadListener {

        /**
         * Notify the implementer that a new sideload is known about.
         * @param sideload The new sideload that has appeared on the system
         */
        public void onSideloadFound(Sideload sideload);

        /**
         * Notify the implementer that the sideload they have been notified about has now
         * disappeared.
         */
        public void onSideloadLost();
    }
}
