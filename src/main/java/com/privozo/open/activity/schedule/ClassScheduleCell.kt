/*
 * Callback contract through which a schedule cell reports a click.
 */
package com.privozo.open.activity.schedule

interface ClassScheduleCell {
    fun onClicked(id: Int): Unit
}
