package unnamed;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.io.InvalidObjectException;
import java.io.ObjectStreamException;
import java.io.Serializable;

import org.threeten.bp.DateTimeException;

/**
 * A time with an offset from UTC/Greenwich, such as {@code 10:15:30+01:00}.
 */
public final class TimeWithOffset extends AbstractTemporalAccessor implements Temporal, Transformer3, Comparable<TimeWithOffset>, Serializable {

    // Constants
    /**
     * The minimum supported time: the minimum local time at the maximum offset.
     */
    public static final TimeWithOffset MIN = LocalTime.MIN.atOffset(ZoneOffset.MAX);
    /**
     * The maximum supported time: the maximum local time at the minimum offset.
     */
    public static final TimeWithOffset MAX = LocalTime.MAX.atOffset(ZoneOffset.MIN);

    /**
     * Obtains the current time from the system clock in the default time-zone.
     *
     * @return the current time using the system clock, not null
     */
    public static TimeWithOffset now() {
        // Uses the system clock in the default time-zone, so the result changes with the host zone
        // setting.
        return now(Clock.systemDefaultZone());
    }

    /**
     * Obtains the current time from the specified clock.
     * <p>
     * The offset is taken from the time-zone of the clock.
     *
     * @param clock the clock to use, not null
     * @return the current time, not null
     */
    public static TimeWithOffset now(Clock clock) {
        Preconditions4.requireNonNull(clock, "clock");
        final Instant2 now = clock.instant();
        // The offset is looked up at the same instant that is converted, so a zone with daylight
        // saving gets the offset that applies at that moment.
        return ofInstant(now, clock.getZone().getRules().getOffset(now));
    }

    /**
     * Obtains the current time from the system clock in the specified time-zone.
     *
     * @param zone the zone ID to use, not null
     * @return the current time using the system clock, not null
     */
    public static TimeWithOffset now(ChronoLocalDate zone) {
        return now(Clock.system(zone));
    }

    //-----------------------------------------------------------------------

    /**
     * Obtains an instance from the time fields and an offset.
     *
     * @param hour   the hour-of-day to represent
     * @param minute the minute-of-hour to represent
     * @param second the second-of-minute to represent
     * @param nanoOfSecond the nano-of-second to represent
     * @param offset the zone offset, not null
     * @return the offset time, not null
     */
    public static TimeWithOffset of(int hour, int minute, int second, int nanoOfSecond, ZoneOffset offset) {
        return new TimeWithOffset(LocalTime.of(hour, minute, second, nanoOfSecond), offset);
    }

    /**
     * Obtains an instance from a local time and an offset.
     *
     * @param time  the local time, not null
     * @param offset  the zone offset, not null
     * @return the offset time, not null
     */
    public static TimeWithOffset of(LocalTime time, ZoneOffset offset) {
        return new TimeWithOffset(time, offset);
    }

    //-----------------------------------------------------------------------

    /**
     * Obtains an instance from an instant and zone ID.
     * <p>
     * The offset is the one the zone has at the instant; the date component
     * of the instant is dropped.
     *
     * @param instant the instant to create the time from, not null
     * @param zone  the time-zone, which may be an offset, not null
     * @return the offset time, not null
     */
    public static TimeWithOffset ofInstant(Instant2 instant, ChronoLocalDate zone) {
        // Both arguments are checked before any rule lookup, so a null fails here with its own
        // name.
        Preconditions4.requireNonNull(instant, "instant");
        Preconditions4.requireNonNull(zone, "zone");
        ZoneOffset offset = zone.getRules().getOffset(instant);
        // A pre-1970 instant gives a negative remainder here, and adding the offset can push the
        // sum past one day.
        long localSecond = instant.getEpochSecond() % 86400L + offset.getTotalSeconds();
        // After this step the value lies strictly between minus and plus one day.
        localSecond %= 86400L;
        // Adding a day and reducing again brings any value into 0 to 86399. For example, epoch
        // second -3600 at +01:00 gives -3600 + 3600 = 0, which is midnight. Epoch second 82800 at
        // +01:00 gives 86400, which reduces to 0. The nano part is taken from the instant
        // unchanged.
        return new TimeWithOffset(LocalTime.ofSecondOfDay((localSecond + 86400L) % 86400L, instant.getNano()), offset);
    }

