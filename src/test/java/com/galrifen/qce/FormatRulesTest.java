/*
 * Round-trips a compound through CompUtil.format and TagParser, with nested compounds, nested
 * lists, typed arrays, an empty typed array, an empty compound and an empty list.
 */
package com.galrifen.qce;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.galrifen.qce.util.CompUtil;

import org.junit.jupiter.api.Test;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.TagParser;

/** CompUtil.format: the Components tab's text, read back by TagParser. */
class FormatRulesTest {
    /**
     * On a mismatch the supplier gives the formatted text as the failure message.
     */
    private static void assertReadsBack(String snbt) throws Exception {
        CompoundTag tag = TagParser.parseTag(snbt);
        assertEquals(tag, TagParser.parseTag(CompUtil.format(tag)), () -> CompUtil.format(tag));
    }

    @Test
    void nestedCompoundsListsAndTypedArraysReadBackEqual() throws Exception {
        assertReadsBack("{a:{b:{c:1b,d:[{e:2s},{f:3L}]},g:[[1.5f],[2.5d]]},"
                + "ints:[I;1,-2],bytes:[B;1b,2b],longs:[L;3L,4L],arrays:[[I;5],[I;]],empty:{},none:[]}");
    }
}
