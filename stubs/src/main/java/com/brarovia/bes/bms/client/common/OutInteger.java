/*
 * Stand-in for the enterprise server monitoring client's OutInteger
 * (com.brarovia.bes.bms.client.common), a host that can't be had: an int out-parameter.
 */
package com.brarovia.bes.bms.client.common;

/**
 * Holds an int that a call hands back.
 */
public class OutInteger
{
    public int value;
}