    //-----------------------------------------------------------------------

    /**
     * Obtains an instance from a text string such as {@code 10:15:30+01:00}.
     *
     * @param text  the text to parse such as "10:15:30+01:00", not null
     * @return the parsed offset time
     */
    public static TimeWithOffset parse(CharSequence text) {
        return parse(text, DateTimeFormatter.ISO_OFFSET_TIME);
    }

    /**
     * Obtains an instance from a text string using a specific formatter.
     *
     * @param text  the text to parse, not null
     * @param formatter  the formatter to use, not null
     * @return the parsed offset time
     */
    public static TimeWithOffset parse(CharSequence text, DateTimeFormatter formatter) {
        Preconditions4.requireNonNull(formatter, "formatter");
        // The FROM query turns the parsed fields into an instance, so the parse fails unless it
        // yields both a local time and an offset.
        return formatter.parse(text, FROM);
    }

    //-----------------------------------------------------------------------

    /**
     * Obtains an instance from a temporal object.
     * <p>
     * The local time and the offset are both extracted from the temporal.
     *
     * @param temporal  the temporal object to convert, not null
     * @return the time, or null if the conversion error helper returns
     */
    public static TimeWithOffset from(TemporalAccessor temporal) {
        // An existing instance is returned as is; it is immutable, so no copy is needed.
        if (temporal instanceof TimeWithOffset) {
            return (TimeWithOffset) temporal;
        }
        try {
            LocalTime localTime = LocalTime.from(temporal);
            ZoneOffset offset = ZoneOffset.from(temporal);
            return new TimeWithOffset(localTime, offset);
        } catch (DateTimeException ex) {
            DateTimeErrors.throwDateTimeException(new StringBuilder("Unable to obtain OffsetTime from TemporalAccessor: ").append(temporal), ", type ",
                    temporal.getClass().getName());
            return null;
        }
    }

    /**
     * A reusable query so that parse and other callers can ask a formatter or temporal for this
     * type.
     */
    public static final Transform<TimeWithOffset> FROM = new Transform<TimeWithOffset>() {
        @Override
        public TimeWithOffset queryFrom(TemporalAccessor temporal) {
            return TimeWithOffset.from(temporal);
        }
    };

    /**
     * Returns this instance when the time and offset are unchanged, otherwise a new one.
     */
    public final TimeWithOffset create(LocalTime time, ZoneOffset offset) {
        // The time is compared by reference, so an equal but distinct LocalTime still produces a
        // new instance. Either way the result equals the requested time and offset.
        if (this.time == time && this.offset.equals(offset)) {
            return this;
        }
        return new TimeWithOffset(time, offset);
    }

    /** Serialization version. */
    public static final long serialVersionUID = 7264499704384272492L;
    /**
     * The local time.
     */
    public final LocalTime time;
    /**
     * The offset from UTC/Greenwich.
     */
    public final ZoneOffset offset;


    /**
     * Constructor.
     *
     * @param time  the local time, not null
     * @param offset  the zone offset, not null
     */
    public TimeWithOffset(LocalTime time, ZoneOffset offset) {
        // Neither field can be null, so equals, hashCode and compareTo need no null checks.
        this.time = Preconditions4.requireNonNull(time, "time");
        this.offset = Preconditions4.requireNonNull(offset, "offset");
    }

    private Object toSerialProxy() {
        // Hands this time to SerialProxy under type byte 66.
        return new SerialProxy((byte) 66, this);
    }

    private Object rejectDeserialization() throws ObjectStreamException{
        // Always throws, so a stream that names this class directly cannot build an instance.
        throw new InvalidObjectException("Deserialization via serialization delegate");
    }

    /**
     * Reads a time written by {@link #write(DataOutput)}.
     */
    public static TimeWithOffset read(DataInput in) throws IOException {
        // The local time is read before the offset, matching the order used by write.
        return of(LocalTime.read(in), ZoneOffset.read(in));
    }
    //-----------------------------------------------------------------------

