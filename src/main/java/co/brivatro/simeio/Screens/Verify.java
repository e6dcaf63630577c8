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
	 * NFC availability changes are ignored on this screen; only card read and sync results update
	 * it.
	 */
	@Override
	public void updateNfcStatus(boolean hasServices, String status) {
	}
	
	//shows the result of card reading and decryption (if any)
	@Override
	public void onCardRead(AsyncTaskResult<ReadCardTaskResult> result_) {
		
		// tries to show Person & CardInfo details if exists
		CSCSUtility.CardInfo asRes = CSCSUtility.getCardInfo(result_);
		
		//sets the card front and back images and the scanned label
		((ImageView)this.findViewById(R.id.imgCardViewFront)).setImageBitmap(BaseActivity.getCardFrontImage(this,asRes.cscsCardInfo));
		((ImageView)this.findViewById(R.id.imgViewCardBack)).setImageBitmap(BaseActivity.getCardBackImage(this,asRes.cscsCardInfo));
		((TextView)this.findViewById(R.id.textView_welcome_User)).setText(R.string.card_scanned);
		// tries to show the user name and other details of a successfully scanned card
		TextView where=((TextView)this.findViewById(R.id.textView_welcome_User_Name));
		// Records this screen as the application's current activity. Only the read path does this,
		// not the sync path.
		MyApplication.currentActivity = this;
        
		String showText = "";
		// Only these two exact, case-sensitive status strings take the red branch. Every other
		// status is formatted together with the person and card details, so person and cardInfo
		// must be present then. status must not be null.
		if(!asRes.cardNum.equals("Card Not Valid") && !asRes.cardNum.equals("Card Has Expired")){
		where.setTextColor(resolveColor(android.R.color.white));
		showText = getResources().getString(R.string.cscs_verify_card_details1, 
				asRes.cardNum,
				asRes.iCardInfo.GetFullName(),
				asRes.cscsCardInfo.Type,
				asRes.cscsCardInfo.Colour
	);}else{
		where.setTextColor(resolveColor(android.R.color.holo_red_light));
		showText = asRes
				.cardNum;}
		where.setText(showText);
		
		// shows the expiry date, or the cancelled date in red
		
		TextView title = (TextView)this.findViewById(R.id.card_expiry_title);
		TextView date_value = (TextView)this.findViewById(R.id.card_expiry_text);
		// A non-empty CancelledDate or an invalid card turns the date row red and shows
		// CancelledDate in place of ExpiryDate. CancelledDate must not be null.
		if (asRes.cscsCardInfo.CancelledDate.length()>0 || CSCSUtility.cardExpiredOrInvalid(asRes)) {
			title.setTextColor(resolveColor(android.R.color.holo_red_light));
			date_value.setTextColor(resolveColor(android.R.color.holo_red_light));
			date_value.setText(asRes.cscsCardInfo.CancelledDate);
		} else {
			title.setTextColor(resolveColor(android.R.color.black));
			date_value.setTextColor(resolveColor(android.R.color.black));
			date_value.setText(asRes.cscsCardInfo.ExpiryDate);
		}
		
		ImageView imageView_user_image=((ImageView)this.findViewById(R.id.imageView_user_image));
		// With no photo, the view keeps whatever image it already showed.
		if (asRes.cscsCardInfo.Photo!=null)
			imageView_user_image.setImageBitmap(asRes.cscsCardInfo.Photo);
		
		TextView qualifications_text =((TextView)this.findViewById(R.id.qualifications_text));
		TextView qualifications_expiry=((TextView)this.findViewById(R.id.qualifications_expiry));

		// Bottom and ExpiryDate are parsed as HTML, so any markup in them renders as formatting
		// rather than as text.
		qualifications_text.setText(Html.fromHtml(asRes.cscsCardInfo.Bottom));
		qualifications_expiry.setText(Html.fromHtml(asRes.cscsCardInfo.ExpiryDate));
	}

	/**
	 * Fills the same views as onCardRead from a sync result, without setting
	 * MyApplication.currentActivity.
	 */
	@Override
	public void onCardSynced(
			AsyncTaskResult<SyncCardResult> result_) {
		
		// tries to show Person & CardInfo from sync (if exists)
		CSCSUtility.CardInfo asRes = CSCSUtility.getCardInfoFROMAPI(result_);

		
		//sets the card front and back images and the scanned label
		((ImageView)this.findViewById(R.id.imgCardViewFront)).setImageBitmap(BaseActivity.getCardFrontImage(this,asRes.cscsCardInfo));
		((ImageView)this.findViewById(R.id.imgViewCardBack)).setImageBitmap(BaseActivity.getCardBackImage(this,asRes.cscsCardInfo));
		((TextView)this.findViewById(R.id.textView_welcome_User)).setText(R.string.card_scanned);

		//shows the user name and card details, or the status in red if the card is not valid or has expired
		TextView where=((TextView)this.findViewById(R.id.textView_welcome_User_Name));
		String showText = "";
		if(!asRes.cardNum.equals("Card Not Valid") && !asRes.cardNum.equals("Card Has Expired")){
		where.setTextColor(resolveColor(android.R.color.white));
		showText = getResources().getString(R.string.cscs_verify_card_details1, 
				asRes.cardNum,
				asRes.iCardInfo.GetFullName(),
				asRes.cscsCardInfo.Type,
				asRes.cscsCardInfo.Colour
	);}else{
		where.setTextColor(resolveColor(android.R.color.holo_red_light));
		showText = asRes
				.cardNum;}
		where.setText(showText);
		

		// shows the expiry date, or the cancelled date in red
		
		TextView title = (TextView)this.findViewById(R.id.card_expiry_title);
		TextView date_value = (TextView)this.findViewById(R.id.card_expiry_text);
		if (asRes.cscsCardInfo.CancelledDate.length()>0 || CSCSUtility.cardExpiredOrInvalid(asRes)) {
			title.setTextColor(resolveColor(android.R.color.holo_red_light));
			date_value.setTextColor(resolveColor(android.R.color.holo_red_light));
			date_value.setText(asRes.cscsCardInfo.CancelledDate);
		} else {
			title.setTextColor(resolveColor(android.R.color.black));
			date_value.setTextColor(resolveColor(android.R.color.black));
			date_value.setText(asRes.cscsCardInfo.ExpiryDate);
		}
		
		ImageView imageView_user_image=((ImageView)this.findViewById(R.id.imageView_user_image));
		if (asRes.cscsCardInfo.Photo!=null)
			imageView_user_image.setImageBitmap(asRes.cscsCardInfo.Photo);
		
		TextView qualifications_text =((TextView)this.findViewById(R.id.qualifications_text));
		TextView qualifications_expiry=((TextView)this.findViewById(R.id.qualifications_expiry));

		qualifications_text.setText(Html.fromHtml(asRes.cscsCardInfo.Bottom));
		qualifications_expiry.setText(Html.fromHtml(asRes.cscsCardInfo.ExpiryDate));
	}

	/**
	 * Looks up a colour resource through AppUtils, passing null as the theme argument.
	 */
	public final int resolveColor(int id_) {

		return AppUtils.getColor(getResources(), id_, null);
	}
	
	

	/**
	 * Only finishes this screen; no other screen is started.
	 */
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
	
	/**
	 * Only the layout and the back button are set up here; the card views are filled by the read
	 * and sync callbacks.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.cscs_verify);

		Button backButton = (Button) findViewById(R.id.btn_carbon_back);
		backButton.setOnClickListener(this);
		
	}
	@Override
    public void onResume() {
        super.onResume();
	}
}
