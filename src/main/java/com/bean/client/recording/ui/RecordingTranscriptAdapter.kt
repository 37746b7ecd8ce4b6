package com.bean.client.recording.ui

/**
 * For a positive divisor the result lies in [0, other), so -1 floorMod 5 = 4. A zero divisor
 * throws ArithmeticException.
 */
private infix fun Int.floorMod(other: Int): Int = ((this % other) + other) % other
