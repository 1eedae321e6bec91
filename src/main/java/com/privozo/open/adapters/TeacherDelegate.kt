/*
 * Callback that receives the id of a teacher row tapped in TeacherAdapter.
 */
package com.privozo.open.adapters

interface TeacherDelegate {
    fun showTeacherDetails(teacherId: Int)
}
