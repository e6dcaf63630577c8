/*
 * Unchecked exception whose message may hold "summary|detail", with an optional leading "code:" on
 * the summary.
 */
package com.draretra;

public class DraretraException  extends RuntimeException {
	public static final long serialVersionUID = -1568579958434623155L;
	public String _message;
	
	public DraretraException() {}
	
	public DraretraException(String message) {
		super(message);
		_message = message;
	}

	/**
	 * For "12:Bad sync|trace", this returns "12:Bad sync" and getDetailedMessage returns "trace";
	 * without a bar, both return the full message.
	 */
	public String getMessage()
	{
		if(_message != null && _message.indexOf("|") >= 0)
			return _message.substring(0, _message.indexOf("|"));
		return super.getMessage();
	}

	public String getDetailedMessage()
	{
		if(_message != null && _message.indexOf("|") >= 0)
			return _message.substring(_message.indexOf("|") + 1);
		return super.getMessage();
	}

	public int getErrCode()
	{
		// With the example above this yields 12; a non-numeric prefix makes parseInt throw
		// NumberFormatException.
		if(getMessage() != null && getMessage().indexOf(":") >= 0)
			return Integer.parseInt(getMessage().substring(0, getMessage().indexOf(":")));
		return 0;
	}
}
