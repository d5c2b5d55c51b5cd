/*
 * Builds a fixed lookup table from EMV-style tag numbers to TagInfo records and serves lookups
 * from it through get. The static initializer first sets the key that decode reads, then fills the
 * HashMap with one TagInfo per tag. Each record holds the tag, a name, a second text, a list of
 * other tags from this same table (the template entries such as 0x70, 0x77, 0xa5, 0x6f, 0xbf0c and
 * 0x61), whether the card or the terminal supplies the value, and the usage groups it belongs to.
 * One entry's name is produced at runtime by decode before it is inserted. No method adds or
 * removes entries after the static block, so every later get only reads the map, while two shared
 * counters are advanced on each call.
 */
package com.s.emv;

import android.view.ViewConfiguration;

import com.s.emv.TagInfo.TagUsage;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;

/**
 * Holds static members only and cannot be instantiated, so the table exists once per class loader
 * and is complete before any caller can reach get. Class initialization runs the whole static
 * block before get is first used.
 */
public class TagDictionary {

    /**
     * Mask mixed into every character by decode. It is zero until initKey runs, so initKey has to
     * be called before decode; the static block does this in that order.
     */
    private static long xorKey;

    // Opaque counters driving the control-flow guards below.
    private static int guardCounter;

    /**
     * Maps the packed integer form of a tag to its record. It is filled only inside the static
     * block and only read afterwards, which is why get needs no lock for the map itself. Keys are
     * boxed Integer values, so a lookup must use the same packing: the tag bytes read big-endian
     * into one int.
     */
    private static HashMap<Integer, TagInfo> tags;

    /**
     * Pairs with guardCounter. Every value written to it after initialization is odd, and that
     * oddness is what keeps the throwing branch in get from being taken.
     */
    private static int guardState;

