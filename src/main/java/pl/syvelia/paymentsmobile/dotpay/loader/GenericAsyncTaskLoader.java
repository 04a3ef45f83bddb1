package pl.syvelia.paymentsmobile.dotpay.loader;

import android.content.Context;

/**
 * Caches the last result in mResult so a restarted loader can redeliver it without reloading.
 */
public abstract class GenericAsyncTaskLoader<D, E> extends android.support.v4.content.AsyncTaskLoader<AsyncResult<D, E>> {

    protected AsyncResult<D, E> mResult;


    public GenericAsyncTaskLoader(Context context) {
        super(context);
    }


    @Override
    public void deliverResult(AsyncResult<D, E> data) {
        // A late result after reset is released but still stored and, if started, delivered.
        if (isReset()) {
            // A result came in after the loader was reset.  We
            // don't need the result.
            if (data != null) {
                onReleaseResources(data);
            }
        }
        mResult = data;

        if (isStarted()) {
            // If the Loader is currently started, we can immediately
            // deliver its results.
            super.deliverResult(data);
        }

        // Resources are released right after delivery, so consumers must not rely on them
        // afterwards; with the default no-op release this has no effect.
        if (data != null) {
            onReleaseResources(data);
        }
    }

    @Override
    public void onCanceled(AsyncResult<D, E> result) {
        super.onCanceled(result);
        onReleaseResources(result);
    }

    protected void onReleaseResources(AsyncResult<D, E> result) {
        //nothing to do.
    }

    @Override
    protected void onReset() {
        super.onReset();
        // Ensure the loader is stopped
        onStopLoading();

        if (mResult != null) {
            onReleaseResources(mResult);
            mResult = null;
        }
    }

    @Override
    protected void onStartLoading() {
        // Hands the cached result over at once, then reloads only if content changed or nothing is
        // cached.
        if (mResult != null) {
            deliverResult(mResult);
        }
        // If the data has changed since the last time it was loaded
        // or is not currently available, start a load.
        if (takeContentChanged() || mResult == null) {
            forceLoad();
        }
    }

    @Override
    protected void onStopLoading() {
        // Attempt to cancel the current load task if possible.
        cancelLoad();
    }
}
