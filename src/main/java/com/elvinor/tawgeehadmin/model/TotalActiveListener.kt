/*
 * Immutable holder of three strings: number, person code, device serial.
 */
package com.elvinor.tawgeehadmin.model

class TotalActiveListener(
    val number: String,
    val personCode: String,
    val deviceSerial: String
)
