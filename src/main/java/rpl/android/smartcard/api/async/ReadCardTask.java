/*
 * Reads a smart card from start to finish: it connects if needed, resets the card, reads the CPLC
 * and fills a CardData with the serial, ATR and last-updated values, then, if the reset returns
 * true, identifies the card type and reads its applets. Applets are handled in a fixed order: the
 * primary applet, each configured secondary applet, then the third-party applets that
 * SelectNextAppletByPrefix keeps selecting. An applet is read only if both its select and its
 * authenticate steps return true; otherwise it is skipped without an error. Progress text is
 * published before each step and, like the final result, forwarded to the IReadCardTaskEvents
 * listener on the UI thread.
 */
package rpl.android.smartcard.api.async;

import android.content.Intent;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.IsoDep;
import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.List;

import rpl.android.smartcard.api.obj.AsyncTaskResult;
import rpl.android.smartcard.api.obj.ReadCardTaskParams;
import rpl.android.smartcard.api.obj.ReadCardTaskResult;
import rpl.android.smartcard.api.obj.TaskProgress;
import rpl.android.smartcard.communication.api.AppletData;
import rpl.android.smartcard.communication.api.AppletMetadata;
import rpl.android.smartcard.communication.api.CardData;
import rpl.android.smartcard.communication.api.SmartCardException;
import rpl.android.smartcard.communication.commandhandler.SmartCardHandler;
import rpl.android.smartcard.interfaces.IMetadata;
import rpl.android.smartcard.interfaces.ITaskProgress;

public class ReadCardTask extends AsyncTask<ReadCardTaskParams, ITaskProgress, AsyncTaskResult<ReadCardTaskResult>>
{
    private IReadCardTaskEvents events = null;

    public ReadCardTask(IReadCardTaskEvents e)
    {
        events = e;
    }

