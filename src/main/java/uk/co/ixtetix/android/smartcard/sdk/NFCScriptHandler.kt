/*
 * Runs one named NFC script from a JSON configuration against a card and collects what it reads.
 * executeScript resets the shared state, parses the configuration with Gson to find the first
 * script whose type matches the name and to build its physical keys, then walks the script's
 * operations in order. Select, raw APDU and data-block read operations talk to the card through
 * the SmartcardHandler, appending flagged responses to apduResponses and read blocks to cardData,
 * while the two JCOP authentication operation names fall through to a one-time authentication with
 * the matching key set. Problems the handler detects are raised as SmartcardExceptionEx with an
 * error type; the companion reads the card ATR separately.
 */
package uk.co.ixtetix.android.smartcard.sdk

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.google.gson.Gson
import timber.log.Timber
import uk.co.ixtetix.android.smartcard.sdk.common.CardData
import uk.co.ixtetix.android.smartcard.sdk.enums.enumSmartcardClientErrorType
import uk.co.ixtetix.android.smartcard.sdk.exceptions.SmartcardExceptionEx
import uk.co.ixtetix.android.smartcard.sdk.exceptions.SmartcardHandlerException
import uk.co.ixtetix.android.smartcard.sdk.helpers.ByteUtils
import uk.co.ixtetix.android.smartcard.sdk.interfaces.ICardDataSchema
import uk.co.ixtetix.android.smartcard.sdk.interfaces.IRealmManager
import uk.co.ixtetix.android.smartcard.sdk.models.response.DataSchemaBlock
import uk.co.ixtetix.android.smartcard.sdk.models.response.HardwareTypeScript
import uk.co.ixtetix.android.smartcard.sdk.models.response.HardwareTypeScriptsAndKeys
import uk.co.ixtetix.android.smartcard.sdk.nfc.SmartcardHandler

/**
 * Executes the NFC operations of a script taken from the physical read metadata.
 */
