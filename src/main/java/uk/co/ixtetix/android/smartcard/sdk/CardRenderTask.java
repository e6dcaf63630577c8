/*
 * Renders the front and back images of a card for a scheme. First it checks the parameters on the
 * caller's thread. On an RxJava io thread it then loads the stored render images and the scheme
 * config from the realm manager, and parses the scheme's render-items JSON. Each side goes through
 * CardDataTransform and then CardBuilder, with optional corner rounding. The work returns a
 * RenderOutcome: a missing scheme or empty render-items JSON becomes an error outcome for
 * handleOutcome, while a thrown CardRenderException reaches handleError with its cause.
 */
package uk.co.ixtetix.android.smartcard.sdk;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;

import io.reactivex.Single;
import io.reactivex.annotations.NonNull;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.List;

import uk.co.ixtetix.android.smartcard.sdk.client.ISmartcardClientEventHandler;
import uk.co.ixtetix.android.smartcard.sdk.client.RenderCardTaskParams;
import uk.co.ixtetix.android.smartcard.sdk.client.RenderCardTaskResult;
import uk.co.ixtetix.android.smartcard.sdk.enums.enumSmartcardClientErrorType;
import uk.co.ixtetix.android.smartcard.sdk.exceptions.CardRenderException;
import uk.co.ixtetix.android.smartcard.sdk.helpers.Helpers;
import uk.co.ixtetix.android.smartcard.sdk.interfaces.IRealmManager;
import uk.co.ixtetix.android.smartcard.sdk.models.dto.SchemeConfigDTO;
import uk.co.ixtetix.android.smartcard.sdk.render.CardBuilder;
import uk.co.ixtetix.android.smartcard.sdk.render.CardRenderRoundingParams;
import uk.co.ixtetix.android.smartcard.sdk.render.transform.implementations.CardDataTransform;
import uk.co.ixtetix.android.smartcard.sdk.render.transform.models.CardRenderData;
import uk.co.ixtetix.android.smartcard.sdk.render.transform.models.CardRenderImage;
import uk.co.ixtetix.android.smartcard.sdk.render.transform.models.CardRenderItem;

class CardRenderTask extends SmartcardTask<RenderCardTaskResult> {
    Context context;
    private final IRealmManager realmManager;

    /**
     * The event handler and audit properties go to SmartcardTask, which owns result and failure
     * delivery; realmManager is the only source of scheme and image data here.
     */
    CardRenderTask(Context context, ISmartcardClientEventHandler eventHandler, HashMap<String, String> auditProperties, @NonNull IRealmManager realmManager) {
        super(eventHandler, auditProperties);
        this.context = context;
        this.realmManager = realmManager;
    }

    /**
     * Start rendering the card.
     */
    @SuppressLint("CheckResult")
    public void renderCard(RenderCardTaskParams params) {
        // This guard runs before anything is scheduled, so bad input fails at once with
        // MISSING_OR_BAD_PARAMETERS and no background work starts.
        if (null == params || null == params.schemeID || null == params.renderCardDataMap) {
            failWithResult(new RenderCardTaskResult(), "One or more parameter(s) are null.", enumSmartcardClientErrorType.MISSING_OR_BAD_PARAMETERS, "One or more parameter(s) are null.");
            return;
        }
        // With subscribeOn(io) and no observeOn, the render and both callbacks run on an io
        // thread, not the caller's; the returned Disposable is dropped, hence the CheckResult
        // suppression.
        Single.fromCallable(() -> renderCardAsync(params))
                .subscribeOn(Schedulers.io())
                .subscribe(this::handleOutcome, this::handleError);
    }

    /**
     * Run the card render processing.
     */
    private RenderOutcome renderCardAsync(RenderCardTaskParams params) throws Exception {
        return buildOutcome(params);
    }

