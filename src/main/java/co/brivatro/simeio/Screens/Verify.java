/*
 * Card validation screen: when the card reader reports a read or a sync result, the result is
 * turned into card details and shown on screen. The screen shows the card images, the holder name
 * and card details, the expiry or cancelled date, the photo and the qualifications. onCardRead and
 * onCardSynced fill the same views in the same way. They differ only in how the card details are
 * obtained, and in that only onCardRead records this screen as MyApplication.currentActivity. The
 * only button closes the screen.
 */
package co.brivatro.simeio.Screens;

import lib.common.base.tools.helpers.AppUtils;

import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import lib.app.core.BaseActivity;
import lib.app.core.nfc.CardReaderListener;

import co.brivatro.pelnoto.R;
import co.brivatro.simeio.MyApplication;

import pelnoto.com.pelnoto_shared.tools.CSCSUtility;
import rpl.android.smartcard.api.obj.AsyncTaskResult;
import rpl.android.smartcard.api.obj.ReadCardTaskResult;
import rpl.android.smartcard.api.obj.SyncCardResult;

/**
 * /desc  Card Validation Screen
 * 
 */
public class Verify extends BaseActivity implements View.OnClickListener, CardReaderListener {

	/**
	 * No NFC status is shown on this screen.
	 */
	@Override
	public void updateNfcStatus(boolean hasServices, String status) {
	}
	
	//shows the result of card reading and decryption (if any)
	@Override
	public void onCardRead(AsyncTaskResult<ReadCardTaskResult> result) {
		
		// tries to show Person & CardInfo details if exists
		CSCSUtility.CardInfo card = CSCSUtility.getCardInfo(result);
		
		//sets the card front and back images and the scanned label
		((ImageView)this.findViewById(R.id.imgCardViewFront)).setImageBitmap(BaseActivity.getCardFrontImage(this,card.cscsCardInfo));
		((ImageView)this.findViewById(R.id.imgViewCardBack)).setImageBitmap(BaseActivity.getCardBackImage(this,card.cscsCardInfo));
		((TextView)this.findViewById(R.id.textView_welcome_User)).setText(R.string.card_scanned);
		// tries to show the user name and other details of a successfully scanned card
		TextView nameView = this.findViewById(R.id.textView_welcome_User_Name);
		// Set only for read results, not for synced ones.
		MyApplication.currentActivity = this;
        
		String showText = "";
		// cardNum holds either the card number or one of the two status texts. For a status, the
		// name line shows just that text in red instead of the formatted details.
		if(!card.cardNum.equals("Card Not Valid") && !card.cardNum.equals("Card Has Expired")){
		nameView.setTextColor(resolveColor(android.R.color.white));
		showText = getResources().getString(R.string.cscs_verify_card_details1, 
				card.cardNum,
				card.iCardInfo.GetFullName(),
				card.cscsCardInfo.Type,
				card.cscsCardInfo.Colour
	);}else{
		nameView.setTextColor(resolveColor(android.R.color.holo_red_light));
		showText = card
				.cardNum;}
		nameView.setText(showText);
		
		// shows the expiry date, or the cancelled date in red
		
		TextView title = this.findViewById(R.id.card_expiry_title);
		TextView dateValue = this.findViewById(R.id.card_expiry_text);
		// Red is used when the card has a cancelled date or is expired or invalid. The cancelled
		// date is then shown, and it is empty for a card that is expired or invalid without a
		// cancellation.
		if (card.cscsCardInfo.CancelledDate.length()>0 || CSCSUtility.cardExpiredOrInvalid(card)) {
			title.setTextColor(resolveColor(android.R.color.holo_red_light));
			dateValue.setTextColor(resolveColor(android.R.color.holo_red_light));
			dateValue.setText(card.cscsCardInfo.CancelledDate);
		} else {
			title.setTextColor(resolveColor(android.R.color.black));
			dateValue.setTextColor(resolveColor(android.R.color.black));
			dateValue.setText(card.cscsCardInfo.ExpiryDate);
		}
		
		ImageView photoView = this.findViewById(R.id.imageView_user_image);
		// Without a photo the view keeps whatever it showed before, such as an earlier card's
		// photo.
		if (card.cscsCardInfo.Photo!=null)
			photoView.setImageBitmap(card.cscsCardInfo.Photo);
		
		TextView qualificationsText = this.findViewById(R.id.qualifications_text);
		TextView qualificationsExpiry = this.findViewById(R.id.qualifications_expiry);

		qualificationsText.setText(Html.fromHtml(card.cscsCardInfo.Bottom));
		// Both texts are parsed as HTML. The qualifications expiry line shows the card's expiry
		// date whichever branch above was taken.
		qualificationsExpiry.setText(Html.fromHtml(card.cscsCardInfo.ExpiryDate));
	}

