/*
 * Stand-in for the Stripe Terminal SDK's callbacks and listeners (the SDK is not served here):
 * the ones the app implements or is handed.
 */
package com.stripe.stripeterminal.external.callable

import com.stripe.stripeterminal.external.models.BatteryStatus
import com.stripe.stripeterminal.external.models.ConnectionStatus
import com.stripe.stripeterminal.external.models.ConnectionTokenException
import com.stripe.stripeterminal.external.models.DisconnectReason
import com.stripe.stripeterminal.external.models.PaymentIntent
import com.stripe.stripeterminal.external.models.PaymentStatus
import com.stripe.stripeterminal.external.models.Reader
import com.stripe.stripeterminal.external.models.ReaderDisplayMessage
import com.stripe.stripeterminal.external.models.ReaderInputOptions
import com.stripe.stripeterminal.external.models.ReaderSoftwareUpdate
import com.stripe.stripeterminal.external.models.TapToPayUpdateRequirement
import com.stripe.stripeterminal.external.models.TerminalException

interface Callback {
    fun onSuccess()

    fun onFailure(e: TerminalException)
}

/** A running operation: discovery or collecting a card. */
interface Cancelable {
    val isCompleted: Boolean

    fun cancel(callback: Callback)
}

interface ConnectionTokenCallback {
    fun onSuccess(token: String)

    fun onFailure(e: ConnectionTokenException)
}

interface ConnectionTokenProvider {
    fun fetchConnectionToken(callback: ConnectionTokenCallback)
}

interface DiscoveryListener {
    fun onUpdateDiscoveredReaders(readers: List<Reader>)
}

interface PaymentIntentCallback {
    fun onSuccess(paymentIntent: PaymentIntent)

    fun onFailure(e: TerminalException)
}

interface ReaderCallback {
    fun onSuccess(connectedReader: Reader)

    fun onFailure(e: TerminalException)
}

interface TerminalListener {
    fun onConnectionStatusChange(status: ConnectionStatus)

    fun onPaymentStatusChange(status: PaymentStatus)
}

/** What every reader's listener is told when its reader goes away. */
interface ReaderDisconnectListener {
    fun onDisconnect(reason: DisconnectReason)
}

interface InternetReaderListener : ReaderDisconnectListener

interface MobileReaderListener : ReaderDisconnectListener {
    fun onRequestReaderInput(options: ReaderInputOptions)

    fun onRequestReaderDisplayMessage(message: ReaderDisplayMessage)

    fun onBatteryLevelUpdate(batteryLevel: Float, batteryStatus: BatteryStatus, isCharging: Boolean)

    fun onReportReaderSoftwareUpdateProgress(progress: Float)

    fun onStartInstallingUpdate(update: ReaderSoftwareUpdate, cancelable: Cancelable?)

    fun onFinishInstallingUpdate(update: ReaderSoftwareUpdate?, e: TerminalException?)
}

interface TapToPayReaderListener : ReaderDisconnectListener {
    fun onUpdateRequirementsAvailable(requirements: List<TapToPayUpdateRequirement>)
}
