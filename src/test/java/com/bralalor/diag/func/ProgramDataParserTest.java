/*
 * Writes small program files to a temporary folder and checks how ProgramDataParser splits Intel
 * HEX and Motorola S-record content into hex data blocks keyed by start address. It also checks
 * how the parser counts the data bytes. The parser takes file paths, so each test builds its file
 * with the helper first.
 */
package com.bralalor.diag.func;

import static org.junit.Assert.assertEquals;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;

/** The program-file rules of the ECU flash: data blocks by address and the byte count. */
public class ProgramDataParserTest {

    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    private final ProgramDataParser parser = new ProgramDataParser();

    @Test
    public void intelHexJoinsConsecutiveRecordsAboveTheExtendedAddress() throws Exception {
        // The type-04 record sets the upper address to 0001, so the record at 0000 opens block
        // 00010000. The record at 0010 follows those 16 bytes exactly and is appended to that
        // block. The one at 0100 leaves a gap and opens block 00010100. The byte count is 3 × 16 =
        // 48.
        String path = file("app.hex", ":020000040001F9",
                ":10000000000102030405060708090A0B0C0D0E0F78",
                ":10001000101112131415161718191A1B1C1D1E1F68",
                ":10010000202122232425262728292A2B2C2D2E2F77",
                ":00000001FF");
        Map<String, StringBuilder> blocks = parser.getIntelData(path);
        assertEquals("[00010000, 00010100]", blocks.keySet().toString());
        assertEquals("000102030405060708090A0B0C0D0E0F101112131415161718191A1B1C1D1E1F",
                blocks.get("00010000").toString());
        assertEquals("202122232425262728292A2B2C2D2E2F", blocks.get("00010100").toString());
        assertEquals(48, parser.readHexProgramDataSizeByFile(path));
    }

    @Test
    public void motorolaRecordsOfEachAddressWidthFormBlocksUntilTheEndRecord() throws Exception {
        // S2 records carry 3-byte addresses and S3 records 4-byte ones, so the keys are 6 or 8 hex
        // digits wide. The record at 020008 follows the 8 bytes at 020000 and joins them, while
        // the S3 record opens its own block. That gives 16 + 4 = 20 bytes; the S0 header adds
        // none.
        String path = file("app.s19", "S00600004844521B",
                "S20C0200000001020304050607D5",
                "S20C02000808090A0B0C0D0E0F8D",
                "S3090800000000010203E8",
                "S9030000FC");
        Map<String, StringBuilder> blocks = parser.getMotololaData(path);
        assertEquals("[020000, 08000000]", blocks.keySet().toString());
        assertEquals("000102030405060708090A0B0C0D0E0F", blocks.get("020000").toString());
        assertEquals("00010203", blocks.get("08000000").toString());
        assertEquals(20, parser.readS19ProgramDataSize(path));
    }

    /**
     * Lines are joined with a newline and written as ASCII; the path is returned because the
     * parser methods read by path.
     */
    private String file(String name, String... lines) throws Exception {
        File f = dir.newFile(name);
        Files.write(f.toPath(), String.join("\n", lines).getBytes(StandardCharsets.US_ASCII));
        return f.getPath();
    }
}
