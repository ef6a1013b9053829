/*
 * Wraps one AsyncTask and forwards its three steps to the subclass hooks, each time fetching the
 * owner from a WeakReference and passing it as the first argument. Subclasses override the
 * owner-taking hooks and start the work through execute.
 */
package sdk.core.internal.util;

import android.os.AsyncTask;

import java.lang.ref.WeakReference;

/**
 * An AsyncTask that holds its owner weakly and hands it to each step. Once the owner is gone, the
 * remaining steps are skipped.
 */
public abstract class WeakAsyncTask<Owner, Params, Result> {

    private final WeakReference<Owner> ownerRef;
    /**
     * One inner task per instance; an AsyncTask runs only once, so each instance can be executed
     * only once.
     */
    private final Task task = new Task();

    public WeakAsyncTask(Owner owner) {
        ownerRef = new WeakReference<>(owner);
    }

    protected void onPreExecute(Owner owner) {
    }

    protected abstract Result doInBackground(Owner owner, Params... params);

    protected void onPostExecute(Owner owner, Result result) {
    }

    @SafeVarargs
    public final void execute(Params... params) {
        task.execute(params);
    }

    private class Task extends AsyncTask<Params, Void, Result> {

        @Override
        protected void onPreExecute() {
            Owner owner = ownerRef.get();
            if (owner != null) {
                WeakAsyncTask.this.onPreExecute(owner);
            }
        }

        @SafeVarargs
        @Override
        protected final Result doInBackground(Params... params) {
            Owner owner = ownerRef.get();
            // With the owner collected, this returns null, and onPostExecute then skips the hook
            // as well, so subclasses never see that null.
            return owner == null ? null : WeakAsyncTask.this.doInBackground(owner, params);
        }

        @Override
        protected void onPostExecute(Result result) {
            Owner owner = ownerRef.get();
            if (owner != null) {
                WeakAsyncTask.this.onPostExecute(owner, result);
            }
        }
    }
}
