/*
 * Stand-in for the Stripe Terminal SDK's models (the SDK is not served here): only what the app
 * reads or hands in, and what the simulated readers and payment server in Terminal.kt fill in.
 */
package com.stripe.stripeterminal.external.models

import com.stripe.stripeterminal.external.callable.InternetReaderListener
import com.stripe.stripeterminal.external.callable.MobileReaderListener
import com.stripe.stripeterminal.external.callable.ReaderDisconnectListener
import com.stripe.stripeterminal.external.callable.TapToPayReaderListener

enum class ConnectionStatus { NOT_CONNECTED, CONNECTING, CONNECTED }

/**
 * The SDK's PaymentStatus also has NOT_READY, which this stub lacks.
 */
enum class PaymentStatus { READY, WAITING_FOR_INPUT, PROCESSING }

/**
 * Only a requested disconnect exists here, while the SDK also reports unexpected ones, such as a
 * reader powering off.
 */
enum class DisconnectReason { DISCONNECT_REQUESTED }

enum class DeviceType { STRIPE_M2, WISEPOS_E, TAP_TO_PAY_DEVICE }

/**
 * Stripe's payment intents also have statuses such as requires_capture and canceled, which this
 * stub leaves out.
 */
enum class PaymentIntentStatus { REQUIRES_PAYMENT_METHOD, REQUIRES_CONFIRMATION, SUCCEEDED }

/**
 * This stub has six error codes, while the SDK's TerminalErrorCode has many more.
 */
enum class TerminalErrorCode {
    CANCELED,
    CANCEL_FAILED,
    CONNECTION_TOKEN_PROVIDER_ERROR,
    INVALID_REQUIRED_PARAMETER,
    NOT_CONNECTED_TO_READER,
    STRIPE_API_ERROR,
}

/** Simulated readers report neither battery nor display messages, so these have no values. */
enum class BatteryStatus

enum class ReaderDisplayMessage

class ReaderInputOptions

class ReaderSoftwareUpdate(val version: String)

class TapToPayUpdateRequirement

class ConnectionTokenException(message: String) : Exception(message)

class ApiError(val message: String?)

class TerminalException(
    val errorCode: TerminalErrorCode,
    val errorMessage: String,
    val apiError: ApiError? = null,
    val paymentIntent: PaymentIntent? = null,
) : Exception(errorMessage)

class Location(val id: String)

data class Reader(
    val serialNumber: String,
    val deviceType: DeviceType,
    val isSimulated: Boolean,
    val location: Location? = null,
) {
    /** Only readers registered with Stripe have these; simulated ones do not. */
    val id: String? = null
    val label: String? = null
    val batteryLevel: Float? = null
}

class CardPresentDetails(val brand: String?, val last4: String?)

class PaymentMethod(val cardPresentDetails: CardPresentDetails?)

class PaymentMethodDetails(
    val cardPresentDetails: CardPresentDetails?,
    val interacPresentDetails: CardPresentDetails? = null,
)

class Charge(val paymentMethodDetails: PaymentMethodDetails?)

class PaymentIntent internal constructor(val id: String, val amount: Long, val currency: String) {
    var status: PaymentIntentStatus? = PaymentIntentStatus.REQUIRES_PAYMENT_METHOD
        internal set
    var paymentMethod: PaymentMethod? = null
        internal set
    var latestCharge: Charge? = null
        internal set

    /** Simulated cards are never declined. */
    val lastPaymentError: ApiError? = null
}

sealed class DiscoveryConfiguration(val isSimulated: Boolean, internal val deviceType: DeviceType) {
    class BluetoothDiscoveryConfiguration(val timeout: Int, isSimulated: Boolean) :
        DiscoveryConfiguration(isSimulated, DeviceType.STRIPE_M2)

    class InternetDiscoveryConfiguration(isSimulated: Boolean) :
        DiscoveryConfiguration(isSimulated, DeviceType.WISEPOS_E)

    class TapToPayDiscoveryConfiguration(isSimulated: Boolean) :
        DiscoveryConfiguration(isSimulated, DeviceType.TAP_TO_PAY_DEVICE)
}

sealed class TapUseCase(val locationId: String) {
    class Pay(locationId: String) : TapUseCase(locationId)
}

sealed class ConnectionConfiguration(
    internal val locationId: String?,
    internal val listener: ReaderDisconnectListener,
) {
    class BluetoothConnectionConfiguration(
        locationId: String,
        val autoReconnectOnUnexpectedDisconnect: Boolean,
        bluetoothReaderListener: MobileReaderListener,
    ) : ConnectionConfiguration(locationId, bluetoothReaderListener)

    class InternetConnectionConfiguration(internetReaderListener: InternetReaderListener) :
        ConnectionConfiguration(null, internetReaderListener)

    class TapToPayConnectionConfiguration(
        tapUseCase: TapUseCase,
        val autoReconnectOnUnexpectedDisconnect: Boolean,
        tapToPayReaderListener: TapToPayReaderListener,
        val merchantDisplayName: String?,
    ) : ConnectionConfiguration(tapUseCase.locationId, tapToPayReaderListener)
}

sealed class LocaleConfig {
    object CardLanguagePreferenceIfAvailable : LocaleConfig()
}
