package com.s.emv;

import java.util.List;

/** One entry of the EMV tag dictionary: what a tag is, where it comes from and where it is used. */
public class TagInfo {

    public enum TagUsage { ALL, CARD_RESPONSE, DATA_EXCHANGE, TRANSACTION_PARAMS }

    public enum Source { CARD, TERMINAL }

    public final int tag;
    public final String name;
    public final String description;
    /** The templates (such as 0x70, 0x77) the tag may appear in; empty when it stands alone. */
    public final List<Integer> templates;
    public final Source source;
    public final List<TagUsage> usages;

    public TagInfo(int tag, String name, String description, List<Integer> templates, Source source,
            List<TagUsage> usages) {
        this.tag = tag;
        this.name = name;
        this.description = description;
        this.templates = templates;
        this.source = source;
        this.usages = usages;
    }
}
