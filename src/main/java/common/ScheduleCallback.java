/*
 * Told how scheduling an event went, with an Exception or null.
 */
package common;

/**
 * Told once how scheduling an event went: null once it is queued, else the exception.
 */
public interface ScheduleCallback {
  void onSchedule(Exception exception);
}
