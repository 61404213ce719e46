/*
 * Checks that a VastTimeOffset written to a Parcel and read back through CREATOR keeps both its
 * type and its value. This holds even when the type is null.
 */
package com.quarilin.ads.video.parser.offset;

import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class VastTimeOffsetTest {
    private VastTimeOffset roundTrip(VastTimeOffset offset) {
        Parcel parcel = Parcel.obtain();
        offset.writeToParcel(parcel, 0);
        // Rewinds to the start; without this, reading would begin after the written data.
        parcel.setDataPosition(0);
        return VastTimeOffset.CREATOR.createFromParcel(parcel);
    }

    @Test
    public void survivesAParcelWithAndWithoutUnit() {
        VastTimeOffset back = roundTrip(new VastTimeOffset(VastTimeOffset.TimeOffsetType.PERCENTS, 25.5f));
        assertEquals(VastTimeOffset.TimeOffsetType.PERCENTS, back.getOffsetType());
        assertEquals(25.5f, back.getOffsetValue(), 0f);

        // A null type must come back as null rather than as some default type.
        back = roundTrip(new VastTimeOffset(null, 3f));
        assertNull(back.getOffsetType());
        assertEquals(3f, back.getOffsetValue(), 0f);
    }
}