    /**
     * Checks if the specified field is supported.
     * <p>
     * All time-based fields and the offset-seconds field are supported.
     *
     * @param field the field to check, null returns false
     * @return true if the field can be queried, false if not
     */
    @Override
    public boolean isSupported(ChronoField field) {
        // Built-in fields: only time-of-day fields and the offset are supported, so date fields
        // report false.
        if (field instanceof ChronoField2) {
            return field.isTimeBased() || field == ChronoField2.OFFSET_SECONDS;
        }
        // A null field is not a built-in field, so it reaches here and returns false.
        return field != null && field.isSupportedBy(this);
    }

    //-----------------------------------------------------------------------

    /**
     * Gets the value of the specified field from this time as an {@code int}.
     *
     * @param field the field to get, not null
     * @return the value for the field
     */
    @Override
    public int getLong(ChronoField field) {
        return super.getLong(field);
    }

    /**
     * Gets the value of the specified field from this time as a {@code long}.
     * <p>
     * The offset-seconds field returns the value of the offset; other
     * built-in fields are read from the local time.
     *
     * @param field the field to get, not null
     * @return the value for the field
     */
    @Override
    public long getLong2(ChronoField field) {
        if (field instanceof ChronoField2) {
            if (field == ChronoField2.OFFSET_SECONDS) {
                // The offset field comes from the offset. Every other built-in field is read from
                // the local time alone.
                return getOffset().getTotalSeconds();
            }
            return time.getLong2(field);
        }
        // Fields that are not built in compute their own value from this time.
        return field.getFrom(this);
    }

    //-----------------------------------------------------------------------

    /**
     * Gets the local time part of this time.
     *
     * @return the time part, not null
     */
    public LocalTime toLocalTime() {
        return time;
    }

    //-----------------------------------------------------------------------

    /**
     * Gets the zone offset, such as '+01:00'.
     *
     * @return the zone offset, not null
     */
    public ZoneOffset getOffset() {
        return offset;
    }



    //-----------------------------------------------------------------------

    /**
     * Returns a copy of this time with a different offset, retaining the local time.
     *
     * @param offset  the zone offset to change to
     * @return a time with the requested offset
     */
    public TimeWithOffset withOffsetSameLocal(ZoneOffset offset) {
        // A null offset skips the shortcut and is then rejected by the constructor.
        return offset != null && offset.equals(this.offset) ? this : new TimeWithOffset(time, offset);
    }

    /**
     * Returns a copy of this time with a different offset, moving the local time
     * by the difference between the offsets.
     *
     * @param offset  the zone offset to change to, not null
     * @return a time with the requested offset, not null
     */
    public TimeWithOffset withOffsetSameInstant(ZoneOffset offset) {
        // A null offset throws here on the equals call.
        if (offset.equals(this.offset)) {
            return this;
        }
        // For example, 10:00+01:00 moved to +03:00 gives 10800 - 3600 = 7200 seconds, which is
        // 12:00+03:00. Both values are 09:00 UTC.
        int difference = offset.getTotalSeconds() - this.offset.getTotalSeconds();
        LocalTime adjusted = time.shiftSeconds(difference);
        return new TimeWithOffset(adjusted, offset);
    }

    //-----------------------------------------------------------------------

    /**
     * Gets the hour-of-day field.
     *
     * @return the hour-of-day
     */
    public int getHour() {
        return time.getHour();
    }

    /**
     * Gets the minute-of-hour field.
     *
     * @return the minute-of-hour
     */
    public int getMinute() {
        return time.getMinute();
    }

    /**
     * Gets the second-of-minute field.
     *
     * @return the second-of-minute
     */
    public int getSecond() {
        return time.getSecond();
    }

    /**
     * Gets the nano-of-second field.
     *
     * @return the nano-of-second
     */
    public int getNano() {
        return time.getNano();
    }


    //-----------------------------------------------------------------------

