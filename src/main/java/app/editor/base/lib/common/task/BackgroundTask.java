package app.editor.base.lib.common.task;

import android.os.AsyncTask;

/**
 * Background task of the sticker grid's thumbnail loads: doInBackground runs off the main thread,
 * onPostExecute on it; cancel stops a load whose cell was reused, and isCancelled tells so.
 */
public abstract class BackgroundTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {
}
