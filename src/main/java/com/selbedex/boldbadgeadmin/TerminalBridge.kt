/*
 * Connects the Stripe Terminal SDK to Flutter through one method channel for requests and one
 * event channel for pushed updates. Dart starts the SDK with init. It then discovers readers,
 * connects one by serial number, and runs a payment as retrieve, collect and confirm. Shared
 * fields carry state between these calls: the discovery and collection handles, the latest
 * PaymentIntent, and every reader mapped so far. SDK callbacks may arrive on any thread, so every
 * reply and event is posted to the main looper first. deviceCheck separately reports whether this
 * phone can take cards and why not.
 */
package com.selbedex.boldbadgeadmin

import android.Manifest
import android.app.Activity
import android.app.AppOpsManager
import android.content.Context
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.nfc.NfcAdapter
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.provider.Settings

import com.stripe.stripeterminal.Terminal
import com.stripe.stripeterminal.external.callable.Callback
import com.stripe.stripeterminal.external.callable.Cancelable
import com.stripe.stripeterminal.external.callable.ConnectionTokenCallback
import com.stripe.stripeterminal.external.callable.ConnectionTokenProvider
import com.stripe.stripeterminal.external.callable.DiscoveryListener
import com.stripe.stripeterminal.external.callable.InternetReaderListener
import com.stripe.stripeterminal.external.callable.MobileReaderListener
import com.stripe.stripeterminal.external.callable.PaymentIntentCallback
import com.stripe.stripeterminal.external.callable.ReaderCallback
import com.stripe.stripeterminal.external.callable.TapToPayReaderListener
import com.stripe.stripeterminal.external.callable.TerminalListener
import com.stripe.stripeterminal.external.models.BatteryStatus
import com.stripe.stripeterminal.external.models.ConnectionConfiguration
import com.stripe.stripeterminal.external.models.ConnectionStatus
import com.stripe.stripeterminal.external.models.ConnectionTokenException
import com.stripe.stripeterminal.external.models.DisconnectReason
import com.stripe.stripeterminal.external.models.DiscoveryConfiguration
import com.stripe.stripeterminal.external.models.LocaleConfig
import com.stripe.stripeterminal.external.models.PaymentIntent
import com.stripe.stripeterminal.external.models.PaymentStatus
import com.stripe.stripeterminal.external.models.Reader
import com.stripe.stripeterminal.external.models.ReaderDisplayMessage
import com.stripe.stripeterminal.external.models.ReaderInputOptions
import com.stripe.stripeterminal.external.models.ReaderSoftwareUpdate
import com.stripe.stripeterminal.external.models.TapToPayUpdateRequirement
import com.stripe.stripeterminal.external.models.TapUseCase
import com.stripe.stripeterminal.external.models.TerminalErrorCode
import com.stripe.stripeterminal.external.models.TerminalException
import com.stripe.stripeterminal.log.LogLevel

import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.EventChannel
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

/**
 * Köprü: Stripe Terminal SDK'yi Flutter'ın yöntem ve olay kanallarına bağlar.
 */