    /**
     * Returns a copy of this time with the hour-of-day altered.
     *
     * @param hour  the hour-of-day to set in the result
     * @return a time with the requested hour, not null
     */
    public TimeWithOffset withHour(int hour) {
        // The offset is kept as it is, so the UTC equivalent moves by the same amount as the local
        // time.
        return create(time.withHour(hour), offset);
    }

    /**
     * Returns a copy of this time with the minute-of-hour altered.
     *
     * @param minute  the minute-of-hour to set in the result
     * @return a time with the requested minute, not null
     */
    public TimeWithOffset withMinute(int minute) {
        return create(time.withMinute(minute), offset);
    }

    /**
     * Returns a copy of this time with the second-of-minute altered.
     *
     * @param second  the second-of-minute to set in the result
     * @return a time with the requested second, not null
     */
    public TimeWithOffset withSecond(int second) {
        return create(time.withSecond(second), offset);
    }

    /**
     * Returns a copy of this time with the nano-of-second altered.
     *
     * @param nanoOfSecond  the nano-of-second to set in the result
     * @return a time with the requested nanosecond, not null
     */
    public TimeWithOffset withNano(int nanoOfSecond) {
        return create(time.withNano(nanoOfSecond), offset);
    }

    //-----------------------------------------------------------------------

    /**
     * Returns a copy of this time with the local time truncated to the given unit.
     *
     * @param unit  the unit to truncate to, not null
     * @return a time with the local time truncated, not null
     */
    public TimeWithOffset truncatedTo(TemporalUnit unit) {
        // Truncation works on the local time, not on the UTC equivalent.
        return create(time.truncatedTo(unit), offset);
    }

    //-----------------------------------------------------------------------

    /**
     * Returns a copy of this time with the specified amount added.
     * <p>
     * Built-in units are applied to the local time, keeping the offset.
     *
     * @param amountToAdd  the amount of the unit to add to the result, may be negative
     * @param unit  the unit of the amount to add, not null
     * @return a time with the addition made, not null
     */
    @Override
    public TimeWithOffset plus(long amountToAdd, TemporalUnit unit) {
        if (unit instanceof ChronoUnit) {
            // Built-in units change only the local time. The offset stays fixed, so the UTC
            // equivalent moves by the same amount.
            return create(time.plus(amountToAdd, unit), offset);
        }
        // Other units perform the addition on this time themselves.
        return unit.addTo(this, amountToAdd);
    }

    /**
     * Returns a copy of this time with the local time changed by the given hours.
     *
     * @param hoursToAdd  the hours, may be negative
     * @return the changed time, not null
     */
    public TimeWithOffset plusHours(long hoursToAdd) {
        return create(time.plusHours(hoursToAdd), offset);
    }

    /**
     * Returns a copy of this time with the local time changed by the given minutes.
     *
     * @param minutesToAdd  the minutes, may be negative
     * @return the changed time, not null
     */
    public TimeWithOffset plusMinutes(long minutesToAdd) {
        return create(time.plusMinutes(minutesToAdd), offset);
    }

    /**
     * Returns a copy of this time with the local time changed by the given seconds.
     *
     * @param secondstoAdd  the seconds, may be negative
     * @return the changed time, not null
     */
    public TimeWithOffset plusSeconds(long secondstoAdd) {
        return create(time.plusSeconds(secondstoAdd), offset);
    }

    /**
     * Returns a copy of this time with the local time changed by the given nanoseconds.
     *
     * @param nanostoAdd  the nanos, may be negative
     * @return the changed time, not null
     */
    public TimeWithOffset plusNanos(long nanostoAdd) {
        return create(time.plusNanos(nanostoAdd), offset);
    }

    /**
     * Returns a copy of this time with the local time shifted by the given hours.
     *
     * @param hours  the hours to shift by
     * @return the shifted time, not null
     */
    public TimeWithOffset shiftHours(long hours) {
        return create(time.shiftHours(hours), offset);
    }

