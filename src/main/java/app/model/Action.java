/*
 * Single callback with no arguments or result, run on demand.
 */
package app.model;

public interface Action{ 
    public void run(); 
}
