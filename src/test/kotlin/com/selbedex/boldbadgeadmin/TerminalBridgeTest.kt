/*
 * Exercises the "selbedex/terminal" bridge against Stripe Terminal's simulated readers. It covers
 * init, discovery, connecting with a connection token asked of the Dart side, disconnecting,
 * payments and the check of whether this phone can take cards. Events from the terminal events
 * channel collect in app.events as maps with a "type" key, and eventsOf picks one type. Each test
 * clears Terminal's static instance, so every test starts with the SDK uninitialized. A payment
 * needs this order: connect, retrievePaymentIntent with a secret from PaymentServer,
 * collectPaymentMethod (which waits for CustomerCard.tap), then confirmPaymentIntent.
 */
package com.selbedex.boldbadgeadmin

import android.Manifest
import android.app.AppOpsManager
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.nfc.NfcAdapter
import android.provider.Settings
import com.stripe.stripeterminal.CustomerCard
import com.stripe.stripeterminal.PaymentServer
import com.stripe.stripeterminal.Terminal
import io.flutter.plugin.common.MethodChannel
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNfcAdapter

@RunWith(RobolectricTestRunner::class)
class TerminalBridgeTest {
    private lateinit var app: App

    @Before
    fun start() {
        // The SDK stays initialized for the whole process; each test starts before its init.
        Terminal::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
        app = App()
        app.listen("$TERMINAL/events")
    }

    /** The Dart side answers connectionToken this way from now on. */
    private fun token(answer: (MethodChannel.Result) -> Unit) =
        MethodChannel(app.dart, TERMINAL).setMethodCallHandler { _, result -> answer(result) }

    private fun call(method: String, arguments: Any? = null) = app.call(TERMINAL, method, arguments)

    private fun deviceCheck() = call("deviceCheck") as Map<*, *>

    /**
     * The type key is dropped: {"type":"payment","status":"READY"} becomes {"status":"READY"}.
     */
    private fun eventsOf(type: String) = app.events.filter { it["type"] == type }.map { it - "type" }

    /** Initializes the SDK, discovers simulated readers of [type] and connects the first one. */
    private fun connect(type: String): Any? {
        call("init")
        call("discover", mapOf("type" to type, "simulated" to true))
        // The token handler is set after discovery and before connect, because connect asks the
        // Dart side for a token.
        token { it.success("tok_1") }
        // The first serial of the newest readers event is used, so a discovery started later wins.
        val serial = (eventsOf("readers").last()["readers"] as List<*>).map { (it as Map<*, *>)["serialNumber"] }.first()
        return call("connect", mapOf("type" to type, "serialNumber" to serial, "locationId" to "tml_1"))
    }

    @Test
    fun initStartsTheSdkOnce() {
        // Before init, connectedReader fails with BRIDGE_ERROR, while isInitialized only answers
        // false.
        assertEquals("BRIDGE_ERROR", (call("connectedReader") as Failure).code)
        assertEquals(false, call("isInitialized"))
        assertEquals(true, call("init"))
        assertEquals(true, call("isInitialized"))
        // A second init still answers true and does no harm.
        assertEquals(true, call("init"))
        assertEquals(null, call("connectedReader"))
    }

    @Test
    fun theConnectionTokenIsAskedOfTheDartSide() {
        call("init")
        call("discover", mapOf("type" to "internet", "simulated" to true))
        // No locationId is given. An internet reader connects without one.
        val connect = mapOf("type" to "internet", "serialNumber" to "WISEPOS_E-SIM-1")
        fun failure(message: String) = Failure("CONNECTION_TOKEN_PROVIDER_ERROR", message)
        assertEquals(failure("No connection token handler in the app"), call("connect", connect))
        token { it.success(" ") }
        assertEquals(failure("The server did not return a connection token"), call("connect", connect))
        token { it.error("DENIED", "Not signed in", null) }
        assertEquals(failure("Not signed in"), call("connect", connect))
        token { it.error("DENIED", null, null) }
        assertEquals(failure("DENIED"), call("connect", connect))
        token { it.success("tok_1") }
        assertEquals("WISEPOS_E-SIM-1", (call("connect", connect) as Map<*, *>)["serialNumber"])
    }

    @Test
    fun discoverReportsTheReadersOfTheAskedKindUntilANewOneStartsOrOneIsConnected() {
        // A bluetooth discovery finds two simulated M2 readers. A discovery with no type finds the
        // tap-to-pay device. A bluetooth discovery that is not simulated finds none. Starting a
        // new discovery ends the old one with neither an error nor a discoveryDone event.
        // Connecting ends discovery with exactly one discoveryDone.
        call("init")
        assertEquals(true, call("discover", mapOf("type" to "bluetooth", "simulated" to true)))
        call("discover", mapOf("simulated" to true))
        call("discover", mapOf("type" to "bluetooth"))
        val found = eventsOf("readers").map { e -> (e["readers"] as List<*>).map { (it as Map<*, *>)["serialNumber"] } }
        assertEquals(listOf(listOf("STRIPE_M2-SIM-1", "STRIPE_M2-SIM-2"), listOf("TAP_TO_PAY_DEVICE-SIM-1"), emptyList()), found)
        assertEquals(emptyList<Any>(), eventsOf("error"))
        assertEquals(emptyList<Any>(), eventsOf("discoveryDone"))
        connect("internet")
        assertEquals(emptyList<Any>(), eventsOf("error"))
        assertEquals(1, eventsOf("discoveryDone").size)
    }