    /**
     * Returns a copy of this time with the local time shifted by the given minutes.
     *
     * @param minutes  the minutes to shift by
     * @return the shifted time, not null
     */
    public TimeWithOffset shiftMinutes(long minutes) {
        return create(time.shiftMinutes(minutes), offset);
    }

    /**
     * Returns a copy of this time with the local time shifted by the given nanoseconds.
     *
     * @param nanos  the nanoseconds to shift by
     * @return the shifted time, not null
     */
    public TimeWithOffset shiftNanos(long nanos) {
        return create(time.shiftNanos(nanos), offset);
    }

    /**
     * Returns a copy of this time with the local time shifted by the given seconds.
     *
     * @param seconds  the seconds to shift by
     * @return the shifted time, not null
     */
    public TimeWithOffset shiftSeconds(long seconds) {
        return create(time.shiftSeconds(seconds), offset);
    }

    //-----------------------------------------------------------------------

    /**
     * Returns a copy of this time with the specified amount subtracted.
     * <p>
     * {@code Long.MIN_VALUE} is handled by adding {@code Long.MAX_VALUE} and then one.
     *
     * @param amountToSubtract  the amount of the unit to subtract from the result, may be negative
     * @param unit  the unit of the amount to subtract, not null
     * @return a time with the subtraction made, not null
     */
    @Override
    public TimeWithOffset minus(long amountToSubtract, TemporalUnit unit) {
        // Negating Long.MIN_VALUE overflows back to Long.MIN_VALUE, so the amount is split into
        // Long.MAX_VALUE plus one.
        return (amountToSubtract == Long.MIN_VALUE ? plus(Long.MAX_VALUE, unit).plus(1, unit) : plus(-amountToSubtract, unit));
    }

    @Override
    public TimeWithOffset adjustInto(TemporalAdjusterQuery adjuster) {
        // The cast throws ClassCastException if the adjuster returns any other type.
        return (TimeWithOffset) adjuster.addTo(this);
    }

    @Override
    public TimeWithOffset withAdjuster(TemporalAdjusterQuery adjuster) {
        // The cast throws ClassCastException if the adjuster returns any other type.
        return (TimeWithOffset) adjuster.subtractFrom(this);
    }

    @Override
    public TimeWithOffset with(Transformer3 adjuster) {
        if (adjuster instanceof LocalTime) {
            // A LocalTime replaces only the time, a ZoneOffset replaces only the offset, and a
            // full instance replaces both.
            return create((LocalTime) adjuster, offset);
        }
        else if (adjuster instanceof ZoneOffset) {
            return create(time, (ZoneOffset) adjuster);
        }
        else if (adjuster instanceof TimeWithOffset) {
            return (TimeWithOffset) adjuster;
        }
        // Any other adjuster computes the result from this time itself.
        return (TimeWithOffset) adjuster.transform(this);
    }

    /**
     * Returns a copy of this time with the specified field set to a new value.
     * <p>
     * Setting the offset-seconds field replaces the offset; other built-in
     * fields are set on the local time. Other fields adjust this time themselves.
     *
     * @param field  the field to set in the result, not null
     * @param newValue  the new value of the field in the result
     * @return a time with the specified field set, not null
     */
    @Override
    public TimeWithOffset withField(ChronoField field, long newValue) {
        if (field instanceof ChronoField2) {
            if (field == ChronoField2.OFFSET_SECONDS) {
                ChronoField2 f = (ChronoField2) field;
                // checkValidIntValue enforces the field's range and narrows the value to int. The
                // local time is kept, so the UTC equivalent shifts.
                return create(time, ZoneOffset.ofTotalSeconds(f.checkValidIntValue(newValue)));
            }
            return create(time.withField(field, newValue), offset);
        }
        // Fields that are not built in set their own value on this time.
        return field.adjustInto(this, newValue);
    }

    //-----------------------------------------------------------------------

    /**
     * Combines this time with a date to form an {@code OffsetDateTime}.
     *
     * @param date  the date to combine with, not null
     * @return the offset date-time formed from this time and the specified date, not null
     */
    public OffsetDateTime atDate(ChronoLocalDate2 date) {
        // The local time and the offset are kept unchanged; no conversion happens.
        return OffsetDateTime.of(date, time, offset);
    }