    static {
        // This starting value does not last: the last lines of this block overwrite guardState
        // with 25 before any get can run, so lookups never see 1.
        guardState = 1;
        // Must come before the first decode call further down, because decode XORs with xorKey and
        // would otherwise use the default value 0.
        initKey();
        // Default-capacity map that grows as entries are added. The order of the put calls below
        // has no effect on lookups; a second put with an existing key would silently replace the
        // earlier record.
        tags = new HashMap<>();

        // The key passed to put and the first TagInfo argument are the same number in every entry,
        // and they must stay equal so that get(x) returns the record describing x.
        // Terminal-sourced entries like this one name no template tags and carry only the ALL
        // usage.
        tags.put(0x9f01, new TagInfo(
                0x9f01,
                "Acquirer Identifier",
                "",
                Collections.emptyList(),
                TagInfo.Source.TERMINAL,
                Arrays.asList(TagUsage.ALL)));

        // Terminal entries that also belong to TRANSACTION_PARAMS and DATA_EXCHANGE form a
        // recognisable group (amounts, currency, date, time, type and similar); adding or removing
        // a usage here changes which groups this tag is counted in.
        tags.put(0x9f02, new TagInfo(
                0x9f02,
                "Amount, Authorized (Numeric)",
                "",
                Collections.emptyList(),
                TagInfo.Source.TERMINAL,
                Arrays.asList(TagUsage.ALL, TagUsage.TRANSACTION_PARAMS, TagUsage.DATA_EXCHANGE)));

        tags.put(0x9f03, new TagInfo(
                0x9f03,
                "Amount, Other (Numeric)",
                "",
                Collections.emptyList(),
                TagInfo.Source.TERMINAL,
                Arrays.asList(TagUsage.ALL, TagUsage.TRANSACTION_PARAMS, TagUsage.DATA_EXCHANGE)));

        // Card-sourced entries list the template tags they may appear under. Both 0x70 and 0x77
        // are keys in this same table further down, so a caller can look up each template by the
        // numbers found here.
        tags.put(0x9f07, new TagInfo(
                0x9f07,
                "Application Usage Control",
                "",
                Arrays.asList(0x70, 0x77),
                TagInfo.Source.CARD,
                Arrays.asList(TagUsage.ALL, TagUsage.CARD_RESPONSE)));

        tags.put(0x9f08, new TagInfo(
                0x9f08,
                "Application Version Number (Card)",
                "",
                Arrays.asList(0x70, 0x77),
                TagInfo.Source.CARD,
                Arrays.asList(TagUsage.ALL, TagUsage.CARD_RESPONSE)));

        // Same shape as the acquirer entry: terminal source, no template tags, ALL usage only.
        tags.put(0x9f09, new TagInfo(
                0x9f09,
                "Application Version Number (Reader)",
                "",
                Collections.emptyList(),
                TagInfo.Source.TERMINAL,
                Arrays.asList(TagUsage.ALL)));

        // A two-byte tag beginning with 0xbf, packed as 0xbf0c. Its template list names 0xa5,
        // which in turn names 0x6f, and 0xbf0c is itself named by 0x9f4d, 0x9f5d, 0x9f5e and
        // 0x9f6e, giving the chain 0x6f, 0xa5, 0xbf0c, 0x9f4d.
        tags.put(0xbf0c, new TagInfo(
                0xbf0c,
                "File Control Information Issuer Discretionary Data",
                "",
                Arrays.asList(0xa5),
                TagInfo.Source.CARD,
                Arrays.asList(TagUsage.ALL, TagUsage.CARD_RESPONSE)));

        // The three issuer action code entries share one layout: card source, templates 0x70 and
        // 0x77, usages ALL and CARD_RESPONSE.
        tags.put(0x9f0d, new TagInfo(
                0x9f0d,
                "Issuer Action Code - Default",
                "",
                Arrays.asList(0x70, 0x77),
                TagInfo.Source.CARD,
                Arrays.asList(TagUsage.ALL, TagUsage.CARD_RESPONSE)));

        tags.put(0x9f0e, new TagInfo(
                0x9f0e,
                "Issuer Action Code - Denial",
                "",
                Arrays.asList(0x70, 0x77),
                TagInfo.Source.CARD,
                Arrays.asList(TagUsage.ALL, TagUsage.CARD_RESPONSE)));

        tags.put(0x9f0f, new TagInfo(
                0x9f0f,
                "Issuer Action Code - Online",
                "",
                Arrays.asList(0x70, 0x77),
                TagInfo.Source.CARD,
                Arrays.asList(TagUsage.ALL, TagUsage.CARD_RESPONSE)));

        // Lists only 0x77, not 0x70, unlike most card entries nearby; the same single-template
        // pattern recurs for 0x9f26, 0x9f27 and 0x9f36.
        tags.put(0x9f10, new TagInfo(
                0x9f10,
                "Issuer Application Data",
                "",
                Arrays.asList(0x77),
                TagInfo.Source.CARD,
                Arrays.asList(TagUsage.ALL, TagUsage.CARD_RESPONSE)));

        // Nested under 0xa5 rather than the record templates, like 0x9f12, 0x5f2d and 0x9f38.
        tags.put(0x9f11, new TagInfo(
                0x9f11,
                "Issuer Code Table Index",
                "",
                Arrays.asList(0xa5),
                TagInfo.Source.CARD,
                Arrays.asList(TagUsage.ALL, TagUsage.CARD_RESPONSE)));

        tags.put(0x9f12, new TagInfo(
                0x9f12,
                "Application Preferred Name",
                "",
                Arrays.asList(0xa5),
                TagInfo.Source.CARD,
                Arrays.asList(TagUsage.ALL, TagUsage.CARD_RESPONSE)));

        // The merchant and terminal identification entries that follow keep the minimal terminal
        // layout with ALL as their only usage.
        tags.put(0x9f15, new TagInfo(
                0x9f15,
                "Merchant Category Code",
                "",
                Collections.emptyList(),
                TagInfo.Source.TERMINAL,
                Arrays.asList(TagUsage.ALL)));

        tags.put(0x9f16, new TagInfo(
                0x9f16,
                "Merchant Identifier",
                "",
                Collections.emptyList(),
                TagInfo.Source.TERMINAL,
                Arrays.asList(TagUsage.ALL)));

        tags.put(0x9f1a, new TagInfo(
                0x9f1a,
                "Terminal Country Code",
                "",
                Collections.emptyList(),
                TagInfo.Source.TERMINAL,
                Arrays.asList(TagUsage.ALL)));

        tags.put(0x9f1c, new TagInfo(
                0x9f1c,
                "Terminal Identification",
                "",
                Collections.emptyList(),
                TagInfo.Source.TERMINAL,
                Arrays.asList(TagUsage.ALL)));

        tags.put(0x9f1d, new TagInfo(
                0x9f1d,
                "Terminal Risk Management Data",
                "",
                Collections.emptyList(),
                TagInfo.Source.TERMINAL,
                Arrays.asList(TagUsage.ALL)));

        tags.put(0x9f1e, new TagInfo(
                0x9f1e,
                "Interface Device Serial Number",
                "",
                Collections.emptyList(),
                TagInfo.Source.TERMINAL,
                Arrays.asList(TagUsage.ALL)));

        // The two track discretionary data entries use the common card layout with both record
        // templates.
        tags.put(0x9f1f, new TagInfo(
                0x9f1f,
                "Track 1 Discretionary Data",
                "",
                Arrays.asList(0x70, 0x77),
                TagInfo.Source.CARD,
                Arrays.asList(TagUsage.ALL, TagUsage.CARD_RESPONSE)));

        tags.put(0x9f20, new TagInfo(
                0x9f20,
                "Track 2 Discretionary Data",
                "",
                Arrays.asList(0x70, 0x77),
                TagInfo.Source.CARD,
                Arrays.asList(TagUsage.ALL, TagUsage.CARD_RESPONSE)));

        // Time joins the transaction-parameter group, matching the amount entries above.
        tags.put(0x9f21, new TagInfo(
                0x9f21,
                "Transaction Time",
                "",
                Collections.emptyList(),
                TagInfo.Source.TERMINAL,
                Arrays.asList(TagUsage.ALL, TagUsage.TRANSACTION_PARAMS, TagUsage.DATA_EXCHANGE)));

        // Two-byte tags starting with 0x5f pack the same way as 0x9f ones: 0x5f24 is the int
        // 24356, that is 0x5f times 256 plus 0x24.
        tags.put(0x5f24, new TagInfo(
                0x5f24,
                "Application Expiration Date",
                "",
                Arrays.asList(0x70, 0x77),
                TagInfo.Source.CARD,
                Arrays.asList(TagUsage.ALL, TagUsage.CARD_RESPONSE)));

        // Keys 0x9f24 and 0x5f24 differ only in the first byte, so the full two-byte value must be
        // used for lookup; a caller passing just 0x24 would find nothing.
        tags.put(0x9f24, new TagInfo(
                0x9f24,
                "Payment Account Reference",
                "",
                Arrays.asList(0x70, 0x77),
                TagInfo.Source.CARD,
                Arrays.asList(TagUsage.ALL, TagUsage.CARD_RESPONSE)));

        tags.put(0x5f25, new TagInfo(
                0x5f25,
                "Application Effective Date",
                "",
                Arrays.asList(0x70, 0x77),
                TagInfo.Source.CARD,
                Arrays.asList(TagUsage.ALL, TagUsage.CARD_RESPONSE)));

        // Keys 0x9f26 and 0x9f27 list only 0x77 as their template.
        tags.put(0x9f26, new TagInfo(
                0x9f26,
                "Application Cryptogram",
                "",
                Arrays.asList(0x77),
                TagInfo.Source.CARD,
                Arrays.asList(TagUsage.ALL, TagUsage.CARD_RESPONSE)));

        tags.put(0x9f27, new TagInfo(
                0x9f27,
                "Cryptogram Information Data",
                "",
                Arrays.asList(0x77),
                TagInfo.Source.CARD,
                Arrays.asList(TagUsage.ALL, TagUsage.CARD_RESPONSE)));

        tags.put(0x5f28, new TagInfo(
                0x5f28,
                "Issuer Country Code",
                "",
                Arrays.asList(0x70, 0x77),
                TagInfo.Source.CARD,
                Arrays.asList(TagUsage.ALL, TagUsage.CARD_RESPONSE)));

        // Terminal-sourced and part of the transaction-parameter group, like the amount and date
        // entries.
        tags.put(0x5f2a, new TagInfo(
                0x5f2a,
                "Transaction Currency Code",
                "",
                Collections.emptyList(),
                TagInfo.Source.TERMINAL,
                Arrays.asList(TagUsage.ALL, TagUsage.TRANSACTION_PARAMS, TagUsage.DATA_EXCHANGE)));

        tags.put(0x5f2d, new TagInfo(
                0x5f2d,
                "Language Preference",
                "",
                Arrays.asList(0xa5),
                TagInfo.Source.CARD,
                Arrays.asList(TagUsage.ALL, TagUsage.CARD_RESPONSE)));

        tags.put(0x5f30, new TagInfo(
                0x5f30,
                "Service Code",
                "",
                Arrays.asList(0x70, 0x77),
                TagInfo.Source.CARD,
                Arrays.asList(TagUsage.ALL, TagUsage.CARD_RESPONSE)));

        tags.put(0x9f32, new TagInfo(
                0x9f32,
                "Issuer Public Key Exponent",
                "",
                Arrays.asList(0x70, 0x77),
                TagInfo.Source.CARD,
                Arrays.asList(TagUsage.ALL, TagUsage.CARD_RESPONSE)));

        // Terminal capability data stays in ALL only and is not part of the transaction-parameter
        // group.
        tags.put(0x9f33, new TagInfo(
                0x9f33,
                "Terminal Capabilities",
                "",
                Collections.emptyList(),
                TagInfo.Source.TERMINAL,
                Arrays.asList(TagUsage.ALL)));

        tags.put(0x9f34, new TagInfo(
                0x9f34,
                "CVM Results",
                "",
                Collections.emptyList(),
                TagInfo.Source.TERMINAL,
                Arrays.asList(TagUsage.ALL)));

        tags.put(0x5f34, new TagInfo(
                0x5f34,
                "Application PAN Sequence Number",
                "",
                Arrays.asList(0x70, 0x77),
                TagInfo.Source.CARD,
                Arrays.asList(TagUsage.ALL, TagUsage.CARD_RESPONSE)));

        tags.put(0x9f35, new TagInfo(
                0x9f35,
                "Terminal Type",
                "",
                Collections.emptyList(),
                TagInfo.Source.TERMINAL,
                Arrays.asList(TagUsage.ALL)));

        // Belongs to the transaction-parameter group together with 0x5f2a.
        tags.put(0x5f36, new TagInfo(
                0x5f36,
                "Transaction Currency Exponent",
                "",
                Collections.emptyList(),
                TagInfo.Source.TERMINAL,
                Arrays.asList(TagUsage.ALL, TagUsage.TRANSACTION_PARAMS, TagUsage.DATA_EXCHANGE)));

        tags.put(0x9f36, new TagInfo(
                0x9f36,
                "Application Transaction Counter",
                "",
                Arrays.asList(0x77),
                TagInfo.Source.CARD,
                Arrays.asList(TagUsage.ALL, TagUsage.CARD_RESPONSE)));

        tags.put(0x9f37, new TagInfo(
                0x9f37,
                "Unpredictable Number",
                "",
                Collections.emptyList(),
                TagInfo.Source.TERMINAL,
                Arrays.asList(TagUsage.ALL)));

        // The card's PDOL is listed under 0xa5; the terminal-side related data has its own key
        // 0x00DF8111 further down.
        tags.put(0x9f38, new TagInfo(
                0x9f38,
                "PDOL",
                "",
                Arrays.asList(0xa5),
                TagInfo.Source.CARD,
                Arrays.asList(TagUsage.ALL, TagUsage.CARD_RESPONSE)));

        tags.put(0x9f40, new TagInfo(
                0x9f40,
                "Additional Terminal Capabilities",
                "",
                Collections.emptyList(),
                TagInfo.Source.TERMINAL,
                Arrays.asList(TagUsage.ALL)));

        tags.put(0x9f42, new TagInfo(
                0x9f42,
                "Application Currency Code",
                "",
                Arrays.asList(0x70, 0x77),
                TagInfo.Source.CARD,
                Arrays.asList(TagUsage.ALL, TagUsage.CARD_RESPONSE)));

        tags.put(0x9f44, new TagInfo(
                0x9f44,
                "Application Currency Exponent",
                "",
                Arrays.asList(0x70, 0x77),
                TagInfo.Source.CARD,
                Arrays.asList(TagUsage.ALL, TagUsage.CARD_RESPONSE)));

        tags.put(0x9f46, new TagInfo(
                0x9f46,
                "ICC Public Key Certificate",
                "",
                Arrays.asList(0x70, 0x77),
                TagInfo.Source.CARD,
                Arrays.asList(TagUsage.ALL, TagUsage.CARD_RESPONSE)));

        tags.put(0x9f47, new TagInfo(
                0x9f47,
                "ICC Public Key Exponent",
                "",
                Arrays.asList(0x70, 0x77),
                TagInfo.Source.CARD,
                Arrays.asList(TagUsage.ALL, TagUsage.CARD_RESPONSE)));

        tags.put(0x9f48, new TagInfo(
                0x9f48,
                "ICC Public Key Remainder",
                "",
                Arrays.asList(0x70, 0x77),
                TagInfo.Source.CARD,
                Arrays.asList(TagUsage.ALL, TagUsage.CARD_RESPONSE)));

        tags.put(0x9f4a, new TagInfo(
                0x9f4a,
                "Static Data Authentication Tag List",
                "",
                Arrays.asList(0x70, 0x77),
                TagInfo.Source.CARD,
                Arrays.asList(TagUsage.ALL, TagUsage.CARD_RESPONSE)));

        // Keys 0xdf4b and 0x9f4b are different integers, so entries that share their last byte but
        // differ in the first byte never collide in the map.
        tags.put(0xdf4b, new TagInfo(
                0xdf4b,
                "POS Cardholder Interaction Information",
                "",
                Arrays.asList(0x77),
                TagInfo.Source.CARD,
                Arrays.asList(TagUsage.ALL, TagUsage.CARD_RESPONSE)));

        tags.put(0x9f4b, new TagInfo(
                0x9f4b,
                "Signed Dynamic Application Data",
                "",
                Arrays.asList(0x77),
                TagInfo.Source.CARD,
                Arrays.asList(TagUsage.ALL, TagUsage.CARD_RESPONSE)));

        // Card-sourced but with an empty template list, as is 0x9f50; code that expects every card
        // entry to name a template has to allow for an empty list.
        tags.put(0x9f4c, new TagInfo(
                0x9f4c,
                "ICC Dynamic Number",
                "",
                Collections.emptyList(),
                TagInfo.Source.CARD,
                Arrays.asList(TagUsage.ALL, TagUsage.CARD_RESPONSE)));

        // Nested under 0xbf0c, which is nested under 0xa5 and then 0x6f, so resolving its full
        // path takes three further lookups in this table.
        tags.put(0x9f4d, new TagInfo(
                0x9f4d,
                "Log Entry",
                "",
                Arrays.asList(0xbf0c),
                TagInfo.Source.CARD,
                Arrays.asList(TagUsage.ALL, TagUsage.CARD_RESPONSE)));

        tags.put(0x9f4e, new TagInfo(
                0x9f4e,
                "Merchant Name and Location",
                "",
                Collections.emptyList(),
                TagInfo.Source.TERMINAL,
                Arrays.asList(TagUsage.ALL)));

        // A one-byte tag is packed as its single byte, so 0x50 is the int 80. It names two
        // templates, 0xa5 and 0x61, and 0x61 is defined near the end of the block.
        tags.put(0x50, new TagInfo(
                0x50,
                "Application Label",
                "",
                Arrays.asList(0xa5, 0x61),
                TagInfo.Source.CARD,
                Arrays.asList(TagUsage.ALL, TagUsage.CARD_RESPONSE)));

        tags.put(0x9f50, new TagInfo(
                0x9f50,
                "Offline Accumulator Balance",
                "",
                Collections.emptyList(),
                TagInfo.Source.CARD,
                Arrays.asList(TagUsage.ALL, TagUsage.CARD_RESPONSE)));

        tags.put(0x9f53, new TagInfo(
                0x9f53,
                "Transaction Category Code",
                "",
                Collections.emptyList(),
                TagInfo.Source.TERMINAL,
                Arrays.asList(TagUsage.ALL, TagUsage.TRANSACTION_PARAMS, TagUsage.DATA_EXCHANGE)));

        // Unlike most entries, this name is left blank; the tag number and the other fields are
        // still set as usual.
        tags.put(0x9f54, new TagInfo(
                0x9f54,
                "",
                "",
                Arrays.asList(0x77),
                TagInfo.Source.CARD,
                Arrays.asList(TagUsage.ALL, TagUsage.CARD_RESPONSE)));

        // Nested only under 0x70, as are 0x9f5b, 0x9f62 to 0x9f67, 0x9f69 and 0x9f6b.
        tags.put(0x56, new TagInfo(
                0x56,
                "Track 1 Data",
                "",
                Arrays.asList(0x70),
                TagInfo.Source.CARD,
                Arrays.asList(TagUsage.ALL, TagUsage.CARD_RESPONSE)));

        // Terminal-sourced tag with a 0x5f prefix that is still placed in the
        // transaction-parameter group.
        tags.put(0x5f57, new TagInfo(
                0x5f57,
                "Account Type",
                "",
                Collections.emptyList(),
                TagInfo.Source.TERMINAL,
                Arrays.asList(TagUsage.ALL, TagUsage.TRANSACTION_PARAMS, TagUsage.DATA_EXCHANGE)));

        tags.put(0x57, new TagInfo(
                0x57,
                "Track 2 Equivalent Data",
                "",
                Arrays.asList(0x70, 0x77),
                TagInfo.Source.CARD,
                Arrays.asList(TagUsage.ALL, TagUsage.CARD_RESPONSE)));

        tags.put(0x5a, new TagInfo(
                0x5a,
                "Application PAN",
                "",
                Arrays.asList(0x70, 0x77),
                TagInfo.Source.CARD,
                Arrays.asList(TagUsage.ALL, TagUsage.CARD_RESPONSE)));

        tags.put(0x9f5b, new TagInfo(
                0x9f5b,
                "DSDOL",
                "",
                Arrays.asList(0x70),
                TagInfo.Source.CARD,
                Arrays.asList(TagUsage.ALL, TagUsage.CARD_RESPONSE)));

        // Terminal-supplied and in the transaction-parameter group, as is 0xdf60 below.
        tags.put(0x9f5c, new TagInfo(
                0x9f5c,
                "DS Requested Operator ID",
                "",
                Collections.emptyList(),
                TagInfo.Source.TERMINAL,
                Arrays.asList(TagUsage.ALL, TagUsage.TRANSACTION_PARAMS, TagUsage.DATA_EXCHANGE)));

        tags.put(0x9f5d, new TagInfo(
                0x9f5d,
                "Application Capabilities Information",
                "",
                Arrays.asList(0xbf0c),
                TagInfo.Source.CARD,
                Arrays.asList(TagUsage.ALL, TagUsage.CARD_RESPONSE)));

        tags.put(0x9f5e, new TagInfo(
                0x9f5e,
                "",
                "",
                Arrays.asList(0xbf0c),
                TagInfo.Source.CARD,
                Arrays.asList(TagUsage.ALL, TagUsage.CARD_RESPONSE)));

        tags.put(0x9f5f, new TagInfo(
                0x9f5f,
                "DS Slot Availability",
                "",
                Arrays.asList(0x77),
                TagInfo.Source.CARD,
                Arrays.asList(TagUsage.ALL, TagUsage.CARD_RESPONSE)));

        tags.put(0x9f60, new TagInfo(
                0x9f60,
                "CVC3 (Track1)",
                "",
                Arrays.asList(0x77),
                TagInfo.Source.CARD,
                Arrays.asList(TagUsage.ALL, TagUsage.CARD_RESPONSE)));

        // Although the name refers to the card, the source recorded here is TERMINAL and there is
        // no template list; the Source field, not the name, is what callers receive.
        tags.put(0xdf60, new TagInfo(
                0xdf60,
                "DS Input (Card)",
                "",
                Collections.emptyList(),
                TagInfo.Source.TERMINAL,
                Arrays.asList(TagUsage.ALL, TagUsage.TRANSACTION_PARAMS, TagUsage.DATA_EXCHANGE)));

        tags.put(0x9f61, new TagInfo(
                0x9f61,
                "CVC3 (Track2)",
                "",
                Arrays.asList(0x77),
                TagInfo.Source.CARD,
                Arrays.asList(TagUsage.ALL, TagUsage.CARD_RESPONSE)));

        // Same prefix as 0xdf60 but in ALL only, without the transaction-parameter group.
        tags.put(0xdf61, new TagInfo(
                0xdf61,
                "DS Digest H",
                "",
                Collections.emptyList(),
                TagInfo.Source.TERMINAL,
                Arrays.asList(TagUsage.ALL)));

        tags.put(0x9f62, new TagInfo(
                0x9f62,
                "",
                "",
                Arrays.asList(0x70),
                TagInfo.Source.CARD,
                Arrays.asList(TagUsage.ALL, TagUsage.CARD_RESPONSE)));

        // Blank name, as are 0xdf63 and 0x9f65 below; each still gets source, templates and
        // usages.
        tags.put(0xdf62, new TagInfo(
                0xdf62,
                "",
                "",
                Collections.emptyList(),
                TagInfo.Source.TERMINAL,
                Arrays.asList(TagUsage.ALL, TagUsage.TRANSACTION_PARAMS, TagUsage.DATA_EXCHANGE)));

        tags.put(0x9f63, new TagInfo(
                0x9f63,
                "PUNATC(Track1)",
                "",
                Arrays.asList(0x70),
                TagInfo.Source.CARD,
                Arrays.asList(TagUsage.ALL, TagUsage.CARD_RESPONSE)));

        tags.put(0xdf63, new TagInfo(
                0xdf63,
                "",
                "",
                Collections.emptyList(),
                TagInfo.Source.TERMINAL,
                Arrays.asList(TagUsage.ALL, TagUsage.TRANSACTION_PARAMS, TagUsage.DATA_EXCHANGE)));

        tags.put(0x9f64, new TagInfo(
                0x9f64,
                "NATC(Track1)",
                "",
                Arrays.asList(0x70),
                TagInfo.Source.CARD,
                Arrays.asList(TagUsage.ALL, TagUsage.CARD_RESPONSE)));

        tags.put(0x9f65, new TagInfo(
                0x9f65,
                "",
                "",
                Arrays.asList(0x70),
                TagInfo.Source.CARD,
                Arrays.asList(TagUsage.ALL, TagUsage.CARD_RESPONSE)));

        tags.put(0x9f66, new TagInfo(
                0x9f66,
                "PUNATC(Track2)",
                "",
                Arrays.asList(0x70),
                TagInfo.Source.CARD,
                Arrays.asList(TagUsage.ALL, TagUsage.CARD_RESPONSE)));

        tags.put(0x9f67, new TagInfo(
                0x9f67,
                "NATC(Track2)",
                "",
                Arrays.asList(0x70),
                TagInfo.Source.CARD,
                Arrays.asList(TagUsage.ALL, TagUsage.CARD_RESPONSE)));

        tags.put(0x9f69, new TagInfo(
                0x9f69,
                "UDOL",
                "",
                Arrays.asList(0x70),
                TagInfo.Source.CARD,
                Arrays.asList(TagUsage.ALL, TagUsage.CARD_RESPONSE)));

        // Terminal-sourced counterpart to 0x9f37 with the same ALL-only usage.
        tags.put(0x9f6a, new TagInfo(
                0x9f6a,
                "Unpredictable Number (Numeric)",
                "",
                Collections.emptyList(),
                TagInfo.Source.TERMINAL,
                Arrays.asList(TagUsage.ALL)));

        tags.put(0x9f6b, new TagInfo(
                0x9f6b,
                "Track 2 Data",
                "",
                Arrays.asList(0x70),
                TagInfo.Source.CARD,
                Arrays.asList(TagUsage.ALL, TagUsage.CARD_RESPONSE)));

        tags.put(0x9f6d, new TagInfo(
                0x9f6d,
                "Mag-stripe Application Version Number (Reader)",
                "",
                Collections.emptyList(),
                TagInfo.Source.TERMINAL,
                Arrays.asList(TagUsage.ALL)));

        // The only entry here with three templates, 0xbf0c, 0x61 and 0x70, so the list can hold
        // more than two tags.
        tags.put(0x9f6e, new TagInfo(
                0x9f6e,
                "Third Party Data",
                "",
                Arrays.asList(0xbf0c, 0x61, 0x70),
                TagInfo.Source.CARD,
                Arrays.asList(TagUsage.ALL, TagUsage.CARD_RESPONSE)));

        // Names no template of its own; it heads the chain 0x6f, 0xa5, 0xbf0c used by the
        // selection-related entries above.
        tags.put(0x6f, new TagInfo(
                0x6f,
                "File Control Information Template",
                "",
                Collections.emptyList(),
                TagInfo.Source.CARD,
                Arrays.asList(TagUsage.ALL, TagUsage.CARD_RESPONSE)));

        tags.put(0x9f6f, new TagInfo(
                0x9f6f,
                "DS Slot Management Control",
                "",
                Arrays.asList(0x77),
                TagInfo.Source.CARD,
                Arrays.asList(TagUsage.ALL, TagUsage.CARD_RESPONSE)));

        // The protected and unprotected envelope entries, 0x9f70 to 0x9f79, are the only
        // card-sourced entries that also join TRANSACTION_PARAMS and DATA_EXCHANGE. Their usage
        // list starts with CARD_RESPONSE rather than ALL, so any code that reads the list by
        // position instead of by membership would see a different first element.
        tags.put(0x9f70, new TagInfo(
                0x9f70,
                "Protected Data Envelope 1",
                "",
                Collections.emptyList(),
                TagInfo.Source.CARD,
                Arrays.asList(TagUsage.CARD_RESPONSE, TagUsage.ALL, TagUsage.TRANSACTION_PARAMS, TagUsage.DATA_EXCHANGE)));

        // The record template named by most card entries; it has no template list of its own.
        tags.put(0x70, new TagInfo(
                0x70,
                "READ RECORD Response Message Template",
                "",
                Collections.emptyList(),
                TagInfo.Source.CARD,
                Arrays.asList(TagUsage.ALL, TagUsage.CARD_RESPONSE)));

        tags.put(0x9f71, new TagInfo(
                0x9f71,
                "Protected Data Envelope 2",
                "",
                Collections.emptyList(),
                TagInfo.Source.CARD,
                Arrays.asList(TagUsage.CARD_RESPONSE, TagUsage.ALL, TagUsage.TRANSACTION_PARAMS, TagUsage.DATA_EXCHANGE)));

        tags.put(0x9f72, new TagInfo(
                0x9f72,
                "Protected Data Envelope 3",
                "",
                Collections.emptyList(),
                TagInfo.Source.CARD,
                Arrays.asList(TagUsage.CARD_RESPONSE, TagUsage.ALL, TagUsage.TRANSACTION_PARAMS, TagUsage.DATA_EXCHANGE)));

        tags.put(0x9f73, new TagInfo(
                0x9f73,
                "Protected Data Envelope 4",
                "",
                Collections.emptyList(),
                TagInfo.Source.CARD,
                Arrays.asList(TagUsage.CARD_RESPONSE, TagUsage.ALL, TagUsage.TRANSACTION_PARAMS, TagUsage.DATA_EXCHANGE)));

        tags.put(0x9f74, new TagInfo(
                0x9f74,
                "Protected Data Envelope 5",
                "",
                Collections.emptyList(),
                TagInfo.Source.CARD,
                Arrays.asList(TagUsage.CARD_RESPONSE, TagUsage.ALL, TagUsage.TRANSACTION_PARAMS, TagUsage.DATA_EXCHANGE)));

        tags.put(0x9f75, new TagInfo(
                0x9f75,
                "Unprotected Data Envelope 1",
                "",
                Collections.emptyList(),
                TagInfo.Source.CARD,
                Arrays.asList(TagUsage.CARD_RESPONSE, TagUsage.ALL, TagUsage.TRANSACTION_PARAMS, TagUsage.DATA_EXCHANGE)));

        tags.put(0x9f76, new TagInfo(
                0x9f76,
                "Unprotected Data Envelope 2",
                "",
                Collections.emptyList(),
                TagInfo.Source.CARD,
                Arrays.asList(TagUsage.CARD_RESPONSE, TagUsage.ALL, TagUsage.TRANSACTION_PARAMS, TagUsage.DATA_EXCHANGE)));

        // The other common template. Keys 0x77 and 0x9f77 are distinct integers and coexist in the
        // map.
        tags.put(0x77, new TagInfo(
                0x77,
                "Response Message Template Format 2",
                "",
                Collections.emptyList(),
                TagInfo.Source.CARD,
                Arrays.asList(TagUsage.ALL, TagUsage.CARD_RESPONSE)));

        tags.put(0x9f77, new TagInfo(
                0x9f77,
                "Unprotected Data Envelope 3",
                "",
                Collections.emptyList(),
                TagInfo.Source.CARD,
                Arrays.asList(TagUsage.CARD_RESPONSE, TagUsage.ALL, TagUsage.TRANSACTION_PARAMS, TagUsage.DATA_EXCHANGE)));

        tags.put(0x9f78, new TagInfo(
                0x9f78,
                "Unprotected Data Envelope 4",
                "",
                Collections.emptyList(),
                TagInfo.Source.CARD,
                Arrays.asList(TagUsage.CARD_RESPONSE, TagUsage.ALL, TagUsage.TRANSACTION_PARAMS, TagUsage.DATA_EXCHANGE)));

        tags.put(0x9f79, new TagInfo(
                0x9f79,
                "Unprotected Data Envelope 5",
                "",
                Collections.emptyList(),
                TagInfo.Source.CARD,
                Arrays.asList(TagUsage.CARD_RESPONSE, TagUsage.ALL, TagUsage.TRANSACTION_PARAMS, TagUsage.DATA_EXCHANGE)));

        tags.put(0x9f7c, new TagInfo(
                0x9f7c,
                "Merchant Custom Data",
                "",
                Collections.emptyList(),
                TagInfo.Source.TERMINAL,
                Arrays.asList(TagUsage.ALL, TagUsage.TRANSACTION_PARAMS, TagUsage.DATA_EXCHANGE)));

        tags.put(0x9f7d, new TagInfo(
                0x9f7d,
                "DS Summary 1",
                "",
                Arrays.asList(0x77),
                TagInfo.Source.CARD,
                Arrays.asList(TagUsage.ALL, TagUsage.CARD_RESPONSE)));

        tags.put(0x9f7e, new TagInfo(
                0x9f7e,
                "Mobile Support Indicator",
                "",
                Collections.emptyList(),
                TagInfo.Source.TERMINAL,
                Arrays.asList(TagUsage.ALL)));

        tags.put(0x9f7f, new TagInfo(
                0x9f7f,
                "DS Unpredictable Number",
                "",
                Arrays.asList(0x77),
                TagInfo.Source.CARD,
                Arrays.asList(TagUsage.ALL, TagUsage.CARD_RESPONSE)));

        // Template-style entry with an empty template list, like 0x70 and 0x77.
        tags.put(0x80, new TagInfo(
                0x80,
                "Response Message Template Format 1",
                "",
                Collections.emptyList(),
                TagInfo.Source.CARD,
                Arrays.asList(TagUsage.ALL, TagUsage.CARD_RESPONSE)));

        tags.put(0x82, new TagInfo(
                0x82,
                "Application Interchange Profile",
                "",
                Arrays.asList(0x77),
                TagInfo.Source.CARD,
                Arrays.asList(TagUsage.ALL, TagUsage.CARD_RESPONSE)));

        // Nested directly under 0x6f, as 0xa5 is.
        tags.put(0x84, new TagInfo(
                0x84,
                "DF Name",
                "",
                Arrays.asList(0x6f),
                TagInfo.Source.CARD,
                Arrays.asList(TagUsage.ALL, TagUsage.CARD_RESPONSE)));

        // Names 0xa5 and 0x61 as templates, the same pair as 0x50.
        tags.put(0x87, new TagInfo(
                0x87,
                "Application Priority Indicator",
                "",
                Arrays.asList(0xa5, 0x61),
                TagInfo.Source.CARD,
                Arrays.asList(TagUsage.ALL, TagUsage.CARD_RESPONSE)));

        tags.put(0x8c, new TagInfo(
                0x8c,
                "CDOL1",
                "",
                Arrays.asList(0x70, 0x77),
                TagInfo.Source.CARD,
                Arrays.asList(TagUsage.ALL, TagUsage.CARD_RESPONSE)));

        // Another blank name, with the common card layout.
        tags.put(0x8e, new TagInfo(
                0x8e,
                "",
                "",
                Arrays.asList(0x70, 0x77),
                TagInfo.Source.CARD,
                Arrays.asList(TagUsage.ALL, TagUsage.CARD_RESPONSE)));

        tags.put(0x8f, new TagInfo(
                0x8f,
                "CA Public Key Index (Card)",
                "",
                Arrays.asList(0x70, 0x77),
                TagInfo.Source.CARD,
                Arrays.asList(TagUsage.ALL, TagUsage.CARD_RESPONSE)));

        tags.put(0x90, new TagInfo(
                0x90,
                "Issuer Public Key Certificate",
                "",
                Arrays.asList(0x70, 0x77),
                TagInfo.Source.CARD,
                Arrays.asList(TagUsage.ALL, TagUsage.CARD_RESPONSE)));

        tags.put(0x92, new TagInfo(
                0x92,
                "Issuer Public Key Remainder",
                "",
                Arrays.asList(0x70, 0x77),
                TagInfo.Source.CARD,
                Arrays.asList(TagUsage.ALL, TagUsage.CARD_RESPONSE)));

        tags.put(0x94, new TagInfo(
                0x94,
                "Application File Locator",
                "",
                Arrays.asList(0x77),
                TagInfo.Source.CARD,
                Arrays.asList(TagUsage.ALL, TagUsage.CARD_RESPONSE)));

        tags.put(0x95, new TagInfo(
                0x95,
                "Terminal Verification Results",
                "",
                Collections.emptyList(),
                TagInfo.Source.TERMINAL,
                Arrays.asList(TagUsage.ALL)));

        // Placed after 0x95, out of numeric order; placement does not matter because the map is
        // keyed by value.
        tags.put(0x9f19, new TagInfo(
                0x9f19,
                "Token Requestor ID",
                "",
                Arrays.asList(0x70, 0x77),
                TagInfo.Source.CARD,
                Arrays.asList(TagUsage.ALL, TagUsage.CARD_RESPONSE)));

        // Date and type complete the transaction-parameter group with the amount, time and
        // currency entries.
        tags.put(0x9a, new TagInfo(
                0x9a,
                "Transaction Date",
                "",
                Collections.emptyList(),
                TagInfo.Source.TERMINAL,
                Arrays.asList(TagUsage.ALL, TagUsage.TRANSACTION_PARAMS, TagUsage.DATA_EXCHANGE)));

        tags.put(0x9c, new TagInfo(
                0x9c,
                "Transaction Type",
                "",
                Collections.emptyList(),
                TagInfo.Source.TERMINAL,
                Arrays.asList(TagUsage.ALL, TagUsage.TRANSACTION_PARAMS, TagUsage.DATA_EXCHANGE)));

        // Names 0x6f as its template and is itself named by several entries, which makes it the
        // middle link in the selection chain.
        tags.put(0xa5, new TagInfo(
                0xa5,
                "File Control Information Proprietary Template",
                "",
                Arrays.asList(0x6f),
                TagInfo.Source.CARD,
                Arrays.asList(TagUsage.ALL, TagUsage.CARD_RESPONSE)));

        // Three-byte tags are packed with a leading zero byte: the bytes DF 81 1F become
        // 0x00DF811F, the int 14647583 (223 times 65536, plus 129 times 256, plus 31). Callers
        // must pack three-byte tags the same way.
        tags.put(0x00DF811F, new TagInfo(
                0x00DF811F,
                "Security Capability",
                "",
                Collections.emptyList(),
                TagInfo.Source.TERMINAL,
                Arrays.asList(TagUsage.ALL)));

        tags.put(0x00DF811E, new TagInfo(
                0x00DF811E,
                "Mag-stripe CVM Capability - CVM Required",
                "",
                Collections.emptyList(),
                TagInfo.Source.TERMINAL,
                Arrays.asList(TagUsage.ALL)));

        tags.put(0x00DF811B, new TagInfo(
                0x00DF811B,
                "Kernel Configuration",
                "",
                Collections.emptyList(),
                TagInfo.Source.TERMINAL,
                Arrays.asList(TagUsage.ALL)));

        tags.put(0x00DF811A, new TagInfo(
                0x00DF811A,
                "Default UDOL",
                "",
                Collections.emptyList(),
                TagInfo.Source.TERMINAL,
                Arrays.asList(TagUsage.ALL)));

        tags.put(0x00DF8119, new TagInfo(
                0x00DF8119,
                "CVM Capability - No CVM Required",
                "",
                Collections.emptyList(),
                TagInfo.Source.TERMINAL,
                Arrays.asList(TagUsage.ALL)));

        tags.put(0x00DF8118, new TagInfo(
                0x00DF8118,
                "CVM Capability - CVM Required",
                "",
                Collections.emptyList(),
                TagInfo.Source.TERMINAL,
                Arrays.asList(TagUsage.ALL)));

        tags.put(0x00DF8117, new TagInfo(
                0x00DF8117,
                "Card Data Input Capability",
                "",
                Collections.emptyList(),
                TagInfo.Source.TERMINAL,
                Arrays.asList(TagUsage.ALL)));

        tags.put(0x00DF8116, new TagInfo(
                0x00DF8116,
                "User Interface Request Data",
                "",
                Collections.emptyList(),
                TagInfo.Source.TERMINAL,
                Arrays.asList(TagUsage.ALL)));

        tags.put(0x00DF8115, new TagInfo(
                0x00DF8115,
                "Error Indication",
                "",
                Collections.emptyList(),
                TagInfo.Source.TERMINAL,
                Arrays.asList(TagUsage.ALL)));

        tags.put(0x00DF8114, new TagInfo(
                0x00DF8114,
                "Reference Control Parameter",
                "",
                Collections.emptyList(),
                TagInfo.Source.TERMINAL,
                Arrays.asList(TagUsage.ALL)));

        // Among the DF81 terminal tags only a few, such as this one, 0x00DF8110, 0x00DF810A,
        // 0x00DF8109 and 0x00DF8108, join the transaction-parameter group; the rest stay in ALL.
        tags.put(0x00DF8112, new TagInfo(
                0x00DF8112,
                "Tags To Read",
                "",
                Collections.emptyList(),
                TagInfo.Source.TERMINAL,
                Arrays.asList(TagUsage.ALL, TagUsage.TRANSACTION_PARAMS, TagUsage.DATA_EXCHANGE)));

        tags.put(0x00DF8111, new TagInfo(
                0x00DF8111,
                "PDOL Related Data",
                "",
                Collections.emptyList(),
                TagInfo.Source.TERMINAL,
                Arrays.asList(TagUsage.ALL)));

        tags.put(0x00DF8110, new TagInfo(
                0x00DF8110,
                "Proceed To First Write Flag",
                "",
                Collections.emptyList(),
                TagInfo.Source.TERMINAL,
                Arrays.asList(TagUsage.ALL, TagUsage.TRANSACTION_PARAMS, TagUsage.DATA_EXCHANGE)));

        tags.put(0x00DF810F, new TagInfo(
                0x00DF810F,
                "Pre-Gen AC Put Data Status",
                "",
                Collections.emptyList(),
                TagInfo.Source.TERMINAL,
                Arrays.asList(TagUsage.ALL)));

        tags.put(0x00DF810E, new TagInfo(
                0x00DF810E,
                "Post-Gen AC Put Data Status",
                "",
                Collections.emptyList(),
                TagInfo.Source.TERMINAL,
                Arrays.asList(TagUsage.ALL)));

        tags.put(0x00DF810D, new TagInfo(
                0x00DF810D,
                "",
                "",
                Collections.emptyList(),
                TagInfo.Source.TERMINAL,
                Arrays.asList(TagUsage.ALL)));

        tags.put(0x00DF810C, new TagInfo(
                0x00DF810C,
                "Kernel ID",
                "",
                Collections.emptyList(),
                TagInfo.Source.TERMINAL,
                Arrays.asList(TagUsage.ALL)));

        tags.put(0x00DF810B, new TagInfo(
                0x00DF810B,
                "DS Summary Status",
                "",
                Collections.emptyList(),
                TagInfo.Source.TERMINAL,
                Arrays.asList(TagUsage.ALL)));

        tags.put(0x00DF810A, new TagInfo(
                0x00DF810A,
                "DS ODS Info For Reader",
                "",
                Collections.emptyList(),
                TagInfo.Source.TERMINAL,
                Arrays.asList(TagUsage.ALL, TagUsage.TRANSACTION_PARAMS, TagUsage.DATA_EXCHANGE)));

        tags.put(0x00DF8109, new TagInfo(
                0x00DF8109,
                "DS Input (Term)",
                "",
                Collections.emptyList(),
                TagInfo.Source.TERMINAL,
                Arrays.asList(TagUsage.ALL, TagUsage.TRANSACTION_PARAMS, TagUsage.DATA_EXCHANGE)));

        tags.put(0x00DF8108, new TagInfo(
                0x00DF8108,
                "",
                "",
                Collections.emptyList(),
                TagInfo.Source.TERMINAL,
                Arrays.asList(TagUsage.ALL, TagUsage.TRANSACTION_PARAMS, TagUsage.DATA_EXCHANGE)));

        // The DF83 entries are interleaved with DF81 ones, which again does not affect lookup.
        tags.put(0x00DF8307, new TagInfo(
                0x00DF8307,
                "RRP Counter",
                "",
                Collections.emptyList(),
                TagInfo.Source.TERMINAL,
                Arrays.asList(TagUsage.ALL)));

        tags.put(0x00DF8107, new TagInfo(
                0x00DF8107,
                "CDOL1 Related Data",
                "",
                Collections.emptyList(),
                TagInfo.Source.TERMINAL,
                Arrays.asList(TagUsage.ALL)));

        tags.put(0x00DF8106, new TagInfo(
                0x00DF8106,
                "Data Needed",
                "",
                Collections.emptyList(),
                TagInfo.Source.TERMINAL,
                Arrays.asList(TagUsage.ALL)));

        tags.put(0x00DF8306, new TagInfo(
                0x00DF8306,
                "Measured Relay Resistance Processing Time",
                "",
                Collections.emptyList(),
                TagInfo.Source.TERMINAL,
                Arrays.asList(TagUsage.ALL)));

        // The first of the DF83 entries recorded with a CARD source, which means they also carry
        // CARD_RESPONSE but, having no template, give callers no parent to look up.
        tags.put(0x00DF8305, new TagInfo(
                0x00DF8305,
                "Device Estimated Transmission Time For Relay Resistance R-APDU",
                "",
                Collections.emptyList(),
                TagInfo.Source.CARD,
                Arrays.asList(TagUsage.ALL, TagUsage.CARD_RESPONSE)));

        tags.put(0x00DF8304, new TagInfo(
                0x00DF8304,
                "Max Time For Processing Relay Resistance APDU",
                "",
                Collections.emptyList(),
                TagInfo.Source.CARD,
                Arrays.asList(TagUsage.ALL, TagUsage.CARD_RESPONSE)));

        tags.put(0x00DF8303, new TagInfo(
                0x00DF8303,
                "Min Time For Processing Relay Resistance APDU",
                "",
                Collections.emptyList(),
                TagInfo.Source.CARD,
                Arrays.asList(TagUsage.ALL, TagUsage.CARD_RESPONSE)));

        tags.put(0x00DF8302, new TagInfo(
                0x00DF8302,
                "Device Relay Resistance Entropy",
                "",
                Collections.emptyList(),
                TagInfo.Source.CARD,
                Arrays.asList(TagUsage.ALL, TagUsage.CARD_RESPONSE)));

        // Card-sourced DF81 entry, as is 0x00DF8101, unlike the terminal-sourced DF81 entries
        // around them.
        tags.put(0x00DF8102, new TagInfo(
                0x00DF8102,
                "DS Summary 3",
                "",
                Collections.emptyList(),
                TagInfo.Source.CARD,
                Arrays.asList(TagUsage.ALL, TagUsage.CARD_RESPONSE)));

        tags.put(0x00DF8301, new TagInfo(
                0x00DF8301,
                "Terminal Relay Resistance Entropy",
                "",
                Collections.emptyList(),
                TagInfo.Source.TERMINAL,
                Arrays.asList(TagUsage.ALL)));

        tags.put(0x00DF8101, new TagInfo(
                0x00DF8101,
                "DS Summary 2",
                "",
                Collections.emptyList(),
                TagInfo.Source.CARD,
                Arrays.asList(TagUsage.ALL, TagUsage.CARD_RESPONSE)));

        tags.put(0x00DF8137, new TagInfo(
                0x00DF8137,
                "Relay Resistance Transmission Time Mismatch Threshold",
                "",
                Collections.emptyList(),
                TagInfo.Source.TERMINAL,
                Arrays.asList(TagUsage.ALL)));

        tags.put(0x00DF8136, new TagInfo(
                0x00DF8136,
                "Relay Resistance Accuracy Threshold",
                "",
                Collections.emptyList(),
                TagInfo.Source.TERMINAL,
                Arrays.asList(TagUsage.ALL)));

        tags.put(0x00DF8135, new TagInfo(
                0x00DF8135,
                "Terminal Expected Transmission Time For Relay Resistance R-APDU",
                "",
                Collections.emptyList(),
                TagInfo.Source.TERMINAL,
                Arrays.asList(TagUsage.ALL)));

        tags.put(0x00DF8134, new TagInfo(
                0x00DF8134,
                "Terminal Expected Transmission Time For Relay Resistance C-APDU",
                "",
                Collections.emptyList(),
                TagInfo.Source.TERMINAL,
                Arrays.asList(TagUsage.ALL)));

        tags.put(0x00DF8133, new TagInfo(
                0x00DF8133,
                "Maximum Relay Resistance Grace Period",
                "",
                Collections.emptyList(),
                TagInfo.Source.TERMINAL,
                Arrays.asList(TagUsage.ALL)));

        tags.put(0x00DF8132, new TagInfo(
                0x00DF8132,
                "Minimum Relay Resistance Grace Period",
                "",
                Collections.emptyList(),
                TagInfo.Source.TERMINAL,
                Arrays.asList(TagUsage.ALL)));

        tags.put(0x00DF8131, new TagInfo(
                0x00DF8131,
                "Phone Message Table",
                "",
                Collections.emptyList(),
                TagInfo.Source.TERMINAL,
                Arrays.asList(TagUsage.ALL)));

        tags.put(0x00DF8130, new TagInfo(
                0x00DF8130,
                "Hold Time Value",
                "",
                Collections.emptyList(),
                TagInfo.Source.TERMINAL,
                Arrays.asList(TagUsage.ALL)));

        tags.put(0x00DF812D, new TagInfo(
                0x00DF812D,
                "Message Hold Time",
                "",
                Collections.emptyList(),
                TagInfo.Source.TERMINAL,
                Arrays.asList(TagUsage.ALL)));

        tags.put(0x00DF812C, new TagInfo(
                0x00DF812C,
                "Mag-stripe CVM Capability - No CVM Required",
                "",
                Collections.emptyList(),
                TagInfo.Source.TERMINAL,
                Arrays.asList(TagUsage.ALL)));

        tags.put(0x00DF812B, new TagInfo(
                0x00DF812B,
                "DD Card (Track2)",
                "",
                Collections.emptyList(),
                TagInfo.Source.TERMINAL,
                Arrays.asList(TagUsage.ALL)));

        tags.put(0x00DF812A, new TagInfo(
                0x00DF812A,
                "DD Card (Track1)",
                "",
                Collections.emptyList(),
                TagInfo.Source.TERMINAL,
                Arrays.asList(TagUsage.ALL)));

        tags.put(0x00DF8129, new TagInfo(
                0x00DF8129,
                "Outcome Parameter Set",
                "",
                Collections.emptyList(),
                TagInfo.Source.TERMINAL,
                Arrays.asList(TagUsage.ALL)));

        tags.put(0x00DF8128, new TagInfo(
                0x00DF8128,
                "IDS Status",
                "",
                Collections.emptyList(),
                TagInfo.Source.TERMINAL,
                Arrays.asList(TagUsage.ALL)));

        tags.put(0x00DF8127, new TagInfo(
                0x00DF8127,
                "Time Out Value",
                "",
                Collections.emptyList(),
                TagInfo.Source.TERMINAL,
                Arrays.asList(TagUsage.ALL)));

        tags.put(0x00DF8126, new TagInfo(
                0x00DF8126,
                "Reader CVM Required Limit",
                "",
                Collections.emptyList(),
                TagInfo.Source.TERMINAL,
                Arrays.asList(TagUsage.ALL)));

        // Tags with the FF81 prefix pack as 0x00FF81xx, the same three-byte rule as DF81.
        tags.put(0x00FF8106, new TagInfo(
                0x00FF8106,
                "Discretionary Data",
                "",
                Collections.emptyList(),
                TagInfo.Source.TERMINAL,
                Arrays.asList(TagUsage.ALL)));

        tags.put(0x00DF8125, new TagInfo(
                0x00DF8125,
                "Reader Contactless Transaction Limit (On-device CVM)",
                "",
                Collections.emptyList(),
                TagInfo.Source.TERMINAL,
                Arrays.asList(TagUsage.ALL)));

        tags.put(0x00FF8105, new TagInfo(
                0x00FF8105,
                "Data Record",
                "",
                Collections.emptyList(),
                TagInfo.Source.TERMINAL,
                Arrays.asList(TagUsage.ALL)));

        tags.put(0x00DF8124, new TagInfo(
                0x00DF8124,
                "Reader Contactless Transaction Limit (No On-device CVM)",
                "",
                Collections.emptyList(),
                TagInfo.Source.TERMINAL,
                Arrays.asList(TagUsage.ALL)));

        tags.put(0x00FF8104, new TagInfo(
                0x00FF8104,
                "Data To Send",
                "",
                Collections.emptyList(),
                TagInfo.Source.TERMINAL,
                Arrays.asList(TagUsage.ALL)));

        tags.put(0x00DF8123, new TagInfo(
                0x00DF8123,
                "Reader Contactless Floor Limit",
                "",
                Collections.emptyList(),
                TagInfo.Source.TERMINAL,
                Arrays.asList(TagUsage.ALL)));

        // Two of the FF81 entries, this one and 0x00FF8102, join the transaction-parameter group.
        tags.put(0x00FF8103, new TagInfo(
                0x00FF8103,
                "Tags To Write After Gen AC",
                "",
                Collections.emptyList(),
                TagInfo.Source.TERMINAL,
                Arrays.asList(TagUsage.ALL, TagUsage.TRANSACTION_PARAMS, TagUsage.DATA_EXCHANGE)));

        tags.put(0x00DF8122, new TagInfo(
                0x00DF8122,
                "Terminal Action Code - Online",
                "",
                Collections.emptyList(),
                TagInfo.Source.TERMINAL,
                Arrays.asList(TagUsage.ALL)));

        tags.put(0x00FF8102, new TagInfo(
                0x00FF8102,
                "Tags To Write Before Gen AC",
                "",
                Collections.emptyList(),
                TagInfo.Source.TERMINAL,
                Arrays.asList(TagUsage.ALL, TagUsage.TRANSACTION_PARAMS, TagUsage.DATA_EXCHANGE)));

        tags.put(0x00DF8121, new TagInfo(
                0x00DF8121,
                "Terminal Action Code - Denial",
                "",
                Collections.emptyList(),
                TagInfo.Source.TERMINAL,
                Arrays.asList(TagUsage.ALL)));

        tags.put(0x00DF8120, new TagInfo(
                0x00DF8120,
                "Terminal Action Code - Default",
                "",
                Collections.emptyList(),
                TagInfo.Source.TERMINAL,
                Arrays.asList(TagUsage.ALL)));

        // Keys from 0xFF000001 to 0xFF00001D use all four bytes and have the sign bit set, so as
        // Java ints they are negative: 0xFF000001 is -16777215. Lookup still works because Integer
        // equality compares the full 32-bit value.
        tags.put(0xFF000001, new TagInfo(
                0xFF000001,
                "BRAND_IDENTIFIER",
                "",
                Collections.emptyList(),
                TagInfo.Source.TERMINAL,
                Arrays.asList(TagUsage.ALL)));

        tags.put(0xFF000002, new TagInfo(
                0xFF000002,
                "READER_CONTACTLESS_TRANSACTION_LIMIT",
                "",
                Collections.emptyList(),
                TagInfo.Source.TERMINAL,
                Arrays.asList(TagUsage.ALL)));

        tags.put(0xFF000003, new TagInfo(
                0xFF000003,
                "RELAY_RESISTANCE_SUPPORTED",
                "",
                Collections.emptyList(),
                TagInfo.Source.TERMINAL,
                Arrays.asList(TagUsage.ALL)));

        // A one-byte tag placed among the four-byte keys; it is terminal-sourced with no template
        // list.
        tags.put(0x83, new TagInfo(
                0x83,
                "GPO_TEMPLATE",
                "",
                Collections.emptyList(),
                TagInfo.Source.TERMINAL,
                Arrays.asList(TagUsage.ALL)));

        tags.put(0xFF000004, new TagInfo(
                0xFF000004,
                "MAGSTRIPE_SUPPORTED",
                "",
                Collections.emptyList(),
                TagInfo.Source.TERMINAL,
                Arrays.asList(TagUsage.ALL)));

        tags.put(0xFF000005, new TagInfo(
                0xFF000005,
                "CDCVM_SUPPORTED",
                "",
                Collections.emptyList(),
                TagInfo.Source.TERMINAL,
                Arrays.asList(TagUsage.ALL)));

        // The only card-sourced entry whose usage list holds ALL alone, without CARD_RESPONSE.
        tags.put(0xFF000006, new TagInfo(
                0xFF000006,
                "SELECT_FIRST",
                "",
                Collections.emptyList(),
                TagInfo.Source.CARD,
                Arrays.asList(TagUsage.ALL)));

        tags.put(0xFF000007, new TagInfo(
                0xFF000007,
                "",
                "",
                Collections.emptyList(),
                TagInfo.Source.TERMINAL,
                Arrays.asList(TagUsage.ALL)));

        tags.put(0xFF000008, new TagInfo(
                0xFF000008,
                "DIRECTORY_NAME",
                "",
                Collections.emptyList(),
                TagInfo.Source.TERMINAL,
                Arrays.asList(TagUsage.ALL)));

        // The decode key is built at class load from the platform's minimum fling velocity shifted
        // right by 16 bits plus a constant, so the name decoded below depends on what that static
        // ViewConfiguration method returns on the running device.
        int decodeKey = (ViewConfiguration.getMinimumFlingVelocity() >> 16) + 41221;
        // A one-element array stands in for an output parameter, because decode returns nothing
        // and writes its result into slot 0.
        Object[] decodedName = new Object[1];
        // Runs after initKey, so xorKey already holds its value when decode reads it.
        decode("", decodeKey, decodedName);
        // The cast relies on decode always storing a String in slot 0; intern returns the
        // canonical instance of that text.
        String name = ((String) decodedName[0]).intern();
        // The only entry in the transaction-parameter group without DATA_EXCHANGE.
        tags.put(0xFF000009, new TagInfo(
                0xFF000009,
                name,
                "",
                Collections.emptyList(),
                TagInfo.Source.TERMINAL,
                Arrays.asList(TagUsage.ALL, TagUsage.TRANSACTION_PARAMS)));

        // A two-byte key placed among the four-byte entries.
        tags.put(0x9f0a, new TagInfo(
                0x9f0a,
                "APP_SELECTION_REGISTERED_PROPRIETARY_DATA",
                "",
                Collections.emptyList(),
                TagInfo.Source.TERMINAL,
                Arrays.asList(TagUsage.ALL)));

        tags.put(0xFF00000A, new TagInfo(
                0xFF00000A,
                "TASK_STATUS",
                "",
                Collections.emptyList(),
                TagInfo.Source.TERMINAL,
                Arrays.asList(TagUsage.ALL)));

        tags.put(0xFF00000B, new TagInfo(
                0xFF00000B,
                "POWER_ON_RESPONSE",
                "",
                Collections.emptyList(),
                TagInfo.Source.TERMINAL,
                Arrays.asList(TagUsage.ALL)));

        tags.put(0xFF00000C, new TagInfo(
                0xFF00000C,
                "AC_TYPE",
                "",
                Collections.emptyList(),
                TagInfo.Source.TERMINAL,
                Arrays.asList(TagUsage.ALL)));

        tags.put(0xFF00000D, new TagInfo(
                0xFF00000D,
                "ACTIVE_AFL",
                "",
                Collections.emptyList(),
                TagInfo.Source.TERMINAL,
                Arrays.asList(TagUsage.ALL)));

        tags.put(0xFF00000E, new TagInfo(
                0xFF00000E,
                "TERMINAL_PROVIDED_DATA",
                "",
                Collections.emptyList(),
                TagInfo.Source.TERMINAL,
                Arrays.asList(TagUsage.ALL)));

        // One-byte tag with a blank name and terminal source.
        tags.put(0x4F, new TagInfo(
                0x4F,
                "",
                "",
                Collections.emptyList(),
                TagInfo.Source.TERMINAL,
                Arrays.asList(TagUsage.ALL)));

        tags.put(0xFF00000F, new TagInfo(
                0xFF00000F,
                "ACTIVE_TAG",
                "",
                Collections.emptyList(),
                TagInfo.Source.TERMINAL,
                Arrays.asList(TagUsage.ALL)));

        tags.put(0xFF000010, new TagInfo(
                0xFF000010,
                "",
                "",
                Collections.emptyList(),
                TagInfo.Source.TERMINAL,
                Arrays.asList(TagUsage.ALL)));

        tags.put(0xFF000011, new TagInfo(
                0xFF000011,
                "NEXT_CMD",
                "",
                Collections.emptyList(),
                TagInfo.Source.TERMINAL,
                Arrays.asList(TagUsage.ALL)));

        tags.put(0xFF000012, new TagInfo(
                0xFF000012,
                "",
                "",
                Collections.emptyList(),
                TagInfo.Source.TERMINAL,
                Arrays.asList(TagUsage.ALL)));

        tags.put(0xFF000013, new TagInfo(
                0xFF000013,
                "ODA_STATUS",
                "",
                Collections.emptyList(),
                TagInfo.Source.TERMINAL,
                Arrays.asList(TagUsage.ALL)));

        tags.put(0xFF000014, new TagInfo(
                0xFF000014,
                "PDOL_VALUES",
                "",
                Collections.emptyList(),
                TagInfo.Source.TERMINAL,
                Arrays.asList(TagUsage.ALL)));

        tags.put(0xFF000015, new TagInfo(
                0xFF000015,
                "STATIC_DATA_TO_BE_AUTHENTICATED",
                "",
                Collections.emptyList(),
                TagInfo.Source.TERMINAL,
                Arrays.asList(TagUsage.ALL)));

        tags.put(0xFF000016, new TagInfo(
                0xFF000016,
                "TAGS_TO_READ_YET",
                "",
                Collections.emptyList(),
                TagInfo.Source.TERMINAL,
                Arrays.asList(TagUsage.ALL)));

        tags.put(0xFF000017, new TagInfo(
                0xFF000017,
                "TAGS_TO_WRITE_YET_AFTER_GEN_AC",
                "",
                Collections.emptyList(),
                TagInfo.Source.TERMINAL,
                Arrays.asList(TagUsage.ALL)));

        tags.put(0xFF000018, new TagInfo(
                0xFF000018,
                "TAGS_TO_WRITE_YET_BEFORE_GEN_AC",
                "",
                Collections.emptyList(),
                TagInfo.Source.TERMINAL,
                Arrays.asList(TagUsage.ALL)));

        tags.put(0xFF000019, new TagInfo(
                0xFF000019,
                "",
                "",
                Collections.emptyList(),
                TagInfo.Source.TERMINAL,
                Arrays.asList(TagUsage.ALL)));

        tags.put(0xFF00001A, new TagInfo(
                0xFF00001A,
                "RECORD_NUMBER",
                "",
                Collections.emptyList(),
                TagInfo.Source.TERMINAL,
                Arrays.asList(TagUsage.ALL)));

        tags.put(0xFF00001B, new TagInfo(
                0xFF00001B,
                "RANDOM_NUMBER",
                "",
                Collections.emptyList(),
                TagInfo.Source.TERMINAL,
                Arrays.asList(TagUsage.ALL)));

        tags.put(0xFF00001C, new TagInfo(
                0xFF00001C,
                "IS_ISSUER_CERT_REVOKED",
                "",
                Collections.emptyList(),
                TagInfo.Source.TERMINAL,
                Arrays.asList(TagUsage.ALL)));

        tags.put(0xFF00001D, new TagInfo(
                0xFF00001D,
                "IS_CA_PUBLIC_KEY_PRESENT",
                "",
                Collections.emptyList(),
                TagInfo.Source.TERMINAL,
                Arrays.asList(TagUsage.ALL)));

        // Named as a template by 0x50, 0x87 and 0x9f6e, so it has to stay in the table for those
        // references to resolve.
        tags.put(0x61, new TagInfo(
                0x61,
                "DIRECTORY_ENTRY",
                "",
                Collections.emptyList(),
                TagInfo.Source.TERMINAL,
                Arrays.asList(TagUsage.ALL)));

        // guardCounter still holds its default 0 here because nothing in this block assigns it, so
        // guardNext is 25 and guardState becomes 25. 25 is odd, so the branch is skipped and
        // initialization completes.
        int guardNext = guardCounter + 25;
        guardState = guardNext % 128;
        if (guardNext % 2 == 0) {
            // Throwing null raises a NullPointerException, which during static initialization
            // would surface as an ExceptionInInitializerError; with guardNext fixed at 25 this
            // line is not reached.
            throw null;
        }
    }