    @Test
    fun stopDiscoveryCancelsADiscoveryStillRunning() {
        call("init")
        call("discover", mapOf("type" to "bluetooth", "simulated" to true))
        // Cancelling sends a CANCELED error event and no discoveryDone. A second stop, with
        // nothing running, still answers true.
        assertEquals(true, call("stopDiscovery"))
        assertEquals(listOf("CANCELED"), eventsOf("error").map { it["code"] })
        assertEquals(1, eventsOf("readers").size)
        assertEquals(true, call("stopDiscovery"))
        assertEquals(emptyList<Any>(), eventsOf("discoveryDone"))
    }

    @Test
    fun connectNeedsAReaderFromTheListAndALocationForBluetoothAndThePhone() {
        call("init")
        call("discover", mapOf("type" to "bluetooth", "simulated" to true))
        // A serial missing from the discovered list gives READER_NOT_FOUND.
        assertEquals("READER_NOT_FOUND", (call("connect", mapOf("serialNumber" to "nope")) as Failure).code)
        for (type in listOf("bluetooth", "tapToPay")) {
            // A blank locationId counts as none, for bluetooth and for tapToPay alike.
            val connect = mapOf("type" to type, "serialNumber" to "STRIPE_M2-SIM-1", "locationId" to " ")
            assertEquals("NO_LOCATION", (call("connect", connect) as Failure).code)
        }
    }

    @Test
    fun connectAndDisconnectAReader() {
        val reader = connect("bluetooth") as Map<*, *>
        assertEquals(listOf("STRIPE_M2-SIM-1", "STRIPE_M2", "tml_1", true), listOf("serialNumber", "deviceType", "locationId", "simulated").map(reader::get))
        assertEquals(reader, call("connectedReader"))

        // Disconnecting reports CONNECTING, CONNECTED, then NOT_CONNECTED, and one disconnected
        // event with DISCONNECT_REQUESTED. Disconnecting again with no reader still answers true.
        assertEquals(true, call("disconnect"))
        assertEquals(listOf("CONNECTING", "CONNECTED", "NOT_CONNECTED"), eventsOf("connection").map { it["status"] })
        assertEquals(listOf(mapOf("reason" to "DISCONNECT_REQUESTED")), eventsOf("disconnected"))
        assertEquals(null, call("connectedReader"))
        assertEquals(true, call("disconnect"))
    }

    @Test
    fun aPaymentIsRetrievedCollectedAndConfirmed() {
        connect("tapToPay")
        val secret = PaymentServer.createPaymentIntent(1250, "EUR")
        val retrieved = call("retrievePaymentIntent", mapOf("clientSecret" to secret)) as Map<*, *>
        // The amount comes back as a Long, the currency "EUR" as "eur", and there is no card yet.
        assertEquals(listOf("REQUIRES_PAYMENT_METHOD", 1250L, "eur", null), listOf("status", "amount", "currency", "cardLastFour").map(retrieved::get))
        // send is used instead of call because collecting does not reply until a card is tapped,
        // so after idling the value is still NoReply.
        val collect = app.send(TERMINAL, "collectPaymentMethod")
        app.idle()
        assertEquals(NoReply, collect.value)
        CustomerCard.tap("mastercard", "5555")
        app.idle()
        // After the tap, the collect reply arrives with the intent waiting for confirmation.
        assertEquals("REQUIRES_CONFIRMATION", (collect.value as Map<*, *>)["status"])
        val confirmed = call("confirmPaymentIntent") as Map<*, *>
        assertEquals(listOf(retrieved["id"], "SUCCEEDED", "mastercard", "5555"), listOf("id", "status", "cardBrand", "cardLastFour").map(confirmed::get))
        // Payment status goes to WAITING_FOR_INPUT while collecting, back to READY after the tap,
        // to PROCESSING while confirming, then to READY.
        assertEquals(listOf("WAITING_FOR_INPUT", "READY", "PROCESSING", "READY"), eventsOf("payment").map { it["status"] })
    }

