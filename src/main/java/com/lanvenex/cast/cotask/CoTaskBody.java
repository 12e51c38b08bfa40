package com.lanvenex.cast.cotask;

/**
 * The one entry point a task runs; arguments come untyped as varargs, so each body must cast them
 * itself.
 */
public interface CoTaskBody {
    void run(Object... args);
}
