package com.privozo.open.activity.business

object BusinessOverviewActivityBindViewModel3 : (Boolean?) -> Unit {
    override fun invoke(value: Boolean?) {
    }

}