    @Test
    fun paymentCallsNeedAKnownSecretAndAnIntent() {
        connect("internet")
        // Without a retrieved intent, collect and confirm give NO_INTENT. An empty secret gives
        // NO_SECRET. A secret that PaymentServer never issued gives STRIPE_API_ERROR.
        assertEquals("NO_INTENT", (call("collectPaymentMethod") as Failure).code)
        assertEquals("NO_INTENT", (call("confirmPaymentIntent") as Failure).code)
        assertEquals("NO_SECRET", (call("retrievePaymentIntent", mapOf("clientSecret" to "")) as Failure).code)
        assertEquals("STRIPE_API_ERROR", (call("retrievePaymentIntent", mapOf("clientSecret" to "pi_x_secret")) as Failure).code)
    }

    @Test
    fun cancelCollectStopsTheWaitForACard() {
        connect("bluetooth")
        call("retrievePaymentIntent", mapOf("clientSecret" to PaymentServer.createPaymentIntent(500, "usd")))
        val collect = app.send(TERMINAL, "collectPaymentMethod")
        app.idle()
        // Cancelling makes the waiting collect fail with CANCELED. A second cancel, with nothing
        // waiting, still answers true. Payment status returns to READY.
        assertEquals(true, call("cancelCollect"))
        assertEquals(Failure("CANCELED", "Collecting was canceled"), collect.value)
        assertEquals(true, call("cancelCollect"))
        assertEquals(listOf("WAITING_FOR_INPUT", "READY"), eventsOf("payment").map { it["status"] })
    }

    @Test
    fun deviceCheckTellsWhyThisPhoneCannotTakeCards() {
        // Robolectric's default phone has no NFC and no Play Store, so both reasons come back, in
        // this order.
        val check = deviceCheck()
        assertEquals(false, check["canTakeCards"])
        assertEquals(listOf("This phone has no contactless (NFC) reader.", "This phone has no Google Play Store, which card payments need."), check["reasons"])
    }

    @Test
    fun deviceCheckPassesWithNfcOnThePlayStoreAndDeveloperOptionsOff() {
        // NFC hardware and the feature are present but switched off, so the first reason is that
        // NFC is off.
        ShadowNfcAdapter.setNfcHardwareExists(true)
        shadowOf(app.activity.packageManager).setSystemFeature(PackageManager.FEATURE_NFC, true)
        assertEquals("Contactless (NFC) is switched off on this phone.", (deviceCheck()["reasons"] as List<*>).first())

        // With NFC on and the Play Store package installed, developer options being on is the only
        // reason left. Switching them off lets the phone take cards.
        shadowOf(NfcAdapter.getDefaultAdapter(app.activity)).setEnabled(true)
        shadowOf(app.activity.packageManager).installPackage(PackageInfo().apply { packageName = "com.android.vending" })
        Settings.Global.putInt(app.activity.contentResolver, Settings.Global.DEVELOPMENT_SETTINGS_ENABLED, 1)
        assertEquals(listOf("Developer options are on. A customer cannot type a PIN until they are off."), deviceCheck()["reasons"])
        Settings.Global.putInt(app.activity.contentResolver, Settings.Global.DEVELOPMENT_SETTINGS_ENABLED, 0)
        assertEquals(true, deviceCheck()["canTakeCards"])
    }

    @Test
    fun deviceCheckListsAccessibilityAndOverlayAppsOtherThanThisOne() {
        val resolver = app.activity.contentResolver
        // Services count only once ACCESSIBILITY_ENABLED is 1. Each entry gives its package before
        // the slash. com.reader is listed once for two services, this app's own package is
        // dropped, and the trailing empty entry is ignored.
        Settings.Secure.putString(resolver, Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES, "com.reader/.A:com.reader/.B:com.selbedex.boldbadgeadmin/.C:")
        assertEquals(emptyList<String>(), deviceCheck()["accessibilityApps"])
        Settings.Secure.putInt(resolver, Settings.Secure.ACCESSIBILITY_ENABLED, 1)
        assertEquals(listOf("com.reader"), deviceCheck()["accessibilityApps"])

        val appOps = app.activity.getSystemService(AppOpsManager::class.java)
        // Both packages request SYSTEM_ALERT_WINDOW, but only com.bubble has the op allowed. Its
        // uid is 10010, against 10009 for com.asked, so each mode is set for its own package.
        for ((name, mode) in listOf("com.bubble" to AppOpsManager.MODE_ALLOWED, "com.asked" to AppOpsManager.MODE_IGNORED)) {
            val info = PackageInfo().apply {
                packageName = name
                applicationInfo = ApplicationInfo().apply { packageName = name; uid = 10_000 + name.length }
                requestedPermissions = arrayOf(Manifest.permission.SYSTEM_ALERT_WINDOW)
            }
            shadowOf(app.activity.packageManager).installPackage(info)
            shadowOf(appOps).setMode(AppOpsManager.OPSTR_SYSTEM_ALERT_WINDOW, info.applicationInfo!!.uid, name, mode)
        }
        assertEquals(listOf("com.bubble"), deviceCheck()["overlayApps"])
    }

    companion object {
        const val TERMINAL = "selbedex/terminal"
    }
}
