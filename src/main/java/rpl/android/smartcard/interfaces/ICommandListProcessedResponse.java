/*
 * Empty interface that declares no methods at all.
 */
package rpl.android.smartcard.interfaces;

public interface ICommandListProcessedResponse {
}
