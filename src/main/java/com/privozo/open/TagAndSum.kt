package com.privozo.open

/**
 * A tag with a summed value; TagAmountSum builds on it.
 */
open class TagAndSum(tagName: String, sum: Double)
