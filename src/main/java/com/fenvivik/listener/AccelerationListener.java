/*
 * Callbacks for raw accelerometer readings and for detected shakes with their strength.
 */
package com.fenvivik.listener;

public interface AccelerationListener
{

    public void onAcceleration(float x, float y, float z);

    public void onShake(float acceleration);

}