    //-----------------------------------------------------------------------

    /**
     * Converts this time to nanoseconds of the day at UTC.
     *
     * @return the local nano-of-day minus the offset in nanoseconds
     */
    public final long toNanoOfDay() {
        // The result is not wrapped into a single day. It runs from minus 18 hours to 24 plus 18
        // hours in nanos. For example, 01:00+02:00 gives 3600e9 - 7200e9 = -3600e9.
        return time.toNanoOfDay() - (long) offset.getTotalSeconds() * 1000000000L;
    }

    //-----------------------------------------------------------------------

    /**
     * Compares this time to another time.
     * <p>
     * Times with the same offset are compared by local time. Otherwise the
     * UTC equivalent is compared first, then the local time.
     *
     * @param other  the other time to compare to, not null
     * @return the comparator value, negative if less, positive if greater
     */
    @Override
    public int compareTo(TimeWithOffset other) {
        // With equal offsets, the local order is the same as the UTC order, so no conversion is
        // needed.
        if (offset.equals(other.offset)) {
            return time.compareTo(other.time);
        }
        int compare = Preconditions4.compare(toNanoOfDay(), other.toNanoOfDay());
        if (compare == 0) {
            // Equal instants with different offsets are ordered by local time, so the result is 0
            // only when equals is true. For example, 10:00+01:00 is less than 11:00+02:00,
            // although both are 09:00 UTC.
            compare = time.compareTo(other.time);
        }
        return compare;
    }

    //-----------------------------------------------------------------------

    /**
     * Checks if the UTC equivalent of this time is after that of the specified time.
     *
     * @param other  the other time to compare to, not null
     * @return true if this is after the specified time
     */
    public boolean isAfter(TimeWithOffset other) {
        return toNanoOfDay() > other.toNanoOfDay();
    }

    /**
     * Checks if the UTC equivalent of this time is before that of the specified time.
     *
     * @param other  the other time to compare to, not null
     * @return true if this is before the specified time
     */
    public boolean isBefore(TimeWithOffset other) {
        return toNanoOfDay() < other.toNanoOfDay();
    }

    /**
     * Checks if the UTC equivalent of this time equals that of the specified time.
     *
     * @param other  the other time to compare to, not null
     * @return true if both represent the same UTC time
     */
    public boolean isEqual(TimeWithOffset other) {
        // Unlike equals, this ignores the offset: 10:00+01:00 and 11:00+02:00 give true here.
        return toNanoOfDay() == other.toNanoOfDay();
    }

    //-----------------------------------------------------------------------

    /**
     * Checks if this time is equal to another time.
     * <p>
     * Both the local time and the offset must be equal.
     *
     * @param obj  the object to check, null returns false
     * @return true if this is equal to the other time
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj instanceof TimeWithOffset) {
            TimeWithOffset other = (TimeWithOffset) obj;
            // Both the local time and the offset must match, so the same instant at different
            // offsets is not equal.
            return time.equals(other.time) && offset.equals(other.offset);
        }
        return false;
    }

    /**
     * A hash code for this time.
     *
     * @return a suitable hash code
     */
    @Override
    public int hashCode() {
        // Built only from the two fields that equals compares, so equal instances hash alike.
        return time.hashCode() ^ offset.hashCode();
    }

    //-----------------------------------------------------------------------

    /**
     * Outputs this time as a {@code String}, such as {@code 10:15:30+01:00}.
     *
     * @return the local time followed by the offset, not null
     */
    @Override
    public String toString() {
        return time.toString() + offset.toString();
    }

    /**
     * Outputs this time as a {@code String} using the formatter.
     *
     * @param formatter  the formatter to use, not null
     * @return the formatted time string, not null
     */
    public String format(DateTimeFormatter formatter) {
        Preconditions4.requireNonNull(formatter, "formatter");
        return formatter.format(this);
    }

    public void write(DataOutput out) throws IOException {
        // The local time is written first, then the offset; read expects this order.
        time.write(out);
        offset.write(out);
    }

