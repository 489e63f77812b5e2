/*
 * Single callback carrying the phone result after the bind flow finishes.
 */
package com.mellevia.sdk.moduel.floatview;

/**
 * Told the phone number after a bind or change; an empty string means nothing is bound.
 */
public interface BoundListener {

    void boundPhone(String phone);
}