    @SuppressLint("DefaultLocale")
    private RenderOutcome buildOutcome(RenderCardTaskParams params) throws CardRenderException {
        // Render images are fetched before the scheme check, so they are loaded even when the
        // scheme turns out to be missing.
        List<CardRenderImage> renderImages = realmManager.getCardRenderImages();

        // A scheme that is not stored locally is a soft failure: it is returned, not thrown, so
        // the client gets this message with no cause.
        SchemeConfigDTO schemeConfig = realmManager.getSchemeConfig(params.schemeID);
        if (schemeConfig == null)
            return (new RenderOutcome("Scheme not loaded."));

        List<CardRenderItem> renderItems;
        // TextUtils.isEmpty treats both null and "" as empty, so either one ends the task here
        // before any parsing.
        if (TextUtils.isEmpty(schemeConfig.renderItemsJSON))
            return (new RenderOutcome("Scheme configuration does not have any render items."));

        // Any parse exception is wrapped so it leaves the callable as a CardRenderException and
        // reaches handleError with the parse error as its cause.
        try {
            renderItems = Helpers.getRenderItems(schemeConfig.renderItemsJSON);
        } catch (Exception ex) {
            throw new CardRenderException("Failed to serialize the JSON scheme render items from the db", ex);
        }

        // Unlike the empty-JSON case above, an empty parse result is thrown, so the client sees
        // handleError's generic message with this exception as the cause.
        if (renderItems == null || renderItems == null || renderItems.size() == 0)
            throw new CardRenderException("Serialize of JSON scheme render items yielded zero render items.");

        // Both sides use the same inputs and are drawn in order; if either side throws, the whole
        // task fails and no partial result with only one image is delivered.
        Bitmap frontImage = drawCard(params, renderImages, renderItems, true);
        Bitmap backImage = drawCard(params, renderImages, renderItems, false);
        RenderCardTaskResult taskResult = new RenderCardTaskResult(frontImage, backImage);
        return (new RenderOutcome(taskResult));
    }

    @SuppressLint("DefaultLocale")
    private Bitmap drawCard(RenderCardTaskParams params, List<CardRenderImage> renderImages, List<CardRenderItem> renderItems, boolean frontCard) throws CardRenderException {
        CardRenderData renderData;
        try {
            renderData = CardDataTransform.GenerateRenderData(params.renderCardDataMap, renderItems, renderImages, frontCard);
        } catch (Exception cause) {
            // The counts help diagnose a failed transform, e.g. "(RenderItems = 12, RenderImages =
            // 3)".
            String format = String.format("Card render transform failed to generate a render (RenderItems = %d, RenderImages = %d).", renderItems.size(), renderImages.size());
            throw new CardRenderException(format, cause);
        }

        Bitmap cardRender;
        try {
            cardRender = CardBuilder.DrawCard(context, renderData);
        } catch (Exception ex) {
            String format = String.format("Card render draw failed to generate a bitmap image (RenderItems = %d, RenderImages = %d).", renderItems.size(), renderImages.size());
            throw new CardRenderException(format, ex);
        }

        // Result has been rendered, now apply any optional image rounding
        if (params.isApplyRounding()) {
            CardRenderRoundingParams roundingParams = params.roundingParams;
            int borderColor = frontCard ? roundingParams.roundingBorderFront : roundingParams.roundingBorderBack;
            cardRender = CardBuilder.applyRounding(cardRender, roundingParams.cornerRadius, roundingParams.backgroundColor, borderColor);
        }

        return cardRender;
    }

    /**
     * Process the task outcome.
     */
    private void handleOutcome(RenderOutcome outcome) {
        // Success is decided only by a null errorMessage, which holds because the success
        // constructor never sets it.
        if (outcome.isSuccess()) {
            returnResult(outcome.result);
        } else {
            failWithMessage(outcome.errorMessage, null);
        }
    }

    /**
     * Any Throwable from the callable lands here, including the CardRenderExceptions thrown above.
     */
    private void handleError(Throwable cause) {
        failWithMessage("Render card failed with an exception. See inner exception", cause);
    }

    /**
     * Fail with error message.
     */
    private void failWithMessage(String errorMessage, Throwable cause) {
        // The client always receives an empty RenderCardTaskResult alongside the message and
        // optional cause.
        failWithResult(new RenderCardTaskResult(), errorMessage, cause);
    }

    /**
     * Deliver the results back to the client application.
     */
    private void returnResult(RenderCardTaskResult result) {
        deliverResult(result);
    }

    /**
     * Outcome of task processing.
     */
    private class RenderOutcome {
        String errorMessage;
        RenderCardTaskResult result;

        RenderOutcome(String errorMessage) {
            this.errorMessage = errorMessage;
        }

        RenderOutcome(RenderCardTaskResult result) {
            this.result = result;
        }

        boolean isSuccess() {
            return this.errorMessage == null;
        }
    }
}
