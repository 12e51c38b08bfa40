/*
 * Consumer of payloads, which each poster calls on its delivery thread.
 */
package com.lanvenex.cast.poster;

interface PostConsumer<T>
{
    void accept(T payload);
}
