/*
 * Failure hook with the exception and the render data response.
 */
package rpl.android.smartcard.interfaces;

public interface IGetRenderDataFailure {
	void onFailure(Exception ex, IGetRenderDataResponse renderDataResponse);
}
