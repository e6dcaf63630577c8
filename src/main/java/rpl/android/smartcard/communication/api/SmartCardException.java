/*
 * Checked exception for card errors that keeps a wrapped exception in the public innerException
 * field, separate from Throwable's own cause, which these constructors never set.
 */
package rpl.android.smartcard.communication.api;

public class SmartCardException extends Exception {


    public Exception innerException;

    public SmartCardException()
    {
        super();
    }

    public SmartCardException(String message)
    {
        super(message);
    }

    public SmartCardException(String message, Exception e)
    {
        super(message);

        innerException = e;

    }

    public SmartCardException(Exception e)
    {
        super();

        innerException = e;

    }


}
