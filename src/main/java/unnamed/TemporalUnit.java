/*
 * Declares a time unit for threeten-bp temporals: its duration, date or time kind, support checks,
 * adding amounts and measuring between two temporals.
 */
package unnamed;

import org.threeten.bp.Duration;
import org.threeten.bp.temporal.Temporal;

public interface TemporalUnit {
  @Override
  String toString();

  Duration getDuration();

  boolean isDateBased();

  boolean isTimeBased();

  boolean isSupported(Temporal temporal);

  boolean isDurationEstimated();

  <R extends Temporal> R addTo(R temporal, long amount);

  long between(Temporal temporal1, Temporal temporal2);
}