    /**
     * Private so that no instance can be created; all access goes through the static get.
     */
    private TagDictionary() {
    }

    /**
     * Returns the record for a packed tag, or null when the map has no such key. Besides the
     * lookup, each call advances the two shared counters: guardState is odd, so step is even,
     * guardCounter is even, nextStep is odd and the new guardState is odd again. Starting from 25:
     * step 90, guardCounter 90, nextStep 145, guardState 17. The next call gives 82, 137 and 9.
     */
    public static TagInfo get(int tag) {
        // Reads and writes the shared counters without a lock. Concurrent calls can interleave
        // these steps, but every value written to guardCounter is even and every value written to
        // guardState is odd, so the parity argument holds whatever the interleaving.
        int step = guardState + 65;
        guardCounter = step % 128;
        // The int is boxed for the lookup; an unknown tag, including a wrongly packed one, gives
        // null, and callers have to handle that.
        TagInfo info = tags.get(tag);
        int nextStep = guardCounter + 55;
        guardState = nextStep % 128;
        // nextStep is guardCounter plus 55, and guardCounter only ever holds even values (0 or a
        // value written above), so nextStep is odd and this test is false.
        if (nextStep % 2 == 0) {
            // Integer division by zero raises an ArithmeticException at runtime. By the parity
            // above this line does not run, so get always returns normally.
            int trap = 45 / 0;
        }
        // The record is returned after the counter updates; the map is not changed by the call.
        return info;
    }

