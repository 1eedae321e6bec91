package com.privozo.open.utils

/**
 * Only holds values in its companion; instances carry no state.
 */
class Constants {
    companion object {
        /** Class colours, as hex without the leading '#'. */
        val openColors = listOf("F28C28", "1E4A7A", "2E8B57", "C0392B", "8E44AD")

        enum class TeamMemberRole { Teacher, Admin }
    }
}
