package photo.editor.square.art.lib.common;

import android.os.AsyncTask;

/**
 * The editor's background task: doInBackground runs off the main thread, onPreExecute and
 * onPostExecute on it. Started with execute, stopped with cancel (then isCancelled is true and
 * onCancelled runs instead of onPostExecute).
 */
public abstract class BaseAsyncTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {
}
