package com.e.analytics;

/**
 * Common supertype of the payloads handed to an Uploader: EventRecord for counted events and
 * ErrorRecord for crashes.
 */
public abstract class Record {
}