    @Override
    protected AsyncTaskResult<ReadCardTaskResult> doInBackground(ReadCardTaskParams... params)
    {
        // get either the intent or handler passed into params
        Intent intent = params[0].intent;
        // A null value means the card type is unknown and must be detected from the collection
        // below.
        IMetadata cardMetadata = params[0].metadata;
        List<IMetadata> cardMetadataCollection = params[0].metadataCollection;

        ReadCardTaskResult res = new ReadCardTaskResult();

        // A handler supplied by the caller is reused as it is; the intent is read only when no
        // handler is given, so at least one of the two must be non-null.
        SmartCardHandler helper = params[0].handler;
        if (helper == null)
        {
            // restore the tag from the intent data
            IsoDep iso = IsoDep.get((Tag) intent.getParcelableExtra(NfcAdapter.EXTRA_TAG));
            helper = new SmartCardHandler(iso);
        }

        try
        {
            // connect to the card
            if (!helper.IsConnected())
            {
                publishProgress(new TaskProgress("Connecting..."));

                helper.Connect();
            }

            // reset the card
            publishProgress(new TaskProgress("Resetting..."));

            // The reset outcome gates all applet work, and found is then reused as the success
            // flag for each later select or authenticate step.
            boolean found = helper.ResetCard();

            // read the cplc
            publishProgress(new TaskProgress("Reading card serial..."));

            helper.ReadCPLC();

            // we now have enough to fill the card data object
            CardData data = new CardData();
            data.Serial = helper.GetSerialNo();
            data.ATR = helper.GetATR();
            data.LastUpdated = helper.GetLastUpdated();

            // When the reset returns false, Metadata and CardData stay unset but a successful
            // result is still returned.
            if (found)
            {
                // if the card type isn't known
                if (cardMetadata == null)
                {
                    if (cardMetadataCollection == null)
                    {
                        // This is thrown inside the try block, so it is caught below and returned
                        // as an error result.
                        throw new SmartCardException("No card types configured");
                    }

                    // The first match in list order wins. For entries A with no primary applet, B
                    // whose select fails and C whose select succeeds, A is skipped and
                    // cardMetadata becomes C.
                    for (IMetadata md : cardMetadataCollection)
                    {
                        if (md.PrimaryAppletMetadata() == null)
                            continue;

                        found = helper.SelectApplet(md.PrimaryAppletMetadata());
                        if (found)
                        {
                            // found it
                            cardMetadata = md;
                            break;
                        }
                    }
                    // still not known? throw
                    if (cardMetadata == null)
                    {
                        throw new SmartCardException("Unrecognised card type");
                    }
                }

                // ok, we're on a known smart card
                res.Metadata = cardMetadata;

                // For a detected card type, the primary applet is selected a second time here
                // before authentication.
                if (cardMetadata.PrimaryAppletMetadata() != null)
                {
                    // select & read primary applet
                    publishProgress(new TaskProgress("Selecting primary applet..."));

                    found = helper.SelectApplet(cardMetadata.PrimaryAppletMetadata());
                    if (found)
                    {
                        // authenticate it
                        publishProgress(new TaskProgress("Authenticating primary applet..."));

                        found = helper.Authenticate(cardMetadata.PrimaryAppletMetadata());
                        if (found)
                        {
                            // read it
                            publishProgress(new TaskProgress("Reading primary applet..."));

                            AppletData primaryApplet = helper.ReadData(cardMetadata.PrimaryAppletMetadata());
                            // The AID is taken from the metadata and replaces whatever ReadData
                            // set.
                            primaryApplet.AID = cardMetadata.PrimaryAppletMetadata().AID;

                            data.PrimaryApplet = primaryApplet;
                        }
                    }
                }

                // The list is created before any applet is read, so a configured set that cannot
                // be read gives an empty list rather than null.
                if (cardMetadata.SecondaryAppletMetadata() != null)
                {
                    // init secondary applet list
                    data.SecondaryApplets = new ArrayList<AppletData>();

                    // select & read all secondary applets
                    for (AppletMetadata amd : cardMetadata.SecondaryAppletMetadata())
                    {
                        publishProgress(new TaskProgress("Selecting " + amd.Name + " applet..."));

                        // A failed select or authenticate skips only this applet, and the loop
                        // moves on to the next one.
                        found = helper.SelectApplet(amd);
                        if (found)
                        {
                            // authenticate it
                            publishProgress(new TaskProgress("Authenticating " + amd.Name + " applet..."));

                            found = helper.Authenticate(amd);
                            if (found)
                            {
                                // read it
                                publishProgress(new TaskProgress("Reading " + amd.Name + " applet..."));

                                AppletData secondaryApplet = helper.ReadData(amd);
                                secondaryApplet.AID = amd.AID;

                                data.SecondaryApplets.add(secondaryApplet);
                            }
                        }
                    }
                }

                if (cardMetadata.ThirdPartyAppletMetadata() != null)
                {
                    // init 3rd party applet list
                    data.ThirdPartyApplets = new ArrayList<AppletData>();

                    // select third party applet
                    publishProgress(new TaskProgress("Selecting third party applet..."));

                    // The loop runs as long as SelectNextAppletByPrefix returns true, so it ends
                    // only when the handler returns false.
                    found = helper.SelectNextAppletByPrefix(cardMetadata.ThirdPartyAppletMetadata());
                    while (found)
                    {
                        // authenticate it
                        publishProgress(new TaskProgress("Authenticating third party applet..."));

                        // A failed authentication does not stop the loop, because found is
                        // overwritten by the next prefix selection below.
                        found = helper.Authenticate(cardMetadata.ThirdPartyAppletMetadata());
                        if (found)
                        {
                            // read it
                            publishProgress(new TaskProgress("Reading third party applet..."));

                            AppletData thirdPartyApplet = helper.ReadData(cardMetadata.ThirdPartyAppletMetadata());
                            // PrefixAID receives the metadata's AID, which is the same value for
                            // every third-party entry; AID is not set here.
                            thirdPartyApplet.PrefixAID = cardMetadata.ThirdPartyAppletMetadata().AID;

                            data.ThirdPartyApplets.add(thirdPartyApplet);
                        }

                        // select next 3rd party applet
                        publishProgress(new TaskProgress("Selecting next third party applet..."));

                        found = helper.SelectNextAppletByPrefix(cardMetadata.ThirdPartyAppletMetadata());
                    }
                }

                // CardData is attached only on this path, after all three applet groups have been
                // tried.
                res.CardData = data;
            }

            return new AsyncTaskResult<ReadCardTaskResult>(res);
        }
        catch (SmartCardException ex)
        {
            // Only SmartCardException is caught; any other exception, such as one from a null
            // handler or intent, propagates out of doInBackground.
            return new AsyncTaskResult<ReadCardTaskResult>(ex);
        }
    }

    @Override
    protected void onPostExecute(AsyncTaskResult<ReadCardTaskResult> result)
    {
        events.onPostExecute(result);
    }

    @Override
    protected void onProgressUpdate(ITaskProgress... progress)
    {
        events.onProgressUpdate(progress);
    }

    public interface IReadCardTaskEvents
    {
        /**
         * Fired when the task has completed.
         *
         * @param result
         */
        void onPostExecute(AsyncTaskResult<ReadCardTaskResult> result);

        /**
         * Fired when the task updates the progress of a particular operation.
         *
         * @param progress
         */
        void onProgressUpdate(ITaskProgress... progress);
    }
}
