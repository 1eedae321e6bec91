/*
 * Orders TeacherOpen items by photo, descending, casting both arguments to TeacherOpen.
 */
package com.privozo.open.activity.business

import com.privozo.open.repository.teacher.TeacherOpen

class TeacherPhotoDescendingComparator<T> : java.util.Comparator<T> {
    override fun compare(a: T, b: T) = compareValues((b as TeacherOpen).photo, (a as TeacherOpen).photo)
}
