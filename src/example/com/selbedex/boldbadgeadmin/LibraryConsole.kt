/*
 * The library parts' example, under Robolectric since TagDictionary needs the Android runtime. It
 * answers one query a line from standard input:
 *   tag HEX      TagDictionary.get: the tag's name, source, templates and usages, or null
 *   locale TAG   whether SupportedLocales.getAll() and getShopify() hold that language tag
 *   ordinal N    JniHelpers.enumConstantAt(TagInfo.Source, N): the constant, or the message of the
 *                IllegalArgumentException that it returns
 *   jni          JniHelpers.getJniClassNames()
 * Blank lines and lines starting with # are skipped.
 */
package com.selbedex.boldbadgeadmin

import ca.dalrerix.agnos.impl.ola.utils.jni_helpers.JniHelpers
import com.s.emv.TagDictionary
import com.s.emv.TagInfo
import com.stripe.core.locale.SupportedLocales
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
class LibraryConsole {
    @Test
    fun run() {
        for (line in consoleLines()) {
            val words = line.split(Regex("\\s+"))
            when (words[0]) {
                "tag" -> println(TagDictionary.get(words[1].toLong(16).toInt())?.let { info ->
                    val templates = info.templates.map { "%X".format(it) }
                    "%X %s: source %s, templates %s, usages %s".format(info.tag, info.name, info.source, templates, info.usages)
                })
                "locale" -> {
                    val locale = Locale.forLanguageTag(words[1])
                    println("${words[1]}: getAll() ${locale in SupportedLocales.getAll()}, getShopify() ${locale in SupportedLocales.getShopify()}")
                }
                "ordinal" -> {
                    val constant = JniHelpers.enumConstantAt(TagInfo.Source::class.java, words[1].toInt())
                    println((constant as? IllegalArgumentException)?.message ?: constant)
                }
                "jni" -> JniHelpers.getJniClassNames().forEach(::println)
                else -> println("unknown query: $line")
            }
        }
    }

    companion object {
        @JvmStatic
        fun main(args: Array<String>) = play(LibraryConsole::class.java)
    }
}
