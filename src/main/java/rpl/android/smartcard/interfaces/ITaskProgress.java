package rpl.android.smartcard.interfaces;

/**
 * A progress report published by a card or service task.
 */
public interface ITaskProgress {
	String GetMessage();
}
