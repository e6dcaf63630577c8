/*
 * Renders the front and back images of a card from a map of field values and a RenderPack. The
 * pack's RenderData bytes are deserialized into a RenderData object. Its RenderItems and
 * RenderImages go with the field map to CardDataTransform.GenerateRenderData, once with true for
 * the front and once with false for the back. Each result is drawn with CardBuilder.DrawCard using
 * the stored Context. Progress text comes before each stage, and any exception is returned as a
 * SmartCardException inside the result.
 */
package rpl.android.smartcard.api.async;

import android.content.Context;
import android.os.AsyncTask;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Arrays;
import java.util.HashMap;

import org.apache.commons.lang3.SerializationUtils;

import rpl.android.cardrendertransform.implementations.CardDataTransform;
import rpl.android.cardrendertransform.models.CardRenderData;
import rpl.android.rendering.CardBuilder;
import rpl.android.smartcard.api.obj.AsyncTaskResult;
import rpl.android.smartcard.api.obj.RenderCardTaskParams;
import rpl.android.smartcard.api.obj.RenderCardTaskResult;
import rpl.android.smartcard.api.obj.RenderData;
import rpl.android.smartcard.api.obj.RenderPack;
import rpl.android.smartcard.api.obj.TaskProgress;
import rpl.android.smartcard.communication.api.SmartCardException;
import rpl.android.smartcard.interfaces.ITaskProgress;

public class RenderCardTask extends AsyncTask<RenderCardTaskParams, ITaskProgress, AsyncTaskResult<RenderCardTaskResult>>
{
    private IRenderCardTaskEvents events = null;
    private Context context = null;

    public RenderCardTask(IRenderCardTaskEvents e, Context ctx)
    {
        events = e;
        // The context is held for the task's lifetime and passed to both DrawCard calls from the
        // worker thread.
        context = ctx;
    }

    /**
     * Reads a single object from the bytes using Java serialization; a class that is not available
     * at runtime raises ClassNotFoundException.
     */
    public static Object deserialize(byte[] data) throws IOException, ClassNotFoundException
    {
        ByteArrayInputStream in = new ByteArrayInputStream(data);
        ObjectInputStream is = new ObjectInputStream(in);
        return is.readObject();
    }

    /**
     * Writes obj using Java serialization, so obj and everything it references must be
     * Serializable, or NotSerializableException is thrown.
     */
    public static byte[] serialize(Object obj) throws IOException
    {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ObjectOutputStream os = new ObjectOutputStream(out);
        os.writeObject(obj);
        return out.toByteArray();
    }

    @Override
    protected AsyncTaskResult<RenderCardTaskResult> doInBackground(RenderCardTaskParams... params)
    {
        try {
            // get params
            HashMap<String, String> data = params[0].CardData;
            RenderPack pack = params[0].RenderPack;

            // unpack the render data (RenderItems & RenderImages)
            publishProgress(new TaskProgress("Unpacking render pack..."));

            // The cast throws ClassCastException if the bytes hold another type, and a null pack
            // or null bytes also fail at this point; all of these end in the catch below.
            RenderData rd = (RenderData) SerializationUtils.deserialize(pack.RenderData);

            RenderCardTaskResult res = new RenderCardTaskResult();

            // generate the front data
            publishProgress(new TaskProgress("Generating card front data..."));

            // Both GenerateRenderData calls take the same field map, items and images and differ
            // only in the side flag.
            CardRenderData front = CardDataTransform.GenerateRenderData(
                    data, Arrays.asList(rd.RenderItems), Arrays.asList(rd.RenderImages), true);

            publishProgress(new TaskProgress("Drawing card front..."));

            res.CardFront = CardBuilder.DrawCard(context, front);

            // generate the back data
            publishProgress(new TaskProgress("Generating card back data..."));

            CardRenderData back = CardDataTransform.GenerateRenderData(
                    data, Arrays.asList(rd.RenderItems), Arrays.asList(rd.RenderImages), false);

            publishProgress(new TaskProgress("Drawing card back..."));

            res.CardBack = CardBuilder.DrawCard(context, back);

            return new AsyncTaskResult<RenderCardTaskResult>(res);
        }
        catch (Exception ex)
        {
            // Failures are wrapped so they reach the listener as a result object rather than being
            // thrown from the worker thread.
            return new AsyncTaskResult<RenderCardTaskResult>(new SmartCardException(ex));
        }
    }

    @Override
    protected void onPostExecute(AsyncTaskResult<RenderCardTaskResult> result)
    {
        events.onPostExecute(result);
    }

    @Override
    protected void onProgressUpdate(ITaskProgress... progress)
    {
        events.onProgressUpdate(progress);
    }

    public interface IRenderCardTaskEvents
    {
        /**
         * Fired when the task has completed.
         *
         * @param result
         */
        void onPostExecute(AsyncTaskResult<RenderCardTaskResult> result);

        /**
         * Fired when the task updates the progress of a particular operation.
         *
         * @param progress
         */
        void onProgressUpdate(ITaskProgress... progress);
    }
}
