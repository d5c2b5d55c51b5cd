/*
 * Stand-in for the Stripe Terminal SDK's Terminal (the SDK is not served here), with the card
 * readers and the payment server behind it simulated: only simulated readers are found, and a
 * payment intent exists once PaymentServer, standing for the merchant's server, has made it. What
 * a reader does while the app waits keeps running until it ends or is cancelled: a discovery until
 * a reader it found is connected, a collection until CustomerCard holds a card to the reader.
 */
package com.stripe.stripeterminal

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.stripe.stripeterminal.external.callable.Callback
import com.stripe.stripeterminal.external.callable.Cancelable
import com.stripe.stripeterminal.external.callable.ConnectionTokenCallback
import com.stripe.stripeterminal.external.callable.ConnectionTokenProvider
import com.stripe.stripeterminal.external.callable.DiscoveryListener
import com.stripe.stripeterminal.external.callable.PaymentIntentCallback
import com.stripe.stripeterminal.external.callable.ReaderCallback
import com.stripe.stripeterminal.external.callable.ReaderDisconnectListener
import com.stripe.stripeterminal.external.callable.TerminalListener
import com.stripe.stripeterminal.external.models.ApiError
import com.stripe.stripeterminal.external.models.CardPresentDetails
import com.stripe.stripeterminal.external.models.Charge
import com.stripe.stripeterminal.external.models.ConnectionConfiguration
import com.stripe.stripeterminal.external.models.ConnectionStatus
import com.stripe.stripeterminal.external.models.ConnectionTokenException
import com.stripe.stripeterminal.external.models.DeviceType
import com.stripe.stripeterminal.external.models.DisconnectReason
import com.stripe.stripeterminal.external.models.DiscoveryConfiguration
import com.stripe.stripeterminal.external.models.LocaleConfig
import com.stripe.stripeterminal.external.models.Location
import com.stripe.stripeterminal.external.models.PaymentIntent
import com.stripe.stripeterminal.external.models.PaymentIntentStatus
import com.stripe.stripeterminal.external.models.PaymentMethod
import com.stripe.stripeterminal.external.models.PaymentMethodDetails
import com.stripe.stripeterminal.external.models.PaymentStatus
import com.stripe.stripeterminal.external.models.Reader
import com.stripe.stripeterminal.external.models.TerminalErrorCode
import com.stripe.stripeterminal.external.models.TerminalException
import com.stripe.stripeterminal.log.LogLevel

