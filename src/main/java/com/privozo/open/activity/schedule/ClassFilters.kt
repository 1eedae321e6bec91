package com.privozo.open.activity.schedule

import com.privozo.open.repository.resources.ClassOpen
import com.privozo.open.repository.resources.RoomOpen
import com.privozo.open.repository.teacher.TeacherOpen

/**
 * Room and teacher filters combine with AND: a class must pass every non-null filter. With both
 * null the receiver list itself is returned, not a copy.
 */
fun List<ClassOpen>.filterClasses(
        selectedRoom: RoomOpen?,
        selectedTeacher: TeacherOpen?
): List<ClassOpen> {
    if (selectedRoom != null || selectedTeacher != null) {
        var filteredClasses = this

        if (selectedRoom != null) {
            // Filter the array based on the selected room
            // The main room also shows classes that have no room assigned
            filteredClasses =
                    if (selectedRoom.mainRoom == true) {
                        filteredClasses.filter {
                            // Room names match case-insensitively; a class with a null room never
                            // equals a room name, so only the main room keeps it.
                            it.room?.toUpperCase() == selectedRoom.name.toUpperCase() ||
                                    it.room.isNullOrEmpty()
                        }
                    } else {
                        filteredClasses.filter {
                            it.room?.toUpperCase() == selectedRoom.name.toUpperCase()
                        }
                    }
        }

        if (selectedTeacher != null) {
            // Filter the array based on the selected teacher
            filteredClasses = filteredClasses.filter { it.teacherId == selectedTeacher.id }
        }

        // Both filters set can yield an empty list.
        return filteredClasses
    }

    // No filtering
    return this
}
