package app.data;

/**
 * The element that Observable.bind takes; nothing binds one yet.
 */
public class Measure {
}