class TerminalBridge(
    private val activity: Activity,
    messenger: BinaryMessenger,
) : MethodChannel.MethodCallHandler, EventChannel.StreamHandler {

    /**
     * Request channel; Dart calls methods here, and the bridge calls back into Dart on it only to
     * fetch connection tokens.
     */
    private val kanal = MethodChannel(messenger, "selbedex/terminal")
    /**
     * Event stream for discovery results, connection, payment, reader and update notices; each
     * event is a map whose "type" key is set by olay.
     */
    private val olayKanali = EventChannel(messenger, "selbedex/terminal/events")
    /**
     * Set while Dart listens and null otherwise; events posted while it is null are dropped
     * silently.
     */
    private var olaylar: EventChannel.EventSink? = null

    // Stripe SDK callback'leri ana dizi dışından gelebilir; Flutter'a her zaman
    // ana dizide dönüyoruz (Flutter bunu zorunlu tutar).
    private val anaParcacik = Handler(Looper.getMainLooper())

    // İptal edilebilir işler: keşif ve kart toplama.
    private var aramaIptali: Cancelable? = null
    /**
     * Handle of the last collectPaymentMethod; it is not cleared when collection finishes, so
     * toplamayiIptalEt checks isCompleted before cancelling.
     */
    private var toplamaIptali: Cancelable? = null

    // Son alınan PaymentIntent; kart okuma ve onay bunu kullanır.
    private var niyet: PaymentIntent? = null

    // Bulunan okuyucular — seri numarasından bağlanabilmek için.
    private var sonBulunanlar: List<Reader> = emptyList()

    /**
     * Registers this object as the handler for both channels, so a single instance serves all
     * calls and all event listeners.
     */
    init {
        kanal.setMethodCallHandler(this)
        olayKanali.setStreamHandler(this)
    }

    /** Kanalları bırakır; süren bir aramayı sessizce iptal eder. */
    fun destroy() {
        // The cancel result is ignored via sessizCallback; a late CANCELED from this discovery
        // cannot reach Dart, because olaylar is cleared below before olay's posted block runs.
        aramaIptali?.takeIf { !it.isCompleted }?.cancel(sessizCallback)
        aramaIptali = null
        // Detaching both handlers stops further Dart calls and stream callbacks from reaching this
        // object.
        kanal.setMethodCallHandler(null)
        olayKanali.setStreamHandler(null)
        olaylar = null
    }

    // ── Bağlantı anahtarı: Flutter tarafından istenir ─────────────────────
    private val anahtarSaglayici = object : ConnectionTokenProvider {
        // The SDK calls this whenever it needs a token. invokeMethod is posted to the main looper
        // because Flutter channels must be used from the main thread.
        override fun fetchConnectionToken(callback: ConnectionTokenCallback) {
            anaParcacik.post {
                kanal.invokeMethod("connectionToken", null, object : MethodChannel.Result {
                    override fun success(result: Any?) {
                        // A non-string, null or blank reply is treated as missing and fails the
                        // SDK request rather than passing an empty token.
                        val token = result as? String
                        if (token.isNullOrBlank()) {
                            callback.onFailure(ConnectionTokenException("The server did not return a connection token"))
                        } else {
                            callback.onSuccess(token)
                        }
                    }

                    override fun error(code: String, message: String?, details: Any?) {
                        // A Dart-side error fails the token request; its message is used, or its
                        // code when there is none.
                        callback.onFailure(ConnectionTokenException(message ?: code))
                    }

                    override fun notImplemented() {
                        callback.onFailure(ConnectionTokenException("No connection token handler in the app"))
                    }
                })
            }
        }
    }

    // ── Sınıfın çağrıları ─────────────────────────────────────────────────
    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        // Only synchronous throws land in the catches below; asynchronous SDK failures are
        // delivered through the callbacks that each handler passes in.
        try {
            when (call.method) {
                "isInitialized" -> result.success(Terminal.isInitialized())
                "init" -> baslat(result)

                "discover" -> ara(call, result)
                "stopDiscovery" -> aramayiDurdur(result)
                "connect" -> bagla(call, result)
                "disconnect" -> ayir(result)
                "connectedReader" ->
                    result.success(Terminal.getInstance().connectedReader?.let(::okuyucuHarita))

                "retrievePaymentIntent" -> niyetiAl(call, result)
                "collectPaymentMethod" -> kartiOku(result)
                "cancelCollect" -> toplamayiIptalEt(result)
                "confirmPaymentIntent" -> onayla(result)

                "deviceCheck" -> result.success(cihazRaporu())

                else -> result.notImplemented()
            }
        } catch (e: TerminalException) {
            // SDK errors keep their TerminalErrorCode name as the Flutter error code, so Dart can
            // branch on values such as CANCELED.
            result.error(e.errorCode.name, e.errorMessage, null)
        } catch (e: Throwable) {
            // Any other throwable is reported under one fixed code, with the exception text as the
            // message.
            result.error("BRIDGE_ERROR", e.message ?: e.toString(), null)
        }
    }

    /** Bu telefonda kart alınabilir mi; alınamıyorsa sebepleriyle birlikte. */
    private fun cihazRaporu(): Map<String, Any?> {
        // Null when the device has no NFC hardware; used both for the reasons list and for the
        // hasNfc and nfcEnabled fields.
        val nfc = NfcAdapter.getDefaultAdapter(activity)
        // The setting defaults to 0 when absent, so a device that never had developer options
        // enabled reads as false.
        val gelistirici = Settings.Global.getInt(
            activity.contentResolver,
            Settings.Global.DEVELOPMENT_SETTINGS_ENABLED, 0,
        ) == 1
        // Play Store presence is tested by asking for its package info; NameNotFoundException
        // means it is not installed.
        val playStore = try {
            activity.packageManager.getPackageInfo("com.android.vending", 0)
            true
        } catch (_: PackageManager.NameNotFoundException) {
            false
        }
        val ayiklanabilir =
            (activity.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE) != 0

        // Each failed requirement adds one readable sentence; canTakeCards is true only when none
        // was added. For example, an Android 12 phone with NFC switched off gets two reasons and
        // canTakeCards false.
        val sebepler = mutableListOf<String>()
        // TIRAMISU is API 33, the Android 13 release named in the message.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            sebepler.add("This phone runs Android ${Build.VERSION.RELEASE}. Card payments on a phone need Android 13 or newer.")
        }
        when {
            // The two NFC cases are exclusive: a missing adapter is reported as such, and
            // isEnabled is checked only when an adapter exists.
            nfc == null -> sebepler.add("This phone has no contactless (NFC) reader.")
            !nfc.isEnabled -> sebepler.add("Contactless (NFC) is switched off on this phone.")
        }
        if (!playStore) {
            sebepler.add("This phone has no Google Play Store, which card payments need.")
        }
        if (gelistirici) {
            sebepler.add("Developer options are on. A customer cannot type a PIN until they are off.")
        }
        if (ayiklanabilir) {
            sebepler.add("This is a test build of the app. Card payments need the installed version.")
        }

        // accessibilityApps and overlayApps are informational lists; they are not part of
        // sebepler, so they never change canTakeCards.
        return mapOf(
            "osVersion" to Build.VERSION.RELEASE,
            "sdkInt" to Build.VERSION.SDK_INT,
            "model" to "${Build.MANUFACTURER} ${Build.MODEL}".trim(),
            "securityPatch" to Build.VERSION.SECURITY_PATCH,
            "hasNfc" to (nfc != null),
            "nfcEnabled" to (nfc?.isEnabled == true),
            "hasPlayStore" to playStore,
            "developerOptions" to gelistirici,
            "debuggable" to ayiklanabilir,
            "canTakeCards" to sebepler.isEmpty(),
            "reasons" to sebepler,
            "accessibilityApps" to erisilebilirlikUygulamalari(),
            "overlayApps" to ustuneCizenUygulamalar(),
        )
    }

    /** Açık erişilebilirlik servislerinin uygulama adları (bu uygulama hariç). */
    private fun erisilebilirlikUygulamalari(): List<String> {
        // A linked set keeps first-seen order and drops duplicates, so one app with several
        // enabled services is listed once.
        val bulunanlar = linkedSetOf<String>()
        try {
            val acik = Settings.Secure.getInt(
                activity.contentResolver, Settings.Secure.ACCESSIBILITY_ENABLED, 0,
            ) == 1
            // When accessibility is globally off, the service list is not read at all, even if it
            // still holds entries.
            if (!acik) return emptyList()

            // A null setting means no enabled services, which returns an empty list.
            val duz = Settings.Secure.getString(
                activity.contentResolver, Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
            ) ?: return emptyList()

            // Biçim "paket.adi/sinif.adi:diger.paket/sinif".
            for (parca in duz.split(':')) {
                // Only the package part before '/' is kept. For example, "a.b/.S1:a.b/.S2:c.d/.T"
                // yields the packages a.b and c.d.
                val paket = parca.substringBefore('/').trim()
                // Empty segments and this app's own services are skipped, so the bridge never
                // reports itself.
                if (paket.isEmpty() || paket == activity.packageName) continue
                // Labels are deduplicated, not package names, so two packages with the same label
                // appear once.
                bulunanlar.add(uygulamaAdi(paket))
            }
        } catch (_: Exception) {
            // Okunamazsa o ana kadar bulunanlarla yetinilir.
        }
        // Returns whatever was collected, including a partial list if reading stopped at an
        // exception.
        return bulunanlar.toList()
    }

    /** Başka uygulamaların üstüne çizme izni açık olan, sistem dışı kurulu uygulamalar. */
    private fun ustuneCizenUygulamalar(): List<String> {
        val bulunanlar = linkedSetOf<String>()
        try {
            // Without an AppOpsManager the op state cannot be checked, so no apps are reported.
            val yonetici = activity.getSystemService(Context.APP_OPS_SERVICE) as? AppOpsManager ?: return emptyList()

            // GET_PERMISSIONS fills requestedPermissions, which the overlay test below reads.
            val paketler = activity.packageManager.getInstalledPackages(PackageManager.GET_PERMISSIONS)
            for (paket in paketler) {
                // Packages without applicationInfo are skipped, since their uid is needed for the
                // op check.
                val uygulama = paket.applicationInfo ?: continue
                if (paket.packageName == activity.packageName) continue
                // Sistem uygulamaları sayılmaz.
                if (uygulama.flags and ApplicationInfo.FLAG_SYSTEM != 0) continue

                // requestedPermissions is null for packages that request none, and the == true
                // comparison treats that as not requesting.
                val izinIstiyor = paket.requestedPermissions
                    ?.contains(Manifest.permission.SYSTEM_ALERT_WINDOW) == true
                if (!izinIstiyor) continue

                // The op is checked only for packages that declare SYSTEM_ALERT_WINDOW, which
                // keeps the per-package AppOps calls to that subset.
                val durum = try {
                    // unsafeCheckOpNoThrow is the API 29+ name; older releases use the deprecated
                    // checkOpNoThrow with the same arguments.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        yonetici.unsafeCheckOpNoThrow(
                            AppOpsManager.OPSTR_SYSTEM_ALERT_WINDOW, uygulama.uid, paket.packageName,
                        )
                    } else {
                        @Suppress("DEPRECATION")
                        yonetici.checkOpNoThrow(
                            AppOpsManager.OPSTR_SYSTEM_ALERT_WINDOW, uygulama.uid, paket.packageName,
                        )
                    }
                } catch (_: Exception) {
                    // Bakılamayan tek bir paket atlanır.
                    continue
                }
                // Only MODE_ALLOWED counts; MODE_DEFAULT, ignored and errored states are left out.
                if (durum == AppOpsManager.MODE_ALLOWED) {
                    bulunanlar.add(uygulamaAdi(paket.packageName))
                }
            }
        } catch (_: Exception) {
            // Okunamazsa o ana kadar bulunanlarla yetinilir.
        }
        return bulunanlar.toList()
    }

    /**
     * Resolves a package to its visible label, and falls back to the raw package name when the
     * lookup fails.
     */
    private fun uygulamaAdi(paket: String): String = try {
        val bilgi = activity.packageManager.getApplicationInfo(paket, 0)
        activity.packageManager.getApplicationLabel(bilgi).toString()
    } catch (_: Exception) {
        paket
    }

    /**
     * Idempotent: a second init returns true without re-initialising. A throw from Terminal.init
     * reaches onMethodCall's catch blocks.
     */
    private fun baslat(result: MethodChannel.Result) {
        if (Terminal.isInitialized()) {
            result.success(true)
            return
        }
        // Passes the application context, error-only logging, the Dart-backed token provider and
        // the status listener whose changes become "connection" and "payment" events.
        Terminal.init(
            activity.applicationContext,
            LogLevel.ERROR,
            anahtarSaglayici,
            durumDinleyici,
            null,
            LocaleConfig.CardLanguagePreferenceIfAvailable,
        )
        result.success(true)
    }

    /**
     * Returns as soon as discovery starts. Readers arrive as "readers" events, and the end arrives
     * as "discoveryDone" or "error".
     */
    private fun ara(call: MethodCall, result: MethodChannel.Result) {
        // A missing type, or any unrecognised value, falls through to Tap to Pay discovery.
        val tur = call.argument<String>("type") ?: "tapToPay"
        val simulated = call.argument<Boolean>("simulated") ?: false

        val konfig = when (tur) {
            "bluetooth" -> DiscoveryConfiguration.BluetoothDiscoveryConfiguration(0, simulated)
            "internet" -> DiscoveryConfiguration.InternetDiscoveryConfiguration(
                isSimulated = simulated,
            )
            else -> DiscoveryConfiguration.TapToPayDiscoveryConfiguration(simulated)
        }

        // Önceki arama hâlâ asılı kalmasın: yenisi, o iptal edildikten sonra başlar ve eskisinin
        // CANCELED sonucu Dart'a hata olarak gitmez.
        val onceki = aramaIptali?.takeIf { !it.isCompleted }
        // The new discovery waits for the old one to finish cancelling, and this call's result is
        // answered only after that.
        if (onceki != null) {
            onceki.cancel(object : Callback {
                // Success and failure of the cancel are handled the same way; either outcome leads
                // to sonra.
                override fun onSuccess() = sonra()

                override fun onFailure(e: TerminalException) = sonra()

                // A stopDiscovery or another discover in the meantime leaves nothing to start.
                private fun sonra() {
                    // When the handle is still the one being cancelled, ara runs again with the
                    // same call and result. When stopDiscovery or another discover changed it,
                    // this call just answers true. For example, if discover A is running and
                    // discover B cancels it, but stopDiscovery arrives first, B answers true and
                    // starts nothing.
                    anaParcacik.post { if (aramaIptali === onceki) ara(call, result) else result.success(true) }
                }
            })
            // The result is answered later from sonra, not here.
            return
        }
        // The returned handle is what stopDiscovery, destroy and a later discover use to cancel
        // this search.
        aramaIptali = Terminal.getInstance().discoverReaders(
            konfig,
            object : DiscoveryListener {
                // Each update sends the full current list, and mapping each reader also records it
                // for connect.
                override fun onUpdateDiscoveredReaders(readers: List<Reader>) {
                    olay(
                        "readers",
                        mapOf("readers" to readers.map(::okuyucuHarita)),
                    )
                }
            },
            object : Callback {
                override fun onSuccess() {
                    olay("discoveryDone")
                }

                override fun onFailure(e: TerminalException) {
                    // stopDiscovery drops the handle before it cancels, so its CANCELED is
                    // reported. One that comes while a handle is still held is from a discovery
                    // that a newer discover replaced, or from destroy, whose outcome is discarded.
                    if (e.errorCode == TerminalErrorCode.CANCELED && aramaIptali != null) return
                    olay("error", hataHarita(e))
                }
            },
        )
        result.success(true)
    }

    /**
     * Clears the handle before cancelling, so the search's own onFailure sees null and reports
     * CANCELED as an error event.
     */
    private fun aramayiDurdur(result: MethodChannel.Result) {
        val mevcut = aramaIptali
        aramaIptali = null
        // Nothing to cancel, or the search already ended, is answered as success.
        if (mevcut == null || mevcut.isCompleted) {
            result.success(true)
            return
        }
        mevcut.cancel(object : Callback {
            override fun onSuccess() {
                anaParcacik.post { result.success(true) }
            }

            override fun onFailure(e: TerminalException) {
                // Durdurma başarısız olsa da Flutter'a başarı dönülüyor.
                anaParcacik.post { result.success(true) }
            }
        })
    }

    /**
     * Connects one reader chosen by serial number from the readers mapped earlier, using a
     * configuration chosen by type.
     */
    private fun bagla(call: MethodCall, result: MethodChannel.Result) {
        val serial = call.argument<String>("serialNumber")
        val tur = call.argument<String>("type") ?: "tapToPay"
        val konum = call.argument<String>("locationId")
        val ad = call.argument<String>("merchantDisplayName")

        // Only readers that passed through okuyucuHarita can be found; an unknown serial fails
        // before any SDK call.
        val okuyucu = sonBulunanlar.firstOrNull { it.serialNumber == serial }
        if (okuyucu == null) {
            result.error("READER_NOT_FOUND", "That reader is no longer in the list", null)
            return
        }

        val konfig = when (tur) {
            "bluetooth" -> {
                // Bluetooth and Tap to Pay both require a non-blank location; internet readers do
                // not take one here.
                if (konum.isNullOrBlank()) {
                    result.error("NO_LOCATION", "A location is needed to connect a card reader", null)
                    return
                }
                // The location, the boolean option and the listener that turns reader prompts,
                // battery, update and disconnect notices into events.
                ConnectionConfiguration.BluetoothConnectionConfiguration(
                    konum,
                    true,
                    okuyucuDinleyici,
                )
            }

            "internet" -> ConnectionConfiguration.InternetConnectionConfiguration(
                agDinleyici,
            )

            else -> {
                if (konum.isNullOrBlank()) {
                    result.error("NO_LOCATION", "A location is needed to take cards on this phone", null)
                    return
                }
                // Tap to Pay takes its location through TapUseCase.Pay, plus the optional merchant
                // display name from Dart.
                ConnectionConfiguration.TapToPayConnectionConfiguration(
                    TapUseCase.Pay(konum),
                    true,
                    telefonDinleyici,
                    ad,
                )
            }
        }

        Terminal.getInstance().connectReader(
            okuyucu,
            konfig,
            object : ReaderCallback {
                override fun onSuccess(connectedReader: Reader) {
                    // On success Dart gets the connected reader's map, which also refreshes its
                    // entry for later connects.
                    anaParcacik.post { result.success(okuyucuHarita(connectedReader)) }
                }

                override fun onFailure(e: TerminalException) {
                    anaParcacik.post {
                        result.error(e.errorCode.name, e.errorMessage, null)
                    }
                }
            },
        )
    }

    private fun ayir(result: MethodChannel.Result) {
        // With no connected reader, disconnect succeeds at once without calling the SDK.
        if (Terminal.getInstance().connectedReader == null) {
            result.success(true)
            return
        }
        Terminal.getInstance().disconnectReader(object : Callback {
            override fun onSuccess() {
                anaParcacik.post { result.success(true) }
            }

            override fun onFailure(e: TerminalException) {
                anaParcacik.post {
                    result.error(e.errorCode.name, e.errorMessage, null)
                }
            }
        })
    }

    // ── PaymentIntent ─────────────────────────────────────────────────────
    private fun niyetiAl(call: MethodCall, result: MethodChannel.Result) {
        // The client secret selects the PaymentIntent; a null or blank value fails before any SDK
        // call.
        val gizli = call.argument<String>("clientSecret")
        if (gizli.isNullOrBlank()) {
            result.error("NO_SECRET", "clientSecret is missing", null)
            return
        }
        // A successful retrieve stores the intent in niyet through niyetCevabi, which collect and
        // confirm require.
        Terminal.getInstance().retrievePaymentIntent(gizli, niyetCevabi(result))
    }

    private fun kartiOku(result: MethodChannel.Result) {
        // Collect uses the last intent stored by any step, so the order is retrieve, then collect.
        val pi = niyet
        if (pi == null) {
            result.error("NO_INTENT", "Read the payment intent first", null)
            return
        }
        // The handle is kept so cancelCollect can stop the card read.
        toplamaIptali = Terminal.getInstance().collectPaymentMethod(pi, niyetCevabi(result))
    }

    private fun onayla(result: MethodChannel.Result) {
        // Confirm sends the intent returned by collect, because each callback replaces niyet.
        val pi = niyet
        if (pi == null) {
            result.error("NO_INTENT", "Nothing has been collected to confirm", null)
            return
        }
        Terminal.getInstance().confirmPaymentIntent(pi, niyetCevabi(result))
    }

    /**
     * Clears the handle first; no handle, or a finished collection, is answered as success.
     */
    private fun toplamayiIptalEt(result: MethodChannel.Result) {
        val mevcut = toplamaIptali
        toplamaIptali = null
        if (mevcut == null || mevcut.isCompleted) {
            result.success(true)
            return
        }
        mevcut.cancel(object : Callback {
            override fun onSuccess() {
                anaParcacik.post { result.success(true) }
            }

            override fun onFailure(e: TerminalException) {
                // Unlike stopDiscovery, a failed cancel is passed to Dart as an error.
                anaParcacik.post { result.error(e.errorCode.name, e.errorMessage, null) }
            }
        })
    }

    /** Alma, kart okuma ve onay için ortak cevap: PaymentIntent verisi. */
    private fun niyetCevabi(result: MethodChannel.Result) = object : PaymentIntentCallback {
        // Shared by retrieve, collect and confirm; every success replaces niyet, so each step
        // works on the newest intent state.
        override fun onSuccess(paymentIntent: PaymentIntent) {
            niyet = paymentIntent
            anaParcacik.post { result.success(niyetHarita(paymentIntent)) }
        }

        override fun onFailure(e: TerminalException) {
            // Hata bir PaymentIntent taşıyorsa o saklanır.
            e.paymentIntent?.let { niyet = it }
            anaParcacik.post {
                // Error details carry the SDK code, its message and any API message, as built by
                // hataHarita.
                result.error(e.errorCode.name, e.errorMessage, hataHarita(e))
            }
        }
    }

    // ── Dönüşümler ────────────────────────────────────────────────────────
    private fun okuyucuHarita(r: Reader): Map<String, Any?> {
        // Bağlanırken seri numarasından bulunabilsin diye listeye eklenir.
        // Once a reader has been mapped, it stays connectable by serial for the life of the
        // bridge, through the newest object mapped for that serial, so a reader found again by a
        // later discovery connects with that discovery's object. A new list is assigned rather
        // than mutated, so an earlier snapshot does not change.
        sonBulunanlar = sonBulunanlar.filter { it.serialNumber != r.serialNumber } + r
        // Flutter-encodable fields only; the device type is sent as its enum name, and a reader
        // without a location sends null.
        return mapOf(
            "serialNumber" to r.serialNumber,
            "id" to r.id,
            "deviceType" to r.deviceType.name,
            "label" to r.label,
            "locationId" to r.location?.id,
            "batteryLevel" to r.batteryLevel,
            "simulated" to r.isSimulated,
        )
    }

    /**
     * Reduces an intent to the fields Dart shows: status name, amount, currency, card digits,
     * brand and any decline message.
     */
    private fun niyetHarita(pi: PaymentIntent): Map<String, Any?> {
        // Okutulan kartın ayrıntısı: önce kart, yoksa Interac.
        val okutulan = pi.latestCharge?.paymentMethodDetails?.cardPresentDetails
            ?: pi.latestCharge?.paymentMethodDetails?.interacPresentDetails

        // status is sent as its enum name, or null when the intent has none.
        return mapOf(
            "id" to pi.id,
            "status" to pi.status?.name,
            "amount" to pi.amount,
            "currency" to pi.currency,
            // Ödeme ayrıntısı yoksa ödeme yönteminden okunur.
            "cardLastFour" to (okutulan?.last4 ?: pi.paymentMethod?.cardPresentDetails?.last4),
            "cardBrand" to (okutulan?.brand ?: pi.paymentMethod?.cardPresentDetails?.brand),
            "declineReason" to pi.lastPaymentError?.message,
        )
    }

    /**
     * Shared error shape for error events and payment errors; apiMessage is null when the SDK
     * error has no API error.
     */
    private fun hataHarita(e: TerminalException): Map<String, Any?> = mapOf(
        "code" to e.errorCode.name,
        "message" to e.errorMessage,
        "apiMessage" to e.apiError?.message,
    )

    // ── Olay akışı ────────────────────────────────────────────────────────
    override fun onListen(arguments: Any?, events: EventChannel.EventSink?) {
        // Dart's listen stores the sink, and from then on posted events are delivered.
        olaylar = events
    }

    override fun onCancel(arguments: Any?) {
        olaylar = null
    }

    /**
     * Every event is posted to the main looper. The map is copied and "type" is added, overriding
     * any "type" key already in veri.
     */
    private fun olay(tip: String, veri: Map<String, Any?> = emptyMap()) {
        anaParcacik.post {
            // The sink is read when the posted block runs, not when olay is called, so a listener
            // that has just gone drops the event.
            olaylar?.success(HashMap(veri).apply { put("type", tip) })
        }
    }

    // ── Dinleyiciler ──────────────────────────────────────────────────────
    private val durumDinleyici = object : TerminalListener {
        // Connection and payment state changes are forwarded as their enum names.
        override fun onConnectionStatusChange(status: ConnectionStatus) {
            olay("connection", mapOf("status" to status.name))
        }

        override fun onPaymentStatusChange(status: PaymentStatus) {
            olay("payment", mapOf("status" to status.name))
        }
    }

    /**
     * Used for Bluetooth readers; each SDK callback becomes one event type.
     */
    private val okuyucuDinleyici = object : MobileReaderListener {
        override fun onRequestReaderInput(options: ReaderInputOptions) {
            // Input options are sent as their toString text, not as structured data.
            olay("input", mapOf("options" to options.toString()))
        }

        override fun onRequestReaderDisplayMessage(message: ReaderDisplayMessage) {
            olay("message", mapOf("message" to message.name))
        }

        override fun onBatteryLevelUpdate(batteryLevel: Float, batteryStatus: BatteryStatus, isCharging: Boolean) {
            olay("battery", mapOf("level" to batteryLevel, "charging" to isCharging))
        }

        override fun onReportReaderSoftwareUpdateProgress(progress: Float) {
            olay("updateProgress", mapOf("progress" to progress))
        }

        // The cancelable passed in is not kept, so Dart cannot cancel an update through this
        // bridge.
        override fun onStartInstallingUpdate(update: ReaderSoftwareUpdate, cancelable: Cancelable?) {
            olay("updateStart", mapOf("version" to update.version))
        }

        override fun onFinishInstallingUpdate(update: ReaderSoftwareUpdate?, e: TerminalException?) {
            // The error key is null when the update finished without an exception.
            olay("updateDone", mapOf("error" to e?.errorMessage))
        }

        // All three reader listeners send the same "disconnected" event, so Dart cannot tell the
        // reader type from it.
        override fun onDisconnect(reason: DisconnectReason) {
            olay("disconnected", mapOf("reason" to reason.name))
        }
    }

    private val agDinleyici = object : InternetReaderListener {
        override fun onDisconnect(reason: DisconnectReason) {
            olay("disconnected", mapOf("reason" to reason.name))
        }
    }

    private val telefonDinleyici = object : TapToPayReaderListener {
        override fun onDisconnect(reason: DisconnectReason) {
            olay("disconnected", mapOf("reason" to reason.name))
        }

        // Requirements are sent as their string forms in one list.
        override fun onUpdateRequirementsAvailable(requirements: List<TapToPayUpdateRequirement>) {
            olay(
                "updateRequired",
                mapOf("requirements" to requirements.map { it.toString() }),
            )
        }
    }

    companion object {
        // Sonucu önemsenmeyen iptaller için.
        private val sessizCallback = object : Callback {
            override fun onSuccess() {}
            override fun onFailure(e: TerminalException) {}
        }
    }
}
