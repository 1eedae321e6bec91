package com.privozo.open.model

/**
 * Kinds of business, by the code the server gives in the business type.
 */
enum class BusinessType(val code: String) {
    /**
     * The code string, not the constant's name, is the server's value.
     */
    GYM("gym"), YOGA("yoga"), DANCE("dance")
}