class Terminal private constructor(
    private val tokenProvider: ConnectionTokenProvider,
    private val listener: TerminalListener,
) {
    private val main = Handler(Looper.getMainLooper())

    /** Serial numbers of every reader that discovery has reported. */
    private val discovered = HashSet<String>()
    private var readerListener: ReaderDisconnectListener? = null

    var connectedReader: Reader? = null
        private set

    /** The discovery still running, and the serials it found; connecting one of them ends it. */
    private var discovery: Running<Unit>? = null
    private var discoveryFound = emptyList<String>()

    /** The collection waiting for a card. */
    private var collection: Running<CardPresentDetails>? = null

    /**
     * Simulated discovery finds readers of the asked kind, a phone only itself, and reports them;
     * real hardware is never found. It then runs until a reader it found is connected.
     */
    fun discoverReaders(config: DiscoveryConfiguration, discoveryListener: DiscoveryListener, callback: Callback): Cancelable {
        val count = if (!config.isSimulated) 0 else if (config.deviceType == DeviceType.TAP_TO_PAY_DEVICE) 1 else 2
        val readers = List(count) { Reader("${config.deviceType.name}-SIM-${it + 1}", config.deviceType, true) }
        val running = Running<Unit>({ callback.onSuccess() }) {
            callback.onFailure(TerminalException(TerminalErrorCode.CANCELED, "Discovery was canceled"))
        }
        discovery = running
        discoveryFound = emptyList()
        main.post {
            if (running.isCompleted) return@post
            discoveryFound = readers.map { it.serialNumber }
            discovered += discoveryFound
            discoveryListener.onUpdateDiscoveredReaders(readers)
        }
        return running
    }

    fun connectReader(reader: Reader, config: ConnectionConfiguration, callback: ReaderCallback) {
        tokenProvider.fetchConnectionToken(object : ConnectionTokenCallback {
            override fun onSuccess(token: String) {
                if (reader.serialNumber !in discovered) {
                    val message = "Reader ${reader.serialNumber} was not found by discovery"
                    return callback.onFailure(TerminalException(TerminalErrorCode.INVALID_REQUIRED_PARAMETER, message))
                }
                listener.onConnectionStatusChange(ConnectionStatus.CONNECTING)
                val connected = reader.copy(location = config.locationId?.let(::Location))
                connectedReader = connected
                readerListener = config.listener
                listener.onConnectionStatusChange(ConnectionStatus.CONNECTED)
                callback.onSuccess(connected)
                if (reader.serialNumber in discoveryFound) discovery?.end(Unit)
            }

            override fun onFailure(e: ConnectionTokenException) =
                callback.onFailure(TerminalException(TerminalErrorCode.CONNECTION_TOKEN_PROVIDER_ERROR, e.message ?: ""))
        })
    }

    fun disconnectReader(callback: Callback) {
        connectedReader = null
        listener.onConnectionStatusChange(ConnectionStatus.NOT_CONNECTED)
        readerListener?.onDisconnect(DisconnectReason.DISCONNECT_REQUESTED)
        readerListener = null
        callback.onSuccess()
    }

    fun retrievePaymentIntent(clientSecret: String, callback: PaymentIntentCallback) {
        val intent = PaymentServer.intents[clientSecret]
            ?: return callback.onFailure(apiFailure("No such payment_intent for this client secret"))
        callback.onSuccess(intent)
    }

    /** The connected reader waits until a card is held to it, unless it is cancelled first. */
    fun collectPaymentMethod(intent: PaymentIntent, callback: PaymentIntentCallback): Cancelable {
        if (connectedReader == null) {
            val failure = TerminalException(TerminalErrorCode.NOT_CONNECTED_TO_READER, "No reader is connected")
            return Running<Unit>({ callback.onFailure(failure) }, {}).also { it.end(Unit) }
        }
        listener.onPaymentStatusChange(PaymentStatus.WAITING_FOR_INPUT)
        val cancelled = TerminalException(TerminalErrorCode.CANCELED, "Collecting was canceled", paymentIntent = intent)
        val running = Running<CardPresentDetails>({ card ->
            intent.paymentMethod = PaymentMethod(card)
            intent.status = PaymentIntentStatus.REQUIRES_CONFIRMATION
            listener.onPaymentStatusChange(PaymentStatus.READY)
            callback.onSuccess(intent)
        }) { listener.onPaymentStatusChange(PaymentStatus.READY); callback.onFailure(cancelled) }
        collection = running
        return running
    }

    /** Confirming charges the collected card; the intent must be waiting for confirmation. */
    fun confirmPaymentIntent(intent: PaymentIntent, callback: PaymentIntentCallback) {
        if (intent.status != PaymentIntentStatus.REQUIRES_CONFIRMATION) {
            return callback.onFailure(apiFailure("This PaymentIntent's status is ${intent.status}", intent))
        }
        listener.onPaymentStatusChange(PaymentStatus.PROCESSING)
        intent.latestCharge = Charge(PaymentMethodDetails(intent.paymentMethod?.cardPresentDetails))
        intent.status = PaymentIntentStatus.SUCCEEDED
        listener.onPaymentStatusChange(PaymentStatus.READY)
        callback.onSuccess(intent)
    }

    private fun apiFailure(message: String, intent: PaymentIntent? = null) =
        TerminalException(TerminalErrorCode.STRIPE_API_ERROR, message, ApiError(message), intent)

    /** Work that runs until [end] gives its outcome, or until it is cancelled first. */
    private class Running<T>(private val onEnd: (T) -> Unit, private val onCancel: () -> Unit) : Cancelable {
        override var isCompleted = false

        /** Ends the work with [outcome]; false when it had ended already. */
        fun end(outcome: T): Boolean = finish { onEnd(outcome) }

        override fun cancel(callback: Callback) {
            if (finish(onCancel)) return callback.onSuccess()
            callback.onFailure(TerminalException(TerminalErrorCode.CANCEL_FAILED, "Already completed"))
        }

        private fun finish(last: () -> Unit): Boolean {
            if (isCompleted) return false
            isCompleted = true
            last()
            return true
        }
    }

    companion object {
        private var instance: Terminal? = null

        /** Presents [card] to the collection waiting on the connected reader; false when none waits. */
        internal fun present(card: CardPresentDetails): Boolean = instance?.collection?.end(card) == true

        @JvmStatic
        fun isInitialized(): Boolean = instance != null

        @JvmStatic
        fun getInstance(): Terminal = checkNotNull(instance) { "Terminal.init must be called before getInstance" }

        @JvmStatic
        @Suppress("UNUSED_PARAMETER")
        fun init(
            context: Context,
            logLevel: LogLevel,
            tokenProvider: ConnectionTokenProvider,
            listener: TerminalListener,
            offlineListener: Any?,
            localeConfig: LocaleConfig,
        ) {
            instance = Terminal(tokenProvider, listener)
        }
    }
}

/** Stands for the merchant's server, which makes payment intents through Stripe's API. */
object PaymentServer {
    internal val intents = HashMap<String, PaymentIntent>()

    /** Makes a payment intent and returns its client secret, by which the app retrieves it. */
    @JvmStatic
    fun createPaymentIntent(amount: Long, currency: String): String {
        val intent = PaymentIntent("pi_sim_${intents.size + 1}", amount, currency.lowercase())
        val secret = "${intent.id}_secret"
        intents[secret] = intent
        return secret
    }
}

/** Stands for a customer's card held to the connected reader. */
object CustomerCard {
    /** Holds the card to the reader; its waiting collection gets it. False when no collection waits. */
    @JvmStatic
    fun tap(brand: String, last4: String): Boolean = Terminal.present(CardPresentDetails(brand, last4))
}
