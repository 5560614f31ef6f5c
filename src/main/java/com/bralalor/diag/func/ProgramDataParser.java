/*
 * Reads firmware image files in Intel HEX and Motorola S-record text form, line by line, either to
 * total their payload bytes or to collect their data as hex strings. The size methods only add up
 * byte counts from data records. The data methods also track the next expected address, so that
 * records which continue exactly where the previous one ended are merged into one block, stored
 * under its start address in a LinkedHashMap that keeps file order. Each method opens the file
 * itself and keeps no state between calls, and on a read error it prints the error and returns
 * what it gathered so far.
 */
package com.bralalor.diag.func;

import com.velrezo.baselib.utils.HexString;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

public class ProgramDataParser {
    /**
     * Adds up the byte count field, the two hex digits after the colon, of each type-00 data
     * record, so the result is the number of payload bytes; address, extended-address and end
     * records add nothing. Example: a line starting :10000000 adds 0x10 = 16 bytes.
     */
    public int readHexProgramDataSizeByFile(String filePath) {
        int size = 0;
        try {
            FileReader fileReader = new FileReader(filePath);
            BufferedReader bufferedReader = new BufferedReader(fileReader);
            while (true) {
                String readLine = bufferedReader.readLine();
                if (readLine == null) {
                    break;
                } else if (readLine.length() >= 9 && readLine.substring(7, 9).equals("00")) {
                    // Data record: add its byte count
                    size += Integer.parseInt(readLine.substring(readLine.indexOf(":") + 1, readLine.indexOf(":") + 3), 16);
                }
            }
            bufferedReader.close();
            return size;
        } catch (FileNotFoundException e) {
            // A missing file yields 0, and a read error partway through yields the total so far.
            e.printStackTrace();
            return size;
        } catch (IOException e) {
            e.printStackTrace();
            return size;
        }
    }

