package com.privozo.open.repository.teacher

/**
 * Teacher management of a business user; this app calls none of it.
 */
interface TeacherApi