	@Override
	public void onCardSynced(
			AsyncTaskResult<SyncCardResult> result) {
		
		// tries to show Person & CardInfo from sync (if exists)
		CSCSUtility.CardInfo card = CSCSUtility.getCardInfoFROMAPI(result);

		
		//sets the card front and back images and the scanned label
		((ImageView)this.findViewById(R.id.imgCardViewFront)).setImageBitmap(BaseActivity.getCardFrontImage(this,card.cscsCardInfo));
		((ImageView)this.findViewById(R.id.imgViewCardBack)).setImageBitmap(BaseActivity.getCardBackImage(this,card.cscsCardInfo));
		((TextView)this.findViewById(R.id.textView_welcome_User)).setText(R.string.card_scanned);

		//shows the user name and card details, or the status in red if the card is not valid or has expired
		TextView nameView = this.findViewById(R.id.textView_welcome_User_Name);
		String showText = "";
		if(!card.cardNum.equals("Card Not Valid") && !card.cardNum.equals("Card Has Expired")){
		nameView.setTextColor(resolveColor(android.R.color.white));
		showText = getResources().getString(R.string.cscs_verify_card_details1, 
				card.cardNum,
				card.iCardInfo.GetFullName(),
				card.cscsCardInfo.Type,
				card.cscsCardInfo.Colour
	);}else{
		nameView.setTextColor(resolveColor(android.R.color.holo_red_light));
		showText = card
				.cardNum;}
		nameView.setText(showText);
		

		// shows the expiry date, or the cancelled date in red
		
		TextView title = this.findViewById(R.id.card_expiry_title);
		TextView dateValue = this.findViewById(R.id.card_expiry_text);
		if (card.cscsCardInfo.CancelledDate.length()>0 || CSCSUtility.cardExpiredOrInvalid(card)) {
			title.setTextColor(resolveColor(android.R.color.holo_red_light));
			dateValue.setTextColor(resolveColor(android.R.color.holo_red_light));
			dateValue.setText(card.cscsCardInfo.CancelledDate);
		} else {
			title.setTextColor(resolveColor(android.R.color.black));
			dateValue.setTextColor(resolveColor(android.R.color.black));
			dateValue.setText(card.cscsCardInfo.ExpiryDate);
		}
		
		ImageView photoView = this.findViewById(R.id.imageView_user_image);
		// Here too, a missing photo leaves the previous one in place.
		if (card.cscsCardInfo.Photo!=null)
			photoView.setImageBitmap(card.cscsCardInfo.Photo);
		
		TextView qualificationsText = this.findViewById(R.id.qualifications_text);
		TextView qualificationsExpiry = this.findViewById(R.id.qualifications_expiry);

		qualificationsText.setText(Html.fromHtml(card.cscsCardInfo.Bottom));
		qualificationsExpiry.setText(Html.fromHtml(card.cscsCardInfo.ExpiryDate));
	}

	/**
	 * Passes a null theme to AppUtils.getColor when it looks up the colour resource.
	 */
	public final int resolveColor(int id) {

		return AppUtils.getColor(getResources(), id, null);
	}
	
	

	@Override
	public void onBackPressed() {
		this.finish();
	}

	@Override
	public void onClick(View view) {
		if (view.getId() == R.id.btn_carbon_back) {
			onBackPressed();
		}

	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.cscs_verify);

		Button backButton = findViewById(R.id.btn_carbon_back);
		backButton.setOnClickListener(this);
		
	}
	@Override
    public void onResume() {
        super.onResume();
	}
}
