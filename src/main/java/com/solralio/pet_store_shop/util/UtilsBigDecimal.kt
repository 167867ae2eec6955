package com.solralio.pet_store_shop.util

import java.math.BigDecimal

/**
 * describe: 处理Double丢失精度
 */
object UtilsBigDecimal {
    /**
     * Each double is taken as its shortest decimal text, so 0.29 is 0.29 and not 0.28999...
     * All results truncate toward zero rather than rounding. div(10.0, 3.0) gives 3.33, and
     * mul(2.5, 1.5, 1) gives 3.7. -3.75 would give -3.7.
     */
    const val DECIMAL_POINT_NUMBER = 2

    @JvmStatic
    fun add(d1: Double, d2: Double): Double {
        val b1 = BigDecimal.valueOf(d1)
        val b2 = BigDecimal.valueOf(d2)
        return b1.add(b2).setScale(DECIMAL_POINT_NUMBER, BigDecimal.ROUND_DOWN).toDouble()
    }

    @JvmStatic
    fun sub(d1: Double, d2: Double): Double {
        val b1 = BigDecimal.valueOf(d1)
        val b2 = BigDecimal.valueOf(d2)
        return b1.subtract(b2).setScale(DECIMAL_POINT_NUMBER, BigDecimal.ROUND_DOWN).toDouble()
    }

    @JvmStatic
    fun mul(d1: Double, d2: Double, decimalPoint: Int): Double {
        val b1 = BigDecimal.valueOf(d1)
        val b2 = BigDecimal.valueOf(d2)
        return b1.multiply(b2).setScale(decimalPoint, BigDecimal.ROUND_DOWN).toDouble()
    }

    @JvmStatic
    fun div(d1: Double, d2: Double): Double {
        // A d2 of zero throws ArithmeticException.
        val b1 = BigDecimal.valueOf(d1)
        val b2 = BigDecimal.valueOf(d2)
        // 指定精度，避免除不尽时抛出异常
        return b1.divide(b2, DECIMAL_POINT_NUMBER, BigDecimal.ROUND_DOWN)
            .setScale(DECIMAL_POINT_NUMBER, BigDecimal.ROUND_DOWN).toDouble()
    }
}
