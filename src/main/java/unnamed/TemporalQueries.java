/*
 * Holds shared Transform query objects that read a zone, offset, date or time from a
 * TemporalAccessor, and static accessors return those same instances. Three of them,
 * EPOCH_DAY_DATE, LOCAL_TIME and OFFSET, build their result from a field and return null when that
 * field is not supported. ZONE_ID, LOCAL_DATE and ZONE pass themselves to temporal.query, so what
 * they return depends on how the accessor answers that query object. LOCAL_DATE_OR_OFFSET combines
 * ZONE_ID and OFFSET.
 */
package unnamed;

public final class TemporalQueries {

    //-----------------------------------------------------------------------
    public static final Transform<ZoneIdType> ZONE_ID = new Transform<ZoneIdType>() {
        @Override
        public ZoneIdType apply(TemporalAccessor temporal) {
            // Passes this query object to the accessor, which supplies the value itself.
            return temporal.query(this);
        }
    };

    public static final Transform<ZoneIdType> zoneId() {
        return ZONE_ID;
    }

    public static final Transform<ChronoLocalDate> LOCAL_DATE = new Transform<ChronoLocalDate>() {
        @Override
        public ChronoLocalDate apply(TemporalAccessor temporal) {
            return temporal.query(LOCAL_DATE);
        }

    };

    /**
     * Returns LOCAL_DATE, while localDate() returns the different EPOCH_DAY_DATE query.
     */
    public static final Transform<ChronoLocalDate> localDateQuery(){
      return LOCAL_DATE;
    };

    public static final Transform<ChronoLocalDate2> EPOCH_DAY_DATE = new Transform<ChronoLocalDate2>() {
        @Override
        public ChronoLocalDate2 apply(TemporalAccessor temporal) {
            if (temporal.isSupported(ChronoField2.EPOCH_DAY)) {
                // The date is rebuilt from the accessor's EPOCH_DAY count, and null is returned
                // when that field is not supported.
                return ChronoLocalDate2.ofEpochDay(temporal.getLong(ChronoField2.EPOCH_DAY));
            }
            return null;
        }

    };

    public static final Transform<LocalTime> LOCAL_TIME = new Transform<LocalTime>() {
        @Override
        public LocalTime apply(TemporalAccessor temporal) {
            if (temporal.isSupported(ChronoField2.NANO_OF_DAY)) {
                // The time is rebuilt from the NANO_OF_DAY count, and null is returned when that
                // field is not supported.
                return LocalTime.ofNanoOfDay(temporal.getLong(ChronoField2.NANO_OF_DAY));
            }
            return null;
        }


    };

    /**
     * Queries the zone ID, falling back to the offset when no zone ID is present.
     */
    public static final Transform<ZoneIdType> LOCAL_DATE_OR_OFFSET = new Transform<ZoneIdType>() {
        @Override
        public ZoneIdType apply(TemporalAccessor temporal) {
            // A zone ID is preferred; the offset is tried only when there is none, and null is
            // returned when neither is present.
            ZoneIdType zoneId = temporal.query(ZONE_ID);
            if (zoneId != null) {
                return zoneId;
            }

            // OFFSET is declared later in the class, but it is only read here when apply runs
            // after class initialization, so it is already set by then.
            ZoneOffset offset =  temporal.query(OFFSET);
            if (offset != null){
                return offset;
            }
            return null;
        }

    };



    public static final Transform<ZoneOffset> offset()     {
      return OFFSET;
    }

    /**
     * Returns the epoch-day query, not LOCAL_DATE.
     */
    public static final Transform<ChronoLocalDate2> localDate()     {
        return EPOCH_DAY_DATE;
    }

    public static final Transform<LocalTime> localTime()     {
        return LOCAL_TIME;
    }

    public static final Transform<TemporalUnit> ZONE = new Transform<TemporalUnit>() {
        @Override
        public TemporalUnit apply(TemporalAccessor temporal) {
            return temporal.query(ZONE);
        }
    };

    public static final Transform<TemporalUnit> zone()     {
        return ZONE;
    }

    public static final Transform<ZoneIdType> localDateOrOffset()     {
        return LOCAL_DATE_OR_OFFSET;
    }


    /**
     * A query for the {@code ZoneOffset}.
     */
    public static final Transform<ZoneOffset> OFFSET = new Transform<ZoneOffset>() {
        @Override
        public ZoneOffset apply(TemporalAccessor temporal) {
            if (temporal.isSupported(ChronoField2.OFFSET_SECONDS)) {
                // Reads OFFSET_SECONDS through get as an int and turns that total into a
                // ZoneOffset.
                return ZoneOffset.ofTotalSeconds(temporal.get(ChronoField2.OFFSET_SECONDS));
            }
            return null;
        }
     };


}
