package com.beltetor.stubs;

import android.nfc.NdefMessage;
import android.nfc.Tag;
import android.nfc.tech.Ndef;
import android.nfc.tech.TagTechnology;
import android.os.Bundle;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadows.ShadowBasicTagTechnology;

import java.util.IdentityHashMap;
import java.util.Map;

/**
 * Stand-in for an NFC tag under Robolectric, which has no NFC hardware: a shadow of
 * {@link Ndef} (its connection is Robolectric's own no-op) whose writes are kept per tag. The tag's size
 * and read-only state come from its NDEF extras, as on a phone; {@link #tag} makes such a tag.
 * Loaded through {@code shadows=} in the tests' robolectric.properties.
 */
@Implements(Ndef.class)
public class ShadowNdef extends ShadowBasicTagTechnology {
    private static final Map<Tag, NdefMessage> written = new IdentityHashMap<>();

    @RealObject
    private Ndef realNdef;

    /** A tag with NDEF of {@code maxSize} bytes, writable or read-only. */
    public static Tag tag(int maxSize, boolean writable) {
        Bundle extras = new Bundle();
        extras.putInt(Ndef.EXTRA_NDEF_MAXLENGTH, maxSize);
        extras.putInt(Ndef.EXTRA_NDEF_CARDSTATE, writable ? Ndef.NDEF_MODE_READ_WRITE : Ndef.NDEF_MODE_READ_ONLY);
        extras.putInt(Ndef.EXTRA_NDEF_TYPE, Ndef.TYPE_2);
        return Tag.createMockTag(new byte[]{1, 2, 3, 4}, new int[]{TagTechnology.NDEF}, new Bundle[]{extras}, 0L);
    }

    /** What was written to the tag, or null. */
    public static NdefMessage writtenTo(Tag tag) {
        return written.get(tag);
    }

    @Implementation
    protected void writeNdefMessage(NdefMessage message) {
        written.put(realNdef.getTag(), message);
    }

    @Resetter
    public static void reset() {
        written.clear();
    }
}
