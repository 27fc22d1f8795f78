package ca.lantarix.b2b.guard.data.events;

/**
 * Posted (sticky) once a panic incident report has been submitted.
 */
public final class ReportSubmittedEvent {
}
