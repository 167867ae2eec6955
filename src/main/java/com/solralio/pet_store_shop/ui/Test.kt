/*
 * Maps a month and day to one of four season constants. March, June, September and December are
 * split at day 21, and every other month maps whole; main is empty.
 */
package com.solralio.pet_store_shop.ui

val SPRING = 0

val SUMMER = 1

val AUTUMN = 2

val WINTER = 3

fun main() {

}

fun getSeason (month : Int, day : Int) : Int {
    // Example: (3, 21) gives WINTER and (3, 22) gives SPRING. Day is not range-checked, and any
    // month outside 1 to 12 falls to SPRING.
    return when (month) {
        3 -> {
            if (day <= 21) WINTER else SPRING
        }
        6 -> {
            if (day <= 21) SPRING else SUMMER
        }
        9 -> {
            if (day <= 21) SUMMER else AUTUMN
        }
        12 -> {
            if (day <= 21) AUTUMN else WINTER
        }
        1,2 -> {
            WINTER
        }
        4,5 -> {
            SPRING
        }
        7, 8 -> {
            SUMMER
        }
        10,11 -> {
            AUTUMN
        }
        else -> {
            SPRING
        }
    }
}
