/*
 * Callback that receives a tapped class id together with the adapter's shift.
 */
package com.privozo.open.adapters

interface ScheduleDelegate {
    fun onScheduleClassClicked(classId: Int, shift: Int)
}
