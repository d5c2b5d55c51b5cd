/*
 * Builds fixed Locale constants from language tags and groups them into sets of supported
 * languages. Custom constants come from Locale.forLanguageTag and sit beside java.util.Locale
 * constants in the same sets. The base getter and getShopify build a new Set on every read or
 * call, and getAll joins the two with Kotlin's set plus, which drops duplicates by Locale
 * equality.
 */
package com.stripe.core.locale

import java.util.Locale

/**
 * As a Kotlin object, its constants are created once, on the first access to the object.
 */
object SupportedLocales {
  /**
   * Locale equality compares language, region, script and variant, so a plain "ar" locale does not
   * equal this "ar-SA" entry in a set lookup.
   */
  val ARABIC: Locale = Locale.forLanguageTag("ar-SA")
  val BASQUE: Locale = Locale.forLanguageTag("eu")
  val BENGALI: Locale = Locale.forLanguageTag("bn")
  val BULGARIAN: Locale = Locale.forLanguageTag("bg")
  val CATALAN: Locale = Locale.forLanguageTag("ca")
  /**
   * This is a separate entry from Locale.CHINA (zh-CN) and Locale.TAIWAN (zh-TW), since their
   * regions differ.
   */
  val CHINESE_HONG_KONG: Locale = Locale.forLanguageTag("zh-HK")
  val CROATIAN: Locale = Locale.forLanguageTag("hr")
  val CZECH: Locale = Locale.forLanguageTag("cs")
  val DANISH: Locale = Locale.forLanguageTag("da")
  val DUTCH: Locale = Locale.forLanguageTag("nl")
  val ESTONIAN: Locale = Locale.forLanguageTag("et")
  /**
   * forLanguageTag keeps the three-letter language code, so getLanguage returns "fil".
   */
  val FILIPINO: Locale = Locale.forLanguageTag("fil")
  val FINNISH: Locale = Locale.forLanguageTag("fi")
  val GALICIAN: Locale = Locale.forLanguageTag("gl")
  val GREEK: Locale = Locale.forLanguageTag("el")
  val GUJARATI: Locale = Locale.forLanguageTag("gu")
  val HINDI: Locale = Locale.forLanguageTag("hi")
  val HUNGARIAN: Locale = Locale.forLanguageTag("hu")
  val KANNADA: Locale = Locale.forLanguageTag("kn")
  val LATVIAN: Locale = Locale.forLanguageTag("lv")
  val LITHUANIAN: Locale = Locale.forLanguageTag("lt")
  val MALAY: Locale = Locale.forLanguageTag("ms")
  val MALAYALAM: Locale = Locale.forLanguageTag("ml")
  val MALTESE: Locale = Locale.forLanguageTag("mt")
  val MARATHI: Locale = Locale.forLanguageTag("mr")
  val NORWEGIAN_BOKMAL: Locale = Locale.forLanguageTag("nb")
  val ORIYA: Locale = Locale.forLanguageTag("or")
  val POLISH: Locale = Locale.forLanguageTag("pl")
  /**
   * There is no bare "pt" entry, so a region-less Portuguese locale matches neither this nor
   * PORTUGUESE_PORTUGAL.
   */
  val PORTUGUESE_BRAZIL: Locale = Locale.forLanguageTag("pt-BR")
  val PORTUGUESE_PORTUGAL: Locale = Locale.forLanguageTag("pt-PT")
  val PUNJABI: Locale = Locale.forLanguageTag("pa")
  val ROMANIAN_MOLDAVIAN: Locale = Locale.forLanguageTag("ro")
  val SLOVAK: Locale = Locale.forLanguageTag("sk")
  val SLOVENIAN: Locale = Locale.forLanguageTag("sl")
  val SPANISH: Locale = Locale.forLanguageTag("es")
  /**
   * The region is the numeric code 419, so getCountry returns "419". The locale is unequal to
   * SPANISH ("es"), so the sets hold both.
   */
  val SPANISH_LATIN_AMERICA: Locale = Locale.forLanguageTag("es-419")
  val SWEDISH: Locale = Locale.forLanguageTag("sv")
  val TAMIL: Locale = Locale.forLanguageTag("ta")
  val TELUGU: Locale = Locale.forLanguageTag("te")
  val THAI: Locale = Locale.forLanguageTag("th")
  val TURKISH: Locale = Locale.forLanguageTag("tr")
  val VIETNAMESE: Locale = Locale.forLanguageTag("vi")
  val WELSH: Locale = Locale.forLanguageTag("cy")

  // Base supported languages
  val base: Set<Locale>
    get() = setOf(
        ARABIC,
        BASQUE,
        BENGALI,
        BULGARIAN,
        Locale.CANADA,
        Locale.CANADA_FRENCH,
        CATALAN,
        Locale.CHINA,
        CHINESE_HONG_KONG,
        CROATIAN,
        CZECH,
        DANISH,
        DUTCH,
        Locale.ENGLISH,
        ESTONIAN,
        FILIPINO,
        FINNISH,
        Locale.FRENCH,
        GALICIAN,
        Locale.GERMAN,
        GREEK,
        GUJARATI,
        HINDI,
        HUNGARIAN,
        Locale.ITALIAN,
        Locale.JAPANESE,
        KANNADA,
        Locale.KOREAN,
        LATVIAN,
        LITHUANIAN,
        MALAY,
        MALAYALAM,
        MALTESE,
        MARATHI,
        NORWEGIAN_BOKMAL,
        ORIYA,
        POLISH,
        PORTUGUESE_BRAZIL,
        PORTUGUESE_PORTUGAL,
        PUNJABI,
        ROMANIAN_MOLDAVIAN,
        SLOVAK,
        SLOVENIAN,
        SPANISH,
        SPANISH_LATIN_AMERICA,
        SWEDISH,
        Locale.TAIWAN,
        TAMIL,
        TELUGU,
        THAI,
        TURKISH,
        Locale.UK,
        VIETNAMESE,
        WELSH)

  // Languages supported for Shopify
  fun getShopify(): Set<Locale> {
    // Every entry here also appears in base, so getAll ends up with the same members as base.
    return setOf(
        Locale.CANADA,
        Locale.CANADA_FRENCH,
        Locale.CHINA,
        CZECH,
        DANISH,
        DUTCH,
        Locale.ENGLISH,
        FINNISH,
        Locale.FRENCH,
        Locale.GERMAN,
        Locale.ITALIAN,
        Locale.JAPANESE,
        Locale.KOREAN,
        NORWEGIAN_BOKMAL,
        POLISH,
        PORTUGUESE_BRAZIL,
        PORTUGUESE_PORTUGAL,
        SPANISH,
        SWEDISH,
        Locale.TAIWAN,
        THAI,
        TURKISH,
        VIETNAMESE)
  }

  // The union of the base and Shopify languages.
  fun getAll(): Set<Locale> = base + getShopify()
}