    //-------------------------------------------------------------------------

    /**
     * Queries this time using the specified query.
     *
     * @param query  the query to invoke, not null
     * @return the query result, null may be returned (defined by the query)
     */
    @SuppressWarnings("unchecked")
    @Override
    public <R> R query(Transform<R> query) {
        if (query == TemporalQueries.zone()) {
            return (R) ChronoUnit.NANOS;
        } else if (query == TemporalQueries.offset() || query == TemporalQueries.localDateOrOffset()) {
            // Both the offset query and localDateOrOffset answer with the offset.
            return (R) getOffset();
        } else if (query == TemporalQueries.localTime()) {
            return (R) time;
        } else if (query == TemporalQueries.zoneId() || query == TemporalQueries.localDate() || query == TemporalQueries.localDateQuery()) {
            // No date or zone ID is held, so these queries answer null.
            return null;
        }
        // Any other query is handled by the superclass.
        return super.query(query);
    }

    /**
     * Adjusts the specified temporal object to have the same nano-of-day and
     * offset seconds as this time.
     *
     * @param temporal  the target object to be adjusted, not null
     * @return the adjusted object, not null
     */
    @Override
    public Temporal transform(Temporal temporal) {
        // Writes the local nano-of-day, not the UTC one, and then the offset seconds.
        return temporal
                .withField(ChronoField2.NANO_OF_DAY, time.toNanoOfDay())
                .withField(ChronoField2.OFFSET_SECONDS, getOffset().getTotalSeconds());
    }

    /**
     * Calculates the amount of time until another time in terms of the specified unit.
     * <p>
     * Both times are compared by their UTC equivalent. Units from nanoseconds up to
     * half-days are supported directly; other units compute the amount themselves.
     *
     * @param endTime  the end time, converted with {@link #from(TemporalAccessor)}, not null
     * @param unit  the unit to measure the amount in, not null
     * @return the amount of time between this time and the end time
     */
    @Override
    public long until(Temporal endTime, TemporalUnit unit) {
        // The end is converted first, so a temporal without a local time and an offset fails
        // before the unit is looked at.
        TimeWithOffset end = TimeWithOffset.from(endTime);
        if (unit instanceof ChronoUnit) {
            // This is the difference of the UTC equivalents. For example, 10:00+01:00 to
            // 12:00+02:00 is 09:00Z to 10:00Z, which is one hour.
            long nanosUntil = end.toNanoOfDay() - toNanoOfDay();
            switch ((ChronoUnit) unit) {
                case NANOS: return nanosUntil;
                // Integer division truncates toward zero. So -90 minutes counted in HOURS gives
                // -1.
                case MICROS: return nanosUntil / 1000L;
                case MILLIS: return nanosUntil / 1000000L;
                case SECONDS: return nanosUntil / 1000000000L;
                case MINUTES: return nanosUntil / 60000000000L;
                case HOURS: return nanosUntil / 3600000000000L;
                // Twelve hours is 43,200,000,000,000 nanos.
                case HALF_DAYS: return nanosUntil / (12 * 3600000000000L);
                default:
                    // Days and longer units are not supported, because a time has no date.
                    UnsupportedUnitException.throwUnsupported("Unsupported unit: ", unit);
                    return 0L;
            }
        }
        // Units that are not built in compute the amount themselves.
        return unit.between(this, end);
    }

    //-----------------------------------------------------------------------

    @Override
    public ValueRange range(ChronoField field) {
        if (field instanceof ChronoField2) {
            if (field == ChronoField2.OFFSET_SECONDS) {
                // The offset range comes from the field itself. Other built-in fields use the
                // local time's range.
                return field.range();
            }
            return time.range(field);
        }
        return field.rangeRefinedBy(this);
    }

    @Override
    public boolean isSupported(TemporalUnit unit) {
        if (unit instanceof ChronoUnit) {
            // Only time-based built-in units are supported. A null unit falls through to the next
            // line and gives false.
            return unit.isTimeBased();
        }
        return unit != null && unit.isSupportedBy(this);
    }
}