internal class NFCScriptHandler(
    private val context: Context,
    private val smartcardHandler: SmartcardHandler,
    private val physicalReadMetadataJSON: String,
    private val apiKey: String,
    private val cardDataSchema: ICardDataSchema,
    private val reportProgressDelegate: (String) -> Unit
) {

    /**
     * Seeded by executeScript and created on demand by the first block read; blocks accumulate
     * here and are read back through getCardData after the script ends.
     */
    private var cardData: CardData? = null
    private var startTime: Long = 0
    private val scriptHandlerClassName = "NFCScriptHandler"

    /**
     * Holds, in operation order, the responses of send_apdu and select operations flagged
     * yields_data; cleared at the start of each executeScript.
     */
    private val apduResponses = ArrayList<ByteArray>()

    /**
     * Tag for the select logs, while read_combine_data logs under scriptHandlerClassName.
     */
    private val TAG = "NFCHandler"

    /**
     * Gets the progress delegate for reporting operation progress
     */
    fun getReportProgressDelegate(): (String) -> Unit {
        return reportProgressDelegate
    }

    /**
     * Gets the card data retrieved during the operation
     */
    fun getCardData(): CardData? {
        return cardData
    }

    /**
     * Gets the APDU responses received during the operation
     */
    fun getApduResponses(): List<ByteArray> {
        // Returns the live list rather than a copy, so a later executeScript clears what an
        // earlier caller holds.
        return apduResponses
    }

    /**
     * Executes a read script operation
     * @param scriptName The name of the script to execute
     * @param data Optional pre-existing card data
     */
    @Throws(SmartcardExceptionEx::class, SmartcardHandlerException::class)
    fun executeScript(scriptName: String, data: CardData?) {
        // Must run first: it drops the previous run's APDU responses and seeds the card data that
        // block reads add to.
        setCardData(data)

        // Parsing and validation throw before any card I/O, so a bad configuration never reaches
        // the card.
        val scriptsAndKeys = loadScriptsAndKeys(scriptName)
        val readScript = scriptsAndKeys.readScript
        val physicalKeys = scriptsAndKeys.physicalKeys

        processOperations(readScript, physicalKeys)
    }

    @Throws(SmartcardExceptionEx::class, SmartcardHandlerException::class)
    private fun processOperations(script: HardwareTypeScript, keys: PhysicalKeys) {

        val data = script.data

        // Local to this run, so authentication happens at most once per script however many
        // authentication operations it lists.
        var isAuthenticated = false

        for (operation in data.operations) {

            // Every branch except the two empty JCOP ones ends with continue, so only init_update
            // and ext_auth reach the authentication step after the when.
            when (operation.name) {
                "jcop.init_update" -> {}
                "jcop.ext_auth" -> {}
                "jcop.send_apdu" -> {
                    // Each hex command is sent in order; its response is kept only when the
                    // operation is flagged yields_data, otherwise it is discarded.
                    for (apdu in operation.metadata.apduCommands) {
                        log(
                            "send_apdu [" + apdu + " [" + (System.currentTimeMillis() - startTime)
                                    + "]"
                        )
                        val r = smartcardHandler.transceive(ByteUtils.hexStringToByteArray(apdu))

                        if (operation.yields_data) {
                            apduResponses.add(r)
                        }
                    }
                    continue
                }
                "jcop.select" -> {
                    Timber.tag(TAG).d("jcop.select")

                    log(operation.name + " " + (System.currentTimeMillis() - startTime))

                    val aid = operation.metadata.aid
                    // A null or empty aid is a configuration error, reported before any conversion
                    // is tried.
                    if (aid.isNullOrEmpty()) {

                        throw SmartcardExceptionEx(
                            "aid is blank for op name [%s]".format(operation.name),
                            enumSmartcardClientErrorType.READ_CARD_SCHEME_CONFIGURATION_ERROR
                        )
                    }

                    // A null conversion result is treated as an unconvertible aid and raises the
                    // configuration error in the else branch.
                    val aidBytes: ByteArray? = ByteUtils.hexStringToByteArray(operation.metadata.aid)
                    if (aidBytes != null) {
                        Timber.tag(TAG).d("AID %s", aidBytes)
                        // A null checksum is taken as a failed selection; a non-null one is the
                        // value kept in apduResponses when yields_data is set.
                        val res = smartcardHandler.getAppletChecksum(aidBytes)

                        if (res == null) {
                            // An unknown aid is not an error when the applet is optional in the
                            // config; the remaining operations are then skipped.
                            if (operation.optional) return

                            throw SmartcardExceptionEx(
                                "Unable to select aid [%s] for op name [%s]".format(
                                    operation.metadata.aid, operation.name
                                ),
                                enumSmartcardClientErrorType.READ_CARD_UNKNOWN_CARD
                            )
                        }

                        if (operation.yields_data) {
                            apduResponses.add(res)
                        }

                        log("Applet has been selected...")

                    } else {


                        throw SmartcardExceptionEx(
                            "Unable to convert aid [%s] to bytes for op name [%s]".format(
                                operation.metadata.aid, operation.name
                            ),
                            enumSmartcardClientErrorType.READ_CARD_SCHEME_CONFIGURATION_ERROR
                        )
                    }
                    continue
                }
                "jcop.read_combine_data" -> {
                    val dataBlockReadStart = System.currentTimeMillis()
                    log("%s %s".format(operation.name, dataBlockReadStart - startTime))

                    // Created lazily so scripts started without card data still have somewhere to
                    // put blocks; a supplied instance is extended, not replaced.
                    if (cardData == null) {
                        cardData = CardData()
                    }

                    // Find the corresponding block in the schema.
                    val dsb: DataSchemaBlock = cardDataSchema.getDataSchemaBlock(operation.data_block_index)
                        ?: throw SmartcardExceptionEx(
                            "Unrecognised data block. Read script references index number %d, which doesn't appear in the data schema. Read terminated.".format(
                                operation.data_block_index
                            ),
                            enumSmartcardClientErrorType.READ_CARD_SCHEME_CONFIGURATION_ERROR
                        )

                    var dataReadLength = 0
                    // The schema lookup above sits outside this try, so an unknown block index
                    // keeps its configuration error type instead of becoming READ_CARD_ERROR.
                    try {
                        // The bytes read are stored under the operation's block index with the
                        // schema block's type.
                        val readBlock = smartcardHandler.sendReadDataAPDUs(operation.metadata.apduCommands, true)

                        dataReadLength = readBlock.size
                        var logMsg = "%d bytes read for block index %d".format(
                            dataReadLength, operation.data_block_index
                        )
                        Timber.tag(scriptHandlerClassName).d(logMsg)
                        log(logMsg)

                        Timber.tag(scriptHandlerClassName).d("adding data block to %s", if (cardDataSchema.isIntegration) "integrations" else "core")
                        // Integration schemas file the block under their schema id as well as the
                        // index; core scheme blocks are keyed by index alone.
                        if (cardDataSchema.isIntegration) {
                            cardData!!.addIntegrationDataBlock(
                                cardDataSchema.id,
                                operation.data_block_index,
                                dsb.type,
                                readBlock
                            )
                        } else {
                            cardData!!.addSchemeDataBlock(
                                operation.data_block_index,
                                dsb.type,
                                readBlock
                            )
                        }
                    } catch (e: Exception) {
                        // Any failure in the read or the add, including handler exceptions, is
                        // rewrapped as READ_CARD_ERROR with the cause attached.
                        throw SmartcardExceptionEx(
                            "Unexpected error reading card data",
                            enumSmartcardClientErrorType.READ_CARD_ERROR, e
                        )
                    }
                    continue
                }
                else -> {
                    // Unknown operation names are skipped rather than failing the script.
                    log("Unhandled nfc op " + operation.name)
                    continue
                }
            }

            log(operation.name + " " + (System.currentTimeMillis() - startTime))

            // Only the first init_update or ext_auth in a script authenticates; later ones pass
            // through without effect.
            if(!isAuthenticated){

                postProgress("Authenticating primary applet...")

                // Authentication uses the session and MAC TDES keys of the operation's
                // keySetVersion; a false result is reported as an unknown card.
                if(keys.exists(operation.metadata.keySetVersion)){
                    if(smartcardHandler.authenticate(
                            keys.getSessionTDESKey(operation.metadata.keySetVersion),
                            keys.getMACTDESKey(operation.metadata.keySetVersion))){

                        isAuthenticated = true

                    } else {
                        throw SmartcardExceptionEx("Authentication failed.", enumSmartcardClientErrorType.READ_CARD_UNKNOWN_CARD)
                    }
                }else{
                    // A missing key set is a configuration error either way; the longer message
                    // only notes that some key sets failed to load.
                    if (keys.keysetLoadErrors){
                        throw SmartcardExceptionEx("Unknown keySetVersion reference in offline read script."
                            + " Keyset load errors were detected.", enumSmartcardClientErrorType.READ_CARD_SCHEME_CONFIGURATION_ERROR)
                    } else {
                        throw SmartcardExceptionEx("Unknown keySetVersion reference in offline read script.", enumSmartcardClientErrorType.READ_CARD_SCHEME_CONFIGURATION_ERROR)
                    }
                }

            }


        }

    }


    @Throws(SmartcardExceptionEx::class)
    private fun loadScriptsAndKeys(scriptName: String): ScriptsAndKeys {
        val scriptsAndKeys = parseScriptsAndKeys(scriptName)
        if (scriptsAndKeys.readScript  == null) {
            throw SmartcardExceptionEx(
                "The script $scriptName does not exist in the meta data",
                enumSmartcardClientErrorType.SCHEME_CONFIG_ERROR
            )
        }

        if (scriptsAndKeys.physicalKeys == null) {
            throw SmartcardExceptionEx(
                "No physical keys found in the meta data",
                enumSmartcardClientErrorType.SCHEME_CONFIG_ERROR
            )
        }

        return scriptsAndKeys
    }

    /**
     * Sets the card data and clears the APDU responses before a script runs
     */
    private fun setCardData(cardData: CardData?) {
        // Clearing here means the responses reflect only the current script run.
        apduResponses.clear()



        this.cardData = cardData
    }

    /**
     * Parse Scripts And Keys from the Physical Read MetaData json
     */
    @Throws(SmartcardExceptionEx::class)
    private fun parseScriptsAndKeys(scriptName: String): ScriptsAndKeys {

        var hardwareTypeScriptsAndKeys: HardwareTypeScriptsAndKeys?

        try {
            // A JSON syntax or mapping failure is reported as INTERNAL_ERROR with the Gson
            // exception as cause.
            hardwareTypeScriptsAndKeys = Gson().fromJson(
                physicalReadMetadataJSON, HardwareTypeScriptsAndKeys::class.java
            )
        } catch (ex: Exception) {
            throw SmartcardExceptionEx(
                "Scheme configuration was unreadable.",
                enumSmartcardClientErrorType.INTERNAL_ERROR, ex
            )
        }

        // A null parse result or a missing script list both mean the card is reported as not
        // supported.
        if (hardwareTypeScriptsAndKeys == null || hardwareTypeScriptsAndKeys.scripts == null) {
            throw SmartcardExceptionEx(
                "Scheme configuration doesn't contain any validate scripts.",
                enumSmartcardClientErrorType.READ_CARD_NOT_SUPPORTED
            )
        }

        var readScript: HardwareTypeScript? = null

        var s: HardwareTypeScript
        // The first script whose type equals scriptName wins; later scripts of the same type are
        // ignored.
        for (i in hardwareTypeScriptsAndKeys.scripts.indices) {
            s = hardwareTypeScriptsAndKeys.scripts[i]
            if (s.type == scriptName) {
                readScript = s
                break
            }
        }

        if (readScript == null) {
            throw SmartcardExceptionEx(
                "Scheme configuration doesn't contain a validate script.",
                enumSmartcardClientErrorType.READ_CARD_NOT_SUPPORTED
            )
        }

        val data = readScript.data
        // A missing or empty operation list is rejected here, so processOperations always has at
        // least one operation.
        if (data == null || data.operations == null || data.operations.size == 0) {
            throw SmartcardExceptionEx(
                "Validate script does not contain any NFC operations.",
                enumSmartcardClientErrorType.READ_CARD_SCHEME_CONFIGURATION_ERROR
            )
        }

        // Keys are built from the configuration's key section with the context and apiKey, only
        // after a usable script has been found.
        val physicalKeys = PhysicalKeys.create(context, apiKey, hardwareTypeScriptsAndKeys.keys)

        return ScriptsAndKeys(physicalKeys, readScript)
    }

    private fun postProgress(message: String){

        // Progress is posted to the main looper, so it arrives asynchronously while the script
        // keeps running on the calling thread.
        val mainHandler = Handler(Looper.getMainLooper())

        // The lambda ignores its argument and forwards the captured message through
        // getReportProgressDelegate.
        val progressReporter: (String) -> Unit = { _ ->
            getReportProgressDelegate().invoke(message)
        }

        mainHandler.post (
            Runnable {
                run{
                    progressReporter(message)
                }
            }
        )

    }

    // Logging is disabled.
    private fun log(s: String) {
    }

    companion object {
        @Throws(SmartcardHandlerException::class)
        private fun resolveAtrFromAids(
            h: SmartcardHandler,
            r: IRealmManager
        ): ByteArray? {
            // Resolvers are tried in the order the realm manager returns them; the first whose
            // applet selects wins, and its configured ATR stands in for the card's own.
            for (dto in r.getAIDATRResolvers()) {
                if (h.selectApplet(dto.getAidBytes())) {
                    return dto.getAtrBytes()
                }
            }

            return null
        }

        /**
         * Reads the card ATR. When no scheme config matches it, returns the ATR of the first
         * AID/ATR resolver whose applet can be selected, or null if there is none.
         */
        @JvmStatic
        @Throws(SmartcardHandlerException::class)
        fun getCardATR(
            smartcardHandler: SmartcardHandler,
            realmManager: IRealmManager,
            reportProgressDelegate: (String) -> Unit
        ): ByteArray? {

            // Unlike postProgress, these reports are called directly on the caller's thread.
            reportProgressDelegate("Reading card ATR...")
            val atr = smartcardHandler.getATR()
            reportProgressDelegate("ATR: " + ByteUtils.byteArrayToString(atr))

            // When any scheme config matches the card's real ATR, that ATR is returned unchanged;
            // only an empty match list triggers the AID fallback.
            var schemeConfigs = realmManager.getSchemeConfigsByATR(atr)
            if (schemeConfigs.size == 0) {
                return resolveAtrFromAids(smartcardHandler, realmManager)
            }
            return atr
        }

    }
}
