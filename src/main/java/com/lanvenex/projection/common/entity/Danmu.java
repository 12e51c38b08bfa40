/*
 * Declares an empty type that has no fields or behaviour.
 */
package com.lanvenex.projection.common.entity;

public class Danmu {
}
