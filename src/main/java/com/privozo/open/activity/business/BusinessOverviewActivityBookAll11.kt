package com.privozo.open.activity.business

import com.privozo.open.extensions.orMinusOne
import com.privozo.open.repository.resources.ClassOpen

private class BusinessOverviewActivityBookAll11(private val activity: BusinessOverviewActivity, private val yclass: ClassOpen, private val shift: Int) :
    () -> Unit {
    override fun invoke() = activity.bookAllClasses(yclass.id.orMinusOne(), shift)
}