    // XOR-decodes an obfuscated string and stores the result in out[0].
    private static void decode(String encoded, int key, Object[] out) {
        // A null input leaves source null, so source.length just below throws a
        // NullPointerException; a non-null input is copied into a new char array.
        char[] source = encoded != null ? encoded.toCharArray() : null;
        String result;
        // StringDecoder's seed and position are shared static fields used as working state, so the
        // lock keeps two decode calls from overwriting each other's seed or index in mid-loop.
        synchronized (com.s.strings.StringDecoder.lock) {
            com.s.strings.StringDecoder.seed = key;
            // The output has exactly one character for each input character.
            char[] decoded = new char[source.length];
            // The shared index is reset on each call; without this reset a second call would start
            // where the previous one stopped.
            com.s.strings.StringDecoder.position = 0;
            while (com.s.strings.StringDecoder.position < source.length) {
                // Each character is XORed with position times seed and then with xorKey. The
                // multiplication is done in int and may wrap around on overflow, the XOR with the
                // long widens the expression to long, and the cast back to char keeps only the low
                // 16 bits. At position 0 the product is 0, so only xorKey affects the first
                // character; from position 1 on the seed changes each character's mask
                // differently.
                decoded[com.s.strings.StringDecoder.position] = (char) (source[com.s.strings.StringDecoder.position]
                        ^ com.s.strings.StringDecoder.position * com.s.strings.StringDecoder.seed ^ xorKey);
                // The increment goes through the shared field, which is another reason it must
                // stay inside the synchronized block.
                com.s.strings.StringDecoder.position++;
            }
            // Built while still holding the lock, from the local array, so the text does not
            // depend on later changes to the shared fields.
            result = new String(decoded);
        }
        // Written outside the lock because out belongs to the caller and result is a local
        // variable.
        out[0] = result;
    }

    /**
     * Package-visible and safe to call more than once, since each call sets the same constant; the
     * static block calls it before the first decode.
     */
    static void initKey() {
        // The constant is a full 64-bit value, but decode uses only its low 16 bits, because of
        // the char cast.
        TagDictionary.xorKey = -7181432231926524575L;
    }
}
