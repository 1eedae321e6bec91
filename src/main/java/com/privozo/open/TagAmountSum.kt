/*
 * Extends TagAndSum with a mutable price that starts at sum.
 */
package com.privozo.open

class TagAmountSum(tagName: String, amount: Double, sum: Double)
    : TagAndSum(tagName, sum) {

    var price = sum

}
