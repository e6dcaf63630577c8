package rpl.android.smartcard.api.async;

import android.content.Context;
import android.os.AsyncTask;

import com.google.gson.GsonBuilder;
import com.google.gson.stream.JsonReader;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.ObjectOutputStream;

import org.apache.commons.lang3.SerializationUtils;
import org.apache.commons.lang3.StringUtils;

import rpl.android.smartcard.api.obj.AsyncTaskResult;
import rpl.android.smartcard.api.obj.RenderData;
import rpl.android.smartcard.api.obj.RenderDataTaskParams;
import rpl.android.smartcard.api.obj.RenderDataTaskResult;
import rpl.android.smartcard.api.obj.RenderPack;
import rpl.android.smartcard.api.obj.TaskProgress;
import rpl.android.smartcard.communication.api.SmartCardException;

public class RenderDataTask extends AsyncTask<RenderDataTaskParams, TaskProgress, AsyncTaskResult<RenderDataTaskResult>>
{
    private IRenderDataTaskEvents events = null;
    private Context context = null;

    public RenderDataTask(IRenderDataTaskEvents e, Context ctx)
    {
        events = e;
        context = ctx;
    }

    public static byte[] serialize(Object obj) throws IOException
    {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ObjectOutputStream os = new ObjectOutputStream(out);
        os.writeObject(obj);
        return out.toByteArray();
    }

    @Override
    protected AsyncTaskResult<RenderDataTaskResult> doInBackground(RenderDataTaskParams... params)
    {
        try {
            boolean downloadRequired = params[0].DoSync;
            RenderPack pack = params[0].RenderPack;

            // A missing pack becomes a CSCS pack with no render data, so it is filled from the
            // bundled resource below.
            if (pack == null)
            {
                pack = new RenderPack("CSCS", null);
            }

            // default to CSCS if schemaname not supplied
            if (StringUtils.isBlank(pack.SchemaName))
            {
                pack.SchemaName = "CSCS";
            }

            publishProgress(new TaskProgress("Loading " + pack.SchemaName + " Render Pack..."));

            // no render data in the pack yet?
            if (pack.RenderData == null)
            {
                // populate from default
                publishProgress(new TaskProgress("Populating default pack data..."));

                // The resource name comes from the schema: "CSCS" gives "raw/cscsrenderpack". An
                // unknown name yields id 0, and opening it throws; that is caught and returned as
                // a failed result.
                int resId = context.getResources().getIdentifier("raw/" + pack.SchemaName.toLowerCase() + "renderpack", null, context.getPackageName());
                RenderData rd;
                try (InputStream renderPackJson = context.getResources().openRawResource(resId)) {
                    // The JSON is decoded as UTF-8 and must map onto the RenderData fields.
                    rd = new GsonBuilder().create().fromJson(new JsonReader(new InputStreamReader(renderPackJson, "UTF-8")), RenderData.class);
                }

                // store the serialized render data in the pack
                publishProgress(new TaskProgress("Serialising render data..."));

                // Stored as Java-serialized bytes so RenderCardTask can restore it with
                // SerializationUtils.deserialize. A pack that already has RenderData is passed on
                // unchanged.
                pack.RenderData = SerializationUtils.serialize(rd);
            }

            RenderDataTaskResult res = new RenderDataTaskResult();
            res.RenderPack = pack;

            return new AsyncTaskResult<RenderDataTaskResult>(res);
        }
        catch (Exception ex)
        {
            return new AsyncTaskResult<RenderDataTaskResult>(new SmartCardException(ex));
        }
    }

    @Override
    protected void onPostExecute(AsyncTaskResult<RenderDataTaskResult> result)
    {
        events.onPostExecute(result);
    }

    @Override
    protected void onProgressUpdate(TaskProgress... progress)
    {
        events.onProgressUpdate(progress);
    }

    /**
     * Reads until end of stream and returns every byte; an empty stream gives an empty array.
     */
    public byte[] readBytes(InputStream inputStream) throws IOException {
        // this dynamically extends to take the bytes you read
        ByteArrayOutputStream byteBuffer = new ByteArrayOutputStream();

        // this is storage overwritten on each iteration with bytes
        int bufferSize = 1024;
        byte[] buffer = new byte[bufferSize];

        // we need to know how may bytes were read to write them to the byteBuffer
        int len = 0;
        // Only len bytes are written, because the last chunk may be partial: 2500 bytes arrive as
        // 1024, 1024 and 452.
        while ((len = inputStream.read(buffer)) != -1) {
            byteBuffer.write(buffer, 0, len);
        }

        // and then we can return your byte array.
        return byteBuffer.toByteArray();
    }

    public interface IRenderDataTaskEvents
    {
        /**
         * Fired when the task has completed.
         *
         * @param result
         */
        void onPostExecute(AsyncTaskResult<RenderDataTaskResult> result);

        /**
         * Fired when the task updates the progress of a particular operation.
         *
         * @param progress
         */
        void onProgressUpdate(TaskProgress... progress);
    }
}
