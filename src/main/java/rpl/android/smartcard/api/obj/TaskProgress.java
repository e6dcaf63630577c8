/*
 * Simplest ITaskProgress: GetMessage returns the public Message field, which can change after
 * construction.
 */
package rpl.android.smartcard.api.obj;

import rpl.android.smartcard.interfaces.ITaskProgress;

public class TaskProgress implements ITaskProgress {
    public String Message;

    public TaskProgress(String message) {
        Message = message;
    }

    @Override
    public String GetMessage() {
        return Message;
    }
}
