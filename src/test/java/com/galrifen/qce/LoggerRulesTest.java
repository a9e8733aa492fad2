/*
 * Switches one Logger level on at a time through server.toml and captures System.out while one
 * line is logged at each level, expecting only that level's line. Captured lines lose their
 * timestamp prefix, so each test compares the rest against a fixed string.
 */
package com.galrifen.qce;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.List;

import com.galrifen.qce.util.Logger;

import org.junit.jupiter.api.Test;

/** Job 13, Logger: each level prints to stdout only while its own switch in server.toml is on. */
class LoggerRulesTest extends WorldTest {
    /** Logs one line at each level and returns what reached System.out, timestamps cut off. */
    private static List<String> logged() {
        PrintStream out = System.out;
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // Swaps in an auto-flushing stream over a byte buffer; the finally restores the real
        // System.out even if a log call throws.
        System.setOut(new PrintStream(bytes, true));
        try {
            Logger.info("i");
            Logger.warn("w");
            Logger.error("e");
        } finally {
            System.setOut(out);
        }
        // Splits on any line break, drops blank lines and cuts the 11-character [hh:mm:ss] prefix
        // with its space; a line without it is kept with a marker so the assertion shows it.
        return Arrays.stream(bytes.toString().split("\\R")).filter(line -> !line.isEmpty())
                .map(line -> line.matches("\\[\\d\\d:\\d\\d:\\d\\d] .*") ? line.substring(11) : "no timestamp: " + line).toList();
    }

    @Test
    void displayInfoPrintsInfoLinesOnly() throws Exception {
        setConfig("\"Display Info\" = false", "\"Display Info\" = true");
        assertEquals(List.of("QCE | Info | i"), logged());
    }

    @Test
    void displayWarningsPrintsWarnLinesOnly() throws Exception {
        setConfig("\"Display Warnings\" = false", "\"Display Warnings\" = true");
        assertEquals(List.of("QCE | Warn | w"), logged());
    }

    @Test
    void displayErrorsPrintsErrorLinesOnly() throws Exception {
        setConfig("\"Display Errors\" = false", "\"Display Errors\" = true");
        assertEquals(List.of("QCE | Error | e"), logged());
    }
}
