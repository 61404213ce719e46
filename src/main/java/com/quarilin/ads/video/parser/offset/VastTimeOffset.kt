/*
 * Holds a time offset, an optional unit paired with a float value, that can pass through an
 * Android Parcel. Writing stores the unit as its enum ordinal, or -1 when absent, and then the
 * float. CREATOR rebuilds the object through the protected Parcel constructor, which reads in that
 * same order, so the two sides must stay in step.
 */
package com.quarilin.ads.video.parser.offset

import android.os.Parcel
import android.os.Parcelable

public open class VastTimeOffset(private val unit: TimeOffsetType?, private val value: Float) : Parcelable {

    @Suppress("MemberVisibilityCanBePrivate")
    public enum class TimeOffsetType {
        MILLISECONDS,
        PERCENTS,
        POSITION
    }

    @Suppress("unused")
    public val offsetType: TimeOffsetType?
        get() = unit

    @Suppress("unused")
    public val offsetValue: Float
        get() = value

    /**
     * Kotlin evaluates arguments left to right, so the unit int is read before the float,
     * mirroring writeToParcel.
     */
    protected constructor(parcel: Parcel) : this(readUnit(parcel), parcel.readFloat())

    final override fun describeContents(): Int {
        return 0
    }

    final override fun writeToParcel(dest: Parcel, flags: Int) {
        // The stored int depends on declaration order, so for example 0 reads back as MILLISECONDS
        // and 2 as POSITION.
        dest.writeInt(unit?.ordinal ?: -1)
        dest.writeFloat(value)
    }

    public companion object {
        @Suppress("CreatorCallsOverridable")
        @JvmField
        public val CREATOR: Parcelable.Creator<VastTimeOffset?> = object : Parcelable.Creator<VastTimeOffset?> {
            override fun createFromParcel(source: Parcel): VastTimeOffset {
                return VastTimeOffset(source)
            }

            override fun newArray(size: Int): Array<VastTimeOffset?> {
                return arrayOfNulls(size)
            }
        }

        // -1 marks a missing unit, any other value is the enum ordinal
        private fun readUnit(parcel: Parcel): TimeOffsetType? {
            val ordinal = parcel.readInt()
            return if (ordinal == -1) {
                null
            } else TimeOffsetType.values()[ordinal]
        }
    }
}
