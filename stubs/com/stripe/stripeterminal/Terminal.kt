/*
 * Stand-in for the Stripe Terminal SDK's Terminal (the SDK is not served here), with the card
 * readers and the payment server behind it simulated: only simulated readers are found, and a
 * payment intent exists once PaymentServer, standing for the merchant's server, has made it. What
 * a reader does while the app waits (discovering, waiting for a card) runs later on the main
 * looper, so it can be cancelled first.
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

    /** Simulated discovery finds readers of the asked kind, a phone only itself; real hardware is never found. */
    fun discoverReaders(config: DiscoveryConfiguration, discoveryListener: DiscoveryListener, callback: Callback): Cancelable =
        Job({ callback.onFailure(TerminalException(TerminalErrorCode.CANCELED, "Discovery was canceled")) }) {
            val count = if (!config.isSimulated) 0 else if (config.deviceType == DeviceType.TAP_TO_PAY_DEVICE) 1 else 2
            val readers = List(count) { Reader("${config.deviceType.name}-SIM-${it + 1}", config.deviceType, true) }
            discovered += readers.map { it.serialNumber }
            discoveryListener.onUpdateDiscoveredReaders(readers)
            callback.onSuccess()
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

    /** The connected reader waits for a card; the simulated card is presented unless cancelled first. */
    fun collectPaymentMethod(intent: PaymentIntent, callback: PaymentIntentCallback): Cancelable {
        val reader = connectedReader
        if (reader != null) listener.onPaymentStatusChange(PaymentStatus.WAITING_FOR_INPUT)
        val cancelled = TerminalException(TerminalErrorCode.CANCELED, "Collecting was canceled", paymentIntent = intent)
        return Job({ listener.onPaymentStatusChange(PaymentStatus.READY); callback.onFailure(cancelled) }) {
            if (reader == null) {
                return@Job callback.onFailure(TerminalException(TerminalErrorCode.NOT_CONNECTED_TO_READER, "No reader is connected"))
            }
            intent.paymentMethod = PaymentMethod(SIMULATED_CARD)
            intent.status = PaymentIntentStatus.REQUIRES_CONFIRMATION
            listener.onPaymentStatusChange(PaymentStatus.READY)
            callback.onSuccess(intent)
        }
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

    /** Work posted to the main looper that runs once, unless it is cancelled before it starts. */
    private inner class Job(private val onCancel: () -> Unit, work: () -> Unit) : Cancelable {
        override var isCompleted = false

        init {
            main.post {
                if (!isCompleted) {
                    isCompleted = true
                    work()
                }
            }
        }

        override fun cancel(callback: Callback) {
            if (isCompleted) {
                return callback.onFailure(TerminalException(TerminalErrorCode.CANCEL_FAILED, "Already completed"))
            }
            isCompleted = true
            onCancel()
            callback.onSuccess()
        }
    }

    companion object {
        /** The test card that a simulated reader presents. */
        private val SIMULATED_CARD = CardPresentDetails("visa", "4242")

        private var instance: Terminal? = null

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
