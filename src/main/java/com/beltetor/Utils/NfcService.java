/*
 * Wraps the device's NFC adapter to check availability, control foreground dispatch and write one
 * NDEF Text record to a tag. A tag taken from a dispatched intent through getTagFromIntent is
 * passed to writeNdefMessage. That method writes to a tag that is already NDEF-formatted, or
 * formats a formattable tag with the message. Foreground dispatch is turned on and off per
 * activity, so each enable should be matched by a disable for the same activity. On devices
 * without NFC hardware the adapter methods do nothing or report false.
 */
package com.beltetor.Utils;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentFilter;
import android.nfc.FormatException;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.Ndef;
import android.nfc.tech.NdefFormatable;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * NFC Service for reading and writing NDEF messages
 */
public class NfcService {
    /**
     * Language code written into the header of every text record; its length feeds the status
     * byte.
     */
    private static final String LANGUAGE_CODE = "en";

    /**
     * Check if NFC is available and enabled on the device
     */
    public static boolean isNfcAvailable(Activity activity) {
        NfcAdapter nfcAdapter = NfcAdapter.getDefaultAdapter(activity);
        return nfcAdapter != null && nfcAdapter.isEnabled();
    }

    /**
     * Enable foreground dispatch for NFC
     */
    public static void enableNfcForegroundDispatch(Activity activity, PendingIntent pendingIntent,
                                                   IntentFilter[] intentFilters, String[][] techList) {
        NfcAdapter nfcAdapter = NfcAdapter.getDefaultAdapter(activity);
        if (nfcAdapter != null) {
            // Sends matching tag intents to the given pending intent while this activity is in the
            // foreground.
            nfcAdapter.enableForegroundDispatch(activity, pendingIntent, intentFilters, techList);
        }
    }

    /**
     * Disable foreground dispatch for NFC
     */
    public static void disableNfcForegroundDispatch(Activity activity) {
        NfcAdapter nfcAdapter = NfcAdapter.getDefaultAdapter(activity);
        if (nfcAdapter != null) {
            nfcAdapter.disableForegroundDispatch(activity);
        }
    }

    /**
     * Write text to NDEF tag
     */
    public static boolean writeNdefMessage(Tag tag, String message) {
        // Built before the tag is touched, so its size can be checked against the tag's capacity.
        NdefMessage ndefMessage = createTextRecord(message, LANGUAGE_CODE);
        
        // Try to write to tag that doesn't need formatting first
        Ndef ndef = Ndef.get(tag);
        // When the tag supports Ndef, every path in this block returns, so formatting is tried
        // only for tags without Ndef support.
        if (ndef != null) {
            try {
                ndef.connect();
                
                // A read-only tag gives false without any write being attempted.
                if (!ndef.isWritable()) {
                    return false;
                }
                
                // A message larger than the tag's capacity is refused without attempting the
                // write.
                int size = ndefMessage.getByteArrayLength();
                if (ndef.getMaxSize() < size) {
                    return false;
                }
                
                ndef.writeNdefMessage(ndefMessage);
                return true;
            } catch (IOException | FormatException e) {
                return false;
            } finally {
                if (ndef != null) {
                    try {
                        ndef.close();
                    } catch (IOException e) {
                        // Ignore close errors
                    }
                }
            }
        }
        
        // If not formatted, try to format
        NdefFormatable format = NdefFormatable.get(tag);
        if (format != null) {
            try {
                format.connect();
                // Formats the tag and writes the message in one step.
                format.format(ndefMessage);
                return true;
            } catch (IOException | FormatException e) {
                return false;
            } finally {
                try {
                    format.close();
                } catch (IOException e) {
                    // Ignore close errors
                }
            }
        }
        
        return false;
    }

    /**
     * Create NDEF text record
     */
    private static NdefMessage createTextRecord(String payload, String languageCode) {
        byte[] langBytes = languageCode.getBytes(StandardCharsets.US_ASCII);
        byte[] textBytes = payload.getBytes(StandardCharsets.UTF_8);
        
        // The text field is preceded by a status byte and the language code
        int textLength = textBytes.length;
        // The status byte, language bytes and text are laid out in that order, so for "hi" the
        // payload is 1 + 2 + 2 = 5 bytes.
        int payloadLength = 1 + langBytes.length + textLength;
        
        byte[] payloadBytes = new byte[payloadLength];
        
        // Create the status byte
        payloadBytes[0] = (byte) (langBytes.length | 2);
        System.arraycopy(langBytes, 0, payloadBytes, 1, langBytes.length);
        System.arraycopy(textBytes, 0, payloadBytes, 1 + langBytes.length, textLength);

        // The record has an empty id, and its type is the well-known Text type.
        NdefRecord record = new NdefRecord(NdefRecord.TNF_WELL_KNOWN, 
            NdefRecord.RTD_TEXT, new byte[0], payloadBytes);
        return new NdefMessage(new NdefRecord[]{record});
    }

    /**
     * Get tag from intent
     */
    public static Tag getTagFromIntent(Intent intent) {
        // Returns null when the intent carries no tag extra.
        return intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
    }
}
