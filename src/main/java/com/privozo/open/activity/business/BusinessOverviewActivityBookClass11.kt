package com.privozo.open.activity.business

import com.privozo.open.extensions.orMinusOne
import com.privozo.open.repository.resources.ClassOpen

private class BusinessOverviewActivityBookClass11(private val activity: BusinessOverviewActivity, private val yclass: ClassOpen, private val shift: Int) : () -> Unit {
    override fun invoke() = activity.bookClass(yclass.id.orMinusOne(), shift)
}
