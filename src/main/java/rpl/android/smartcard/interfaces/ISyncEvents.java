/*
 * Finish and progress hooks, with progress arriving as ITaskProgress varargs.
 */
package rpl.android.smartcard.interfaces;

public interface ISyncEvents {
	void onPostExecute(IAsyncTaskResult result);
	void onProgressUpdate(ITaskProgress... progress);
}