    /**
     * An S1, S2 or S3 count covers every byte after the count field, so the address and checksum
     * bytes are subtracted to leave only data. Example: S113 has count 0x13 = 19, and 19 minus 2
     * address bytes and 1 checksum byte gives 16. Other record types are not counted.
     */
    public int readS19ProgramDataSize(String filePath) {
        int size = 0;
        BufferedReader bufferedReader = null;
        try {
            bufferedReader = new BufferedReader(new FileReader(filePath));
            while (true) {
                String readLine = bufferedReader.readLine();
                if (readLine == null) {
                    break;
                } else if (readLine.startsWith("S1") && readLine.length() >= 4) {
                    // Byte count minus 2 address bytes and checksum
                    size += Integer.parseInt(readLine.substring(2, 4), 16) - 3;
                } else if (readLine.startsWith("S2") && readLine.length() >= 4) {
                    // Byte count minus 3 address bytes and checksum
                    size += Integer.parseInt(readLine.substring(2, 4), 16) - 4;
                } else if (readLine.startsWith("S3") && readLine.length() >= 4) {
                    // Byte count minus 4 address bytes and checksum
                    size += Integer.parseInt(readLine.substring(2, 4), 16) - 5;
                }
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Closing in finally releases the file whether the loop ended normally or through an
            // exception.
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return size;
    }

    /**
     * Splits each S1, S2 or S3 record into address, data and checksum, and joins contiguous
     * records into one hex string. Keys keep the address text as written, so they are 4, 6 or 8
     * digits wide depending on record type.
     */
    public Map<String, StringBuilder> getMotololaData(String filePath) {
        Map<String, StringBuilder> dataBlocks = new LinkedHashMap<>();
        // Starting at -1, which no parsed hex address can equal, makes the first data record open
        // a new block, so block is never appended to while it is still null.
        long nextAddress = -1;
        StringBuilder block = null;
        BufferedReader bufferedReader = null;
        try {
            bufferedReader = new BufferedReader(new FileReader(filePath));
            boolean keepReading = true;
            while (keepReading) {
                String readLine = bufferedReader.readLine();
                if (readLine == null) {
                    break;
                }
                String upperCase = readLine.toUpperCase();
                int recordType;
                // Only S1, S2, S3 and S7 to S9 are acted on below; S0, S4 to S6 and unrecognised
                // lines are skipped.
                switch (upperCase.substring(0, 2).toUpperCase()) {
                    case "S0":
                        recordType = 0;
                        break;
                    case "S1":
                        recordType = 1;
                        break;
                    case "S2":
                        recordType = 2;
                        break;
                    case "S3":
                        recordType = 3;
                        break;
                    case "S4":
                        recordType = 4;
                        break;
                    case "S5":
                        recordType = 5;
                        break;
                    case "S6":
                        recordType = 6;
                        break;
                    case "S7":
                        recordType = 7;
                        break;
                    case "S8":
                        recordType = 8;
                        break;
                    case "S9":
                        recordType = 9;
                        break;
                    default:
                        recordType = -1;
                        break;
                }
                if (recordType == 1) {
                    // 16-bit address
                    String address = upperCase.substring(4, 8);
                    long parseLong = Long.parseLong(address, 16);
                    // Data runs from after the address up to the last two checksum characters; the
                    // record's count field is not used.
                    String data = upperCase.substring(8, upperCase.length() - 2);
                    if (parseLong == nextAddress) {
                        block.append(data);
                    } else {
                        block = new StringBuilder();
                        block.append(data);
                        // If a later, non-contiguous block starts at the same address text, put
                        // replaces the earlier block, and the key keeps its first position in the
                        // map.
                        dataBlocks.put(address, block);
                    }
                    // Each pair of hex characters is one byte. Example: a record at 0x1000 with 32
                    // data characters sets nextAddress to 0x1010, so a record at 0x1010 is
                    // appended and one at 0x2000 starts a new block.
                    nextAddress = parseLong + data.length() / 2;
                } else if (recordType == 2) {
                    // 24-bit address
                    String address = upperCase.substring(4, 10);
                    long parseLong = Long.parseLong(address, 16);
                    String data = upperCase.substring(10, upperCase.length() - 2);
                    if (parseLong == nextAddress) {
                        block.append(data);
                    } else {
                        block = new StringBuilder();
                        block.append(data);
                        dataBlocks.put(address, block);
                    }
                    nextAddress = parseLong + data.length() / 2;
                } else if (recordType == 3) {
                    // 32-bit address
                    String address = upperCase.substring(4, 12);
                    long parseLong = Long.parseLong(address, 16);
                    String data = upperCase.substring(12, upperCase.length() - 2);
                    if (parseLong == nextAddress) {
                        block.append(data);
                    } else {
                        block = new StringBuilder();
                        block.append(data);
                        dataBlocks.put(address, block);
                    }
                    nextAddress = parseLong + data.length() / 2;
                } else if (recordType == 7 || recordType == 8 || recordType == 9) {
                    // Termination record
                    keepReading = false;
                }
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return dataBlocks;
    }

    /**
     * Uses the same block joining as the S-record reader, but each address is a 16-bit offset plus
     * a base set by extended address records, and keys are the full address in hex passed through
     * HexString.fixWithZeroInHigh with width 8.
     */
    public Map<String, StringBuilder> getIntelData(String filePath) {
        Map<String, StringBuilder> dataBlocks = new LinkedHashMap<>();
        // The base stays 0 until an 02 or 04 record sets it, then applies to every later data
        // record until the next one replaces it. Example: segment 1000 shifted left by 4 gives
        // 0x10000, and linear 0800 shifted left by 16 gives 0x08000000.
        long baseAddress = 0;
        long nextAddress = -1;
        StringBuilder block = null;
        BufferedReader bufferedReader = null;
        try {
            bufferedReader = new BufferedReader(new FileReader(filePath));
            boolean keepReading = true;
            while (keepReading) {
                String readLine = bufferedReader.readLine();
                if (readLine == null) {
                    break;
                }
                String upperCase = readLine.toUpperCase();
                // The type follows the colon, the two-digit count and the four-digit address, at
                // characters 7 and 8.
                String recordType = upperCase.substring(7, 9).toUpperCase();
                switch (recordType) {
                    case "02":
                        // Extended segment address
                        baseAddress = Long.valueOf(upperCase.substring(9, 13), 16).longValue() << 4;
                        break;
                    case "04":
                        // Extended linear address
                        baseAddress = Long.valueOf(upperCase.substring(9, 13), 16).longValue() << 16;
                        break;
                    case "00":
                        // Example: offset 0x0010 with base 0x08000000 gives address 0x08000010.
                        long address = Long.valueOf(upperCase.substring(3, 7), 16).longValue() + baseAddress;
                        String addressKey = HexString.fixWithZeroInHigh(8, Long.toHexString(address));
                        String payload = upperCase.substring(9);
                        // The payload after the type still ends with the checksum byte, so its
                        // last two characters are removed.
                        String data = payload.substring(0, payload.length() - 2);
                        if (address == nextAddress) {
                            block.append(data);
                        } else {
                            block = new StringBuilder();
                            block.append(data);
                            dataBlocks.put(addressKey, block);
                        }
                        nextAddress = address + data.length() / 2;
                        break;
                    case "01":
                        // End of file record
                        keepReading = false;
                        break;
                    default:
                        break;
                }
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return dataBlocks;
    }
}
