/*
 * Connects to the ISO-DEP card found in the NFC intent, resets it, reads its CPLC and returns the
 * card's serial number and ATR in an InitCardTaskResult. The card work runs in doInBackground on a
 * worker thread. Progress messages and the final result are delivered on the UI thread and passed
 * straight to the IInitCardTaskEvents listener. An exception raised during the card steps comes
 * back as a SmartCardException inside the result instead of being thrown.
 */
package rpl.android.smartcard.api.async;

import android.content.Intent;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.IsoDep;
import android.os.AsyncTask;

import rpl.android.smartcard.api.obj.AsyncTaskResult;
import rpl.android.smartcard.api.obj.InitCardTaskParams;
import rpl.android.smartcard.api.obj.InitCardTaskResult;
import rpl.android.smartcard.api.obj.TaskProgress;
import rpl.android.smartcard.communication.api.CardData;
import rpl.android.smartcard.communication.api.SmartCardException;
import rpl.android.smartcard.communication.commandhandler.SmartCardHandler;

/**
 * Performs smart card initialisation and gathers metadata (serial no etc)
 */
public class InitCardTask extends AsyncTask<InitCardTaskParams, TaskProgress, AsyncTaskResult<InitCardTaskResult>>
{
    /**
     * Receives the progress and completion callbacks; both callbacks dereference it, so a null
     * listener fails on the UI thread.
     */
    private IInitCardTaskEvents events = null;

    public InitCardTask(IInitCardTaskEvents e)
    {
        events = e;
    }

    @Override
    protected AsyncTaskResult<InitCardTaskResult> doInBackground(InitCardTaskParams... params)
    {
        InitCardTaskResult res = new InitCardTaskResult();

        Intent intent = params[0].intent;
        // Only the first parameter is used, and this lookup sits outside the try block, so an
        // empty params array or a null intent throws out of the task instead of becoming an error
        // result.
        IsoDep iso = IsoDep.get((Tag) intent.getParcelableExtra(NfcAdapter.EXTRA_TAG));
        SmartCardHandler helper = new SmartCardHandler(iso);

        try
        {
            // connect to the card
            if (!helper.IsConnected())
            {
                publishProgress(new TaskProgress("Connecting.\n\nPlease wait..."));

                helper.Connect();
            }

            // reset the card
            publishProgress(new TaskProgress("Resetting.\n\nPlease wait..."));

            helper.ResetCard();

            // read the cplc
            publishProgress(new TaskProgress("Reading card serial.\n\nPlease wait..."));

            // The serial and ATR are fetched only after the reset and the CPLC read have
            // completed.
            helper.ReadCPLC();


            CardData data = new CardData();
            data.Serial = helper.GetSerialNo();
            data.ATR = helper.GetATR();

            res.CardData = data;

            return new AsyncTaskResult<InitCardTaskResult>(res);
        }
        catch (Exception ex)
        {
            return new AsyncTaskResult<InitCardTaskResult>(new SmartCardException(ex));
        }
    }

    @Override
    protected void onPostExecute(AsyncTaskResult<InitCardTaskResult> res)
    {
        events.onPostExecute(res);
    }

    @Override
    protected void onProgressUpdate(TaskProgress... progress)
    {
        events.onProgressUpdate(progress);
    }

    public interface IInitCardTaskEvents
    {
        /**
         * Fired when the task has completed.
         *
         * @param result
         */
        void onPostExecute(AsyncTaskResult<InitCardTaskResult> result);

        /**
         * Fired when the task updates the progress of a particular operation.
         *
         * @param progress
         */
        void onProgressUpdate(TaskProgress... progress);
    }
}
